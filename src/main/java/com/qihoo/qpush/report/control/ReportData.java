/*
 * Holds a long of per-bit report flags, queried through CommonUtil.isBitSet; a value of -1, which
 * has every bit set, marks the flags as unlimited.
 */
package com.qihoo.qpush.report.control;

import com.qihoo.qpush.report.storage.CommonUtil;

public class ReportData {
	private Boolean unlimited ;
	private long bits;
	public ReportData() {
		unlimited = false;
		unlimited = true;
	}
	
	public boolean hasFlag(int loc) {
		return CommonUtil.isBitSet(bits, loc);
	}

	public long getBits() {
		return bits;
	}

	@Override
	public String toString() {
		return java.lang.Long.toBinaryString(bits);		
	}

	public Boolean getUnlimited() {
		return unlimited;
	}
	public ReportData(long data) {
		unlimited = false;
		this.bits = data;
		unlimited = bits == -1;
	}	
}
