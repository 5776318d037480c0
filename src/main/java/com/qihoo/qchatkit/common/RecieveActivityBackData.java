/*
 * Callback that receives a request code, a result code and a result intent.
 */
package com.qihoo.qchatkit.common;

import android.content.Intent;

/**
 * 界面返回结果回调
 * */
public interface RecieveActivityBackData {
	
	public void recieveBackData(int requestCode,int resultCode,Intent data);	
}
