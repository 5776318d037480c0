/*
 * Runs a camera preview and hands each NV21 frame to a video source and to a local render
 * callback. preview() calls openCamera, which sets focus, display rotation, frame orientation and
 * preview size and hands the camera a pool of frame buffers. preview() then binds the camera to
 * the TextureView's surface, or to a detached SurfaceTexture, and registers this object for
 * buffered preview callbacks. onPreviewFrame puts filled buffers on a bounded queue and schedules
 * a task on a single-thread executor. That task delivers one buffer and gives it back to the
 * camera. releaseCamera stops the executor before it releases the camera.
 */
package com.qihoo.livecloud.hostin.sdk.recorder.general;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;
import com.qihoo.livecloud.tools.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class QHVideoRecorder implements PreviewCallback, SurfaceTextureListener {
	/**
	 * Number of buffers given to the camera on each open; it is also the capacity of mDataQueue.
	 */
	private static final int FRAME_BUFFER_NUM = 4;

	// prefer 16 : 9
	private int m_camera_preview_width1=720;
	private int m_camera_preview_height1=1280;
	/**
	 * The two preferred pairs hold the same values. setCameraPreviewSize compares these heights
	 * with size.width, so they pick a 1280x720 camera size.
	 */
	private int m_camera_preview_width2=720;
	private int m_camera_preview_height2=1280;

	private Camera mCamera;
	private SurfaceTexture mCurrentSurfaceTexture;
    private QHCameraType mCurrCameraType;
    private boolean hasTextureView;
    private TextureView mTextureView;
    private int mCameraPreviewWidth;
    private int mCameraPreviewHeight;
    private int rotation=0;
    /**
     * Orientation sent with every frame. For the front camera it is rotation + 180 mod 360, so a
     * rotation of 270 gives 90.
     */
    private int mCodeOrientation=0;
    private QHLiveCloudVideoSourceEvent mVideoSource;
    private ExecutorService mVideoEncodeExecutor;
    /**
     * Filled preview buffers waiting for the executor task, oldest first.
     */
    private LinkedBlockingQueue<byte[]> mDataQueue;
	/**
	 * Frames are queued only while this is true. preview sets it and destroy clears it.
	 */
	private boolean isEncoding = false;
	private Context context;
	private QHLocalVideoRenderCallback mLocalVideoRenderCallback;

	public QHVideoRecorder(Context context) {
		this.context = context;
		mCurrCameraType = QHCameraType.FRONT;
		hasTextureView = false;
	}

	/**
	 * A TextureView surface has just arrived, so a preview that was waiting for it can start now.
	 */
	private void handleSetSurfaceTexture(SurfaceTexture st) {
		mCurrentSurfaceTexture = st;
		if (hasTextureView) {
			preview();
		}
	}

	@SuppressLint("NewApi")
    private void openCamera() {
		// The previous camera and executor go first, so a reopen never holds two cameras.
		// preview() then creates a new executor.
		releaseCamera();
		if (QHCameraUtil.isFroyo()) {
			mCamera = Camera.open();
		} else {
			mCamera = Camera.open(mCurrCameraType.getCameraId());
		}
		if (mCamera == null) {
			throw new RuntimeException("Unable to open camera");
		}
        Camera.Parameters parameters = mCamera.getParameters();
        // 设置自动对焦
        if(mCurrCameraType == QHCameraType.BACK) {
        	setFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else {
            setFocusMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO);
        }

        if(QHCameraUtil.is2016Nexus6P() && mCurrCameraType == QHCameraType.FRONT){
			// The Nexus 6P front camera gets an extra 180 degrees of display rotation.
			setCameraDisplayOrientation(QHCameraUtil.addDegreesToRotation(QHCameraUtil.getDisplayRotationValue(context),180));
		} else {
			rotation = QHCameraUtil.getDisplayRotationValue(context);
			setCameraDisplayOrientation(rotation);
		}

        // 前置摄像头需要修正顺时针旋转180度。
        if(mCurrCameraType == QHCameraType.FRONT){
			mCodeOrientation = (rotation + 180)%360;
		} else {
			mCodeOrientation = rotation;
		}

		// Size and format must be set before setParameters. Width, height and fps are read back
		// after it.
		setCameraPreviewSize(parameters);
		parameters.setPreviewFormat(ImageFormat.NV21);
		mCamera.setParameters(parameters);
		int[] fpsRange = new int[2];
		Camera.Size mCameraPreviewSize = parameters.getPreviewSize();
		parameters.getPreviewFpsRange(fpsRange);
		String previewFacts = mCameraPreviewSize.width + "x" + mCameraPreviewSize.height;
		if (fpsRange[0] == fpsRange[1]) {
			previewFacts += " @" + (fpsRange[0] / 1000.0) + "fps";
		} else {
			previewFacts += " @[" + (fpsRange[0] / 1000.0)
					+ " - " + (fpsRange[1] / 1000.0) + "] fps";
		}
		// Queued buffers belong to the camera that was just released, so they are dropped before
		// new ones are sized.
		if(mDataQueue!=null){
			mDataQueue.clear();
		}else{
			mDataQueue = new LinkedBlockingQueue<byte[]>(FRAME_BUFFER_NUM);
		}
		for (int i = 0; i < FRAME_BUFFER_NUM; ++i) {
			// NV21 uses 12 bits per pixel, so a 1280x720 frame needs 1280*720*3/2 = 1,382,400
			// bytes.
			byte[] cameraBuffer = new byte[mCameraPreviewSize.width * mCameraPreviewSize.height * 3 / 2];
			mCamera.addCallbackBuffer(cameraBuffer);
		}

        mCameraPreviewWidth=mCameraPreviewSize.width;
        mCameraPreviewHeight=mCameraPreviewSize.height;

		if (Logger.LOG_ENABLE)  Logger.d("LiveCloudHostIn", "LiveCloudHostIn, camera previewSize: (" + mCameraPreviewWidth + "," + mCameraPreviewHeight + ")");
	}


    // 屏幕旋转
	private void setCameraDisplayOrientation(int degrees) {
        if (mCamera != null) {
            mCamera.setDisplayOrientation(degrees);
        }
    }
    
    /**
     * Picks the preview size. An exact 1280x720 wins outright; otherwise the largest 16:9 size by
     * area; otherwise the largest supported size.
     */
    private void setCameraPreviewSize(Camera.Parameters mCameraParam) {
		List<Camera.Size> previewSizes = mCameraParam.getSupportedPreviewSizes();

		// Prefer 720P.
		Double m_camera_wigth_precent = 9.0;
		Double m_camera_height_precent = 16.0;
		List<Camera.Size> supportSizeList = new ArrayList<>();
		for (Camera.Size size : previewSizes) {
			if (size.width == m_camera_preview_height1 && size.height == m_camera_preview_width1) {
				supportSizeList.clear();
				supportSizeList.add(size);
				break;
			}
			// Any exact match throws away the 16:9 candidates gathered so far and stops the scan.
			if (size.width == m_camera_preview_height2 && size.height == m_camera_preview_width2) {
				supportSizeList.clear();
				supportSizeList.add(size);
				break;
			}
			// Tests for 16:9 by exact cross-ratio. For 1920x1080, 1920*9 / (1080*16) = 17280 /
			// 17280 = 1.
			if (size.width * m_camera_wigth_precent / (size.height * m_camera_height_precent) == 1) {
				supportSizeList.add(size);
			}
		}
		int largestWidth;
		int largestHeight;

		// The list is sorted by ascending area, so the last entry has the most pixels.
		if (supportSizeList.size() > 0) {
			if (supportSizeList.size() > 1) {
				Collections.sort(supportSizeList, new Comparator<Camera.Size>() {
					public int compare(Camera.Size a, Camera.Size b) {
						int totalA = a.width * a.height;
						int totalB = b.width * b.height;
						return totalA < totalB ? -1 : (totalA == totalB ? 0 : 1);
					}
				});
			}
			largestWidth = supportSizeList.get(supportSizeList.size() - 1).width;
			largestHeight = supportSizeList.get(supportSizeList.size() - 1).height;
		} else {
			if (previewSizes.size() > 1) {
				Collections.sort(previewSizes, new Comparator<Camera.Size>() {
					public int compare(Camera.Size a, Camera.Size b) {
						int totalA = a.width * a.height;
						int totalB = b.width * b.height;
						return totalA < totalB ? -1 : (totalA == totalB ? 0 : 1);
					}
				});
			}
			largestWidth = previewSizes.get(previewSizes.size()-1).width;
			largestHeight = previewSizes.get(previewSizes.size()-1).height;
		}

		mCameraParam.setPreviewSize(largestWidth, largestHeight);
	}

	/**
	 * An unsupported mode is ignored and the camera keeps its current focus mode.
	 */
	private void setFocusMode(Camera.Parameters params, String value) {
		if (params == null)
			return;
		List<String> supportedModes = params.getSupportedFocusModes();
		if (supportedModes.contains(value)) {
			params.setFocusMode(value);
		}
	}

	/**
	 * Clears isEncoding first, so any task still running on the executor skips delivery while
	 * releaseCamera drains it.
	 */
	public void destroy() {
		this.isEncoding = false;
		releaseCamera();
		if (mTextureView != null) {
			mTextureView.setSurfaceTextureListener(null);
			mTextureView = null;
		}

		if (Logger.LOG_ENABLE) Logger.d("LiveCloudHostIn", "LiveCloudHostIn: QHVideoRecorder destroy()..");
	}

	/**
	 * The view must be a TextureView, or the cast throws. After this call, preview() waits until
	 * the surface is available.
	 */
	public void initGLSurfaceView(View view) {
		mTextureView = (TextureView)view;
		mTextureView.setSurfaceTextureListener(this);
		hasTextureView = true;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null) {
			return;
		}
		if (mCamera == null) {
			return;
		}
		// Up to 3 filled buffers are queued. When the queue is fuller or encoding is off, the
		// buffer goes straight back to the camera, so that frame is dropped but the buffer stays
		// in the pool.
		if (this.isEncoding && mDataQueue != null) {
			if (mDataQueue.size() < 3) {
				mDataQueue.offer(data);
			} else if(mCamera != null) {
				mCamera.addCallbackBuffer(data);
				return;
			}
		} else {
			if(mCamera != null) {
				mCamera.addCallbackBuffer(data);
				return;
			}
		}
		if (mVideoEncodeExecutor != null && !mVideoEncodeExecutor.isShutdown()) {
			// One task is scheduled per queued frame. It polls the oldest buffer, which is not
			// always the one passed in.
			mVideoEncodeExecutor.execute(new Runnable() {
				public void run() {
					if (isEncoding) {
						byte[] imageBytes = mDataQueue.poll();
						if (mVideoSource != null) {
							int orientation = mCodeOrientation;
							// Only the preview size and mCodeOrientation change from frame to
							// frame; the other arguments are fixed.
							mVideoSource.deliverFrame(imageBytes, mCameraPreviewWidth, mCameraPreviewHeight, 0, 0, 0, 0, orientation, System.currentTimeMillis(), 3);
						}
						if (mLocalVideoRenderCallback != null) {
							mLocalVideoRenderCallback.onFrameAvailable(imageBytes, mCameraPreviewWidth, mCameraPreviewHeight);
						}
						// Giving the buffer back lets the camera fill it again. Without this, the
						// pool of FRAME_BUFFER_NUM buffers would run out and callbacks would stop.
						if(mCamera!=null && imageBytes!=null) mCamera.addCallbackBuffer(imageBytes);
					}
				}
			});
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
		handleSetSurfaceTexture(st);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets TextureView release the SurfaceTexture itself.
		releaseCamera();
		mCurrentSurfaceTexture = null;
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	public synchronized void preview() {
		// With a view attached but no surface yet, preview does nothing. onSurfaceTextureAvailable
		// calls it again later.
		if (hasTextureView && mCurrentSurfaceTexture == null) {
			return;
		}
		this.isEncoding = true;
		openCamera();
		if (mCamera == null) {
			return;
		}
		if (mCurrentSurfaceTexture == null) {
			// Without a view, a detached SurfaceTexture gives the camera a preview target, so
			// frame callbacks still arrive.
			mCurrentSurfaceTexture = new SurfaceTexture(10);//ID设为10，里面什么都没有，只是为了设置camera层
		}
		if (mCurrentSurfaceTexture != null) {
			try {
				mCamera.setPreviewTexture(mCurrentSurfaceTexture);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		try {
			mCamera.setPreviewCallbackWithBuffer(this);
			// releaseCamera nulls the executor, so a new one is created after every open.
			if(mVideoEncodeExecutor==null){
				mVideoEncodeExecutor = ShadowExecutors.newSingleThreadExecutor("\u200bcom.qihoo.livecloud.hostin.sdk.recorder.general.QHVideoRecorder");
			}
		} catch (Throwable e) {
			// If registration fails, the camera is released and startPreview is skipped.
			mCamera.release();
			mCamera = null;
			e.printStackTrace();
		}
		if(mCamera != null) {
			mCamera.startPreview();
		} else {
			Logger.e("LiveCloudHostIn", "LiveCloudHostIn, Camera start preview failed! ");
		}
	}

	public void releaseCamera() {
		if(mVideoEncodeExecutor!=null){
			// shutdown still runs queued tasks. Waiting for them to end before release keeps them
			// from handing buffers to a released camera.
			mVideoEncodeExecutor.shutdown();
			try {
				mVideoEncodeExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mVideoEncodeExecutor = null;
		}
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		if(mDataQueue!=null){
			mDataQueue.clear();
		}
	}

	public void setLocalVideoCallback(QHLocalVideoRenderCallback callback) {
		mLocalVideoRenderCallback = callback;
	}

	public void setVideoSource(QHLiveCloudVideoSourceEvent videoSource) {
		mVideoSource = videoSource;
	}

	/**
	 * Switches facing and starts again; preview() reopens the camera with the new camera id.
	 */
	public void switchCamera(){
		if (mCurrCameraType == QHCameraType.FRONT) {
			mCurrCameraType = QHCameraType.BACK;
		}else{
			mCurrCameraType = QHCameraType.FRONT;
		}
		openCamera();
		preview();
	}
}
