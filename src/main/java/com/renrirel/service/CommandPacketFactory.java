package com.renrirel.service;

import com.renrirel.device.PacketFrame;
import com.renrirel.util.ByteCodec;

/**
 * 设备数据指令
 */
public final class CommandPacketFactory {
	public static short sequence = 0; // 设备数据指令的序列号，初始0

	public static PacketFrame createPacket() {
        PacketFrame result = new PacketFrame();
        // Every packet has command 1 and data length 0; only the sequence number changes.
        result.commandBytes = ByteCodec.shortToBytes(1);
        // Wraps before the short overflows: after 32767 the next packet gets 1, so 0 is never
        // sent.
        if (CommandPacketFactory.sequence >= 32767) { // 序号最大32767，否则超过short的范围
        	CommandPacketFactory.sequence = 0;
        }
        ++CommandPacketFactory.sequence; // 命令序号递增，从1开始
        result.sequenceBytes = ByteCodec.shortToBytes(sequence);//序列号
        result.lengthBytes = ByteCodec.shortToBytes(0);//数据长度
        return result;
    }

}
