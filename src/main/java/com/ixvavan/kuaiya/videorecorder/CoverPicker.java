/*
 * Lets the user choose a cover image for the video named by the "video_path" extra. On the first
 * window focus it samples ten evenly spaced frames, saves them as JPEGs under the app's
 * video/cover_tmp directory and lays their thumbnails in a row, with a larger draggable selector
 * over them. The first frame becomes the starting cover, shown sharp and as a blurred backdrop.
 * Tapping a tile or releasing the dragged selector reads that frame again at full size through
 * captureFrame, and frameSlots maps each thumbnail back to its time slot. Save writes the chosen
 * frame to video/cover.jpg and returns its path as "cover_path".
 */
package com.ixvavan.kuaiya.videorecorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.stackblur.StackBlurManager;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CoverPicker extends Activity implements View.OnClickListener {

	private TextView saveText;
	private ImageView coverPreview;
	private ImageView blurBackground;
	private StackBlurManager blurManager;

	private RelativeLayout frameContainer;
	private TextView hintView;
	private String videoPath = "";
	private boolean firstFocus = true;
	private Handler handler = new Handler();
	/**
	 * Thumbnails in display order; entry i is shown by the tile whose view id is 1001 + i.
	 */
	private ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	/**
	 * Full-size frame that save writes out; null until a frame has been read.
	 */
	private Bitmap selectedFrame = null;
	/**
	 * Enlarged copy of the chosen thumbnail that slides over the row; created in setupThumbnails.
	 */
	private ImageView selectorView = null;
	/**
	 * Index into frames, not a video slot; it goes through frameSlots before a frame is read
	 * again.
	 */
	private int selectedIndex = 0;
	/**
	 * Slot 0 to 9 of each entry in frames, so frames.get(k) was taken at frameSlots.get(k) tenths
	 * of the duration.
	 */
	private ArrayList<Integer> frameSlots = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoPath = getIntent().getStringExtra("video_path");
		// A missing extra becomes an empty string, so setupThumbnails returns early and adds no
		// thumbnails.
		if (videoPath == null) {
			videoPath = "";
		}
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.f7);
		frameContainer = (RelativeLayout) findViewById(R.id.ev);
		hintView = (TextView) findViewById(R.id.cz1);
		saveText = (TextView) findViewById(R.id.ag_);
		coverPreview = (ImageView) findViewById(R.id.ay0);
		blurBackground = (ImageView) findViewById(R.id.axh);
		saveText.setOnClickListener(this);
		overridePendingTransition(R.anim.d6, R.anim.d5);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(final View view) {
		// 保存
		if (view.getId() == R.id.ag_) {
			// Stays empty when no frame is selected or writing fails, so the caller gets an empty
			// "cover_path" rather than a path to an unwritten file.
			String path = "";
			if (selectedFrame != null) {
				// The same cover.jpg is overwritten on each save; the video directory already
				// exists, because selectedFrame is set only after extractFrames has run.
				path = GlobalFunctionsLite.getAppDirPath(this)
						+ "video" + File.separator + "cover.jpg";
				try {
					FileOutputStream out = new FileOutputStream(path);
					selectedFrame.compress(Bitmap.CompressFormat.JPEG, 85, out);
					out.close();
				} catch (Throwable e) {
					path = "";
				}
			}
			Intent data = new Intent();
			data.putExtra("cover_path", path);
			// The result code is RESULT_CANCELED in every case, so a caller tells success by a
			// non-empty "cover_path".
			setResult(RESULT_CANCELED, data);
			finish();
			overridePendingTransition(R.anim.d4, R.anim.d7);
		}
		// 选择视频帧
		if (view.getId() >= 1001 && view.getId() <= 1010) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectorView
					.getLayoutParams();
			RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			// The selector is 1.2 times the tile size, so its margins are shifted by half the size
			// difference to center it on the tapped tile; with 108x144 tiles and a 129x172
			// selector it starts 10 px left of the tile.
			int widthDiff = layoutParams.width - newLayoutParams.width;
			int heightDiff = layoutParams.height - newLayoutParams.height;
			layoutParams.leftMargin = newLayoutParams.leftMargin - widthDiff / 2;
			layoutParams.topMargin = newLayoutParams.topMargin - heightDiff / 2;
			selectorView.setLayoutParams(layoutParams);
			selectedIndex = view.getId() - 1001;
			selectorView.setImageBitmap(frames.get(selectedIndex));
			// Reads the frame again at full size from the video instead of using the scaled-down
			// thumbnail.
			selectedFrame = captureFrame(frameSlots.get(selectedIndex));
			if (selectedFrame != null) {
				coverPreview.setImageBitmap(selectedFrame);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only the first focus gain builds the row; later gains return here so tiles are not added
		// twice, and a loss of focus does nothing.
		if (hasFocus && !firstFocus) {
			return;
		}
		if (hasFocus) {
			firstFocus = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					setupThumbnails();
					if (selectedFrame != null) {
						coverPreview.setImageBitmap(selectedFrame);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) blurBackground
								.getLayoutParams();
						// Gives the backdrop a 3:4 width-to-height shape, the same as the tiles.
						layoutParams.height = layoutParams.width * 4 / 3;
						blurBackground.setLayoutParams(layoutParams);
						Bitmap blurBG = null;
						try {
							blurManager = new StackBlurManager(selectedFrame);
							// If blurring throws, the backdrop is left as it was while the sharp
							// cover still shows.
							blurBG = blurManager.process(30);
						} catch (Throwable e) {
							blurBG = null;
						}
						if (blurBG != null) {
							blurBackground.setImageBitmap(blurBG);
						}
					}
				}
			});
		}
	}

	/**
	 * 获取视频帧
	 */
	private void extractFrames(String filepath) {
		// Runs once: a non-empty frames list or a path that is not a regular file skips
		// extraction.
		if (frames.size() == 0 && new File(filepath).isFile() == true) {
			// 获取视频时长
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filepath);
			Bitmap frame = null;
			int frameCount = 10;
			// Duration metadata is in milliseconds; multiplying by 1000 gives the microseconds
			// getFrameAtTime expects. A long holds this for videos of any practical length.
			long intDuration = Long.valueOf(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
			// For a 20 s video, 20000 ms gives 20,000,000 µs, an interval of 2,000,000 µs, and
			// frames at 0, 2, … 18 s.
			long moreThanPerInterval = intDuration / frameCount;

			String path = GlobalFunctionsLite.getAppDirPath(this)
					+ "video" + File.separator;
			// File.mkdir creates a single level, so video is made before cover_tmp; an existing
			// directory is left as it is.
			new File(path).mkdir();
			path += "cover_tmp" + File.separator;
			new File(path).mkdir();

			for (int i = 0; i < frameCount; i++) {
				frame = retriever.getFrameAtTime(moreThanPerInterval * i,
						MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				// The frame at time 0 becomes the default cover even if its thumbnail later fails
				// to save.
				if (selectedFrame == null) {
					selectedFrame = frame;
				}
				// 图片压缩并保存
				String savePath = path + i + ".jpg";
				try {
					FileOutputStream out = new FileOutputStream(savePath);
					try {
						frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
					} finally {
						out.close();
					}
				} catch (Throwable e) {
					// A frame that cannot be saved is skipped, so frames may hold fewer than ten
					// entries; frameSlots keeps the original slot of each entry.
					continue;
				}
				// 图片显示
				Bitmap newFrame = BitmapUtilsLite.loadBitmap(savePath, 2);
				if (newFrame != null) {
					frames.add(newFrame);
					frameSlots.add(i);
				}
			}
			try {
				retriever.release();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * 设置帧列表
	 */
	private void setupThumbnails() {
		if (videoPath == null || videoPath.length() <= 0
				|| new File(videoPath).isFile() == false) {
			return;
		}
		extractFrames(videoPath);
		DisplayMetrics screenSize = this.getResources().getDisplayMetrics();
		// Ten tiles fill the screen width; on a 1080 px screen each is 108 px wide and 144 px
		// tall.
		int tileWidth = screenSize.widthPixels / 10;
		int tileHeight = (int) ((float) tileWidth * 4.0f / 3.0f);

		// Created before the loop but added to the layout only when at least one frame exists.
		selectorView = new ImageView(this);
		for (int i = 0; i < frames.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setId(1001 + i);
			iv.setImageBitmap(frames.get(i));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setOnClickListener(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					tileWidth, tileHeight);
			layoutParams.leftMargin += (tileWidth * i);
			layoutParams.bottomMargin = (int) (screenSize.density * 73f);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			frameContainer.addView(iv, layoutParams);
			// A translucent dark view with the same params lies over each tile; it is not
			// clickable, so taps pass through to the tile.
			ImageView splitterLine = new ImageView(this);
			splitterLine.setBackgroundColor(0x4D000000);
			splitterLine.setClickable(false);
			frameContainer.addView(splitterLine, layoutParams);
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hintView
				.getLayoutParams();
		// Places the hint above the row, a tile's height plus 100 dp from the bottom.
		layoutParams.bottomMargin = tileHeight
				+ (int) (screenSize.density * 100f);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		hintView.setLayoutParams(layoutParams);
		hintView.setVisibility(View.VISIBLE);

		if (frames.size() > 0) {
			final int selectorWidth = (int) ((float) tileWidth * 1.2f);
			final int selectorHeight = (int) ((float) tileHeight * 1.2f);
			selectorView.setBackgroundColor(Color.WHITE);
			selectorView.setImageBitmap(frames.get(0));
			selectorView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			selectorView.setPadding(4, 4, 4, 4);
			layoutParams = new RelativeLayout.LayoutParams(selectorWidth,
					selectorHeight);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Lowers the margin by half the extra height so the selector stays vertically centered
			// on the row; with 144 and 172 px heights at density 3 this is 219 − 14 = 205 px.
			layoutParams.bottomMargin = (int) (screenSize.density * 73f)
					- (selectorHeight - tileHeight) / 2;
			frameContainer.addView(selectorView, layoutParams);
			selectorView.setOnTouchListener(new View.OnTouchListener() {
				private int downX = 0;

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Returning true on down lets this listener receive the move and up events
						// that follow.
						downX = (int) event.getX();
						return true;
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// The x coordinate is relative to the selector, which moves on each step,
						// so the difference is the drag since the last move.
						int offset = (int) (event.getX() - downX);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectorView
								.getLayoutParams();
						layoutParams.leftMargin = layoutParams.leftMargin
								+ offset;
						// Keeps the selector's left edge within the screen width.
						if (layoutParams.leftMargin < 0) {
							layoutParams.leftMargin = 0;
						}
						if (layoutParams.leftMargin > screenSize.widthPixels
								- selectorWidth) {
							layoutParams.leftMargin = screenSize.widthPixels
									- selectorWidth;
						}
						selectorView.setLayoutParams(layoutParams);
						// Rounds the left edge to the nearest tile: with 108 px tiles, margin 170
						// gives 1 with remainder 62 ≥ 54, so index 2; it is capped at the last
						// thumbnail when fewer than ten exist.
						int index = layoutParams.leftMargin / tileWidth;
						int remainder = layoutParams.leftMargin % tileWidth;
						if (remainder >= tileWidth / 2) {
							index += 1;
						}
						if (index >= frames.size()) {
							index = frames.size() - 1;
						}
						// While dragging only the thumbnail changes; the full-size frame is read
						// once, on release.
						if (selectedIndex != index) {
							selectorView.setImageBitmap(frames.get(index));
							selectedIndex = index;
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						selectedFrame = captureFrame(frameSlots.get(selectedIndex));
						if (selectedFrame != null) {
							coverPreview.setImageBitmap(selectedFrame);
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * 切图
	 */
	Bitmap captureFrame(int index) {
		// Uses the same duration / 10 spacing as extractFrames, so slot k returns the frame its
		// thumbnail came from; each call opens and releases its own retriever.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			long intDuration = Long.valueOf(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
			long moreThanPerInterval = intDuration / 10;
			return retriever.getFrameAtTime(moreThanPerInterval * index,
					MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		} finally {
			try {
				retriever.release();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Left empty, so the back key does nothing and the screen closes only through save.
	 */
	@Override
	public void onBackPressed() {
	}
}
