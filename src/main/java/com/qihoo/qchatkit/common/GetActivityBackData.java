/*
 * Forwards an activity result to a single receiver held in static state. A caller registers the
 * receiver and sets requestCode, and sendBackData then passes that stored code along with the
 * result.
 */
package com.qihoo.qchatkit.common;

import android.content.Intent;

import com.qihoo.qchatkit.push.ALog;

public class GetActivityBackData {
	
	public static RecieveActivityBackData mRecieveActivityBackData;
	public static int requestCode = - 1;
	
	public static void setRecieveActivityBackData(RecieveActivityBackData data){
		mRecieveActivityBackData=data;
		
	}
	
	public static boolean isAble(){
		return mRecieveActivityBackData!=null;
		
	}
	
	public static void sendBackData(int resultCode,Intent data){
		ALog.i("wjw02", "--GetActivityBackData--sendBackData--mRecieveActivityBackData-->>"+mRecieveActivityBackData);
		ALog.i("wjw02", "--GetActivityBackData--sendBackData--data-->>"+data);
			try {
				if (mRecieveActivityBackData!=null) {
					// Exceptions thrown by the receiver are caught and printed, so they never
					// reach the caller.
					mRecieveActivityBackData.recieveBackData(requestCode, resultCode, data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

}
