/*
 * Base fragment for music-picking screens. It resolves a chosen music item to a local audio file,
 * downloading it with progress feedback when needed, and returns the result to the host activity.
 * selectMusic checks the manager's local path first, then the network state, then downloads
 * through ToffeeMusicControlManager and reports back through OnDownloadListener. Resuming or
 * becoming visible allows playback, while pausing, hiding and leaving the screen stop it.
 * Subclasses must set rootView before initViews, because every view lookup goes through it.
 */
package com.dalvalor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.utils.NetworkUtils;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeMusicItemBean;
import com.dalvalor.manager.ToffeeMusicControlManager;

public class ToffeeCameraBaseMusicFragment extends Fragment {

    protected RelativeLayout bottomLayout;
    protected RelativeLayout panelLayout;

    protected View rootView;
    protected TextView titleText;

    protected ImageView coverImage;
    protected ImageView loadingImage;
    protected TextView progressText;

    protected ImageView iconImage;

    protected Animation inAnimation;
    protected Animation outAnimation;

    protected View.OnTouchListener touchListener;

    protected String startFromLocalVideoExtra = "INTENT_VALUE_START_FROM_LOCALVIDEO";

    /**
     * Holds the last value passed to selectMusic. The download callbacks read this field rather
     * than their own argument, so a newer selectMusic call changes how an earlier download's
     * callbacks update the UI.
     */
    private boolean needsProgressUi = false;
    public interface OnDownloadListener {
        void onSuccess(ToffeeMusicItemBean musicItemBean);

        void onFailed(ToffeeMusicItemBean musicItemBean);
    }

    /**
     * Progress picks a frame drawable by integer division by 4; for example, 50 gives
     * loading_music_12. A value of 100 uses a separate finished drawable. Any failure, such as a
     * missing frame resource, is printed and the icon is left unchanged.
     */
    private void updateLoadingIcon(int progress) {
        try {
            if (progress == 100) {
                loadingImage.setImageDrawable(getResources().getDrawable(R.drawable.w));
            } else {
                int imageId = progress / 4;
                int id = getResources().getIdentifier("loading_music_" + imageId, "drawable", getActivity().getApplicationInfo().packageName);
                loadingImage.setImageDrawable(getResources().getDrawable(id));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    protected void initViews() {
        bottomLayout = (RelativeLayout) findView(R.id.N1);
        coverImage = (ImageView) findView(R.id.O1);

        loadingImage = (ImageView) findView(R.id.I1);
        progressText = (TextView) findView(R.id.P1);

        panelLayout = (RelativeLayout) findView(R.id.S1);

        titleText = (TextView) findView(R.id.k3);
        iconImage = (ImageView) findView(R.id.c1);

        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.a);
        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.b);

        // Consumes every touch on the bottom layout, so taps do not reach the views beneath it
        // while it is shown.
        touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        bottomLayout.setOnTouchListener(touchListener);
    }

    @Override
    public void onDestroyView() {
        ToffeeMusicControlManager.getInstance().release();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        releaseMusic();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Re-enables playback that onPause or a hidden page turned off.
        ToffeeMusicControlManager.getInstance().setCanPlay(true);
        super.onResume();
    }

    /**
     * Returns RESULT_CANCELED with the activity's original intent. Any exception, for example when
     * getActivity() returns null after detach, is swallowed and nothing happens.
     */
    public void cancelAndFinish() {
        try {
            releaseMusic();
            Intent newIntent = getActivity().getIntent();
            getActivity().setResult(Activity.RESULT_CANCELED, newIntent);
            getActivity().finish();
        } catch (Exception e) {
        }
    }

    protected void finishWithMusic(String audioFile, String cover, String musicId) {

        // If the audio file is not on disk or no activity is attached, nothing happens: no result
        // is set and the screen stays open.
        if (!FileUtilsLite.fileExists(audioFile) || getActivity() == null) {
            return;
        }

        releaseMusic();
        Intent newIntent = getActivity().getIntent();
        newIntent.putExtra("key_mix_music_path", audioFile);
        newIntent.putExtra("INTENT_KEY_MUSIC_ICON_URI", cover);
        newIntent.putExtra("key_mix_music_id", musicId);

        getActivity().setResult(Activity.RESULT_OK, newIntent);
        getActivity().finish();
    }

    /**
     * Used on pause, when the page is hidden, and before both finish paths.
     */
    protected void releaseMusic() {
        ToffeeMusicControlManager.getInstance().setCanPlay(false);
        ToffeeMusicControlManager.getInstance().stopMusic();
    }

    /**
     * 下载音乐
     */
    protected void downloadMusic(final ToffeeMusicItemBean musicItem, final OnDownloadListener listener) {
        selectMusic(musicItem, true, listener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes are ignored until rootView is set, because nothing has been built
        // before then.
        if (rootView != null) {
            if (isVisibleToUser) {
                ToffeeMusicControlManager.getInstance().setCanPlay(true);
            } else {
                releaseMusic();
            }
        }
    }

    protected void selectMusic(final ToffeeMusicItemBean musicItem, final boolean needsProgressUi, final OnDownloadListener listener) {

        this.needsProgressUi = needsProgressUi;

        // A null item is reported to the listener as a failure, passing null, and nothing else
        // happens.
        if (musicItem == null) {
            if (listener != null) {
                listener.onFailed(musicItem);
            }
            return;
        }
        final String musicid = musicItem.musicid;
        final String playurl = musicItem.playurl;

        String localfile = ToffeeMusicControlManager.getInstance().getMusicPath(musicid);

        // A cached file short-circuits the download: success is reported immediately and the item
        // becomes current, with no progress UI.
        if (FileUtilsLite.fileExists(localfile)) {
            if (listener != null) {
                listener.onSuccess(musicItem);
            }
            ToffeeMusicControlManager.getInstance().setCurrentMusic(musicItem);
            return;
        } else if (NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
            if (this.needsProgressUi) {
                setDownloadingState(true);
                progressText.setText("");
            }
            ToffeeMusicControlManager.getInstance().downloadMusic(musicid, playurl, new ToffeeMusicControlManager.DownloadCallBack() {

                @Override
                public void failed() {
                    if (ToffeeCameraBaseMusicFragment.this.needsProgressUi) {
                        setDownloadingState(false);
                    }
                    // The isAdded check guards getString, which needs an attached fragment. The
                    // listener is still told about the failure either way.
                    if (isAdded()) {
                        ToastUtils.showToast(AppEnvLite.getContext(), getString(R.string.r));
                    }
                    if (listener != null) {
                        listener.onFailed(musicItem);
                    }
                }

                @Override
                public void onProgress(int progress) {
                    if (ToffeeCameraBaseMusicFragment.this.needsProgressUi) {
                        updateLoadingIcon(progress);
                        progressText.setText(String.valueOf(progress) + "%");
                    }
                }

                @Override
                public void onSuccess() {
                    // The listener runs before the item becomes current in the manager, in the
                    // same order as the cached path.
                    if (ToffeeCameraBaseMusicFragment.this.needsProgressUi) {
                        setDownloadingState(false);
                    }
                    if (listener != null) {
                        listener.onSuccess(musicItem);
                    }
                    ToffeeMusicControlManager.getInstance().setCurrentMusic(musicItem);
                }
            });
        } else {
            // With no cached file and no network, a toast is shown and onFailed is called; no
            // download is attempted.
            ToastUtils.showToast(AppEnvLite.getContext(), getString(R.string.s));
            if (listener != null) {
                listener.onFailed(musicItem);
            }
        }

    }

    /**
     * true shows the bottom layout and progress text and starts the in animation on the cover.
     * false hides the bottom layout and clears that animation. The parameter is independent of the
     * field with the same name.
     */
    protected void setDownloadingState(boolean needsProgressUi) {
        if (needsProgressUi) {
            bottomLayout.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            coverImage.startAnimation(inAnimation);
        } else {
            bottomLayout.setVisibility(View.GONE);
            coverImage.clearAnimation();
        }
    }

    protected void handleIntent(Intent intent) {

    }

}
