/*
 * Makes sure a module's web bundle for a given version is on disk, downloading and unpacking a zip
 * if needed, and reports an integer result to a listener. preload builds the version directory
 * path and returns at once with 1 if that directory already has any entry. Otherwise it deletes
 * every other entry in the module directory, downloads the zip next to the version directory, and
 * unpacks it there in the request callback. On failure it removes the zip, and on a bad unpack
 * also the version directory. The only shared state is the lazily created singleton.
 */
package com.bralefen.h5;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.baseui.R;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;

import java.io.File;

public class JSBridgePreloadManager {
	/**
	 * Lazily created by getInstance; the class has no other fields, so callers share nothing but
	 * this reference.
	 */
	private static JSBridgePreloadManager instance;

	/**
	 * On a cache hit it is called from inside preload itself; otherwise it is called later from
	 * the download request's callbacks.
	 */
	public interface PreloadListener {
		/**
		 * @param code 1 预加载成功  -1 下载失败 -2 解压失败 
		 */
		void onResult(int code);
	}

	private JSBridgePreloadManager() {}

	/**
	 * The outer null test skips locking once the instance exists; the second test inside the class
	 * lock stops two racing callers from both constructing one.
	 */
	public static JSBridgePreloadManager getInstance() {
		if (instance == null) {
			synchronized (JSBridgePreloadManager.class) {
				if (instance == null) {
					instance = new JSBridgePreloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 执行预加载
	 * @param moduleName 模块名
	 * @param version 版本号
	 * @param downloadUrl 加载地址
	 * @param preloadListener 结果情况
	 */
	public void preload(String moduleName, String version, String downloadUrl,
						final PreloadListener preloadListener) {
		// moduleName is appended with no separator added; for module "game" and version "2" the
		// bundle goes to <preloadDir>game/2 and the download to <preloadDir>game/2.zip.
		final String moduleBaseDir = FileUtilsLite.getPreloadDir() + moduleName;
		final String targetDir = moduleBaseDir + File.separator + version;
		GlobalFunctionsLite.prepareDirectory(targetDir);
		// Any entry at all in the version directory counts as a full cache; its contents are not
		// checked, which is why a failed unpack must delete the directory.
		if (hasCachedFiles(targetDir)) {
			if (preloadListener != null) {
				preloadListener.onResult(1);
			}
			LogManagerLite.getInstance().d("jsbridge, preloadRes not need download");
			return;
		}
		// Keeps only the entry named exactly as the version; for version "2", folders such as "1"
		// and a leftover "2.zip" are all deleted before the new download.
		File targetFile = new File(moduleBaseDir);
		if (targetFile.isDirectory()) {
			File[] files = targetFile.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					if (!TextUtils.equals(file.getName(), version)) {
						if (file.exists()) {
							FileUtilsLite.delete(file);
						}
					}
				}
			}
		}
		final String targetFilepath = targetDir + ".zip";
		FileRequestListener fileRequestListener = new FileRequestListener<File>() {
			@Override
			public void onAsyncResponse(File response) {

			}

			@Override
			public void onResponse(File response) {
				LogManagerLite.getInstance().d("jsbridge, preloadRes download onResponse");
				if (response != null && response.exists() && response.isFile()) {
					boolean success = FileUtilsLite.unzip(
							response.getAbsolutePath(), targetDir);
					if (success) {
						if (preloadListener != null) {
							preloadListener.onResult(1);
						}
						FileUtilsLite.delete(response);
						LivingLog.debug("zhangsan-preloadRes", "下载压缩包并解压重命名成功");
						LogManagerLite.getInstance().d("jsbridge,preloadRes download and unzip success--path:" + targetDir);
					} else {
						// Both the zip and the partly filled version directory are removed, so the
						// next preload downloads again instead of taking a partial unpack as
						// cached.
						FileUtilsLite.delete(response);
						FileUtilsLite.delete(new File(targetDir));
						if (preloadListener != null) {
							preloadListener.onResult(-2);
						}
						LogManagerLite.getInstance().d("jsbridge,preloadRes  unzip failure");
					}
				} else {//下载失败
					// A null, missing or non-file response goes through the same onFailure path,
					// so it also deletes the zip and reports -1.
					onFailure(new HttpError(StringUtilsLite.getString(R.string.download_error), 3));
				}
			}

			@Override
			public void onFailure(HttpError error) {
				// Only the zip path is removed; the version directory is left as is, and as long
				// as it is empty the next call will not treat it as cached.
				FileUtilsLite.delete(new File(targetFilepath));
				if (preloadListener != null) {
					preloadListener.onResult(-1);
				}
				LogManagerLite.getInstance().d("jsbridge,preloadRes  download failure");
			}

		};
		// The request is set up and started here, and its callbacks deliver the result later, so
		// preload returns before the listener hears anything on this path.
		PreDownloadFileRequest downloadFilePlugin = new PreDownloadFileRequest();
		downloadFilePlugin.setUrl(downloadUrl);
		downloadFilePlugin.setFilePath(targetFilepath);
		downloadFilePlugin.setListener(fileRequestListener);
		downloadFilePlugin.start();
		LogManagerLite.getInstance().d("jsbridge, preloadRes download start");
	}

	/**
	 * 判断是否存在缓存版本
	 */
	private boolean hasCachedFiles(String targetDir) {
		// Returns true only for an existing directory with at least one entry; if listFiles fails
		// and returns null, that counts as no cache.
		File file = new File(targetDir);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				return true;
			}
		}
		return false;
	}
}
