/*
 * Builds the outlet's binary command frames and passes them to the device's transport. Each send
 * method starts from a fixed header, adds a payload for alarms, time sync and Wi-Fi setup, and
 * then calls encryptAndSend. encryptAndSend stamps the device's next sequence number into bytes 5
 * and 6, appends a one-byte checksum, XORs the frame with the device password and sends it over
 * UDP or P2P according to the device's flags. The remaining helpers read and rewrite the shared
 * DeviceManager list and keep DeviceDatabase in step with it. The header arrays are reused on
 * every send and are changed in place, because encryptAndSend writes the sequence into whatever
 * array it receives.
 */
package com.renrirel.wifioutlet.protocol;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.renrirel.device.DeviceInfo;
import com.renrirel.iot.RMTApplication;
import com.renrirel.service.DataListener;
import com.renrirel.service.DeviceManager;
import com.renrirel.service.P2PManager;
import com.renrirel.service.UdpCommandReceiver;
import com.renrirel.service.UdpReceiver;
import com.renrirel.util.ByteCodec;
import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.db.DeviceDatabase;
import com.renrirel.wifioutlet.bean.Frame;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The instance methods send the per-instance header arrays below, so they must be reached through
 * getInstance(); the static methods use testHeader or build a fresh frame on each call.
 */
public final class CommandSender {
    private static final CommandSender INSTANCE = new CommandSender();
    /** 测试命令帧，命令字节为0xf0 0x01，无负载 */
    private static byte []testHeader = {0x49, 0x6f, 0x54, 0x00, 0x10, 0x02, 0x00, (byte)0xf0, 0x01, 0x00, 0x00};
    
    /** 切换开关命令帧头 */
    byte []toggleHeader = {0x49, 0x6f, 0x54,// 帧头
            0x00,
            0x10,
            0x02, 0x00,// 序列号，发送时填写
            0x00, 0x04,// 命令
            0x03, 0x00,// 负载长度
            0x01, 0x00,
            (byte)0xaa};// 负载最后一字节，按开关状态写入0xaa或0x55
    /** 查询开关状态命令帧头 */
    byte []queryHeader = {0x49, 0x6f, 0x54,// 帧头
            0x00,
            0x10,
            0x02, 0x00,// 序列号，发送时填写
            0x01, 0x04,// 命令
            0x02, 0x00,// 负载长度
            0x01, 0x00};
    /** 时间同步命令帧头 */
    byte []timeSyncHeader = {0x49, 0x6f, 0x54,// 帧头
            0x00,
            0x10,
            0x02, 0x00,// 序列号，发送时填写
            0x11, 0x01,// 命令
            0x04, 0x00,// 负载长度，后接4字节时间
            };
    /** 命令字节为0x01 0x05的命令帧 */
    byte []settingsHeader = {0x49, 0x6f, 0x54,
            0x00,
            0x10,
            0x03, 0x00,            // 序列号，发送时填写
            0x01, 0x05,            // 命令
            0x04, 0x00,            // 负载长度
            0x01, 0x00, 0x00,
            0x14};
    
    public static CommandSender getInstance() {
        return INSTANCE;
    }
    /**
     * Prefers the password held on the DeviceInfo. When that is null, it falls back to the
     * password stored for the device's MAC address, and PreferenceStore supplies a built-in
     * default when none was saved.
     */
    public static String getPassword(DeviceInfo device) {
        String password = null;
        if(device.password == null) {
            // getInstance() must run first because it is what assigns the shared preferences that
            // the static loadPassword reads.
            password = PreferenceStore.getInstance().loadPassword(device.macAddress);
        } else {
            password = device.password;
        }
        return password;
    }
    private CommandSender() {
    }
    /**
     * The static testHeader is passed directly, so every call overwrites its sequence bytes in
     * place.
     */
    public static void sendTest(DeviceInfo device, DataListener l) {
        encryptAndSend(device, testHeader, l);
    }
    public static void sendDeleteAlarm(DeviceInfo device, Frame frame,
            DataListener l) {
        DeviceManager m = DeviceManager.getInstance();
        ArrayList<DeviceInfo> devices = m.getDevices();
        // Returns without sending when the managed device list is empty, even though a target
        // device was passed in.
        if(devices.isEmpty()) {
            return;
        }
        // Wraps the single frame in a list so buildAlarmPayload produces exactly one 8-byte
        // record.
        ArrayList<Frame> al = new ArrayList<Frame>();
        al.add(frame);
        byte []payload = PacketUtil.buildAlarmPayload(al);
        byte []crc16 = ByteCodec.shortToBytes(ByteCodec.crc16(payload));
        // The header is 18 bytes long, the same as the alarmHeader literal, so the copy fills it
        // completely.
        byte []header = new byte[18];
        /** 设定闹钟命令帧头 */
        byte []alarmHeader = {0x49, 0x6f, 0x54,
                0x00,
                0x10,
                0x02, 0x00,                    // 序列号，发送时填写
                0x02, 0x05,                    // 命令
                0x00, 0x00,                    // 负载长度，按闹钟条数填写
                0x01,
                0x00,
                0x00,                          // 闹钟条数
                0x00, 0x00,                    // CRC16
                0x00,
                0x00,                          // 闹钟条数
        };
        System.arraycopy(alarmHeader, 0, header, 0, alarmHeader.length);
        // With 18 bytes, length-5 is index 13 (alarm count), length-4 and length-3 are indexes 14
        // and 15 (CRC of the payload), and length-1 is index 17 (alarm count again).
        header[header.length - 5] = (byte)al.size();
        header[header.length - 4] = (byte)(crc16[0] + 1);
        header[header.length - 3] = (byte)(crc16[1] + 1);
        header[header.length - 1] = (byte)al.size();
        // The low byte of the payload length is 7 plus 8 per alarm; one alarm gives 15. Index 10
        // stays 0, so the value fits only while there are at most 31 alarms (7 + 31×8 = 255).
        header[9] = (byte)(7 + al.size() * 8);
        // The frame is the header followed directly by the payload.
        byte []sendByteArray = new byte[payload.length + header.length];
        System.arraycopy(header, 0, sendByteArray, 0, header.length);
        System.arraycopy(payload, 0, sendByteArray, header.length, payload.length);
        encryptAndSend(device, sendByteArray, l);
    }
    public static void sendWifiConfig(DeviceInfo device, String wifi,
            String password, DataListener l) {
        /** 命令帧头 */
        byte []header = {0x49, 0x6f, 0x54,// 帧头
                0x00,
                0x10,
                0x02, 0x00,// 序列号，发送时填写
                0x0a, 0x01,// 命令
                0x16, 0x00,// 负载长度
                };
        byte []data = null;
        try {
            // The payload starts with the MAC address as UTF-8. If the encoding is unavailable,
            // nothing is sent.
            data = device.macAddress.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // The SSID and password use the platform default charset. Each is cut or zero-padded to an
        // 8-byte field: a 3-byte SSID becomes those 3 bytes plus 5 zeros, and a 12-byte one keeps
        // only its first 8 bytes.
        byte []wifiBytes = wifi.getBytes();
        byte []passwordBytes = password.getBytes();
        byte []wifiBytesExtended = new byte[8];
        byte []passwordBytesExtended = new byte[8];
        System.arraycopy(wifiBytes, 0, wifiBytesExtended, 0, Math.min(wifiBytes.length, wifiBytesExtended.length));
        System.arraycopy(passwordBytes, 0, passwordBytesExtended, 0, Math.min(passwordBytes.length, passwordBytesExtended.length));
        // The frame layout is header, MAC bytes, SSID field and password field. The offsets below
        // are running sums of the earlier lengths.
        byte []sendByteArray = new byte[header.length + data.length + wifiBytesExtended.length + passwordBytesExtended.length];
        System.arraycopy(header, 0, sendByteArray, 0, header.length);
        System.arraycopy(data, 0, sendByteArray, header.length, data.length);
        System.arraycopy(wifiBytesExtended, 0, sendByteArray, header.length + data.length, wifiBytesExtended.length);
        System.arraycopy(passwordBytesExtended, 0, sendByteArray, header.length + data.length + wifiBytesExtended.length, passwordBytesExtended.length);
        
        encryptAndSend(device, sendByteArray, l);
    }
    /**
     * 
     * @param device       目标设备
     * @param alarmList    闹钟
     * @param l            监听者
     */
    public static void sendSetAlarms(DeviceInfo device, ArrayList alarmList,
            DataListener l) {
        // As with the delete command, nothing is sent when the managed device list is empty.
        DeviceManager m = DeviceManager.getInstance();
        ArrayList<DeviceInfo> devices = m.getDevices();
        if(devices.isEmpty()) {
            return;
        }
        // Every element of alarmList must be a Frame, because buildAlarmPayload casts each one.
        // Two alarms give a 16-byte payload.
        byte []payload = PacketUtil.buildAlarmPayload(alarmList);
        byte []crc16 = ByteCodec.shortToBytes(ByteCodec.crc16(payload));
        byte []header = new byte[18];
        /** 设定闹钟命令帧头 */
        byte []alarmHeader = {0x49, 0x6f, 0x54,
                0x00,
                0x10,
                0x02, 0x00,                    // 序列号，发送时填写
                0x02, 0x05,                    // 命令
                0x00, 0x00,                    // 负载长度，按闹钟条数填写
                0x01,
                0x00,
                0x00,                          // 闹钟条数
                0x00, 0x00,                    // CRC16
                0x00,
                0x00,                          // 闹钟条数
        };
        System.arraycopy(alarmHeader, 0, header, 0, alarmHeader.length);
        header[header.length - 5] = (byte)alarmList.size();
        header[header.length - 4] = crc16[0];
        header[header.length - 3] = crc16[1];
        header[header.length - 1] = (byte)alarmList.size();
        // For two alarms this writes 7 + 2×8 = 23. The byte width limits the list to 31 alarms.
        header[9] = (byte)(7 + alarmList.size() * 8);
        byte []sendByteArray = new byte[payload.length + header.length];
        System.arraycopy(header, 0, sendByteArray, 0, header.length);
        System.arraycopy(payload, 0, sendByteArray, header.length, payload.length);
        encryptAndSend(device, sendByteArray, l);
    }
    private static void encryptAndSend(DeviceInfo device, byte []bytes, DataListener l) {
        // A device that is not online is skipped silently, and the listener is never called.
        if (device.online) {
            // The sequence wraps from 0xffff back to 0.
            device.sendSequence++;
            device.sendSequence &= 0xffff;
            byte[] sequence = ByteCodec.shortToBytes(device.sendSequence);
            // The sequence is written into the caller's array itself, so shared header fields keep
            // the last sequence that was sent.
            bytes[5] = sequence[0];
            bytes[6] = sequence[1];

            byte[] sendByteArray = new byte[bytes.length + 1];// 保留一字节用于发送数据校验和
            int checkSum = 0;// 校验和
            int i = 0;
            // The checksum adds the signed byte values and keeps only the low 8 bits, which gives
            // the same result as an unsigned sum: 0x49 + 0x6f gives 0xb8.
            for (; i < bytes.length; i++) {// 最后一字节为校验和
                checkSum += bytes[i];
                sendByteArray[i] = bytes[i];
            }
            sendByteArray[i] = (byte) (checkSum & 0xff);
            
            // The frame is XORed with the password in place. Any nonzero status means the frame is
            // dropped without being sent.
            int state = ByteCodec.xorWithKey(sendByteArray, getPassword(device));
            if (state == 0) {
                
                // UDP takes precedence when both flags are set. When neither flag is set, the
                // frame is not sent.
                if (device.udp) { // 如果设备连接的方式指定为UDP
                    UdpCommandReceiver.getInstance().sendCommand(device, sendByteArray, l); // 通过UDP发送数据
                } else if (device.p2p) {
                    P2PManager.getInstance().sendData(device, sendByteArray, l);
                }
            }
        }
    }
    
    /**
     * Returns the default display's size in pixels as {width, height}.
     */
    public static int[] getScreenSize(Activity context){
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
    public static void reloadDevices() {
        Context context = RMTApplication.getInstance();
        DeviceDatabase db = DeviceDatabase.getInstance(context);
        ArrayList<DeviceInfo> arr = db.loadDevices();
        // An empty database result leaves the current list untouched. Otherwise the same list
        // object is cleared and refilled, so anything holding a reference to it sees the new
        // contents.
        if(!arr.isEmpty()) {
            DeviceManager manager = DeviceManager.getInstance();
            ArrayList<DeviceInfo> devices = manager.getDevices();
            devices.clear();
            for(DeviceInfo d : arr) {
                devices.add(d);
            }
        }
    }
    /**
     * Matching uses equals. The list's stored instance, not the argument, is written to the
     * database, and the method returns true at the first match.
     */
    public static boolean updateIfKnown(DeviceInfo device) {
        ArrayList<DeviceInfo> devices = DeviceManager.getInstance().getDevices();
        for(DeviceInfo d : devices) {
            if(device.equals(d)) {
                Context context = RMTApplication.getInstance();
                DeviceDatabase db = DeviceDatabase.getInstance(context);
                db.updateDevice(d);
                return true;
            }
        }
        return false;
    }
    public static void restartServices() {
        UdpReceiver.getInstance().startBroadcast();
        P2PManager.getInstance().restart();
    }
    /**
     * 添加设备
     */
    public static void addDevice(DeviceInfo device) {
        // Marks the device online and UDP-connected and gives it the default name from resources,
        // then appends it and saves it. No check for an existing entry is made.
        ArrayList< DeviceInfo> list = DeviceManager.getInstance().getDevices();
        device.online = true;
        device.name = RMTApplication.getInstance().getResources().getString(R.string.newOutlet);
        device.udp = true;
        list.add(device);
        DeviceDatabase.getInstance(RMTApplication.getInstance()).saveDevice(device);
    }
    /**
     * 同步设备时间
     * @param listener  监听者
     */
    public final void sendTimeSync(DataListener listener) {
        // Sends the sync to every device in the list and does nothing when the list is empty.
        DeviceManager m = DeviceManager.getInstance();
        ArrayList<DeviceInfo> devices = m.getDevices();
        if(devices.isEmpty()) {
            return;
        }
        // 当前系统时间
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        long timestamp = date.getTime();
        // 以秒为单位的时间
        byte[] d = ByteCodec.intToBytes((int)(timestamp / 1000));
        // 帧头后接时间
        byte []data = new byte[timeSyncHeader.length + d.length];
        System.arraycopy(timeSyncHeader, 0, data, 0, timeSyncHeader.length);
        System.arraycopy(d, 0, data, timeSyncHeader.length, d.length);
        // One data array serves the whole loop. Each call rewrites its sequence bytes for that
        // device before copying them, so each device still gets its own sequence.
        for(DeviceInfo device : devices) {
            encryptAndSend(device, data, listener);
        }
    }
    /**
     * 切换设备的开关状态
     * @param device    目标设备
     * @param listener  监听者
     */
    public final void sendToggle(DeviceInfo device, DataListener listener) {
        // Offline devices are skipped here before the shared header is touched.
        if (!device.online) {
            return;// 如果设备不在线，则不发送
        }
        // 按设备的开关状态写入负载最后一字节
        toggleHeader[toggleHeader.length - 1] = (byte) ((device.open? 0xaa: 0x55));
        encryptAndSend(device, toggleHeader, listener);
    }
    /**
     * 查询设备的开关状态
     * @param device 目标设备
     * @param listener 监听者
     */
    public final void sendQuery(DeviceInfo device, DataListener listener) {
        // Sends the fixed query frame; only its sequence bytes change between calls.
        encryptAndSend(device, queryHeader, listener);
    }
    
    public final void sendSettings(DeviceInfo device, DataListener listener) {
        encryptAndSend(device, settingsHeader, listener);
    }
}
