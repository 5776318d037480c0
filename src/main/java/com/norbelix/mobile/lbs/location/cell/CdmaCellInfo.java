package com.norbelix.mobile.lbs.location.cell;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.cdma.CdmaCellLocation;

/**
 * CDMA cell; identified by mcc, mnc, system, network and base station.
 */
class CdmaCellInfo extends AccessPoint {
	int systemId, networkId,baseStationId;
	double latitude,longitude;
	@Override
	public String getKey() {
		// Includes the level and position, so the same station with a different signal gives a
		// different key.
		return getBssid()+","+getLevel()+","+latitude+","+longitude;
	}
	@SuppressLint("NewApi")
	public void updateFromCell(Object cellLocation,int mcc,int mnc, long time) {
		int signal = 0;
		if (cellLocation instanceof CdmaCellLocation){
			CdmaCellLocation cl = (CdmaCellLocation) cellLocation;
			systemId = cl.getSystemId();
			networkId = cl.getNetworkId();
			baseStationId = cl.getBaseStationId();

			int lat = cl.getBaseStationLatitude();
			int lon = cl.getBaseStationLongitude();

			// Integer.MAX_VALUE means unknown; either axis being unknown zeroes both.
			if (lat == Integer.MAX_VALUE || lon == Integer.MAX_VALUE) {
				latitude = 0;
			} else {
				// Base station coordinates come in units of 0.25 arc-seconds, so this divides by
				// 14400 per degree; 1440000 gives 100.0 degrees.
				latitude = (90.0 * lat) / (60.00 * 60.00 * 360.00);
			}
			if (lat == Integer.MAX_VALUE || lon == Integer.MAX_VALUE) {
				longitude = 0;
			} else {
				longitude = (90.0 * lon) / (60.00 * 60.00 * 360.00);
			}
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			if (cellLocation instanceof CellInfoCdma){
				CellInfoCdma cdmaCell = (CellInfoCdma) cellLocation;

				CellIdentityCdma cellIdentity = cdmaCell.getCellIdentity();

				systemId = cellIdentity.getSystemId();
				networkId = cellIdentity.getNetworkId();
				this.baseStationId = cellIdentity.getBasestationId();
				latitude = cellIdentity.getLatitude();
				longitude = cellIdentity.getLongitude();
				if (latitude == Integer.MAX_VALUE
						|| longitude == Integer.MAX_VALUE) {
					latitude = 0.0;
					longitude = 0.0;
				} else {
					latitude = (90.0 * latitude) / (60.00 * 60.00 * 360.00);
					longitude = (90.0 * longitude) / (60.00 * 60.00 * 360.00);
				}
				CellSignalStrengthCdma css = cdmaCell.getCellSignalStrength();
				if(css != null ){
					signal = css.getDbm();
				}
			}
		}
		// Built from the arguments, not read from the cell, so two cells differ here only in
		// system, network and station IDs.
		this.bssid = mcc+","+mnc+","+systemId+","+networkId+","+baseStationId;

		setSignal(signal);
		valid = checkValid();
		setTimestamp(time);
	}	

	/**
	 * All three IDs must pass isValidLevel, and they may not all be zero.
	 */
	boolean checkValid() {
		if(isValidLevel(systemId)
				&& isValidLevel(networkId)
				&& isValidLevel(baseStationId)){
			if(systemId == 0 && networkId == 0 && baseStationId == 0){
				return false;
			}else{
				return true;
			}
		}
		return false;
	}
	@Override
	public double[] getCoordinates() {
		return new double[]{latitude,longitude};
	}
}
