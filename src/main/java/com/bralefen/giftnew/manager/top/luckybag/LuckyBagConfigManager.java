/*
 * Fetches the lucky bag configuration and downloads asset files into a local cache folder.
 * loadConfigFile maps each URL to a file in configFolder named by the MD5 of the URL. A file
 * already on disk is reported from a background IO job; otherwise a PreDownloadFileRequest saves
 * it there and reports the saved path. requestConfig parses the response's data object with Gson
 * into a LuckyBagConfigBean, and the requesting flag drops calls made while a request is still
 * outstanding.
 */
package com.bralefen.giftnew.manager.top.luckybag;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.MD5Util;

import java.io.File;

import org.json.JSONObject;

public class LuckyBagConfigManager {
	public static final String configFolder = FileUtilsLite.LuckyBagFolder.getDir();
	boolean requesting;
	
	/**
	 * The file name depends only on the url, so the same url maps to the same cache file on every
	 * call and a second load finds the earlier download.
	 */
	private String buildCachePath(String url) {
		String path = "";
		try {
			path = configFolder + MD5Util.md5String(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	
	public void loadConfigFile(String url, OnLuckyBagConfigDownloadListener downloadListener) {
		// An empty url or a null listener ends the call with no download and no callback.
		if (TextUtils.isEmpty(url) || downloadListener == null) {
			return;
		}
		
		String cachePath = buildCachePath(url);
		File f = new File(cachePath);
		// A cached file is reported by existence alone, without checking its contents, and the
		// callback runs on an IO worker rather than on the caller's thread.
		if (f.exists()) {
			JobWorker.submit_IO(new Runnable() {
				@Override
				public void run() {
					if (downloadListener != null) {
						downloadListener.onDownloaded(url, cachePath);
					}
				}
			});
			return ;
		}

		FileRequestListener<File> requestListener = new FileRequestListener<File>() {
			@Override
			public void onAsyncResponse(File file) {

			}

			@Override
			public void onResponse(File file) {
				// Failures and non-file results produce no callback, so the listener hears nothing
				// when a download does not succeed.
				if (file != null && file.exists() && file.isFile()) {
					if (downloadListener != null) {
						downloadListener.onDownloaded(url, file.getPath());
					}
				}
			}

			@Override
			public void onFailure(HttpError error) {
			}
		};
		PreDownloadFileRequest fileRequest = new PreDownloadFileRequest();
		fileRequest.setUrl(url);
		fileRequest.setSavePath(cachePath);
		fileRequest.setListener(requestListener);
		fileRequest.start();
	}

	public void requestConfig(OnLuckyBagConfigListener configListener) {
		// Overlapping calls are dropped. The flag is reset in both onResponse and onFailure, so a
		// new request can start once the previous one ends either way.
		if (requesting) {
			return;
		}
		requesting = true;
		JsonRequestListener callback = new JsonRequestListener() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				requesting = false;
				if (jsonObject == null) {
					return;
				}
				JSONObject data = jsonObject.optJSONObject("data");
				if (data != null) {
					String jsonStr = data.toString();
					// Gson parse errors are caught and printed; the listener is not called in that
					// case.
					try {
						Gson gson = new Gson();
						LuckyBagConfigBean configBean = gson.fromJson(jsonStr, LuckyBagConfigBean.class);
						if (configBean != null && configListener != null) {
							configListener.onConfigLoaded(configBean);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String errmsg, JSONObject jsonObject) {
				requesting = false;
			}
		};
		HttpClient.addRequest(new JsonRequest(HttpConstant.ACTIVITY.LUCKY_BAG_CONFIG, callback));
	}

	public interface OnLuckyBagConfigDownloadListener {
		void onDownloaded(String url, String path);
	}
	
	public interface OnLuckyBagConfigListener {
		void onConfigLoaded(LuckyBagConfigBean configBean);
	}

}
