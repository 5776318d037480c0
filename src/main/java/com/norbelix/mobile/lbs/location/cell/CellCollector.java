package com.norbelix.mobile.lbs.location.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import java.util.List;
import java.util.Map;

/**
 * Collects cell towers from the telephony service. It prefers getAllCellInfo and falls back to the
 * older getCellLocation.
 */
class CellCollector extends BaseScanner {

	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;
	private int mcc, mnc;
	private SignalStrength signalStrength = null;
	private long lastOperatorTime = 0L;
	private long lastSimCheck = 0L;
	private boolean simReady = true;
	private boolean usingFallbackOperator = true;

	public CellCollector(Context context){
		this.context = context;
	}
	@SuppressLint("NewApi")
	private AccessPoint createCell(Object cellLocation,long time) {
		boolean isCdma = false;
		try{
			if (cellLocation instanceof CdmaCellLocation){
				isCdma = true;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				try{
					isCdma = (cellLocation instanceof CellInfoCdma);
				}catch(Throwable e){
					e.printStackTrace();
				}
			}
			if(isCdma){
				CdmaCellInfo cell = new CdmaCellInfo();
				cell.updateFromCell(cellLocation, mcc, mnc,time);
				return cell;
			}else{
				GsmCellInfo cell = new GsmCellInfo();
				cell.updateFromCell(cellLocation, mcc, mnc,time);
				return cell;
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		return null;
	}
	private void setCurrentCell(AccessPoint cell){
		if(cell != null && cell.isValid()){
			currentHotspot = cell;
			cell.setConnected(true);
		}else{
			currentHotspot = null;
		}
	}

	private boolean collectFromCellLocation(final CellLocation cellLocation,long time,Map<String, AccessPoint> collection) {
		boolean ret = false;
		AccessPoint cell = null;
		if(cellLocation != null) {
			cell = createCell(cellLocation, time);
			if(cell != null){
				// A cell whose bssid is already in the collection is dropped and does not become
				// the current cell.
				if(!collection.containsKey(cell.getBssid())){
					collection.put(cell.getBssid(), cell);
					if(signalStrength != null){
						int level = 0;
						try{
							if(signalStrength.isGsm()){
								// The GSM ASU value is converted to dBm by 2*asu-113, so 20 gives
								// -73. 99 means unknown and is kept as it is.
								level = signalStrength.getGsmSignalStrength() != 99 ? ((signalStrength.getGsmSignalStrength() << 1) - 113) : signalStrength.getGsmSignalStrength();
							}else{
								level = signalStrength.getCdmaDbm();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						cell.setSignal(level);
					}
				}else{
					DebugLog2.debug("CellLocation is exist");
					cell = null;
				}
			}
		}else{
			DebugLog2.error("CellLocation is null");
		}
		if(useCellLocation){
			setCurrentCell(cell);
		}
		ret = cell != null;

		return ret;
	}

	/**
	 * Static, so all instances share it. It is false while getAllCellInfo yields a valid cell, so
	 * the legacy path then leaves the current cell alone.
	 */
	private static boolean useCellLocation = true;

	@SuppressLint("NewApi")
	private boolean collectFromCellInfos(List<CellInfo> allCellInfo,long time,Map<String, AccessPoint> collection) {
		boolean ret = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			AccessPoint cur = null;

			if(allCellInfo != null){
				for(CellInfo cellLocation:allCellInfo){
					if(cellLocation == null) continue;
					AccessPoint cell = createCell(cellLocation, time);
					if(cell != null){
						if(cellLocation.isRegistered()){
							cur = cell;
						}
						// Later entries with the same bssid replace earlier ones.
						collection.put(cell.getBssid(), cell);
						if(cell.isValid()){
							ret = true;
						}
					}
				}
			}
			useCellLocation = !ret;
			if(ret){
				setCurrentCell(cur);
			}
		}
		return ret;

	}

	private void updateOperator(long time){
		try{
			// The operator is refreshed at most once a minute. A failed lookup leaves
			// lastOperatorTime as it is, so the next call tries again.
			if(time - lastOperatorTime > 60 * 1000L){
				String op = null;
				boolean fromNetwork = false;
				try{
					op = telephonyManager.getNetworkOperator();
					int l = op == null ? 0 : op.length();
					// The network operator is 3 mcc digits followed by 2 or 3 mnc digits: "46000"
					// gives mcc 460 and mnc 0.
					if(op != null && l>=5){
						mcc = Integer.parseInt(op.substring(0, 3));
						mnc = Integer.parseInt(op.substring(3));
						fromNetwork = true;
					}
				}catch(Exception e){
				}
				// Falls back to the configuration mcc and mnc. getMcc then reports 0 so that this
				// value is not exposed.
				if(mcc == 0 && mnc ==0){
					mcc = context.getResources().getConfiguration().mcc;
					mnc = context.getResources().getConfiguration().mnc;
					usingFallbackOperator = true;
				} else if (fromNetwork) {
					usingFallbackOperator = false;
				}
				if(mcc == 0 && mnc ==0){
					DebugLog2.warn("getNetworkOperator error:" + op);
				}else{
					if(DebugLog2.isDebugEnabled()){
						DebugLog2.debug("mccmnc:" + mcc + "," + mnc);
					}
					lastOperatorTime = time;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private boolean checkSimReady(){
		try{
			long curTime = SystemClock.elapsedRealtime();
			// SIM state is queried at most every 30 seconds; between checks the cached result is
			// returned.
			if(curTime - lastSimCheck > 30 * 1000L){
				lastSimCheck = curTime;
				int state = telephonyManager.getSimState();
				if(state == TelephonyManager.SIM_STATE_ABSENT){
					simReady = false;
				}else{
					simReady = true;
				}
			}
			if(DebugLog2.isDebugEnabled()){
				DebugLog2.debug("sim card:" + simReady);
			}
		}catch(Throwable e){
			e.printStackTrace();
			// If the SIM state cannot be read, scanning goes ahead.
			return true;
		}
		return simReady;
	}
	private void listenPhoneState(){
		try{
			// These are the values of LISTEN_CELL_LOCATION and LISTEN_SIGNAL_STRENGTHS.
			int PhoneStateListener_LISTEN_CELL_LOCATION = 0x00000010;
			int PhoneStateListener_LISTEN_SIGNAL_STRENGTHS = 0x00000100;
			telephonyManager.listen(phoneStateListener, PhoneStateListener_LISTEN_CELL_LOCATION | PhoneStateListener_LISTEN_SIGNAL_STRENGTHS);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	@Override
	protected boolean startScan() {
		try{
			CellLocation.requestLocationUpdate();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	@SuppressLint("NewApi")
	@Override
	protected boolean collectScanResults(long c, Map<String, AccessPoint> collection) {

		long time = c;
		boolean ret = false;

		boolean simReady = checkSimReady();
		// With no SIM, nothing is collected and false is returned. Every other path returns true,
		// even when no cell was found.
		if(!simReady){
			return false;
		}

		updateOperator(time);

		CellLocation cellLocation = null;
		List<CellInfo> allCellInfo = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try{
				allCellInfo = telephonyManager.getAllCellInfo();
				if(DebugLog2.isDebugEnabled()){
					DebugLog2.debug("allCellInfo:" + allCellInfo);
				}
				ret = collectFromCellInfos(allCellInfo, time,collection);
			}catch(Throwable e){
				DebugLog2.error("getAllCellInfo and update error");
				e.printStackTrace();
			}
		}
		// Uses the legacy cell location only when no valid cell came from getAllCellInfo.
		if(!ret){
			try{
				cellLocation = telephonyManager.getCellLocation();
				if(DebugLog2.isDebugEnabled()){
					DebugLog2.debug("CellLocation:" + cellLocation);
				} 
				collectFromCellLocation(cellLocation, time,collection);
			}catch(Throwable e){
				DebugLog2.error("getCellLocation and update error");
				e.printStackTrace();
			}
		}

		return true;
	}

	@Override
	protected void doStart() {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		{
			try{
				phoneStateListener = new PhoneStateListener(){
					@Override
					public void onCallStateChanged(int state, String incomingNumber) {
						super.onCallStateChanged(state, incomingNumber);
					}
					@SuppressLint("NewApi")
					@Override
					public void onCellInfoChanged(
							List<CellInfo> cellInfo) {
						super.onCellInfoChanged(cellInfo);
						long time = SystemClock.elapsedRealtime();
						onScanResultReceived(time,2);
					}
					@Override
					public void onCellLocationChanged(CellLocation location) {
						super.onCellLocationChanged(location);
						long time = SystemClock.elapsedRealtime();
						onScanResultReceived(time,1);
					}
					@Override
					public void onSignalStrengthsChanged(SignalStrength signalStrength) {
						super.onSignalStrengthsChanged(signalStrength);
						// Kept for use when a cell comes from the legacy path, which reads its
						// signal from here.
						CellCollector.this.signalStrength = signalStrength;
					}
					
				};
			}catch(Throwable e){
				e.printStackTrace();
			}
			listenPhoneState();
			requestScan(5*1000);
		}
	}
	@Override
	protected void doStop() {
		if(phoneStateListener != null){
			// Stops callbacks; if doStart never created a listener, there is nothing to remove.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}
	int getMcc(){
		updateOperator(SystemClock.elapsedRealtime());
		return !usingFallbackOperator? mcc : 0;
	}
	public int getNetworkType(){
		return telephonyManager.getNetworkType();
	}

}
