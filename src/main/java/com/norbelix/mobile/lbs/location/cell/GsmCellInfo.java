package com.norbelix.mobile.lbs.location.cell;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * GSM, WCDMA or LTE cell, keyed "mcc,mnc,lac,cid". For LTE the TAC and CI are stored in lac and
 * cid.
 */
class GsmCellInfo extends AccessPoint {

	int mcc, mnc, lac, cid;
	@Override
	public String getKey() {
		return bssid+","+getLevel();
	}
	
	

	
	@SuppressLint("NewApi")
	public void updateFromCell(Object cellLocation,int mcc,int mnc, long time) {
		this.mcc = mcc;
		this.mnc = mnc;
		int signal = 0;
		if (cellLocation instanceof GsmCellLocation){
			GsmCellLocation cl = (GsmCellLocation) cellLocation;
			this.cid = cl.getCid();
			this.lac = cl.getLac();
		}else if (cellLocation instanceof CdmaCellLocation){

		}else if (cellLocation instanceof NeighboringCellInfo){
			NeighboringCellInfo cl = (NeighboringCellInfo) cellLocation;
			cid = cl.getCid();
			this.lac = cl.getLac();
			signal = cl.getRssi();
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			if (cellLocation instanceof CellInfoGsm){
				CellInfoGsm gsmCell = (CellInfoGsm) cellLocation;
				CellIdentityGsm cg = gsmCell.getCellIdentity();
				// The modern APIs carry their own operator, which replaces the value passed in.
				this.mcc = cg.getMcc();
				this.mnc = cg.getMnc();
				lac = cg.getLac();
				cid = cg.getCid();
				signal = gsmCell.getCellSignalStrength().getDbm();
			}else if (cellLocation instanceof CellInfoCdma){

			}else if (cellLocation instanceof CellInfoLte){
				CellInfoLte lteCell = (CellInfoLte) cellLocation;
				CellIdentityLte clte = lteCell.getCellIdentity();
				this.mcc = clte.getMcc();
				this.mnc = clte.getMnc();
				lac = clte.getTac();
				cid = clte.getCi();
				signal = lteCell.getCellSignalStrength().getDbm();
			}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				if (cellLocation instanceof CellInfoWcdma){
					CellInfoWcdma wcdmaCell = (CellInfoWcdma) cellLocation;
					CellIdentityWcdma wdl = wcdmaCell.getCellIdentity();
					this.mcc = wdl.getMcc();
					this.mnc = wdl.getMnc();
					lac = wdl.getLac();
					cid = wdl.getCid();
					signal = wcdmaCell.getCellSignalStrength().getDbm();
				}
			}
		}
		this.bssid = this.mcc+","+this.mnc+","+ this.lac+","+this.cid;

		setSignal(signal);
		valid = checkValid();
		setTimestamp(time);
	}
	
	boolean checkValid() {
		if(isValidLevel(mcc)
				&& isValidLevel(mnc)
				&& isValidLevel(lac)
				&& isValidLevel(cid)){
			if(cid == 0 && lac == 0){
				return false;
			}

			if(mcc == 0 && mnc == 0){
				return false;
			}
			// 65535 means an unknown mcc or mnc and is rejected.
			if(mcc == 65535 || mnc == 65535){
				return false;
			}
			return true;
		}
		return false;
	}

}
