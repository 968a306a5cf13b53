/*
 * Decodes a status packet after PacketFrame.parse handles the shared part. Byte 11 is the mode, 12
 * a flag, 13–14 a code, 15 a level and 16 the entry count, followed by one 8-byte rule entry per
 * count from byte 17. Each field is read only when the array is long enough, so short packets
 * leave the defaults in place.
 */
package com.renrirel.wifioutlet.bean;

import com.renrirel.device.PacketFrame;

import java.util.ArrayList;

public final class OutletStatus extends PacketFrame {
	public byte mode = -1;		// 模式
	private byte flag = 0;
	private byte[] code = null;		// 代码	
	private byte level = 0;
	private byte entryCount = 0;	// 日程数量
	public ArrayList entries = new ArrayList();	// 日程
	
	@Override
	public final void parse(final byte[] data) {
		super.parse(data);
			
		if(data.length > 12)
			this.mode = data[11];
		
		if(data.length > 13){
			this.flag = data[12];
		}
		
		if(data.length >  15){
			this.code = new byte[] {data[13], data[14]};
		}
		
		if(data.length > 16){
				this.level = data[15];
		}
		
		if(data.length > 17){
			this.entryCount = data[16];
		}
		
		// 每个日程占8字节，从第17字节开始
		if (entryCount > 0) {		
			for (int i = 0; i < entryCount; i++) {
				// Entry i needs bytes up to index 23+i*8. For example, a count of 2 with a 28-byte
				// packet yields only the first entry.
				if (data.length < 24 + i * 8) {
					break;
				}
				RuleEntry entry = new RuleEntry(this);
				entry.startTime = new byte[] {data[17+i*8], data[18+i*8], data[19+i*8], data[20+i*8]};
				entry.duration = new byte[] {data[21+i*8], data[22+i*8]};
				entry.weekDays = data[23+i*8];
				entries.add(entry);
			}
		}
		
	}
}
