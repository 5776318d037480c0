/*
 * Runs a full-screen camera screen that previews on a TextureView, takes a JPEG, crops it to a
 * square and returns the file path as the activity result. Control runs from the surface texture
 * callback into startPreview, which opens and configures the camera and starts a repeating focus
 * cycle driven by MSG_FOCUS_AT messages. A shot goes through takePicture, then SavePictureTask
 * writes the bytes on a background thread, then CropThread cuts a square from the saved file while
 * the screen switches to retake and confirm controls. The camera field is shared across threads
 * and guarded by LOCK, while cropDone and confirmRequested coordinate a confirm tap with a crop
 * still in progress.
 */
package com.bralefen.main.prepare;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.didiglobal.booster.instrument.ShadowThread;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.WeakHandler.IHandler;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.dialog.CustomDialog.DismissListener;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.live.camera.CameraHelper;
import com.bralefen.main.prepare.CameraUtils.TextureViewSize;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.SnapUtil;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TextViewWithFont;
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityCamera extends BaseFragmentActivity implements OnClickListener, OnTouchListener, IHandler {
	private static final String TAG = ActivityCamera.class.getSimpleName();
	private static final int MSG_FOCUS_AT = 1001;
	/**
	 * Starts as the back-facing constant. After a switch it holds the id returned by findCameraId,
	 * which openCamera passes to the helper; the value -1 selects openBackCamera instead.
	 */
	private int cameraFacing = CameraInfo.CAMERA_FACING_BACK;
	private Camera camera = null;
	private TextureView textureView = null;
	private SurfaceTexture surfaceTexture = null;
	private CameraHelper cameraHelper = null;

	private ImageView shutterButton = null;
	private View shutterFlashOverlay = null;
	private ImageView flashButton = null;
	private TextViewWithFont closeButton = null;
	private ImageView switchCameraButton = null;

	private RelativeLayout previewContainer = null;
	private RelativeLayout bottomPanel = null;
	private RelativeLayout sideBar = null;
	private RelativeLayout squareContainer = null;
	private TextViewWithFont retakeButton = null;
	private TextViewWithFont confirmButton = null;

	/**
	 * Path of the full JPEG written by SavePictureTask; CropThread compares against it to tell
	 * whether its result is still current.
	 */
	private String photoPath = "";
	/**
	 * Path of the square crop; empty until a crop finishes for the current photo, and returnResult
	 * falls back to photoPath while it is empty.
	 */
	private String croppedPath = "";

	/**
	 * Longer side of the texture size computed in configureCamera, applied as the TextureView
	 * height.
	 */
	private int textureHeight;

	/**
	 * Set in onDestroy; the save task, the crop thread and the handler check it so they don't
	 * touch views or finish after teardown.
	 */
	private boolean destroyed = false;
	/**
	 * False while startPreview is reopening the camera, so switchCamera ignores taps until the
	 * restart has ended, whether it worked or not.
	 */
	private boolean previewReady = false;
	private DisplayMetrics displayMetrics = null;
	/**
	 * Screen center in pixels, taken once in onCreate; focusAt measures tap offsets from it.
	 */
	private float centerX;
	private float centerY;
	private CustomDialog noCameraDialog = null;
	private ProgressDialog progressDialog = null;

	private boolean flashOn = false;
	/**
	 * True once CropThread has stored a result for the current photo; read by the confirm button.
	 */
	private AtomicBoolean cropDone = new AtomicBoolean(false);
	/**
	 * Set when confirm is tapped before the crop finishes; CropThread then posts the
	 * return-and-finish step itself.
	 */
	private AtomicBoolean confirmRequested = new AtomicBoolean(false);

	/**
	 * Writes the captured JPEG bytes to a new timestamp-named file off the UI thread and, on
	 * success, hands the file to CropThread.
	 */
	private class SavePictureTask extends AsyncTask<byte[], String, Boolean> {
		@Override
		protected Boolean doInBackground(byte[]... params) {
			byte[] data = params[0];
			// photoPath is replaced here on the worker thread; a crop still running for an earlier
			// shot sees the change and drops its result.
			photoPath = FileUtilsLite.createTimestampPhotoPath(getApplicationContext());
			return FileUtilsLite.writeBytes(photoPath, data);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skipped after onDestroy so no views are touched on a finished activity.
			if (destroyed) return;
			if (result) {
				// Camera access goes through LOCK because releaseCamera may clear the field from
				// another path.
				synchronized (LOCK) {
					if (null != camera) camera.stopPreview();
				}
				setControlsVisible(true);
				// Reset before the new crop starts so a confirm tap waits for this photo's crop
				// instead of using the previous one.
				cropDone.set(false);
				croppedPath = "";
				Thread cropThread = new CropThread();
				ShadowThread.setThreadName(cropThread, "\u200bcom.bralefen.main.prepare.ActivityCamera$SavePictureTask");
				cropThread.start();
			} else {
				// On a failed write the screen stays in shooting mode and only a toast is shown.
				ToastUtils.showToast(getApplicationContext(), R.string.btr);
			}
			super.onPostExecute(result);
		}
	}

	// Maps the point to the camera's -1000..1000 focus area space and focuses there
	private synchronized void focusAt(Point point) {
		// Drops any pending refocus so a tap and the timer don't stack up.
		messageHandler.removeMessages(MSG_FOCUS_AT);
		if (this.camera == null) return;
		Parameters parameters = this.camera.getParameters();
		// With no camera or no focus-area support it returns before rescheduling, which ends the
		// repeating focus cycle.
		if (parameters.getMaxNumFocusAreas() <= 0) return;
		// Offsets from the screen center are scaled so a full screen spans 2000 units: on a
		// 1080-wide screen with centerX 540, a tap at x 810 gives (810-540)/1080*2000 = 500.
		int focusX = (int) ((point.x - centerX) / displayMetrics.widthPixels * 2000);
		int focusY = (int) ((point.y - centerY) / displayMetrics.heightPixels * 2000);
		List<Area> areas = new ArrayList<Area>();
		try {
			// Builds a 200-unit square around the point, clamped to the -1000..1000 limits: focusX
			// 500 gives 400..600, while 950 gives 850..1000. Weight 1000 is the largest the API
			// accepts.
			areas.add(new Area(new Rect(Math.max(-1000, focusX - 100), Math.max(-1000, focusY - 100), Math.min(1000,
					focusX + 100), Math.min(1000, focusY + 100)), 1000));
			parameters.setFocusAreas(areas);
			camera.setParameters(parameters);
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Re-arms the timer so handleMessage refocuses at its fixed point 5 seconds later; this
		// repeats until a shot or pause removes the message.
		messageHandler.sendEmptyMessageDelayed(MSG_FOCUS_AT, 5000);
	}

	/**
	 * Binds views and listeners, starts in shooting mode, sizes the square frame and schedules the
	 * bottom panel animation; it reads displayMetrics, so onCreate must set that first.
	 */
	private void initView() {
		shutterButton = (ImageView) findViewById(R.id.bcd);
		textureView = (TextureView) findViewById(R.id.dun);
		closeButton = (TextViewWithFont) findViewById(com.qihoo.qchatkit.R.id.tv_close);
		switchCameraButton = (ImageView) findViewById(R.id.bcb);
		shutterFlashOverlay = findViewById(R.id.erd);

		RelativeLayout bild = (RelativeLayout) findViewById(com.qihoo.qchatkit.R.id.layout_bottom);
		bottomPanel = (RelativeLayout) findViewById(R.id.bpo);
		previewContainer = (RelativeLayout) findViewById(R.id.bmv);
		sideBar = (RelativeLayout) findViewById(R.id.bmw);
		squareContainer = (RelativeLayout) findViewById(R.id.bp1);
		flashButton = (ImageView) findViewById(R.id.b_5);
		retakeButton = (TextViewWithFont) findViewById(R.id.ede);
		confirmButton = (TextViewWithFont) findViewById(R.id.eg2);

		shutterButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);
		textureView.setSurfaceTextureListener(surfaceTextureListener);
		flashButton.setOnClickListener(this);
		retakeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		textureView.setOnTouchListener(this);

		setControlsVisible(false);

		// 布局
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) squareContainer.getLayoutParams();
		// Height equals screen width, making the container square; CropThread cuts a matching
		// width-by-width region from the photo.
		params.height = displayMetrics.widthPixels;
		squareContainer.setLayoutParams(params);

		// 底部动画

		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int offY = displayMetrics.widthPixels;
				ObjectAnimator anim1 = ObjectAnimator.ofFloat(bottomPanel, "alpha", 0.9f, 0.8f);
				ObjectAnimator anim2 = ObjectAnimator.ofFloat(bottomPanel, "translationY", 0, offY);
				anim1.setDuration(500);
				anim2.setDuration(500);
				AnimatorSet as = new AnimatorSet();
				as.play(anim1).with(anim2);
				as.start();
			}
		}, 600);
	}

	@Override
	public void finish() {
		// Adds the exit transition on every finish path, including back and confirm.
		super.finish();
		overridePendingTransition(0, com.qihoo.qchatkit.R.anim.push_up_out);
	}

	/**
	 * Puts the crop path under the "file" extra when present, otherwise the full photo path, and
	 * marks RESULT_OK.
	 */
	private void returnResult() {
		Intent data = new Intent();
		if (!TextUtils.isEmpty(croppedPath)) {
			data.putExtra("file", croppedPath);
		} else {
			data.putExtra("file", photoPath);
		}
		setResult(RESULT_OK, data);
	}

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.showLoading();
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismissLoading();
		}
	}

	/**
	 * True switches to reviewing a taken photo with only retake and confirm; false restores the
	 * shooting controls.
	 */
	private void setControlsVisible(boolean editMode) {
		if (editMode) {
			confirmButton.setVisibility(View.VISIBLE);
			retakeButton.setVisibility(View.VISIBLE);
			flashButton.setVisibility(View.GONE);
			switchCameraButton.setVisibility(View.GONE);
			shutterButton.setVisibility(View.GONE);
		} else {
			confirmButton.setVisibility(View.GONE);
			retakeButton.setVisibility(View.GONE);
			flashButton.setVisibility(View.VISIBLE);
			switchCameraButton.setVisibility(View.VISIBLE);
			shutterButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reopens the camera from scratch: release, open, configure, attach the texture, start preview
	 * and focus at once. Each failure releases the camera, and every exit sets previewReady back
	 * to true.
	 */
	private void startPreview() {
		previewReady = false;
		releaseCamera();
		openCamera();
		if (null == camera) {
			previewReady = true;
			showNoCameraDialog();
			return;
		}
		try {
			configureCamera();
		} catch (Exception e) {
			previewReady = true;
			e.printStackTrace();
			ToastUtils.showToast(getApplicationContext(), R.string.btq);
			releaseCamera();
			return;
		}
		try {
			// surfaceTexture must already be set by onSurfaceTextureAvailable; onResume only calls
			// this when it is.
			camera.setPreviewTexture(surfaceTexture);
			camera.startPreview();
			messageHandler.sendEmptyMessage(MSG_FOCUS_AT);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(getApplicationContext(), R.string.btq);
			releaseCamera();
		}
		previewReady = true;
	}

	/**
	 * Guards opening and releasing the camera and the stopPreview in SavePictureTask.
	 */
	private static final Object LOCK = "lock";

	/**
	 * Does nothing when no camera is held, so onPause, onStop and the surface callback can all
	 * call it. Stop and release errors are caught separately so the field is cleared even if one
	 * throws.
	 */
	private synchronized void releaseCamera() {
		if (null == camera) return;
		synchronized (LOCK) {
			if (null == camera) return;
			try {
				camera.setPreviewCallback(null);
				camera.stopPreview();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				camera.release();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			camera = null;
		}
	}

	/**
	 * Double-checked under LOCK so only one camera instance is opened. If setting the display
	 * orientation fails the camera is released again, leaving camera null for startPreview to
	 * report.
	 */
	private void openCamera() {
		if (null == camera) {
			synchronized (LOCK) {
				if (null == camera) {
					if (cameraFacing != -1) {
						camera = cameraHelper.openCamera(cameraFacing);
					} else {
						camera = cameraHelper.openBackCamera();
					}
					if (null == camera) return;
					try {
						camera.setDisplayOrientation(CameraHelper.getDisplayRotationDegree(ActivityCamera.this,
								cameraFacing));
					} catch (Exception e) {
						e.printStackTrace();
						releaseCamera();
					}
				}
			}
		}
	}

	/**
	 * Front cameras show one fixed icon, since onClick ignores flash toggles for them; back
	 * cameras show on or off.
	 */
	private void updateFlashIcon() {
		if (cameraHelper.isFrontCamera(cameraFacing)) {
			flashButton.setImageResource(R.drawable.aqv);
		} else {
			if (flashOn) {
				flashButton.setImageResource(R.drawable.aqx);
			} else {
				flashButton.setImageResource(R.drawable.aqw);
			}
		}
	}

	/**
	 * Created once and reused, shown only if not already showing; its listener callbacks do
	 * nothing.
	 */
	private void showNoCameraDialog() {
		if (null == noCameraDialog) {
			noCameraDialog = new CustomDialog(this, com.qihoo.qchatkit.R.style.CustomDialog,
					com.qihoo.qchatkit.R.layout.dialog_camera);
			noCameraDialog.setDismissListener(new DismissListener() {

				@Override
				public void onDismiss() {
				}

				@Override
				public void onConfirm(Object data) {
				}

				@Override
				public void onCancel() {
				}
			});
		}
		if (!noCameraDialog.isShowing()) noCameraDialog.show();
	}

	/**
	 * If no preview size is found it returns before setting focus mode and flash, leaving the
	 * camera's defaults.
	 */
	private void configureCamera() throws Exception {
		if (this.camera == null) return;
		Parameters parameters = this.camera.getParameters();
		parameters.setRotation(CameraUtils.getCameraDisplayOrientation(cameraFacing, this));
		if (CameraUtils.supportsJpegPictureFormat(parameters)) {
			parameters.setPictureFormat(ImageFormat.JPEG);
		}
		Size previewSize = CameraUtils.getPreviewSize(parameters);
		if (previewSize == null) {
			LivingLog.logTrace(TAG, "相机不支持");
			return;
		}
		parameters.setPreviewSize(previewSize.width, previewSize.height);

		Size pictureSize = CameraUtils.getPictureSize(parameters, previewSize);
		if (null != pictureSize) parameters.setPictureSize(pictureSize.width, pictureSize.height);

		// The TextureView gets the longer side as height; the container gets the shorter side as
		// width and at least the screen height. A 1080x1440 texture on a 1080x1920 screen gives
		// width 1080, texture height 1440 and container height 1920.
		TextureViewSize size = CameraUtils.calculateTextureViewSize(previewSize, this);
		int min = Math.min(size.width, size.height);
		textureHeight = Math.max(size.width, size.height);
		int max = Math.max(displayMetrics.heightPixels, textureHeight);

		// cameraView布局，设置TextureView的高
		ViewGroup.LayoutParams params = textureView.getLayoutParams();
		params.height = textureHeight;
		textureView.setLayoutParams(params);

		// 预览布局
		params = previewContainer.getLayoutParams();
		params.width = min;
		params.height = max;
		previewContainer.setLayoutParams(params);

		// 侧边栏布局
		RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) sideBar.getLayoutParams();
		// Shifts the side bar by however much the container is wider than the screen, never
		// negative: a 1200-wide container on a 1080 screen gives 120.
		rlParams.rightMargin = Math.max(0, previewContainer.getLayoutParams().width - displayMetrics.widthPixels);
		sideBar.setLayoutParams(rlParams);

		if (CameraUtils.supportsAutoFocus(parameters)) {
			parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
		}
		this.camera.setParameters(parameters);
		// Runs after setParameters so it starts from the parameters just applied and adds the
		// current flash choice.
		applyFlashMode();
	}

	/**
	 * Does nothing on cameras without flash support; errors are printed and ignored.
	 */
	private void applyFlashMode() {
		try {
			Parameters parameters = camera.getParameters();
			if (!CameraUtils.supportsFlash(parameters)) return;
			if (flashOn) {
				parameters.setFlashMode(Parameters.FLASH_MODE_ON);
			} else {
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
			}
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignored while the preview is restarting or no camera is open. Picks the other facing if the
	 * helper reports one and restarts the preview; otherwise shows a toast and keeps the current
	 * camera. The flash icon is refreshed either way.
	 */
	private void switchCamera() {
		if (null == camera || !previewReady) return;
		if (cameraHelper.isFrontCamera(cameraFacing)) {
			if (cameraHelper.hasBackCamera()) {
				cameraFacing = cameraHelper.findCameraId(CameraInfo.CAMERA_FACING_BACK);
				startPreview();
			} else {
				ToastUtils.showToast(getApplicationContext(), R.string.btp);
			}
		} else {
			if (cameraHelper.hasFrontCamera()) {
				cameraFacing = cameraHelper.findCameraId(CameraInfo.CAMERA_FACING_FRONT);
				startPreview();
			} else {
				ToastUtils.showToast(getApplicationContext(), R.string.btu);
			}
		}
		updateFlashIcon();
	}

	// 拍照处理
	private ShutterCallback shutterCallback = new ShutterCallback() {

		@Override
		public void onShutter() {
			// Fades the overlay from 0.8 alpha to invisible in 50 ms and plays the shutter sound
			// when capture fires.
			ObjectAnimator o = ObjectAnimator.ofFloat(shutterFlashOverlay, "alpha", 0.8f, 0f);
			o.setDuration(50);
			o.start();
			SnapUtil snapUtil = new SnapUtil();
			snapUtil.playShutterSound();
		}
	};

	/**
	 * Loads the saved photo with its rotation applied and saves a width-by-width square below a
	 * top offset to a new file, matching the square frame on screen.
	 */
	private class CropThread extends Thread {
		private CropThread() {
			super("\u200bcom.bralefen.main.prepare.ActivityCamera$CropThread");
		}

		@Override
		public void run() {
			String source = photoPath;
			String target = "";
			try {
				Bitmap photo = BitmapUtilsLite.loadRotatedBitmap(source);
				if (null != photo) {
					DisplayMetrics dm = getResources().getDisplayMetrics();
					int imageWidth = photo.getWidth();
					int imageHeight = photo.getHeight();
					// ratioWH converts screen pixels to image pixels, so screenHeight equals
					// imageWidth. A 3000x4000 image on a 1080-wide screen gives a ratio near 2.78
					// and a 3000-high crop; if dimension a2s is 200 px the top is about 556, and
					// 556+3000 fits in 4000.
					float ratioWH = imageWidth / ((float) dm.widthPixels);
					float screenHeight = ratioWH * dm.widthPixels;
					float topDip = getResources().getDimension(R.dimen.a2s) * ratioWH;
					// When the square would run past the bottom, the top is rescaled as a fraction
					// of screen height applied to image height; if it still doesn't fit, the
					// height is capped at the image height and starts at 0.
					if (topDip + screenHeight > imageHeight) {
						topDip = (int) ((topDip / ((float) dm.heightPixels)) * imageHeight);
						if (topDip + screenHeight > imageHeight) {
							screenHeight = (int) (screenHeight > imageHeight ? imageHeight : screenHeight);
							topDip = 0;
						}
					}
					target = FileUtilsLite.createTimestampPhotoPath(ActivityCamera.this);
					BitmapUtilsLite.saveAndRecycle(Bitmap.createBitmap(photo, 0, (int) topDip, imageWidth,
							(int) screenHeight), new File(target));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set even when loading or cropping failed; returnResult then falls back to the
			// uncropped photoPath because croppedPath stays empty.
			// A newer shot replaced photoPath while this crop ran, so this result is dropped.
			if (!source.equals(photoPath)) return;
			croppedPath = target;
			cropDone.set(true);
			// Only when confirm was tapped early; the result and finish are posted through
			// messageHandler instead of running on this thread.
			if (!destroyed && confirmRequested.get()) {
				Runnable confirm = new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						returnResult();
						finish();
					}
				};
				messageHandler.post(confirm);
			}
		}
	};

	private PictureCallback pictureCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Only non-empty data is saved; the write runs on an AsyncTask.
			if (null != data && data.length > 0) {
				new SavePictureTask().execute(data);
			}
		}
	};

	private AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera cameraAF) {
		}
	};

	private SurfaceTextureListener surfaceTextureListener = new SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
			// Kept for later restarts from onResume and switchCamera.
			surfaceTexture = texture;
			startPreview();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
			// Returning true lets the TextureView release the texture itself once the camera is
			// freed.
			releaseCamera();
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture texture) {
		}
	};

	/**
	 * Removes pending refocus so autofocus isn't restarted during capture; if takePicture throws,
	 * the preview is reopened and an error toast shown.
	 */
	private void takePhoto() {
		try {
			if (null != camera) {
				messageHandler.removeMessages(MSG_FOCUS_AT);
				camera.takePicture(shutterCallback, null, pictureCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
			startPreview();
			ToastUtils.showToast(getApplicationContext(), R.string.bts);
		}
	}

	private Handler messageHandler = new WeakHandler(this);

	@Override
	public void handleMessage(Message msg) {
		if (destroyed) return;
		if (MSG_FOCUS_AT == msg.what) {
			// Focuses at the horizontal center, at a height half of dimension a2p below dimension
			// a2s.
			int px = getResources().getDimensionPixelSize(R.dimen.a2s)
					+ getResources().getDimensionPixelSize(R.dimen.a2p) / 2;
			focusAt(new Point(displayMetrics.widthPixels / 2, px));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.qihoo.qchatkit.R.id.tv_close:
			onBackPressed();
			break;
		case R.id.b_5:
			// Flash toggles only on the back camera; the icon and camera parameters are updated
			// together.
			if (!cameraHelper.isFrontCamera(cameraFacing)) {
				flashOn = !flashOn;
				updateFlashIcon();
				applyFlashMode();
			}
			break;
		case R.id.bcd:
			takePhoto();
			break;
		case R.id.bcb:
			switchCamera();
			break;
		case R.id.ede:
			// Clears cropDone, resumes the stopped preview and returns to shooting controls; the
			// earlier files are not deleted.
			cropDone.set(false);
			camera.startPreview();
			setControlsVisible(false);
			break;
		case R.id.eg2:
			// A finished crop returns at once; otherwise the request is flagged and a spinner
			// shown until CropThread posts the finish.
			if (cropDone.get()) {
				returnResult();
				finish();
			} else {
				confirmRequested.set(true);
				showProgress();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(com.qihoo.qchatkit.R.anim.push_up_in, 0);
		setContentView(R.layout.au);
		// Must run before initView, which sizes views from displayMetrics; the center uses integer
		// halves of the screen size.
		displayMetrics = getResources().getDisplayMetrics();
		centerX = displayMetrics.widthPixels / 2;
		centerY = displayMetrics.heightPixels / 2;
		cameraHelper = new CameraHelper();
		initView();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// One specific manufacturer and model only stop the preview and keep the camera open;
		// every other device releases it. Pending refocus is cleared in both branches when a
		// camera is held.
		String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
		String model = android.os.Build.MODEL;
		if (manufacturer.contains("samsung") && model.equalsIgnoreCase("SM-G9250")) {
			if (camera != null) {
				camera.stopPreview();
				messageHandler.removeMessages(MSG_FOCUS_AT);
			}
		} else {
			if (camera != null) {
				messageHandler.removeMessages(MSG_FOCUS_AT);
			}
			releaseCamera();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// A camera still held from the stop-only pause path just restarts preview and refocuses
		// after 5 s; otherwise the camera reopens if the texture exists, and a first launch waits
		// for onSurfaceTextureAvailable.
		if (camera != null) {
			camera.startPreview();
			messageHandler.removeMessages(MSG_FOCUS_AT);
			messageHandler.sendEmptyMessageDelayed(MSG_FOCUS_AT, 5000);
		} else {
			if (null != surfaceTexture) startPreview();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Releases the camera even when onPause only stopped the preview.
		releaseCamera();
		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			focusAt(new Point((int) event.getX(), (int) event.getY()));
			return true;
		default:
			break;
		}
		return false;
	}

}
