/*
 * A Handler that catches and logs any exception thrown while dispatching a message. After
 * setDo_Notihng is called, it drops every later message without dispatching it.
 */
package com.qihoo.qchatkit.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class WHandler extends Handler {
	boolean Do_Notihng_mark=false;
	@Override
	public void dispatchMessage(Message msg) {
		if (!Do_Notihng_mark) {
			try {
				super.dispatchMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("error", "--WHandler--dispatchMessage--Exception-->>"+e);
			}
		}
	}
	public void setDo_Notihng(){
		Do_Notihng_mark=true;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
