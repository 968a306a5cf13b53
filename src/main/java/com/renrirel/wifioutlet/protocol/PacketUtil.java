/*
 * Byte-level helpers for the outlet protocol: colon-separated hex formatting, epoch-second to
 * Calendar conversion, unpacking a byte into bits, and packing alarm Frames into the
 * 8-byte-per-alarm payload that CommandSender places after its alarm header.
 */
package com.renrirel.wifioutlet.protocol;

import com.renrirel.util.ByteCodec;
import com.renrirel.wifioutlet.bean.Frame;

import java.util.ArrayList;
import java.util.Calendar;

public final class PacketUtil {
    /**
     * 字节数组转换为以冒号分隔的十六进制字符串
     * @param b 字节数组
     */
    public static String toHexString(byte []b) {
        StringBuilder sb = null;
        String result = "";
        for(int i = 0; i < b.length; i++) {
            sb = new StringBuilder(result);
            result = sb.append(Integer.toHexString(b[i] &0xff))
                    .append(":").toString();
        }
        sb = new StringBuilder(result.substring(0,result.lastIndexOf(":")));
        return sb.toString();
    }
    /**
     * 长整数转换为Calendar对象
     * @param timeSec 长整数
     */
    public static Calendar toCalendar(long timeSec) {
        Calendar calendar = Calendar.getInstance();
        // Seconds are multiplied by 1000 because Calendar takes milliseconds.
        long time = timeSec*1000;
        calendar.setTimeInMillis(time);
        return calendar;
    }
    /**
     * 将字节转换成位数组
     * @param b 字节
     */
    public static byte []toBitArray(byte b) {
        byte []array = new byte[8];
        // Index 0 holds the least significant bit: 0x05 becomes [1,0,1,0,0,0,0,0].
        for(byte i = 0; i < 8; i++) { 
            if( (b >> i & 1) == 1) {
                array[i] = 1;
            }
        }
        return array;
    }
    /**
     * 构造闹钟的字节负载数组
     * @param alarms 闹钟
     * @return
     */
    public static byte []buildAlarmPayload(ArrayList alarms) {
        // Each alarm takes 8 bytes: 4 for the start timestamp, 2 for the duration, 1 for the bit
        // mask, and a last byte that stays zero.
        byte []payload = new byte[8 * alarms.size()];
        for(int i = 0; i < alarms.size(); i++) {
            Frame frame = (Frame) alarms.get(i);
            byte []startTime = ByteCodec.intToBytes((int)frame.timestamp);
            byte []duration = ByteCodec.shortToBytes(frame.duration);
            payload[i*8+0] = startTime[0];
            payload[i*8+1] = startTime[1];
            payload[i*8+2] = startTime[2];
            payload[i*8+3] = startTime[3];
            payload[i*8+4] = duration[0];
            payload[i*8+5] = duration[1];
            byte []v = frame.data;
            // This is the reverse of toBitArray: each entry whose low bit is set adds 2^index, so
            // [1,0,1] gives 5. The compound assignment casts the double back to a byte.
            for(byte ii = 0; ii < v.length; ii++) {
                if((v[ii] & 1) == 1) {
                    payload[i*8+6] += Math.pow(2, ii);
                }
            }
        }
        return payload;
    }
}
