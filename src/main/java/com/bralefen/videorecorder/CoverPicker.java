/*
 * Lets the user pick a cover image from a video clip and saves it as a JPEG. On the first window
 * focus, layoutFrames runs. It samples ten frames at tenths of the clip's duration, caches them as
 * JPEGs and reloads them. It then lays them out as a strip with a draggable, enlarged slider.
 * Dragging the slider or tapping a thumbnail picks a strip index, frameSlots maps that index back
 * to its sampling slot, and captureFrame re-reads that frame for the preview. The confirm button
 * writes the chosen frame to cover.jpg and returns its path under "cover_path".
 */
package com.bralefen.videorecorder;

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
	
	/**
	 * Set from the "video_path" extra in onCreate, and replaced by "" when the extra is absent, so
	 * later checks only test length and file existence.
	 */
	private String videoPath ="";
	/**
	 * Cleared on the first focus gain, so the strip is built only once even though focus changes
	 * many times.
	 */
	private boolean pendingLayout = true;
	private Handler mainHandler = new Handler();
	private RelativeLayout frameContainer;
	private TextView tipView;
	private TextView confirmButton;
	private ImageView coverPreview;
	private ImageView backgroundView;

	/**
	 * frames and frameSlots are parallel lists: frameSlots holds the sampling slot (0..9) of each
	 * frame. They differ when a slot fails, e.g. if slot 2 cannot be saved, strip index 2 holds
	 * slot 3.
	 */
	private ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	private ArrayList<Integer> frameSlots = new ArrayList<Integer>();
	/**
	 * Starts as the first extracted frame and is later replaced by captureFrame results. It feeds
	 * the preview, the blurred background and the saved file.
	 */
	private Bitmap selectedCover = null;

	private StackBlurManager blurManager;

	private ImageView sliderCover = null;
	/**
	 * Index into frames, not a sampling slot.
	 */
	private int selectedIndex = 0;
	
	/**
	 * Back presses are swallowed, so the screen closes only through the confirm button.
	 */
	@Override
	public void onBackPressed()
	{
	}
	
	private void loadFrames(String path) {
		// The empty check keeps a second call from appending duplicate frames.
		if (frames.size() == 0 && new File(path).isFile()) {
	        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
	        mmr.setDataSource(path);
	        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
	        long time = Integer.valueOf(duration);
	        
	        // Converts milliseconds to microseconds and splits the clip into tenths: a 5000 ms
	        // clip gives a 500000 us step and slots from 0 to 4.5 s.
	        time = time * 1000 / 10;
	        
	        // extract frames
	        String tmp_dir = (GlobalFunctionsLite.getAppDir(this) + "video" + File.separator);
	        File f = new File(tmp_dir);
	        // mkdir results are ignored; an existing directory is fine, and a failed one shows up
	        // as skipped frames.
	        f.mkdir();
	        tmp_dir +=  "cover_tmp" + File.separator;
	        f = new File(tmp_dir);
	        f.mkdir();
	        for (int i = 0; i < 10; ++ i) {
	            // CLOSEST_SYNC snaps to a nearby key frame, so neighbouring slots can show the
	            // same picture.
	            Bitmap bmp = mmr.getFrameAtTime(time * i, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
	            if (selectedCover == null) {
	            	selectedCover = bmp;
	            }
	            
	            String jpg = tmp_dir + i + ".jpg";
				
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(jpg);
		            bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
		            fos.close();
		        } catch (Throwable e) {
		        	try {
		        		if (fos != null) fos.close();
		        	} catch (Throwable t) {
		        	}
		        	continue;
		        }
				
				Bitmap bm = BitmapUtilsLite.loadBitmap(jpg, 2);
				// Both lists grow only together, which keeps frameSlots aligned with frames.
				if (bm != null){
					frames.add(bm);
					frameSlots.add(i);
				}
	        }   
	        try {
	        	mmr.release();
	        } catch (Exception e) {
	        }
		}		
	}
	
	private void layoutFrames() {
		boolean exists = (videoPath != null && videoPath.length() > 0 && new File(videoPath).isFile());
		if (!exists) {
			return;
		}
		
		this.loadFrames(videoPath);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Ten thumbnails fill the screen width at a 3:4 aspect: 1080 px gives w = 108 and h = 144.
		int w = metrics.widthPixels / 10;
		int h = (int)((float)w * 4 / 3 );
		sliderCover = new ImageView(CoverPicker.this);
		for (int i = 0; i < frames.size(); ++ i) {
			int xpos = i * w;
			
			ImageView image = new ImageView(CoverPicker.this);
			// Ids 1001 upward let onClick recover the strip index from the view.
			image.setId(1001 + i);
			image.setImageBitmap(frames.get(i));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setOnClickListener(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
			params.leftMargin += xpos;
			params.bottomMargin = (int)(73 * metrics.density);			
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			frameContainer.addView(image, params);
			
			ImageView mask = new ImageView(CoverPicker.this);
			mask.setBackgroundColor(0x4d000000);
			mask.setClickable(false);
			// The mask reuses the thumbnail's params, so it covers it exactly with a translucent
			// dark layer.
			frameContainer.addView(mask, params);
		}
		
		RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams)tipView.getLayoutParams();
		// Places the tip above the strip: the strip's 73 dp offset plus its height, with extra
		// room.
		tipParams.bottomMargin = (int)(100 * metrics.density) + h;
		tipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tipView.setLayoutParams(tipParams);
		tipView.setVisibility(View.VISIBLE);
		
		if (frames.size() > 0) {
			// The slider is 1.2 times a thumbnail: 108 x 144 becomes 129 x 172.
			int sliderCoverWidth = (int)((float)w * 1.2f);
			int sliderCoverHeight = (int)((float)h * 1.2f);
			sliderCover.setBackgroundColor(Color.WHITE);
			sliderCover.setImageBitmap(frames.get(0));
			sliderCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			sliderCover.setPadding(4, 4, 4, 4);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sliderCoverWidth, sliderCoverHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Lowers the slider by half its extra height so it stays centred on the strip: (172 -
			// 144) / 2 = 14.
			params.bottomMargin = (int)(73 * metrics.density) - (sliderCoverHeight - h) / 2;
			frameContainer.addView(sliderCover, params);
			sliderCover.setOnTouchListener(new View.OnTouchListener() {
				private int downX = 0;
				@Override
				public boolean onTouch(View v, MotionEvent event) { 
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						downX = (int)event.getX();
						return true;
					}
					else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// getX is relative to the slider, which moves after each step, so each
						// move adds the finger's offset from the down point.
						int deta = (int)(event.getX() - downX);
						RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) sliderCover.getLayoutParams();
						layout.leftMargin += deta;
						if (layout.leftMargin < 0) layout.leftMargin = 0;
						// Keeps the slider fully on screen.
						if (layout.leftMargin > (metrics.widthPixels - sliderCoverWidth)) layout.leftMargin = (metrics.widthPixels - sliderCoverWidth);
						sliderCover.setLayoutParams(layout);
						// Rounds to the nearest thumbnail: leftMargin 170 with w = 108 gives 1,
						// remainder 62 >= 54, so index 2.
						int index = (layout.leftMargin / w);
						if ((layout.leftMargin % w) >= w / 2)
							index ++;
						// The strip can hold fewer than ten frames, so the index is capped at the
						// last one.
						if (index >= frames.size()) 
							index = frames.size() - 1;
						
						if (selectedIndex != index) {
							sliderCover.setImageBitmap(frames.get(index));
							selectedIndex = index;
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// The full-size frame is read again only on release, not on each move,
						// because captureFrame opens a new retriever each time.
						Bitmap bm = captureFrame(frameSlots.get(selectedIndex));
						selectedCover = bm;
						if (selectedCover != null)
							coverPreview.setImageBitmap(selectedCover);
					}
					return false;
				}
			});
		}
	}
	
	/**
	 * Opens and releases its own retriever on videoPath and returns whatever getFrameAtTime gives
	 * for the slot, possibly null.
	 */
	Bitmap captureFrame(int index) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(videoPath);
		int duration = Integer.valueOf(
				mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).intValue();
		// Same spacing as loadFrames, so a strip index maps to the same timestamp: index 3 of a
		// 5000 ms clip reads at 1500000 us. The product is taken in long so long clips keep
		// correct timestamps.
		long time = (duration * 1000L) / 10;
		Bitmap bmp = mmr.getFrameAtTime(time * index, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		try {
			mmr.release();
		} catch (Exception e) {
		}
		return bmp;
	}
	
	@Override
	public void onClick(View v) {
		// The confirm button.
		if (v.getId() == R.id.apa) {
			String cover = "";
			if (selectedCover != null) {
				// Overwrites the same cover.jpg on every confirm. A failed write sends an empty
				// path.
				cover = (GlobalFunctionsLite.getAppDir(this) + "video" + File.separator + "cover.jpg");
				
				try {
					FileOutputStream fos = new FileOutputStream(cover);
					selectedCover.compress(Bitmap.CompressFormat.JPEG, 85, fos);
					fos.close();
		        } catch (Throwable e) {
		        	cover = "";
		        }
			}
			
			Intent data = new Intent();
			data.putExtra("cover_path", cover);
			setResult(RESULT_CANCELED, data);
			finish();
			overridePendingTransition(R.anim.dt, R.anim.dw);
		}
		
		// The thumbnail ids assigned in layoutFrames.
		if (v.getId() >= 1001 && v.getId() <= 1010) {
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) sliderCover.getLayoutParams();
			RelativeLayout.LayoutParams src = (RelativeLayout.LayoutParams)v.getLayoutParams();
			int deta = layout.width - src.width;
			int det2 = layout.height - src.height;
			// Centres the slider over the tapped thumbnail by shifting it back by half the size
			// difference.
			layout.leftMargin = src.leftMargin - deta / 2;
			layout.topMargin = src.topMargin - det2 / 2;
			sliderCover.setLayoutParams(layout);
			selectedIndex = v.getId() - 1001;
			sliderCover.setImageBitmap(frames.get(selectedIndex));
			
			Bitmap bm = captureFrame(frameSlots.get(selectedIndex));
			selectedCover = bm;
			if (selectedCover != null)
				coverPreview.setImageBitmap(selectedCover);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		videoPath = intent.getStringExtra("video_path");
		if (videoPath == null) videoPath = "";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fx);
		
		frameContainer = (RelativeLayout)findViewById(R.id.f2);
		tipView = (TextView)findViewById(R.id.dri);
		confirmButton = (TextView)findViewById(R.id.apa);
		coverPreview = (ImageView)findViewById(com.qihoo.qchatkit.R.id.img_cover);
		backgroundView = (ImageView)findViewById(com.qihoo.qchatkit.R.id.img_bg);
		confirmButton.setOnClickListener(this);
		overridePendingTransition(R.anim.dv, R.anim.du);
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
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Posting defers the layout until after focus handling, when screen metrics and the view
		// layouts are available.
		if (hasFocus && pendingLayout) {
			pendingLayout = false;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					layoutFrames();
					
					if (selectedCover != null) {
						coverPreview.setImageBitmap(selectedCover);
						
						RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
						// Gives the background a 3:4 aspect matching the thumbnails.
						layout.height = layout.width * 4 / 3;
						backgroundView.setLayoutParams(layout);
						
						Bitmap blurMap = null;
						try {							
							// Any blur failure is caught, and the background then keeps its layout
							// image.
							blurManager = new StackBlurManager(selectedCover);
							blurMap = blurManager.process(30);
						} catch (Throwable e) {
						}
						if (blurMap != null)
							backgroundView.setImageBitmap(blurMap);
					}
				}
			});
		}
	}
}
