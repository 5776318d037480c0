/*
 * Uploads either a file or an in-memory byte array as a multipart form POST through the
 * LiveCloudHttp base class, and reports each outcome back to the LiveCloudUploadManager that
 * created it. uploadFile or uploadData records which kind of data is being sent, builds the body
 * with getSendData and passes it to super.upload. Results come back through the HttpCallBack
 * methods this object registers for itself. On any failure other than 401, doRetry detaches this
 * uploader and asks the manager to start a new upload with a higher retry count, choosing the file
 * or byte-array path from the recorded data type. setToken must be called before uploading because
 * the token is written into the body.
 */
package com.qihoo.qchat.s3.upload.formupload;

import com.qihoo.qchat.s3.network.HttpCallBack;
import com.qihoo.qchat.s3.network.LiveCloudHttp;
import com.qihoo.qchat.s3.network.LiveCloudHttpParam;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.qchat.s3.upload.LiveCloudUploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 封装正式接口上传功能
 */

public class LiveCloudFormUpload extends LiveCloudHttp implements
		HttpCallBack {
	private static final int DATA_TYPE_FILE = 1;
	private static final int DATA_TYPE_BYTEARRAY = 2;
	private LiveCloudUploadManager mManager;
	private String mToken;
	private String mUrl;
	/**
	 * Retry count for this upload: seeded by setCurrRetry, incremented once per doRetry, and sent
	 * to the manager with every status notification.
	 */
	private AtomicInteger mCurrRetry = new AtomicInteger(0);
    /**
     * Set at the start of uploadFile or uploadData and read by doRetry and getStatusCode, so it
     * must be set before any step that can fail.
     */
    private int mUploadDataType ;
	/**
	 * Kept so that a retry of a byte-array upload can resend the same data and name; a file retry
	 * passes only the count.
	 */
	private byte[] uploadByteArray;
	private String byteArrayName;

	public LiveCloudFormUpload(LiveCloudUploadManager manager, String url,
			LiveCloudHttpParam headerParam) {
		super(url, headerParam, null);
		mUrl = url;
		mManager = manager;

		// Passes itself to setCallBack, so onSuccess, onFailed and onProgressAdd below are the
		// handlers given to the base class.
		this.setCallBack(this);
	}

	private void doNotifyUploadData(int dataStatus,int errCode,int length,int currRetry) {
		mManager.notifyUploadDataDot(dataStatus, errCode, length,currRetry,mUrl);
	}
/**
 * retry
 */
	private void doRetry() {
		// The manager stops tracking this instance first; the retry is a new upload started by the
		// manager, not a resend from this object.
		mManager.removeHttp(this);
		// addAndGet returns the new value, so a first failure after setCurrRetry(0) retries with
		// count 1; no upper limit is checked in this class.
		int currRetry = mCurrRetry.addAndGet(1);
		Logger.w("LiveCloudUpload", "LiveCloudUpload,FormUpload failed, currRetry: "
				+ currRetry);
		if(mUploadDataType == DATA_TYPE_FILE){
			//需要区分，如果是file就调用这里
			mManager.startFormUpload(currRetry);
		}else{
			//表示的是byte[]需要调用另外的重新上传接口
			mManager.startFormUploadForByteArray(currRetry,uploadByteArray,byteArrayName);
		}
		
	}

	/**
	 * 获取正式接口post data数据
	 * @param fileName
	 * @param data
	 * @return
	 */
	private byte[] getSendData(String token,String fileName, byte[] data) {
		// The body uses boundary 1a2b3c with a token part, a name part and a file part. For token
		// t, name a.txt and 3 data bytes it is: --1a2b3c, the token header, t, --1a2b3c, the name
		// header, a.txt, --1a2b3c, the file header with filename a.txt, the 3 bytes, then
		// --1a2b3c--, each ending in CRLF.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// 写入分隔线，内容前
		byte[] beginBoundary = "--1a2b3c\r\n".getBytes();
		try {
			// token头
			os.write(beginBoundary);
			String tokenContent = "Content-Disposition: form-data; name=\"token\"\r\n\r\n";
			os.write(tokenContent.getBytes());
			os.write(token.getBytes());
			os.write("\r\n".getBytes());
			// name头
			os.write(beginBoundary);
			String nameContent = "Content-Disposition: form-data; name=\"name\"\r\n\r\n";
			os.write(nameContent.getBytes());
			os.write(fileName.getBytes());
			os.write("\r\n".getBytes());
			// 文件内容
			os.write(beginBoundary);
			String startValue = "Content-Disposition: form-data; name=\"file\"; filename=\"";
			os.write(startValue.getBytes());
			os.write(fileName.getBytes());
			os.write("\"\r\n\r\n".getBytes());
			os.write(data);
			os.write("\r\n".getBytes());
			// 写入分隔线, post formdata 需要后增加一个--
			String endBoudary = "--1a2b3c--\r\n";
			os.write(endBoudary.getBytes());
			return os.toByteArray();
		}catch (IOException e){
				e.printStackTrace();
			// A write failure triggers a retry here, and the method then falls through to return
			// null.
			doRetry();
		}finally {
			try {
				os.close();
			}catch (IOException e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取状态码
	 * 主要区分 实时数据 还是大文件上传
	 * @return
	 */
	private int getStatusCode() {
		// This value is the dataStatus sent with each success or failure notification.
		if(mUploadDataType == DATA_TYPE_BYTEARRAY){
			return 4;
		}
		return 1;
	}

	@Override
	public void onFailed(int errCode, String errMessage) {
		Logger.w("LiveCloudUpload", "LiveCloudUpload, FormUpload failed, errCode: "
				+ errCode + " , errMessage: " + errMessage);
		// Every failure is reported first, with the data-type status and length -1, before
		// deciding whether to retry.
		doNotifyUploadData(getStatusCode(), errCode, -1,mCurrRetry.get());
		// token 无效时不再重试
		if (errCode == 401) {
			// A 401 ends the upload with no retry: this instance is dropped, a second notification
			// with status 6 and length -4 is sent, and the manager is told the upload failed.
			mManager.removeHttp(this);
			doNotifyUploadData(6, errCode, -4,mCurrRetry.get());
			mManager.uploadFailed(errCode,errMessage);
			return;
		}
		doRetry();
	}

	@Override
	public void onProgressAdd(int add) {
		mManager.updateProgress(add);
	}

	@Override
	public void onSuccess(String response) {
		Logger.d("LiveCloudUpload", "LiveCloudUpload, FormUpload success");
		// Detached from the manager before notifying, as on the failure paths; the server response
		// is then passed to uploadFinish.
		mManager.removeHttp(this);
		// notify
		doNotifyUploadData(getStatusCode(), 0, -1,mCurrRetry.get());
		// 通知成功
		mManager.uploadFinish(response);
	}

	/**
	 * 设置当前重试次数
	 * @param currRetry
	 */
	public void setCurrRetry(int currRetry) {
		mCurrRetry.set(currRetry);
	}

	/**
	 * token
	 * @param mToken
	 */
	public void setToken(String mToken) {
		this.mToken = mToken;
	}

	public void uploadData(byte[] data,String name){
		// Any exception, including one from a null token inside getSendData, is caught and turned
		// into a retry.
		try {
			//初始化状态吗
			mUploadDataType = DATA_TYPE_BYTEARRAY;
			// The data and name are stored before sending, so a failure inside getSendData or
			// super.upload can retry with them.
			uploadByteArray = data;
			byteArrayName = name;
			// 设置post相关数据
			byte[] sendData = getSendData(mToken,name,data);
			super.upload(sendData);
		} catch (Exception e) {
			e.printStackTrace();
			doRetry();
		}
	}
	/**
	 * 上传文件
	 * @param file
	 */
	public void uploadFile(File file) {
		// Set before reading the file, so a failure while reading still makes doRetry take the
		// file path.
		mUploadDataType = DATA_TYPE_FILE;
		FileInputStream is = null;
		ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream();
			is = new FileInputStream(file);
			// The whole file is read into memory in 1 KB chunks, and the complete body is built in
			// memory before upload.
			byte[] buffer = new byte[1024];
			int length = 0;
			while((length = is.read(buffer))!=-1){
				os.write(buffer, 0, length);
			}
			byte[] fileData = os.toByteArray();
			// 设置post相关数据
			byte[] sendData = getSendData(mToken,file.getName(),fileData);
			super.upload(sendData);
		} catch (IOException e) {
			e.printStackTrace();
			// Only IOException leads to a retry here, unlike uploadData, which catches every
			// Exception.
			doRetry();
		}finally{
			try {
				if(is != null){
					is.close();
				}
				if(os != null){
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
