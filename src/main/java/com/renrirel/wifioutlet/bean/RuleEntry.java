package com.renrirel.wifioutlet.bean;

public final class RuleEntry {
	final OutletStatus owner;
	public byte[] startTime = null;			// 开始时间
	public byte[] duration = null;				// 持续时间
	public byte weekDays = 0;					// 日计划
	
	/**
	 * Fields stay null until OutletStatus.parse fills four start bytes, two duration bytes and the day
	 * byte.
	 */
	public RuleEntry(final OutletStatus outlet) {
		this.owner = outlet;
		
		this.startTime = null;
		this.duration = null;
		this.weekDays = 0;
	}
}
