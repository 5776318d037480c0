/*
 * Shows the signed-in user's achievement screen. initViews binds the views, draws a zero-valued
 * radar chart, requests the achievement data and fills in the avatar and greeting. A successful
 * response goes to bindAchievement, which fills the radar chart and the stat texts. Being offline
 * or a failed request shows the error view instead, and the click handler reloads on R.id.cdu.
 * Sharing runs as a chain: the top-bar share button opens AchievementShareDialog, the dialog calls
 * onShareImage with an image path, that image is loaded, scaled and shown in shareImage, and
 * shareWithChannel then captures three views into one JPEG that the dialog shares.
 */
package com.ixvavan.kuaiya.me;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareManager;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.utils.JSONUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.base.BaseActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.finish.bean.LiveAchievChartBean;
import com.bralefen.me.bean.AchiveBean;
import com.bralefen.me.dialog.AchievementShareDialog;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.radar.RadarView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;

import java.io.File;
import java.util.List;

public class WodechengjiuActivity extends BaseActivity implements View.OnClickListener, AchievementShareDialog.AchievementShareListener {

    private TopBarView topBar;
    private RadarView radarView;
    private TextView welcomeText, activityLinkText, durationText, praisesText, watchCountText, beansText, scoreText, rankText;
    private ViewLoading loadingView;
    private ViewError errorView;
    /**
     * Created on the first share click and reused after that, so its listener is registered only
     * once.
     */
    private AchievementShareDialog shareDialog;
    private RoundedImageView avatarImage;
    private LinearLayout chartLayout;
    /**
     * Together with chartLayout, these are the views that shareWithChannel captures and merges
     * into the share image, in the order captureView, chartLayout, cardView.
     */
    private View captureView, cardView;
    /**
     * Side length in pixels of the square bitmap put into shareImage. It is set in
     * showShareDialog, which is also the only place the dialog listener is registered, so it is
     * set before onShareImage can run.
     */
    int shareImageSize;
    ImageView shareImage;

    /**
     * Logs the share click, works out the 90dp image size for the current screen density, and
     * creates the dialog on first use before showing it.
     */
    private void showShareDialog() {
        EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "anchors_achievement");
        shareImageSize = DisplayUtils.dip2px(90.0f);
        if (shareDialog == null) {
            shareDialog = new AchievementShareDialog(this);
            shareDialog.setShareListener(this);
        }
        shareDialog.show();
    }

    private void updateUserInfo() {
        FrescoImageLoader.getInstance().displayImage(avatarImage, UserUtilsLite.getAvatar(), "user_avatar");
        avatarImage.setVerifiedAndMedal(UserUtils.getVerifiedType(), UserUtils.getTuHaoMedal());
        String nickname = UserUtilsLite.getNickname();
        // Long nicknames are cut to their first 15 characters plus "...". A 20-character name
        // becomes 18 characters, and a name of exactly 15 characters stays whole.
        if (nickname != null && nickname.length() > 15) {
            nickname = nickname.substring(0, 15) + "...";
        }
        welcomeText.setText(StringUtils.getString(R.string.b6e,nickname));
    }

    /**
     * Checks the network before any request. When offline, it hides the loading view and shows the
     * error view, and no request is sent.
     */
    private void loadAchievements() {
        if (!HttpUtilsLite.isNetworkAvailable(this)){
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        ModelRequestListener requestListener = new ModelRequestListener<AchiveBean>() {

            @Override
            public void onAsyncResponse(AchiveBean achiveBean) {

            }

            @Override
            public void onResponse(AchiveBean achiveBean) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                // A null body still hides the loading and error views, but it leaves the
                // placeholder chart and the current texts as they are.
                if (achiveBean != null) {
                    bindAchievement(achiveBean);
                }
            }

            @Override
            public void onFailure(HttpError error, int errorNo, String errorMsg, AchiveBean response) {
                // A failed request hides the loading view and shows the error view with its retry
                // button.
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        };
        // The request is queued with HttpClient, and the result arrives through the listener
        // above.
        ModelRequest request = new ModelRequest(HttpConstant.USER.MY_ACHIEVEMENT, requestListener);
        HttpClient.addRequest(request);
    }

    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.ce);
        topBar.setBackgroundResource(R.color.a2z);
        topBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topBar.titleText.setText(StringUtils.getString(R.string.b4f));
        topBar.titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        topBar.rightButton.setVisibility(View.VISIBLE);
        topBar.rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wc, 0, 0, 0);
        topBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        activityLinkText = (TextView) findViewById(R.id.c_);
        activityLinkText.setOnClickListener(this);
        durationText = (TextView) findViewById(R.id.bf6);
        watchCountText = (TextView) findViewById(R.id.bhc);
        praisesText = (TextView) findViewById(R.id.bgq);
        beansText = (TextView) findViewById(R.id.bgr);
        chartLayout = (LinearLayout) findViewById(R.id.cb);
        radarView = (RadarView) findViewById(R.id.c9);
        scoreText = (TextView) findViewById(R.id.ca);
        rankText = (TextView) findViewById(R.id.c8);
        captureView = findViewById(R.id.crb);
        cardView = findViewById(R.id.cqp);

        avatarImage = (RoundedImageView) findViewById(R.id.cqu);
        welcomeText = (TextView) findViewById(R.id.cr3);
        shareImage = (ImageView) findViewById(R.id.caj);

        errorView = (ViewError) findViewById(R.id.bu7);
        errorView.setBackgroundColor(Color.WHITE);
        errorView.retryButton.setOnClickListener(this);
        // When offline at startup, the error view shows at once. loadAchievements below repeats
        // the same check and also hides the loading view.
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            errorView.setVisibility(View.VISIBLE);
        }
        loadingView = (ViewLoading) findViewById(R.id.bjl);

        // Empty radar chart shown until the achievement data arrives
        List<LiveAchievChartBean> beanList = JSONUtils.parseArray(LiveAchievChartBean[].class, "[{\"name\":\"勤奋度\",\"value\":0,\"max\":25,\"dbg\":1864.2},{\"name\":\"吸金度\",\"value\":0,\"max\":25,\"dbg\":8736.9},{\"name\":\"涨粉度\",\"value\":0,\"max\":25,\"dbg\":0.8},{\"name\":\"魅力度\",\"value\":0,\"max\":25,\"dbg\":0},{\"name\":\"互动度\",\"value\":0,\"max\":25,\"dbg\":182.3}]");
        // parseArray may return null, and in that case the radar keeps whatever state it had at
        // inflation.
        if (beanList != null) {
            radarView.setData(RadarView.buildData(beanList,radarView.getParams()));
        }
        // Runs only after every view has been found, because the request callbacks and
        // updateUserInfo write to those fields.
        loadAchievements();
        updateUserInfo();
    }

    @Override
    public void onClick(View v) {
        // Handles both the activity link text and the reload target, because this activity is
        // registered as the listener for each.
        switch (v.getId()) {
            case R.id.c_:
                JumpUtils.H5Inner inner = JumpUtils.H5Inner.of("http://activity.livestream.example/aj/index/pagenew/c/zbcj/index");
                inner.setFlag(false);
                inner.open();
                break;
            // Reloads, which sends a new request and shows the loading view again.
            case R.id.cdu:
                loadAchievements();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a6);
        initViews();
    }

    /**
     * Fills the screen from one response. Fields that are missing or zero get fixed fallback
     * texts, so nothing from an earlier load stays in the stat fields.
     */
    public void bindAchievement(AchiveBean bean) {

        // An empty or missing chart leaves the radar as it was, either the zero-valued placeholder
        // or the chart from an earlier load.
        if (!Utils.isEmpty(bean.chart)) {
            radarView.setData(RadarView.buildData(bean.chart, radarView.getParams()));
        }
        // A zero or negative duration shows "00:00". Any positive value is formatted by TimeUtils
        // with ":" between its parts.
        if (bean.duration > 0) {
            durationText.setText(TimeUtils.formatDuration(bean.duration, ":"));
        } else {
            durationText.setText("00:00");
        }
        watchCountText.setText(NumberUtils.formatNumber(bean.watches));
        praisesText.setText(NumberUtils.formatNumber(bean.praises));
        beansText.setText(NumberUtils.formatNumber(bean.beans));
        // An empty or null score shows "0".
        if (TextUtils.isEmpty(bean.score)) {
            scoreText.setText("0");
        } else {
            scoreText.setText(bean.score);
        }
        // The rank goes into the b2s string template. When the rank is missing, the template is
        // filled with "0".
        if (!TextUtils.isEmpty(bean.rank)) {
            rankText.setText(StringUtils.getString(R.string.b2s,bean.rank));
        } else {
            rankText.setText(StringUtils.getString(R.string.b2s,String.valueOf(0)));
        }
    }

    /**
     * Deletes any earlier share file, renders the three views to bitmaps, merges them and saves
     * the result as a JPEG at quality 100. It then hands the file to the dialog with the chosen
     * channel.
     */
    private void shareWithChannel(final ShareManager.ShareChannel channel) {
        String path = FileUtilsLite.getShareImagePath(BaseApplication.getContext());
        new File(path).delete();
        try {
            Bitmap bitmap1 = BitmapUtilsLite.getViewBitmap(captureView);
            Bitmap bitmap2 = BitmapUtilsLite.getViewBitmap(chartLayout);
            Bitmap bitmap3 = BitmapUtilsLite.getViewBitmap(cardView);
            Bitmap shareBitmap = AchievementShareDialog.mergeBitmaps(bitmap1, bitmap2, bitmap3);
            if (shareBitmap != null) {
                BitmapUtilsLite.saveBitmap(shareBitmap, new File(path), 100, Bitmap.CompressFormat.JPEG);
            } else {
                ToastUtils.showToast(this, StringUtils.getString(R.string.c1m), false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs whether capture succeeded or threw, so all three views have their drawing cache
            // turned off after every attempt.
            captureView.setDrawingCacheEnabled(false);
            chartLayout.setDrawingCacheEnabled(false);
            cardView.setDrawingCacheEnabled(false);
        }
        // Checks whether the file exists rather than whether the save succeeded. Any file from an
        // earlier share is deleted before capturing, so only a newly saved image gets shared.
        if (shareDialog != null&& new File(path).exists()) {
            shareDialog.share(path, channel);
        } else {
            ToastUtils.showToast(this, StringUtils.getString(R.string.c1m), false);
        }


    }

    /**
     * Called by the share dialog. It loads the image at path through Fresco, scales it to
     * shareImageSize square and shows it in shareImage, then starts the capture for the given
     * channel. The subscriber's results are posted to the main thread with runOnUiThread before
     * touching views.
     */
    @Override
    public void onShareImage(String path, final ShareManager.ShareChannel channel) {
        FrescoImageLoader.getInstance().loadBitmap(path, getApplicationContext(), new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(final Bitmap smallBitmap) {
                // A null or recycled bitmap cannot be scaled, so the failure toast is shown and no
                // capture happens.
                if (smallBitmap == null || smallBitmap.isRecycled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(WodechengjiuActivity.this, StringUtils.getString(R.string.c1m), false);
                        }
                    });
                    return;
                }

                final Bitmap srcBmp = smallBitmap;

                // Scales to a square whatever the source's aspect ratio, with filtering off. For
                // example, at density 3.0 the size is 270x270 pixels.
                final Bitmap bitmap = Bitmap.createScaledBitmap(srcBmp, shareImageSize, shareImageSize, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The image is set before shareWithChannel runs, so the capture taken
                        // there sees the new image.
                        shareImage.setImageBitmap(bitmap);
                        shareWithChannel(channel);
                    }

                });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Load failures show the same toast as a failed capture, and no share is
                // attempted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(WodechengjiuActivity.this, StringUtils.getString(R.string.c1m), false);
                    }
                });
            }

        }, "other");
    }
}
