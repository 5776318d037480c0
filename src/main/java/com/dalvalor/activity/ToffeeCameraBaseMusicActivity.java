/*
 * Shared base for the music list screens. Subclasses call initView after their layout is set,
 * because it looks up the loading, empty, cover and progress views by id and starts the loading
 * spin at once. A picked music goes through downloadMusicWithState. It answers from the kept file
 * when one exists, and refuses with a toast when offline. Otherwise it covers the list while
 * ToffeeMusicControlManager downloads the music. On success the music becomes the manager's
 * current music before the listener hears of it. startPlayback then returns the file path, cover
 * and id to the caller through the activity result.
 */
package com.dalvalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.utils.NetworkUtils;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeMusicItemBean;
import com.dalvalor.manager.ToffeeMusicControlManager;

/**
 * Base of the music list screens (a category, a search): the loading and empty states, the
 * download of a picked music (with its progress over the list) and handing the music back to the
 * screen that asked for it.
 */
public class ToffeeCameraBaseMusicActivity extends ToffeeBaseActivity {

    /**
     * Read from the starting intent by parseBaseIntent; it stays null when there is no intent or
     * no such extra.
     */
    protected String startFrom;

    protected ImageView loadingView;
    protected View emptyLayout;
    protected TextView emptyText;
    /**
     * Loaded in initView and run on the loading view for as long as setLoading(true) holds.
     */
    protected Animation rotateAnim;
    protected Animation loadingAnim;

    /** Covers the list while a download runs; it takes every touch. */
    protected View touchView;
    /**
     * Consumes every touch by returning true; initView builds it but does not attach it to any
     * view.
     */
    protected View.OnTouchListener touchListener;
    private TextView progressText;

    public interface OnDownloadListener {
        void onDownloaded(ToffeeMusicItemBean bean);

        void onDownloadFailed(ToffeeMusicItemBean bean);
    }

    /**
     * Must run after setContentView, since every lookup reads the current layout. It ends by
     * showing the spin, so the screen stays in the loading state until setLoading(false) is
     * called.
     */
    protected void initView() {
        loadingView = (ImageView) findViewById(R.id.loading_view);
        emptyLayout = findViewById(R.id.empty_layout);
        emptyText = (TextView) findViewById(R.id.empty_text);
        touchView = findViewById(R.id.touch_view);
        progressText = (TextView) findViewById(R.id.progress_text);
        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        setLoading(true);
    }

    protected void parseBaseIntent(Intent intent) {
        if (intent != null) {
            startFrom = intent.getStringExtra("INTENT_PARAM_START_FROM");
        }
    }

    /**
     * Showing restarts the rotate animation each time; hiding clears the animation before setting
     * the view to GONE.
     */
    protected void setLoading(boolean loading) {
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(rotateAnim);
        } else {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    protected void downloadMusic(ToffeeMusicItemBean bean, OnDownloadListener listener) {
        downloadMusicWithState(bean, true, listener);
    }

    /** Downloads the music unless it is kept already; showProgress covers the list meanwhile. */
    protected void downloadMusicWithState(final ToffeeMusicItemBean bean, final boolean showProgress, final OnDownloadListener listener) {
        // A null bean fails at once with null passed on, and no request is made.
        if (bean == null) {
            listener.onDownloadFailed(null);
            return;
        }
        // A kept file skips the network. The music is made current, which also records it in the
        // play history, and the listener hears of it before this method returns.
        if (ToffeeMusicControlManager.getInstance().isMusicCached(bean.musicid)) {
            ToffeeMusicControlManager.getInstance().setCurrentMusic(bean);
            listener.onDownloaded(bean);
            return;
        }
        // When offline, a toast is shown and the download fails without covering the list.
        if (!NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), getString(R.string.s));
            listener.onDownloadFailed(bean);
            return;
        }
        // The list is covered only when showProgress is true; false still clears the progress
        // text.
        showDownloading(showProgress);
        ToffeeMusicControlManager.getInstance().downloadMusic(bean.musicid, bean.playurl, new ToffeeMusicControlManager.DownloadCallBack() {
            @Override
            public void failed() {
                showDownloading(false);
                ToastUtils.showToast(AppEnvLite.getContext(), getString(R.string.r));
                listener.onDownloadFailed(bean);
            }

            @Override
            public void onProgress(int progress) {
                // Percent text such as "40%" is written only when asked for, since otherwise the
                // cover stays hidden.
                if (showProgress) {
                    progressText.setText(progress + "%");
                }
            }

            @Override
            public void onSuccess() {
                // The list is uncovered first, then the music is made current, then the listener
                // is told, in the same order as the kept-file path.
                showDownloading(false);
                ToffeeMusicControlManager.getInstance().setCurrentMusic(bean);
                listener.onDownloaded(bean);
            }
        });
    }

    private void showDownloading(boolean show) {
        touchView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressText.setText("");
    }

    /** Hands the downloaded music back to the screen that asked for it, and closes. */
    protected void startPlayback(String audioFile, String cover, String musicId) {
        // A missing file ends here quietly: no result is set and the screen stays open.
        if (!FileUtilsLite.fileExists(audioFile)) {
            return;
        }
        ToffeeMusicControlManager.getInstance().stopMusic();
        // The starting intent is reused, so the result carries back every extra the caller sent
        // plus the three music keys.
        Intent newIntent = getIntent();
        newIntent.putExtra("key_mix_music_path", audioFile);
        newIntent.putExtra("INTENT_KEY_MUSIC_ICON_URI", cover);
        newIntent.putExtra("key_mix_music_id", musicId);
        setResult(Activity.RESULT_OK, newIntent);
        finish();
    }
}
