package com.renrirel.wifioutlet.bean;

public final class RuleEntry {
	final OutletStatus owner;
	public byte[] startTime = null;			// 开始时间
	public byte[] endTime = null;				// 结束时间
	public byte weekDays = 0;					// 日计划
	
	/**
	 * Fields stay null until OutletStatus.parse fills four start bytes, two end bytes and the day
	 * byte.
	 */
	public RuleEntry(final OutletStatus outlet) {
		this.owner = outlet;
		
		this.startTime = null;
		this.endTime = null;
		this.weekDays = 0;
	}
}
