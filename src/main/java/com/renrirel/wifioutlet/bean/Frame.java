/*
 * Serializable record of one timed item: a timestamp, a duration in minutes, raw bytes, optional
 * text and an item index. Equality looks only at key, so frames built with the three-argument
 * constructor, which sets key to 0, all equal one another, and list lookups match by key alone.
 */
package com.renrirel.wifioutlet.bean;

import java.io.Serializable;

public final class Frame implements Serializable {
	
	public long timestamp = 0;		// 时间戳
	public int duration = 0;		// 持续分钟数	
	public byte[] data = null;		// 数据
	public String text = null;		// 字符串
	public int key;					// 条目序号
	
	public Frame() {
	}
	
	public Frame(final long time, final int duration, final byte[] data, final String text, final int key) {
		this.timestamp = time;
		this.duration = duration;
		this.data = data;
		this.text = text;
		this.key = key;
	}
	
	public Frame(final long time, final int duration, final byte[] data) {
		this.timestamp = time;
		this.duration = duration;
		this.data = data;
		this.text = null;
		this.key = 0;
	}
	
	@Override
	public final boolean equals(final Object object) {
		// 通过序号比较
		if (object == null || !(object instanceof Frame)) return false;
		
		final Frame frame = (Frame)object;		
		return (key == frame.key);
	}


}
