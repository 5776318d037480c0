/*
 * Lets the user choose a time window of a local video on a scrolling frame strip, loop it in a
 * preview with an optional filter and rotation, and cut that window into a new MP4 in the app
 * cache, which is returned as the activity result. The window start is the strip's scroll offset
 * plus the drag frame's start, and its end adds the dragged length, all in ms. Drag and scroll
 * events record values and restart a one-second handler timer, so the loop range is applied once
 * input pauses. Preview runs only while resumed, and videos within the limit are confirmed
 * automatically on resume.
 */
package com.dalvalor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.didiglobal.booster.instrument.ShadowToast;
import com.engine.logfile.LogManagerLite;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.RenderItemInfo;
import com.dalvalor.R;
import com.dalvalor.cameraview.CameraRenderGLSurfaceView;
import com.dalvalor.event.ToffeeEvent;
import com.dalvalor.info.ToffeeFilterBean;
import com.dalvalor.info.ToffeeLocalVideo;
import com.dalvalor.manager.ToffeeFixErrorLinearLayoutmanager;
import com.dalvalor.manager.ToffeeVideoEditingFilterControl;
import com.dalvalor.manager.ToffeeViewTransHelper;
import com.dalvalor.utils.ToffeeFileUtils;
import com.dalvalor.view.ToffeeCustomRotateView;
import com.dalvalor.view.ToffeeRoundProgressBar;
import com.dalvalor.view.ToffeeVideoEditingFrame;
import com.dalvalor.view.ToffeeVideoEditingFrameAdapter;
import com.dalvalor.view.ToffeeVideoFrameView;

import java.io.File;
import java.util.ArrayList;

public class ToffeeLocalVideoEditingActivity extends ToffeeBaseActivity implements
        ToffeeVideoEditingFrame.DragListener, View.OnClickListener, Handler.Callback, ToffeeVideoEditingFilterControl.VideoFilterListener {

    /**
     * Limit in ms, overwritten from maxSeconds when the path extras are used; because it is
     * static, the last value set stays for every later instance in the process.
     */
    public static int maxDurationMs = 60000;
    private View topPanel;
    private ToffeeCustomRotateView closeView;
    private ToffeeCustomRotateView confirmView;
    private View limitHint;
    private ToffeeCustomRotateView rotateView;
    private ToffeeViewTransHelper transHelper;
    private RecyclerView frameRecycler;
    private ToffeeVideoEditingFrameAdapter frameAdapter;
    private CameraRenderGLSurfaceView renderView;
    /**
     * Video being edited, either the local_video parcelable or one built from the path and
     * duration extras; its duration is in ms.
     */
    private ToffeeLocalVideo localVideo;

    /**
     * Bound to this activity's handleMessage, which handles the debounced refresh message 4098.
     */
    private Handler handler = new Handler(this);

    private EditingProgressDialog progressDialog;

    private TextView selectedText;

    /**
     * Time in ms scrolled past on the frame strip, kept within 0 to the video duration by
     * RVScrollListener.
     */
    private long scrollOffset = 0;
    /**
     * Start and length in ms of the drag frame's selection relative to the scrolled position, as
     * reported by onDragging.
     */
    private int selectionStart = 0;
    private int selectionDuration;

    /**
     * Read from "intent_video_duraction_max", whose default is 60. The value is in seconds and is
     * multiplied by 1000 wherever it is compared with durations in ms.
     */
    private int maxSeconds = 60;
    private int rotation = 0; // 0,90,180,270
    private ToffeeVideoEditingFilterControl filterControl;

    /**
     * Rejects a null video, one shorter than 5000 ms, or a path with no file behind it; onCreate
     * finishes the screen when this returns false.
     */
    private boolean checkVideoValid() {
        if (localVideo == null) {
            Log.e("LocalVideoEditing", "本地视频编辑界面接收到LocalVideo为空，不能进行编辑，强制关闭界面");
            return false;
        }
        if (localVideo.duration < 5 * 1000) {
            Log.e("LocalVideoEditing", "本地视频编辑界面接收到的视频时长过短，不能进行编辑，强制关闭界面");
            return false;
        }
        File file = new File(localVideo.path);
        if (!file.exists()) {
            Log.e("LocalVideoEditing", "本地视频编辑界面接收到的视频文件不存在，不能进行编辑，强制关闭界面");
            return false;
        }
        return true;
    }

    /**
     * True from startSynth until the clip completes, fails or the dialog is dismissed; while it is
     * set, onResume does not restart the preview.
     */
    private boolean synthesizing;
    /**
     * Follows onResume and onPause; startPreview does nothing while it is false.
     */
    private boolean resumed;

    /**
     * Creates the cache directory if needed and returns a file in it named by the current
     * millisecond clock; it returns an empty string when the directory can't be created.
     */
    private String createCachePath() {
        String path = GlobalFunctionsLite.getAppRootDir(this)
                + "video"
                + File.separator + "cache";
        File file = new File(path);
        if (file.exists() || file.mkdirs()) {
            return path + File.separator + System.currentTimeMillis() + ".mp4";
        } else {
            return "";
        }
    }

    /**
     * Stops playback, shows the progress dialog and starts cutting the selected range through the
     * render view. Start and end are cast to int ms, which holds only for positions below
     * Integer.MAX_VALUE ms, about 24.8 days.
     */
    private void startSynth() {
        synthesizing = true;
        stopPlayback();
        final String path = createCachePath();
        if (progressDialog == null) {
            progressDialog = new EditingProgressDialog(this);
        }
        progressDialog.show();
        int ret = renderView.synthesizeClip(localVideo.path, (int) getSelectionStart(), (int) getSelectionEnd(), path, new CameraRenderGLSurfaceView.SynthListener() {
            @Override
            public void onProgress(float percent) {
                // The value is scaled by 100 for the bar, e.g. 0.42 becomes 42.
                progressDialog.setProgress((int) (percent * 100));
            }

            @Override
            public void onComplete() {
                // This dismissal runs EditingProgressDialog.dismiss, which also stops playback and
                // calls startPreview before finish.
                progressDialog.dismiss();
                synthesizing = false;
                Intent intent = new Intent();
                intent.putExtra("video_path", path);
                // The caller receives the new clip path under video_path.
                setResult(RESULT_OK, intent);

                // 结束界面
                ToffeeEvent.post(1);
                finish();
            }

            @Override
            public void onError(int deviceID, int code, int extra) {
                Log.e("LocalVideoEditing", "onError deviceId=" + deviceID + " what=" + code + " extra=" + extra);
                LogManagerLite.getInstance().writeLog("LocalVideoEditing", "startSynth onError deviceId=" + deviceID + " what=" + code + " extra=" + extra);
                ShadowToast.show(ShadowToast.makeText(ToffeeLocalVideoEditingActivity.this, "视频裁剪失败", Toast.LENGTH_LONG));
                // A failure resets the dialog and the flag but leaves the screen open with the
                // same window.
                progressDialog.dismiss();
                synthesizing = false;
            }
        });
        // A negative return is handled like onError: a message is shown, the dialog is dismissed
        // and the flag is cleared.
        if (ret < 0) {
            LogManagerLite.getInstance().writeLog("LocalVideoEditing", "startSynth retError ret=" + ret);
            ShadowToast.show(ShadowToast.makeText(ToffeeLocalVideoEditingActivity.this, "视频裁剪失败", Toast.LENGTH_LONG));
            progressDialog.dismiss();
            synthesizing = false;
        }
    }

    /**
     * Example: scrollOffset 3000, selectionStart 2000 and selectionDuration 15000 give a start of
     * 5000 and an end of 20000 ms.
     */
    private long getSelectionEnd() {
        return scrollOffset + selectionStart + selectionDuration;
    }

    private long getSelectionStart() {
        return scrollOffset + selectionStart;
    }

    private int comeFrom;

    /**
     * The filter panel reports each pick back through onFilterSelected.
     */
    private void initFilter() {
        View rootView = findViewById(R.id.B1);
        filterControl = new ToffeeVideoEditingFilterControl(this, rootView);
        filterControl.setFilterListener(this);
    }

    private void readExtras() {
        try {
            if (getIntent() != null) {
                Intent intent = getIntent();
                intent.getStringArrayListExtra("labels");
                intent.getStringExtra("from");
                intent.getIntExtra("mode", 1);
                intent.getIntExtra("launch_mode", 0);
                intent.getBooleanExtra("hide_upload", false);
                intent.getStringExtra("title");
                intent.getStringExtra("UserId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cycles 0, 90, 180, 270 and back to 0; the render view, the adapter and each frame view
     * already attached to the strip get the new angle.
     */
    private void rotate() {
        rotation = (rotation + 90) % 360;
        if (renderView != null) {
            renderView.applyRotation(rotation);
        }
        frameAdapter.setRotation(rotation);
        int count = frameRecycler.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = frameRecycler.getChildAt(i);
            if (child instanceof ToffeeVideoFrameView) {
                ((ToffeeVideoFrameView) child).setRotation(rotation);
            }
        }
    }

    /**
     * Applies the range now and drops any pending timed refresh, so the range is not applied a
     * second time.
     */
    private void refreshPreview() {
        handler.removeMessages(4098);
        applyPlayRange();
    }

    /**
     * Debounce: each call cancels the pending message and posts a new one 1000 ms ahead, so a
     * stream of drag or scroll events applies the loop range once, a second after the last event.
     */
    private void scheduleRefresh() {
        handler.removeMessages(4098);
        handler.sendEmptyMessageDelayed(4098, 1000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message is reported as handled; only 4098 does anything.
        if (msg.what == 4098) {
            refreshPreview();
        }
        return true;
    }


    /**
     * Uses renderView without a null check; this holds because onDestroy clears the handler queue
     * before nulling renderView.
     */
    private void applyPlayRange() {
        long start = getSelectionStart();
        renderView.setLoopRange(start, getSelectionEnd());
    }

    private ToffeeFilterBean selectedFilter;

    /**
     * Does nothing unless resumed, so the call from onCreate waits for onResume. It sets the loop
     * range first, then starts a single-file local preview sized to the render view's measured
     * size.
     */
    private void startPreview() {
        if (resumed) {
            applyPlayRange();
            if (renderView != null) {
                RenderItemInfo itemInfo = new RenderItemInfo();
                itemInfo.renderType = RenderItemInfo.RenderType.LocalPlayerSG;
                itemInfo.videoList = new ArrayList<>();
                itemInfo.videoList.add(localVideo.path);

                Rect rect = new Rect(0, 0, renderView.getMeasuredWidth(), renderView.getMeasuredHeight());
                renderView.startPreview(itemInfo, ToffeeFileUtils.getFilterDir(), null, null,
                        false, 0, rect, true, null);
            }
        }
    }

    private void stopPlayback() {

    }

    /**
     * Shows whole seconds by integer division, e.g. 15999 ms shows 15s.
     */
    private void updateSelectedText() {
        int sec = selectionDuration / 1000;
        selectedText.setText("已选取" + sec + "s");
    }

    ///////////////////////////////////// 拖拽回调方法 BEGIN ///////////////////////////////////////

    @Override
    public void onDragStart(int duration) {

    }

    /**
     * Called as the drag frame moves; it records the new window, updates the label and defers the
     * loop-range update through scheduleRefresh.
     */
    @Override
    public void onDragging(int position, int duration, int start) {
        this.selectionDuration = duration;
        this.selectionStart = start;
        updateSelectedText();
        scheduleRefresh();
    }

    @Override
    public void onDragEnd(int duration, int dragWidth, int start) {
    }

    ///////////////////////////////////// 拖拽回调方法 END   ///////////////////////////////////////

    private ToffeeViewTransHelper.AnimationEndListener panelShowingListener = new ToffeeViewTransHelper.AnimationEndListener() {
        // Runs after the fade to transparent started in onPanelShowing; it hides the three views
        // so they stop taking touches as well.
        @Override
        public void onEnd() {
            closeView.setVisibility(View.INVISIBLE);
            topPanel.setVisibility(View.INVISIBLE);
            limitHint.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onCancel() {
        }
    };


    private ToffeeViewTransHelper.AnimationEndListener panelHidingListener = new ToffeeViewTransHelper.AnimationEndListener() {

        // Runs after the fade back in; the limit hint comes back only for videos longer than the
        // limit.
        @Override
        public void onEnd() {
            closeView.setVisibility(View.VISIBLE);
            topPanel.setVisibility(View.VISIBLE);
            // Compares a duration in ms with maxSeconds in ms, as onCreate does with the same hint.
            if (localVideo.duration > maxSeconds * 1000L) {
                limitHint.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Fades the close button, top panel and limit hint out together; only the hint's animation
     * carries the listener that hides all three at the end.
     */
    @Override
    public void onPanelShowing(int duration) {
        transHelper.animateAlpha(closeView, 0.0F, duration);
        transHelper.animateAlpha(topPanel, 0.0F, duration);
        transHelper.animateAlphaWithCallback(limitHint, 0.0F, duration, panelShowingListener);
    }

    /**
     * Fades the same three views back to full opacity, and panelHidingListener makes them visible
     * once the hint's fade ends.
     */
    @Override
    public void onPanelHiding(int duration) {
        transHelper.animateAlpha(closeView, 1.0F, duration);
        transHelper.animateAlpha(topPanel, 1.0F, duration);
        transHelper.animateAlphaWithCallback(limitHint, 1.0F, duration, panelHidingListener);
    }

    @Override
    public void onFilterSelected(ToffeeFilterBean filter) {
        // Kept so onResume can reapply the filter after the preview restarts.
        this.selectedFilter = filter;
        if (renderView != null) {
            renderView.switchFilter(ToffeeFileUtils.getFilterDir(), filter.assetName);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.q1) {
            finish();
        } else if (view.getId() == R.id.C1) {
            rotate();
        } else if (view.getId() == R.id.s1) {
            // The length check applies only when intent_video_mComeFrom was 101, and other callers
            // may cut any window length. Because it compares whole seconds, 60999 ms still passes
            // a 60 s limit.
            if (comeFrom == Bind_mom_to) {
                int Now = selectionDuration / 1000;
                if (Now > maxSeconds) {
                    ToastUtils.showTip(ToffeeLocalVideoEditingActivity.this, "选取时间不可超过最大时间" + maxSeconds + "s", false);
                    return;
                }
            }

            startSynth();
        }
    }

    private static final int Bind_mom_to = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.h);
        // Preferred source; the path and duration extras are read only when this parcelable is
        // absent.
        localVideo = intent.getParcelableExtra("local_video");

        if (localVideo == null) {
            boolean contains = intent.hasExtra("intent_video_path");
            boolean containsDur = intent.hasExtra("intent_video_duraction");
            long duration = 1000;
            // Both extras must be present. The limit and comeFrom are read only here, so with the
            // parcelable, maxSeconds stays 60 and comeFrom stays 0.
            if (contains && containsDur) {
                localVideo = new ToffeeLocalVideo();
                localVideo.path = intent.getStringExtra("intent_video_path");
                localVideo.duration = intent.getLongExtra("intent_video_duraction", duration);

                maxSeconds = intent.getIntExtra("intent_video_duraction_max", 60);
                comeFrom = intent.getIntExtra("intent_video_mComeFrom", 0);
                // Treats maxSeconds as seconds here. With the 60 default this gives 60000
                // ms.
                maxDurationMs = maxSeconds * 1000;
            }
        }
        // Finishes before any view setup, so the lines below never see a null or rejected video.
        if (!checkVideoValid()) {
            finish();
            return;
        }

        transHelper = new ToffeeViewTransHelper();
        closeView = findViewById(R.id.q1);
        closeView.setOnClickListener(this);

        confirmView = findViewById(R.id.s1);
        confirmView.setOnClickListener(this);

        rotateView = findViewById(R.id.C1);
        rotateView.setOnClickListener(this);

        topPanel = findViewById(R.id.A1);

        limitHint = findViewById(R.id.z1);
        // The hint is hidden for videos within the limit, e.g. 45000 ms with the 60 s default.
        if (localVideo.duration <= maxSeconds * 1000L) {
            limitHint.setVisibility(View.INVISIBLE);
        }

        frameRecycler = findViewById(R.id.x1);

        LinearLayoutManager linearLayoutManager = new ToffeeFixErrorLinearLayoutmanager(this, LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(linearLayoutManager);
        frameAdapter = new ToffeeVideoEditingFrameAdapter(this, localVideo.duration, localVideo.path);
        // An adapter that reports itself invalid closes the screen before the strip gets it.
        if (!frameAdapter.isValid()) {
            finish();
            return;
        }

        frameRecycler.setAdapter(frameAdapter);

        // Scroll movement feeds scrollOffset through RVScrollListener.
        frameRecycler.addOnScrollListener(new RVScrollListener());

        ToffeeVideoEditingFrame frame = (ToffeeVideoEditingFrame) findViewById(R.id.r1);

        frame.setDuration(localVideo.duration);

        frame.setDragListener(this);
        // The first window length comes from the frame's own current selection; selectionStart
        // stays 0 until the first drag.
        selectionDuration = frame.getCurrentDuration();

        renderView = findViewById(R.id.D1);
        renderView.initPreview(this, 15, true);

        startPreview();

        selectedText = findViewById(R.id.y1);

        updateSelectedText();
        initFilter();

        readExtras();
    }



    @Override
    protected void onDestroy() {
        // Clears any pending refresh before renderView is nulled, because applyPlayRange does not
        // check it for null.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (renderView != null) {
            // Stop, release, then drop the reference; rotate, onFilterSelected, startPreview and
            // the dialog's dismiss check renderView for null.
            renderView.stopPlay(0);
            renderView.release();
            renderView = null;
        }
        if (frameAdapter != null) {
            frameAdapter.release();
        }
        if (filterControl != null) {
            filterControl.release();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The preview is not restarted while a clip is being cut; the dialog's dismissal asks for
        // it instead.
        if (!synthesizing) {
            startPreview();
        }
        // Reapplies the last chosen filter to the restarted preview.
        if (selectedFilter != null) {
            onFilterSelected(selectedFilter);
        }


        // Short enough already: confirm automatically
        if (localVideo.duration <= maxSeconds * 1000) {

            // The click runs onClick's confirm branch and so startSynth with the current window,
            // 100 ms after resume.
            confirmView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    confirmView.performClick();
                }
            }, 100);

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing resumed stops startPreview, e.g. when called from the dialog's dismiss, from
        // restarting playback while paused.
        resumed = false;
        stopPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing runs the dialog's own cleanup of stopping play and clearing the flag;
        // otherwise the same cleanup is done here. The startPreview inside dismiss does nothing
        // now, because onPause already cleared resumed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else {
            if (renderView != null) {
                synthesizing = false;
                renderView.stopPlay(0);
            }
        }
    }

    /**
     * Turns horizontal pixel scrolls into time through frameAdapter.timeAt and adds them up in
     * scrollOffset.
     */
    private class RVScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx == 0) {
                return;
            }
            long result = frameAdapter.timeAt(dx);
            long newOffset = scrollOffset + result;
            // Clamp to the video: e.g. an offset of 500 plus a result of -800 gives -300, which is
            // stored as 0, and a sum beyond the duration is stored as the duration.
            newOffset = Math.max(newOffset, 0);
            newOffset = Math.min(newOffset, localVideo.duration);
            scrollOffset = newOffset;
            // The loop range follows one second after scrolling pauses.
            scheduleRefresh();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    }

    /**
     * Progress dialog for synthesis that touches outside do not dismiss. Its bar exists only after
     * the dialog's onCreate, which runs when the dialog is first shown.
     */
    private class EditingProgressDialog extends Dialog {

        ToffeeRoundProgressBar progressBar;

        private EditingProgressDialog(@NonNull Context context) {
            super(context, R.style.e);
            setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.p);
            progressBar = findViewById(R.id.S);
        }

        private void setProgress(int progress) {
            progressBar.updateProgress(progress);
        }

        /**
         * Every dismissal resets the bar to 0, stops playback, clears synthesizing and asks for
         * the preview again, which starts only while resumed.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            progressDialog.setProgress(0);
            if (renderView != null) {
                synthesizing = false;
                renderView.stopPlay(0);
            }
            startPreview();
        }
    }
}
