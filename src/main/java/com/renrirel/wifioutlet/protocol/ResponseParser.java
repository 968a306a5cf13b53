/*
 * Checks and decrypts replies from an outlet and turns rule listings into Frame objects.
 * parseResponse records the reply command and sequence on the DeviceInfo, drops stale UDP replies
 * and maps error replies to result codes. Otherwise it XOR-decrypts a copy using the device
 * password, verifies the checksum and writes the plaintext back into the caller's buffer.
 * parseRuleList decodes entries through OutletStatus and labels each rule with the name of the
 * device whose uuid matches.
 */
package com.renrirel.wifioutlet.protocol;

import com.renrirel.device.DeviceInfo;
import com.renrirel.device.PacketFrame;
import com.renrirel.service.DeviceManager;
import com.renrirel.util.ByteCodec;
import com.renrirel.wifioutlet.bean.Frame;
import com.renrirel.wifioutlet.bean.OutletStatus;
import com.renrirel.wifioutlet.bean.RuleEntry;

import java.util.ArrayList;

public final class ResponseParser {
    private static ResponseParser INSTANCE = new ResponseParser();
    private ResponseParser() {
    }
    /**
     * 
     * @param device
     * @param data
     * @return 0成功，1序列号重复或过期，2设备返回错误，3校验失败，4解密出错，5密码错误
     */
    public static int parseResponse(DeviceInfo device, byte []data) {
        int ret = 1;
        PacketFrame frame = new PacketFrame();
        frame.parse(data);
        int replyCode = frame.command;
        device.replyCode = replyCode;// 设定应答的命令字
        // Over UDP, a reply whose sequence is not greater than the last one seen is dropped with
        // code 1, except for command 128. Non-UDP devices are not filtered by sequence.
        if(frame.sequence <= device.replySequence && replyCode != 128 && device.udp) {
            return ret;
        } else if(replyCode != 128) {
            // The stored sequence advances for any reply that is not command 128, even when later
            // checks fail.
            device.replySequence = frame.sequence;// 填写接收到的序列号
        }
        if(replyCode == 511) {// 报文错误
            // Error replies are read at bytes 17 to 19, so at least 20 bytes are needed.
            if(data.length < 20) {// 报文长度不足，丢掉该报文
                return 3;
            }
            byte []byteArray = new byte[2];
            byteArray[0] = data[17];
            byteArray[1] = data[18];
            int errorCode = ByteCodec.bytesToShort(byteArray);
            device.replyCode = errorCode;// 设定错误码
            int errorState = data[19];// 错误状态
            // Only these three error codes combined with state 5 mean a wrong password. Every
            // other error reply returns 2.
            if(errorCode == 1024 || errorCode == 266 || errorCode == 1281) {
                if(errorState == 5) {// 密码错误
                    return 5;
                }
            }
            return 2;// 设备告知发生错误
        } else {
            // The frame length parsed from the raw data must fit inside the received buffer.
            if (frame.frameLength < 0 || frame.frameLength > data.length) {// 报文长度与实际数据不符，丢掉该报文
                return 3;
            }
            byte []cacheArray = new byte[frame.frameLength];// 报文缓存数组
            // 取出报文
            System.arraycopy(data, 0, cacheArray, 0, cacheArray.length);
            // 解密数据包
            int n = ByteCodec.xorStream(cacheArray, ByteCodec
                    .seedFromString(CommandSender.getInstance().getPassword(device)),
                    ByteCodec.headerChecksum(data));
            if (n != 0) {// 数据解密出错
                return 4;
            }
            // The frame is parsed again from the decrypted copy so that the checksum is checked
            // against plaintext fields.
            frame.parse(cacheArray);
            if (!frame.verifyChecksum()) {// 校验和不一致，丢掉该报文
                return 3;
            } else {
                // 将解密后的报文拷贝到原数据区域
                System.arraycopy(cacheArray, 0, data, 0, cacheArray.length);
            }
            return 0;
        }
    }
    public static ResponseParser getInstance() {
        return INSTANCE;
    }

    public static ArrayList parseRuleList(byte [] data, String uuid) {
        OutletStatus status = new OutletStatus();
        status.parse(data);
        ArrayList<RuleEntry> entries = status.entries;
        ArrayList<Frame> rules = new ArrayList<Frame>();
        // With no entries, an empty list is returned without looking up any device.
        if(entries.isEmpty()) {
            return rules;
        }
        Frame rule = null;
        DeviceManager m = DeviceManager.getInstance();
        ArrayList<DeviceInfo> devices = m.getDevices();
        for(int i = 0; i < entries.size(); i++) {
            RuleEntry e = entries.get(i);
            long startTime = ByteCodec.bytesToLong(e.startTime);
            int duration = ByteCodec.bytesToShort(e.duration);
            byte []weekDays = PacketUtil.toBitArray(e.weekDays);
            String deviceName = null;
            // If no device matches the uuid, the rule's name stays null. The loop index is passed
            // as the rule's position.
            for(DeviceInfo device : devices) {
                if(uuid.equals(device.uuid)) {
                    deviceName = device.name;
                    break;
                }
            }
            rule = new Frame(startTime, duration, weekDays, deviceName, i);
            rules.add(rule);
        }
        return rules;
    }
}
