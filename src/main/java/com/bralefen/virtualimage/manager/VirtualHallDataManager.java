/*
 * Fetches hall image data over HTTP and keeps the last valid response in a singleton, where
 * getHallInfo can read it later. A response counts as valid only when it and its current entry are
 * both non-null. Any other response is sent to the failure callback with code -1000.
 */
package com.bralefen.virtualimage.manager;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;

public class VirtualHallDataManager {
	private static VirtualHallDataManager instance;
	/**
	 * Stays null until a valid response arrives; a later failure does not clear it.
	 */
	private VirtualHallImageInfo hallInfo = null;
	private boolean loaded;

	public static VirtualHallDataManager getInstance() {
		if (instance == null) {
			instance = new VirtualHallDataManager();
		}
		return instance;
	}

	public void requestHallData(final IVirtualHallDataListener hallListener) {
		ModelRequestListener<VirtualHallImageInfo> listener = new ModelRequestListener<VirtualHallImageInfo>() {
            // Left empty; results are handled in onResponse.
            @Override
			public void onAsyncResponse(VirtualHallImageInfo virtualHallImageInfo) {
			}

			@Override
			public void onResponse(VirtualHallImageInfo response) {
				if(response != null && response.getCurrent() != null) {
					hallInfo = response;
					loaded = true;
					if (hallListener != null) {
						hallListener.onSuccess(hallInfo);
					}
				}else{
					// An incomplete response reuses the failure path, so the listener gets errno
					// -1000 and the stored hallInfo is kept.
					onFailure(null, -1000,"数据解析失败或者数据不全",null);
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String message, VirtualHallImageInfo response) {
				if (hallListener != null) {
					hallListener.onFailed(errno,message);
				}
			}
		};
		ModelRequest mRequest = new ModelRequest(HttpConstant.VirtualImage.HALL_IMAGE, listener);
		HttpClient.addRequest(mRequest);
	}
	
	public VirtualHallImageInfo getHallInfo(){
		return hallInfo;
	}

	public interface IVirtualHallDataListener{
		void onSuccess(VirtualHallImageInfo hallImageInfo);
		void onFailed(int errorno, String message);
	}
}
