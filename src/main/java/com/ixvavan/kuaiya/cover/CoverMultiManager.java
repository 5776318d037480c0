/*
 * Downloads cover images into a cover directory under the app's root dir, naming each file by its
 * md5. downloadCovers walks a list, and downloadCover skips items without an image or md5 and
 * covers already on disk. Each download writes to a ".part" file that is renamed to the final path
 * on success, so an existing final file means a finished download. getCoverPath only returns a
 * path whose canonical form stays inside the cover directory.
 */
package com.ixvavan.kuaiya.cover;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.CollectionUtils;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.base.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CoverMultiManager {


	private void downloadCover(CoverMultiItem item){
		if (item!=null){
			if (!TextUtils.isEmpty(item.image) && !TextUtils.isEmpty(item.md5)){
				String coverPath = getCoverPath(item);
				if (coverPath == null){
					return;
				}
				final File coverFile = new File(coverPath);
				if (!coverFile.exists()){
					// download into a ".part" file and rename it once complete
					final File partFile = new File(coverFile.getAbsolutePath()+".part");
					if (partFile.exists()){
						
						// A leftover partial file is removed so the new download starts fresh; a
						// failed delete is only recorded as an event, and the download still goes
						// ahead.
						if (!partFile.delete()){
							EventAgentWrapper.onEvent(BaseApplication.getContext(),"cover_delete_part_failed");
						}
					}
					DownloadFileRequest downloadFileRequest =new DownloadFileRequest(item.image, 
							new HttpListener<File>() {

						@Override
						public void onResponse(File response) {
							// The rename finishes the download; if it fails the .part file stays
							// and the cover is absent, so the next call deletes it and downloads
							// again.
							if (!response.renameTo(coverFile)){
								EventAgentWrapper.onEvent(BaseApplication.getContext(),"cover_rename_failed");
							}
						}

						@Override
						public void onFailure(HttpError error) {

						}
					}){
						@Override
						public File getFile() {
							return partFile;
						}

						@Override
						public void onDownloadProgress(long soFarBytes, long totalBytes, boolean completed) {
							
						}
					};
					HttpClient.addRequest(downloadFileRequest);
				}
			}
		}
	}
	
	public void downloadCovers(List<CoverMultiItem> items){
		if (CollectionUtils.isEmpty(items)){
			return;
		}else{
			for (CoverMultiItem coverItem:items){
				downloadCover(coverItem);
			}
		}
	}
	
	/**
	 * Rebuilds the path and makes sure the directory exists on every call.
	 */
	public String getCoverDir(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(DiskUtils.getRootDir());
		buffer.append("cover");
		buffer.append(File.separator);
		FileUtilsLite.ensureDir(buffer.toString());
		return buffer.toString();
	}
	
	public String getCoverPath(CoverMultiItem coverItem){
		if (coverItem !=null){
			if (!TextUtils.isEmpty(coverItem.md5)){
				String coverDir = getCoverDir();
				if (isInsideDir(coverDir, coverItem.md5)){
					return coverDir + coverItem.md5;
				}
			}
		}
		return null;
	}

	/**
	 * Compares canonical paths: with dir /d/cover/ and name abc, /d/cover/abc starts with
	 * /d/cover/ and passes, while ../x resolves to /d/x and fails. The added separator stops a
	 * sibling such as /d/cover2 from matching, and an IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String name){
		try {
			String basePath = new File(dir).getCanonicalPath();
			String targetPath = new File(dir + name).getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
}
