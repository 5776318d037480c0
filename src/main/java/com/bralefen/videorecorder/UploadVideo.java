/*
 * Uploads a local video in fixed-size slices, then registers it as a topic with a cover image, and
 * reports each stage to a Handler as messages. start() fetches an upload ticket and slice size,
 * splitFile cuts the file into numbered slice files in a temporary directory, and uploadPieces
 * sends each slice with its offset and MD5. Once every slice has succeeded, completeUpload asks
 * the server to finish the video; unless useTaskId is set, the flow goes on to uploadCover and
 * then addVideoTopic. The ticket, slice size and slice files stay on the object and on disk, so
 * calling start() again resends only the slices still on disk.
 */
package com.bralefen.videorecorder;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.BaseApplication;
import com.bralefen.location.Location;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.SecurityUtils;
import com.lidroid.xutils.BaseBean;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideo {
	private static final String TAG = "UploadVideo";
	/**
	 * Absolute paths of slice files waiting to be sent. loadPieces rebuilds it from the temporary
	 * directory, uploadPieces drains it, and a failed slice is offered back here.
	 */
	private BlockingQueue<String> pendingPieces = new LinkedBlockingQueue<String>();
	/**
	 * Bytes per slice, taken from the ticket response and also used to compute offsets. It starts
	 * at 0, so the first start() always requests a ticket.
	 */
	private int sliceSize = 0;
	/**
	 * Slice count reported by the server; completion is checked once completedPieces reaches it.
	 */
	private int pieceCount;
	private String ticket = "";
	private String videoUrl = "";
	private String coverUrl = "";
	/**
	 * Maps each slice path to its MD5 and is only touched inside synchronized(lock). An entry is
	 * removed when its slice succeeds, so an empty map means no slice is outstanding.
	 */
	private HashMap<String, String> pieceMd5s = new HashMap<String, String>();
	/**
	 * The compareAndSet on this flag lets only one slice callback call completeUpload after
	 * start() resets it.
	 */
	private AtomicBoolean uploadFinished = new AtomicBoolean(false);
	private AtomicInteger completedPieces = new AtomicInteger(0);
	private final Object lock = new Object();
	/**
	 * The progress counter and its denominator turn successful slices into a percentage for
	 * message 7.
	 */
	private AtomicInteger progress = new AtomicInteger(0);
	private int progressStep = 0;
	private String content;
	private String filePath;
	private double latitude;
	private double longitude;
	private String coverPath;
	private HttpTask infoTask;
	private List<HttpTask> tasks = new ArrayList<HttpTask>();
	/**
	 * When useTaskId is true, handler messages carry taskId in arg1, and a finished upload sends
	 * message 8 with the URL instead of uploading the cover.
	 */
	int taskId;
	boolean useTaskId = false;
	private boolean hasLocation;
	/**
	 * Sent with the completion request; name is used when non-empty, otherwise suffix.
	 */
	String suffix;
	String name;

	/**
	 * Stores the paths, text, coordinates, handler and location flag used by the later upload
	 * stages.
	 */
	public UploadVideo(String filePath, String content, String coverPath, String videoUrl, double latitude, double longitude, Handler m_handler, int sliceSize, boolean hasLocation) {
		super();
		this.filePath = filePath;
		this.content = content;
		this.latitude = latitude;
		this.longitude = longitude;
		this.handler = m_handler;
		this.coverPath = coverPath;
		this.hasLocation = hasLocation;
	}
	public UploadVideo(String filePath, String content, String coverPath, String videoUrl, double latitude, double longitude, Handler m_handler, boolean hasLocation) {
		this(filePath,content,coverPath,videoUrl,latitude,longitude,m_handler,0,hasLocation);
	}
	/**
	 * Receives the outcome codes: 1 missing file, 2 ticket failure, 3 split failure, 6 slice
	 * failure, 7 progress, 4 completion failure, 8 completion with task id, 5 cover or topic
	 * failure, 0 topic added with the video id.
	 */
	private Handler handler;

	/**
	 * Sends every slice currently on disk. progressStep is the slice count plus one: with 4 slices
	 * it is 5, each success adds 20 percent, and the last slice reports 80.
	 */
	private void uploadPieces() {
		// 加载分块数据
		loadPieces();
		// 计算进度条分母
		progressStep = pendingPieces.size()+1;
		progress.set(0);//重置进度
		// 取得分块数量
		int length=pendingPieces.size();
		// The loop bound is taken before sending, so paths re-offered by failure callbacks during
		// this loop are not polled again here.
		for(int i=0;i<length;i++) {
			String str_piece_name = pendingPieces.poll();
			LivingLog.logTrace(TAG, "i=" + i);
			LivingLog.logTrace(TAG, "str_piece_name=" + str_piece_name);
			if (str_piece_name != null) {
				uploadPiece(str_piece_name);// 上传
			}
		}
	}

	/**
	 * Registers the uploaded video and cover URLs with the server, together with the text,
	 * location and video metadata. It sends message 0 with the returned videoid, or message 5 on a
	 * failure or an unparsable response.
	 */
	private void addVideoTopic(String content, String url, String cover, double latitude, double longitude, int duration,int width,int height) {
		ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

			@Override
			public void onAsyncResponse(BaseBean baseBean) {
				LivingLog.logTrace(TAG, "addVideoTopic-onSuccess");
				String videoid = "";
				try {
					JSONObject jSONObject = new JSONObject(baseBean.data);
					videoid = jSONObject.optString("videoid");
					if (handler != null) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = videoid;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (handler!=null) {
						handler.sendEmptyMessage(5);
					}
				}
			}

			@Override
			public void onFailure(HttpError httpError, int errno, String msg, BaseBean baseBean) {
				LivingLog.logTrace(TAG,"addVideoTopic-onFailure");
				LivingLog.logTrace(TAG,"addVideoTopic-onFailure"+msg);
				if (handler!=null) {
					handler.sendEmptyMessage(5);
				}
			}


			@Override
			public void onResponse(BaseBean baseBean) {
			}
		};
		HttpRequest modelRequest = new ModelRequest(1, HttpConstant.TOPIC.ADD_VIDEO, listener);
		modelRequest.addPostParameter("content", content);
		modelRequest.addPostParameter("mp4", url);
		modelRequest.addPostParameter("cover", cover);
		// The point is sent as longitude first, then latitude.
		modelRequest.addPostParameter("point", longitude + "," + latitude);
		modelRequest.addPostParameter("duration", duration + "");
		modelRequest.addPostParameter("location", Location.getLocation());
		modelRequest.addPostParameter("province", Location.getProvince());
		modelRequest.addPostParameter("city", Location.getCity());
		modelRequest.addPostParameter("district", Location.getDistrict());
		// Tells the server whether the caller supplied a real location.
		modelRequest.addPostParameter("position", hasLocation ? "Y":"N");
		modelRequest.addPostParameter("width",String.valueOf(width));
		modelRequest.addPostParameter("height",String.valueOf(height));
		HttpClient.execute(modelRequest);
	}
	
	/**
	 * Asks the server to finish the upload for the ticket and passes the whole file's MD5. The
	 * response's url becomes videoUrl, which either goes to the handler as message 8 or starts the
	 * cover upload.
	 */
	private void completeUpload() {
		ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

			@Override
			public void onAsyncResponse(BaseBean baseBean) {
				try {
					JSONObject jSONObject = new JSONObject(baseBean.data);
					videoUrl = jSONObject.optString("url");
					if (useTaskId) {
						handler.sendMessage(handler.obtainMessage(8, taskId, 0, videoUrl));
					} else {
						uploadCover(coverPath);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (handler!=null) {
						if (useTaskId) {
							handler.sendMessage(handler.obtainMessage(4, taskId, 0));
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				}
				
			}

			
			
			@Override
			public void onFailure(HttpError httpError, int errno, String msg, BaseBean baseBean) {
				LivingLog.logTrace(TAG,"taskComplete-onFail");
				LivingLog.logTrace(TAG,"onFail-msg="+msg);
				if (handler!=null) {
					if (useTaskId) {
						handler.sendMessage(handler.obtainMessage(4, taskId, 0));
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			}


			
			@Override
			public void onResponse(BaseBean baseBean) {
			}
		};
		HttpRequest modelRequest = new ModelRequest(HttpConstant.VIDEO.UPLOAD_COMPLETE, listener);
		String md5 = "";
		try {
			// If hashing throws, md5 stays empty and the request is still sent.
			md5 = SecurityUtils.getFileMd5(new File(filePath));
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		modelRequest.addGetParameter("ticket", ticket);
		modelRequest.addGetParameter("md5", md5);
		modelRequest.addGetParameter("uploadid", "video");
		// name takes precedence over suffix; neither is sent if both are empty.
		if(!TextUtils.isEmpty(name)){
			modelRequest.addGetParameter("name", name);
		}else if(!TextUtils.isEmpty(suffix)){
			modelRequest.addGetParameter("suffix", suffix);
		}
		HttpClient.execute(modelRequest);
	}

	/**
	 * Uploads the cover image through UploadS3Manager. On success it takes the first returned URL
	 * as coverUrl and continues to addVideoTopic with the video's duration and size.
	 */
	private void uploadCover(String fileName) {
		UploadS3Manager.UploadS3Listener wait = new UploadS3Manager.UploadS3Listener() {
			
			@Override
			public void onSuccess(UploadS3Manager.UploadS3Task task) {
				String cover;
				// The task, its URL list and a non-empty first URL are all required; anything else
				// ends in message 5.
				if (task != null && task.getUrls() != null && !TextUtils.isEmpty(task.getUrls().get(0))) {
					try {
						cover = task.getUrls().get(0);
						coverUrl = cover;
						VideoSize videoSize = getVideoSize();
						// getDuration and getVideoSize can throw on unreadable media metadata; the
						// catch below turns that into message 5.
						addVideoTopic(content, videoUrl, cover, latitude, longitude, getDuration(),videoSize.width,videoSize.height);
					} catch (Exception e) {
						e.printStackTrace();
						if (handler!=null) {
							handler.sendEmptyMessage(5);
						}
					}
				} else {
					if (handler!=null) {
						handler.sendEmptyMessage(5);
					}
				}
			}
			
			@Override
			public void onProgress(long cur, long total) {
				
			}
			
			@Override
			public void onFailed(int result,int httpCode, String errem, String logId) {
				if (handler != null) {
					handler.sendEmptyMessage(5);
				}
				// Besides notifying the handler, the failure is reported with the upload's log id
				// and HTTP code.
				WarningReportService.INSTANCE.reportUploadFailure(logId, httpCode, errem);
			}
		};
		UploadS3Manager uploadS3Manager = new UploadS3Manager();
		uploadS3Manager.upload(new File(fileName),wait);
	}

	// 上传分块
	private void uploadPiece(final String str_piece_name) {
		if (str_piece_name == null)
			return;
		int slicenum = Integer.valueOf(getFileName(str_piece_name));
		String md5 = "";
		synchronized (lock) {
			md5 = pieceMd5s.get(str_piece_name);
		}
		// For slice "3" with a slice size of 1000, the offset is 3000.
		int offset = getPieceOffset(str_piece_name);
		ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

			@Override
			public void onAsyncResponse(BaseBean baseBean) {
				LivingLog.logTrace(TAG,"str_piece_name-success="+str_piece_name);
				// 删除文件
				File file=new File(str_piece_name);
				// The file and its map entry are removed, so loadPieces on a later start() will
				// not resend this slice.
				file.delete();
				synchronized (lock) {
					pieceMd5s.remove(str_piece_name);
				}
				// 更新进度
				if (handler!=null) {
					Message msg=new Message();
					msg.what=7;
					// Example: the third success out of progressStep 5 gives 3 * 100 / 5 = 60.
					int progress2 = progress.addAndGet(1) * 100 / progressStep;
					msg.obj=new Integer(progress2);
					if (useTaskId) {
						msg.arg1=taskId;
					}
					handler.sendMessage(msg);
				}
				// 该分块上传完成，检测是否都上传完成了
				int complete = completedPieces.addAndGet(1);
				// Completion needs both the success count and an empty MD5 map; the flag ensures
				// completeUpload runs once even if several callbacks get here.
				if (complete >= pieceCount) {// 防止重复上传完成
					synchronized (lock) {
						if (pieceMd5s.size()==0) {
							if (uploadFinished.compareAndSet(false, true)) {
								LivingLog.logTrace(TAG,"uploadFinish");
								completeUpload();
							}
						}
					}
				}
			}

			// The slice file and its MD5 entry stay in place, so the map never empties and
			// completion cannot fire until the slice succeeds on a later start().
			@Override
			public void onFailure(HttpError httpError, int errno, String msg, BaseBean baseBean) {
				if (handler!=null) {
					if (useTaskId) {
						handler.sendMessage(handler.obtainMessage(6, taskId, 0));
					} else {
						handler.sendEmptyMessage(6);
					}
				}
				// 有错误，重新加入待上传列表
				pendingPieces.offer(str_piece_name); 
			}


			@Override
			public void onResponse(BaseBean baseBean) {
			}
		};
		HttpRequest modelRequest = new ModelRequest(1, HttpConstant.VIDEO.UPLOAD_SLICE, listener);
		modelRequest.addPostParameter("ticket", ticket);
		modelRequest.addPostParameter("slicenum", Integer.valueOf(slicenum).toString());
		// The real file length is sent, so the shorter last slice reports its actual size.
		int size = (int) new File(str_piece_name).length();
		modelRequest.addPostParameter("slicesize", Integer.valueOf(size).toString());
		modelRequest.addPostParameter("offset", Integer.valueOf(offset).toString());
		modelRequest.addPostParameter("md5", md5);
		modelRequest.addPostParameter("uploadid", "video");
		modelRequest.addFiles(str_piece_name);
		HttpTask task = HttpClient.execute(modelRequest);
		// Kept so that cancelTasks can cancel the slice requests in flight.
		tasks.add(task);
	}

	/**
	 * Ensures the video directory exists and deletes every file in upload_tmp. start() calls this
	 * before requesting a new ticket, so old slices are not sent under it.
	 */
	private void clearTempDir() {
		// 创建文件夹
		String str_dir = GlobalFunctionsLite.getAppDir(BaseApplication.getContext()) + "video" + File.separator;
		GlobalFunctionsLite.makeDirs(str_dir);
		str_dir += "upload_tmp";
		str_dir += File.separator;
		// 删除临时文件
		File dir = new File(str_dir);
		if (!dir.isDirectory()) {
			return;
		}
		File[] files = new File(str_dir).listFiles();
		if (files == null || files.length == 0)
			return;
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	/**
	 * Copies the file into slice files named 0, 1, 2... of piece_size bytes each. For 2500 bytes
	 * and a slice size of 1000, this gives slices 0 and 1 with 1000 bytes and slice 2 with 500.
	 * For an exact multiple, the last file opened stays empty, and loadPieces later deletes it.
	 * Returns false if the path is not a file or an IOException occurs.
	 */
	private boolean splitFile(int piece_size) {
		if (filePath == null || filePath.length() == 0 || !(new File(filePath)).isFile()) {
			return false;
		}
		int piece_index = 0;
		String str_piece_size = "0";
		// 创建文件夹
		String str_dir = GlobalFunctionsLite.getAppDir(BaseApplication.getContext()) + "video" + File.separator;
		GlobalFunctionsLite.makeDirs(str_dir);
		str_dir += "upload_tmp";
		str_dir += File.separator;
		GlobalFunctionsLite.makeDirs(str_dir);
		File file = new File(filePath);
		InputStream is = null;
		FileOutputStream os = null;
		try {
			is = new FileInputStream(file);
			int read = 0;
			byte[] buffer = new byte[piece_size];
			int len = 0;
			String str_piece_name = str_dir + str_piece_size;
			os = new FileOutputStream(new File(str_piece_name));
			while ((len = is.read(buffer, 0, piece_size - read)) != -1) {
				os.write(buffer, 0, len);
				read += len;
				// A read may return fewer bytes than requested, so a slice is closed only once
				// piece_size bytes have been written to it. The byte count resets to 0 exactly
				// rather than carrying over, because each read asks for at most the bytes still
				// missing from the current slice.
				if (read < piece_size) {
					continue;
				}
				read = 0;
				piece_index += 1;
				os.close();
				str_piece_size = "" + piece_index;
				str_piece_name = str_dir + str_piece_size;
				os = new FileOutputStream(new File(str_piece_name));
			}
			os.close();
			is.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(os);
			closeQuietly(is);
		}
	}

	/**
	 * Closes a stream and ignores null; on the success path the streams are already closed, so
	 * this matters when an exception occurred.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the retriever and only logs an exception, so the caller's own result or exception
	 * is not replaced.
	 */
	private static void releaseRetriever(MediaMetadataRetriever mmr) {
		try {
			mmr.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the queue and MD5 map from the files in upload_tmp and deletes empty files, so each
	 * queued path has a non-empty file and an MD5. If hashing fails, the MD5 is stored as an empty
	 * string.
	 */
	private void loadPieces() {
		String str_dir = GlobalFunctionsLite.getAppDir(BaseApplication.getContext()) + "video" + File.separator;
		GlobalFunctionsLite.makeDirs(str_dir);
		str_dir += "upload_tmp";
		str_dir += File.separator;
		synchronized (lock) {
			pieceMd5s.clear();
		}
		pendingPieces.clear();
		File dir = new File(str_dir);
		if (!dir.isDirectory()) {
			return;
		}
		File[] files = new File(str_dir).listFiles();
		if (files == null || files.length == 0 )
			return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].length() > 0) {
				pendingPieces.offer(files[i].getAbsolutePath());
				String md5 = "";
				try {
					md5 = SecurityUtils.getFileMd5(files[i]);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				synchronized (lock) {
					pieceMd5s.put(files[i].getAbsolutePath(), md5);
				}
			} else {
				files[i].delete();
			}
		}

	}

	/**
	 * Maps a slice file name to its byte offset as index times sliceSize. An empty or non-numeric
	 * name gives 0.
	 */
	private int getPieceOffset(String str_piece_name) {
		String fileName = getFileName(str_piece_name);
		int index = fileName.length();
		if (index == 0)
			return 0;
		int offset = 0;
		try {
			offset = Integer.valueOf(fileName);
		} catch (Throwable e) {

		}
		return (offset * sliceSize);
	}

	/**
	 * Returns the text after the last path separator, or "" if there is no separator or the path
	 * is empty.
	 */
	private String getFileName(String filePath) {
		if (filePath != null && filePath.length() > 0) {
			int sep = filePath.lastIndexOf(File.separator);
			if (sep != -1) {
				return filePath.substring(sep + 1, filePath.length());
			}
		}
		return "";
	}

	/**
	 * Reads the duration in milliseconds and returns whole seconds, truncated, so 65900 ms gives
	 * 65. Missing metadata makes Integer.valueOf throw.
	 */
	private int getDuration() {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(filePath);
			String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			int time = Integer.valueOf(duration);
			return time / 1000;
		} finally {
			releaseRetriever(mmr);
		}
	}
	/**
	 * Pixel size in the orientation that getVideoSize produces.
	 */
	public class VideoSize{
		public VideoSize(int width,int height){
			this.width = width;
			this.height = height;
		}
		public int width;
		public int height;
	}
	/**
	 * Takes one frame and reports the smaller side as width and the larger as height, so a
	 * 1920x1080 frame gives width 1080 and height 1920. With no frame, both are 0.
	 */
	private VideoSize getVideoSize() {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		Bitmap frame;
		try {
			mmr.setDataSource(filePath);
			frame = mmr.getFrameAtTime();
		} finally {
			releaseRetriever(mmr);
		}
		int height = 0;
		int width = 0;
		if(frame!=null){
			height = Math.max(frame.getWidth(), frame.getHeight());
			width = Math.min(frame.getWidth(), frame.getHeight());
		}
		return new VideoSize(width, height);
	}

	/**
	 * Cancels the ticket request and every recorded slice request. Requests started by
	 * completeUpload, uploadCover and addVideoTopic are not recorded, so they are not cancelled
	 * here.
	 */
	public void cancelTasks() {
		if (infoTask != null) {
			infoTask.cancel();
		}
		for (HttpTask task : tasks) {
			if (task != null) {
				task.cancel();
			}
		}
	}

	public void cancel() {
		cancelTasks();
	}

	/** The uploaded video's address, once the upload is complete. */
	public String getVideoUrl() {
		return videoUrl;
	}

	/** The uploaded cover's address, once it is uploaded. */
	public String getCoverUrl() {
		return coverUrl;
	}

	/**
	 * Entry point. A missing file gives message 1. Without a ticket or a valid slice size, it
	 * clears old slices, requests a ticket, splits the file and uploads. Otherwise it resends the
	 * slices left on disk under the existing ticket.
	 */
	public void start() {
		if (TextUtils.isEmpty(filePath) || !(new File(filePath)).exists()) {
			if (handler != null) {
				handler.sendEmptyMessage(1);
			}
			return;
		}
		tasks.clear();
		uploadFinished.set(false);
		// 没有获得ticket，重新获取
		if (TextUtils.isEmpty(ticket) || sliceSize <= 0) {
			// 清空临时目录
			clearTempDir();
			ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

				@Override
				public void onAsyncResponse(BaseBean baseBean) {
					try {
						JSONObject object = new JSONObject(baseBean.data);
						// optInt and optString fall back to 0 and "" for missing keys, and the
						// check below catches that.
						pieceCount = object.optInt("slices");
						ticket = object.optString("ticket");
						sliceSize = object.optInt("slicesize");
						LivingLog.logTrace(TAG,"m_n_pieces="+pieceCount);
					}
					catch (JSONException e){
						e.printStackTrace();
						if (handler!=null) {
							if (useTaskId) {
								handler.sendMessage(handler.obtainMessage(2, taskId, 0));
							} else {
								handler.sendEmptyMessage(2);
							}
						}
						return;
					}
					if (!TextUtils.isEmpty(ticket) && sliceSize > 0) {
						if (splitFile(sliceSize)) {
							// 上传分块
							uploadPieces();
						} else {
							// Clearing the ticket and slice size makes the next start() request a
							// fresh ticket and re-split the file.
							ticket = "";
							sliceSize = 0;
							if (handler!=null) {
								if (useTaskId) {
									handler.sendMessage(handler.obtainMessage(3, taskId, 0));
								} else {
									handler.sendEmptyMessage(3);
								}
							}
						}
					} else {
						if (handler!=null) {
							if (useTaskId) {
								handler.sendMessage(handler.obtainMessage(2, taskId, 0));
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					}
				}

				@Override
				public void onFailure(HttpError httpError, int errno, String msg, BaseBean baseBean) {
					if (handler != null) {
						if (useTaskId) {
							handler.sendMessage(handler.obtainMessage(2, taskId, 0));
						} else {
							handler.sendEmptyMessage(2);
						}
					}
				}

				@Override
				public void onResponse(BaseBean baseBean) {
				}
			};
			HttpRequest modelRequest = new ModelRequest(HttpConstant.VIDEO.UPLOAD_TICKET, listener);
			// The server chooses the slice size and count from this byte length.
			modelRequest.addGetParameter("filesize", String.valueOf(new File(filePath).length()));
			modelRequest.addGetParameter("uploadid", "video");
			infoTask = HttpClient.execute(modelRequest);
		} else {
			uploadPieces();
		}
	}


}
