/*
 * Runs one share request in a transparent activity that shows a loading view. handleIntent checks
 * the caller's referrer and reads a ShareInfo from the intent extra "share_info_extra". It then
 * either prepares a bitmap (shareImage or shareRemoteImage, which load through Fresco) or passes
 * the image URL straight to ShareManager through dispatchShare. The activity hands itself to
 * ShareManager as the ShareListener, and each onSuccess, onError or onCancel is forwarded to the
 * listener taken from ShareListenerAgent before finishShare closes the activity. onActivityResult
 * feeds results back into ShareManager, and onDestroy releases ShareManager and clears the global
 * listener.
 */
package com.bralefen.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallavel.lib.asocial.constant.ShareListenerAgent;
import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;
import com.rallavel.lib.asocial.utils.ShareUtil;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.qihoo.qchatkit.R;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

@Route(path = "/activity/share_function")
public class ShareFunctionActivity extends Activity implements ShareListener, WeakHandler.IHandler {

    /**
     * Set once in handleIntent and read by every share path and callback; it stays null when the
     * intent lacks the extra.
     */
    private ShareInfo shareInfo;

    /**
     * Set only by finish() and reset in onCreate and onNewIntent; finishShare reads it so that
     * finish() is not called a second time.
     */
    private volatile boolean finishing;

    /**
     * Captured from ShareListenerAgent in onCreate and set to null by finishShare. Only the first
     * outcome callback reaches it, and later ones are dropped.
     */
    private ShareListener shareListener;

    /**
     * Hidden by message 501 and shown by message 502 in handleMessage.
     */
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.black_bg_loading_view_bingbing);
        loadingView = findViewById(R.id.share_loading);
        TextView tv = (TextView) findViewById(R.id.black_loading_text);
        tv.setTextColor(Color.WHITE);
        tv.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.cay));

        finishing = false;
        // Read before handleIntent starts any share, because a share can fail synchronously inside
        // handleIntent and call onError at once.
        shareListener = ShareListenerAgent.getListener();
        FileUtils.initDirs();

        // The share starts only here; onNewIntent resets finishing but does not start a share for
        // the new intent.
        handleIntent(getIntent());
    }

    /**
     * Routes its messages to handleMessage on this activity.
     */
    private WeakHandler weakHandler = new WeakHandler(this);

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finishing = false;
    }

    @Override
    public void handleMessage(Message msg) {
        // 101 ends the share, 501 and 502 toggle the loading view, and any other code is ignored.
        switch (msg.what) {
            case 101:
                finishShare();
                break;

            case 501:
                loadingView.setVisibility(View.GONE);
                break;

            case 502:
                loadingView.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Synchronized because outcome callbacks can arrive from SDK code and UI runnables. The
     * listener is cleared even when the activity is already finishing.
     */
    private synchronized void finishShare() {
        if (!finishing) {
            finish();
        }
        shareListener = null;
    }

    /**
     * Has three branches: http URLs are loaded through Fresco, existing local files are decoded
     * directly, and anything else falls through to dispatchShare with imageUrl unchanged.
     */
    private void shareImage(String bitmapUrl) {
        if (bitmapUrl.startsWith("http")) {
            FrescoImageLoader.getInstance().loadBitmap(bitmapUrl, this, new BaseBitmapDataSubscriber() {
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // On a load failure the share still goes ahead through dispatchShare, which
                    // uses the original URL string.
                    if (!dataSource.isFinished()) {
                        Log.d("tmk-share", "Not yet finished - this is just another progressive scan.");
                    }
                    dispatchShare();
                }

                @Override
                public void onNewResult(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    super.onNewResult(dataSource);
                }

                @Override
                protected void onNewResultImpl(Bitmap resBitmap) {
                    // A null or recycled bitmap takes the else branch and shares by URL instead.
                    if (resBitmap != null && !resBitmap.isRecycled()) {
                        if (shareInfo.channel == ShareManager.ShareChannel.QQ || shareInfo.channel == ShareManager.ShareChannel.QZONE) {
                            // QQ channels share a local file path instead of a bitmap
                            String path = FileUtilsLite.getAppCacheDir() + File.separator + "video_cover_" + System.currentTimeMillis() + ".jpg";
                            // If saving fails, imageUrl keeps the remote URL and the share
                            // proceeds with it. The name uses the current milliseconds, so each
                            // share writes a new cache file.
                            boolean save = BitmapUtils.saveBitmap(resBitmap, path);
                            if (save) {
                                shareInfo.imageUrl = path;
                            }
                            dispatchShare();
                            return;
                        }

                        // Width is capped at 750 and the aspect ratio is kept: 1500x1000 becomes
                        // 750x500, and 1000x333 becomes 750x249, because 249.75 is truncated.
                        if (resBitmap.getWidth() > 750) {
                            resBitmap = Bitmap.createScaledBitmap(resBitmap, 750, (int) (resBitmap.getHeight() * 750.0f / resBitmap.getWidth()), true);
                        }

                        // This compression runs only on the http branch of shareImage;
                        // shareRemoteImage and the local-file branch skip it.
                        final Bitmap scaledBitmap = BitmapUtils.compressBitmap(resBitmap);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ShareManager.getInstance(ShareFunctionActivity.this).dispatchShare(shareInfo.url, shareInfo.title, shareInfo.desc,
                                            shareInfo.wxUname, shareInfo.wxPath, shareInfo.wxType, scaledBitmap,
                                            null, shareInfo.channel, ShareFunctionActivity.this, shareInfo.onlyImage);
                                } catch (Throwable throwable) {
                                    // Any exception from the SDK is turned into onError, which
                                    // notifies the listener and finishes the activity.
                                    onError("share failed", String.valueOf(throwable));
                                }

                                // WeChat and Moments close right after dispatch; other channels
                                // stay open until an outcome callback calls finishShare.
                                if (shareInfo.channel == ShareManager.ShareChannel.WEIXIN ||
                                        shareInfo.channel == ShareManager.ShareChannel.WEIXIN_CIRCLE) {
                                    finish();
                                }
                            }
                        });
                    } else {
                        dispatchShare();
                    }

                }
            }, "share");
        } else if (ShareUtil.isFileExists(bitmapUrl)) {
            // This branch runs from onCreate on the UI thread, so the runOnUiThread blocks below
            // run at once and in order: the share first, then the WeChat finish.
            Bitmap bitmap = BitmapUtils.decodeFile(bitmapUrl);
            if (bitmap != null) {
                if (shareInfo.channel == ShareManager.ShareChannel.QQ || shareInfo.channel == ShareManager.ShareChannel.QZONE) {
                    String path = FileUtilsLite.getAppCacheDir() + File.separator + "video_cover_" + System.currentTimeMillis() + ".jpg";
                    // Only the saved path is shared for QQ and QZone, so the decoded bitmap is
                    // recycled after saving.
                    boolean save = BitmapUtilsLite.saveBitmap(bitmap, path);
                    if (save) {
                        shareInfo.imageUrl = path;
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    dispatchShare();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Outside QQ and QZone, the decoded bitmap is passed at full size,
                                // without the 750-pixel cap.
                                ShareManager.getInstance(ShareFunctionActivity.this).dispatchShare(shareInfo.url, shareInfo.title, shareInfo.desc,
                                        shareInfo.wxUname, shareInfo.wxPath, shareInfo.wxType, bitmap,
                                        null, shareInfo.channel, ShareFunctionActivity.this, shareInfo.onlyImage);
                            } catch (Throwable throwable) {
                                onError("share failed", String.valueOf(throwable));
                            }
                        }
                    });
                }
                // Runs after both branches above, so a WeChat share of a local file ends right
                // after it is dispatched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (shareInfo.channel == ShareManager.ShareChannel.WEIXIN ||
                                shareInfo.channel == ShareManager.ShareChannel.WEIXIN_CIRCLE) {
                            finish();
                        }
                    }
                });
            } else {
                // If the file cannot be decoded, the share goes ahead using the path as imageUrl.
                dispatchShare();
            }
        } else {
            dispatchShare();
        }
    }

    /**
     * Always sends from the UI thread. A GIF on WEIXIN goes out as an emoji built from the file's
     * bytes; every other case passes imageUrl as a string with the local video path, which is ""
     * when mVideoParam is null.
     */
    private void dispatchShare() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ShareUtil.isGifPath(shareInfo.imageUrl) && ShareManager.ShareChannel.WEIXIN == shareInfo.channel) {
                    ShareManager.getInstance(ShareFunctionActivity.this).shareEmoji(shareInfo.url, shareInfo.title, shareInfo.desc,
                            FileUtilsLite.readBytes(shareInfo.imageUrl));
                } else {
                    String localVideoPath = "";
                    if (shareInfo.mVideoParam != null) {
                        localVideoPath = shareInfo.mVideoParam.localVideoPath;
                    }
                    ShareManager.getInstance(ShareFunctionActivity.this).share(shareInfo.url, shareInfo.title, shareInfo.desc, shareInfo.imageUrl, shareInfo.wxUname, shareInfo.wxPath, shareInfo.wxType, shareInfo.channel, ShareFunctionActivity.this, shareInfo.onlyImage, localVideoPath);
                }
                // HJIM also closes at once, in addition to WeChat and Moments.
                if (shareInfo.channel == ShareManager.ShareChannel.WEIXIN || shareInfo.channel == ShareManager.ShareChannel.WEIXIN_CIRCLE || shareInfo.channel == ShareManager.ShareChannel.HJIM) {
                    finish();
                }
            }
        });
    }

    /**
     * Reached only for non-QQ, non-QZone channels with an http image. It does the same as the http
     * branch of shareImage, but without the QQ save or the compression step.
     */
    private void shareRemoteImage(String bitmapUrl) {
        FrescoImageLoader.getInstance().loadBitmap(bitmapUrl, this, new BaseBitmapDataSubscriber() {
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (!dataSource.isFinished()) {
                    Log.d("tmk-share", "Not yet finished - this is just another progressive scan.");
                }
                dispatchShare();
            }

            @Override
            public void onNewResult(DataSource<CloseableReference<CloseableImage>> dataSource) {
                super.onNewResult(dataSource);
            }

            @Override
            protected void onNewResultImpl(Bitmap resBitmap) {
                if (resBitmap != null && !resBitmap.isRecycled()) {
                    if (resBitmap.getWidth() > 750) {
                        resBitmap = Bitmap.createScaledBitmap(resBitmap, 750, (int) (resBitmap.getHeight() * 750.0f / resBitmap.getWidth()), true);
                    }

                    final Bitmap scaledBitmap = resBitmap;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ShareManager.getInstance(ShareFunctionActivity.this).dispatchShare(shareInfo.url, shareInfo.title, shareInfo.desc,
                                        shareInfo.wxUname, shareInfo.wxPath, shareInfo.wxType, scaledBitmap,
                                        null, shareInfo.channel, ShareFunctionActivity.this, shareInfo.onlyImage);
                            } catch (Throwable throwable) {
                                onError("share failed", String.valueOf(throwable));
                            }

                            if (shareInfo.channel == ShareManager.ShareChannel.WEIXIN ||
                                    shareInfo.channel == ShareManager.ShareChannel.WEIXIN_CIRCLE) {
                                finish();
                            }
                        }
                    });
                } else {
                    dispatchShare();
                }
            }
        }, "share");
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            try {
                // Runs only on API levels above LOLLIPOP. A non-empty referrer other than this
                // app's package ends the activity without sharing; a null referrer also fails this
                // test, since both equalsIgnoreCase calls return false.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    // Only accept share requests coming from this app
                    String re = readReferrerField();
                    if (!"".equalsIgnoreCase(re) && !AppEnvLite.getPackageName().equalsIgnoreCase(re)) {
                        finish();
                        return;
                    }
                }

                shareInfo = intent.getParcelableExtra("share_info_extra");
                // With no ShareInfo extra, no share starts and the activity is not finished here.
                if (shareInfo != null) {

                    String share_image_url = shareInfo.imageUrl;

                    // Example: a QQ share with from 2 and an http image goes to shareImage. The
                    // same request on Weibo, or a URL containing the excluded media host, goes to
                    // the branch below.
                    if (shareInfo.channel != ShareManager.ShareChannel.WEIBO &&
                            (shareInfo.from == 2 || shareInfo.from == 9)
                            && !TextUtils.isEmpty(share_image_url) && !share_image_url.contains("image.media.example")) {
                        shareImage(share_image_url);
                    } else {
                        // QQ, QZone and non-http images are shared by string directly; only other
                        // http images are loaded first.
                        if ((shareInfo.channel == ShareManager.ShareChannel.QQ ||
                                shareInfo.channel == ShareManager.ShareChannel.QZONE) || !ShareUtil.isHttpUrl(shareInfo.imageUrl)) {
                            dispatchShare();
                        } else {
                            shareRemoteImage(share_image_url);
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while reading or routing the request is reported as a share error,
                // which also finishes the activity.
                onError("share failed", String.valueOf(ex));
            }
        }
    }

    /**
     * Reads Activity's private mReferrer through reflection. If any step throws, it logs the error
     * and returns "", which handleIntent accepts.
     */
    private String readReferrerField() {
        String re = "";
        try {
            Class aClass = Class.forName("android.app.Activity");
            Field refererField = aClass.getDeclaredField("mReferrer");
            refererField.setAccessible(true);
            re = (String) refererField.get(this);
            LivingLog.logDebug("tmk-refer", "get refer -----------re:" + re);

        } catch (Exception e) {
            LivingLog.logErrorWithThrowable("tmk-refer", "get refer error.", e);
        }
        return re;
    }

    @Override
    public void finish() {
        // Set before super.finish() so that a finishShare racing with this call does not call
        // finish again.
        finishing = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LivingLog.logWarning("plq1030", "onDestroy");
        // Releases ShareManager and clears the global listener. A later share gets a null listener
        // unless ShareListenerAgent is set again before the launch.
        ShareManager.getInstance(this).release();
        ShareManager.clearContext();
        ShareListenerAgent.setListener(null);
    }

    @Override
    public void onCancel() {
        LivingLog.logInfo("tmk-app", "share-onCancel, cancel share");
        if (shareListener != null) {
            shareListener.onCancel();
        }
        finishShare();
    }

    @Override
    public void onError(String errorStr, String exception) {
        if (shareListener != null) {
            shareListener.onError(errorStr, exception);
        }
        finishShare();
    }

    @Override
    public void onSuccess(Object obj, ShareManager.ShareChannel mChannel) {
        LivingLog.logInfo("tmk-app", "share-onSuccess, channel:" + mChannel);
        if (shareListener != null) {
            shareListener.onSuccess(obj, mChannel);
        }
        finishShare();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LivingLog.logInfo("tmk-app", "share-activityResult, requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        // These two request codes go to ShareManager's generic result handling. A cancelled 765,
        // or any other result with extras, is handed to the Weibo response handler.
        if (requestCode == 10103 || requestCode == 10104) {
            ShareManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 765 && resultCode == Activity.RESULT_CANCELED) {
            ShareManager.getInstance(this).handleWeiboResponse(data, new WeakWbShareCallback(this));
        } else if (data != null && data.getExtras() != null) {
            ShareManager.getInstance(this).handleWeiboResponse(data, new WeakWbShareCallback(this));
        } else {
            // A result with no data on a Weibo share counts as a cancel, which still notifies the
            // listener and finishes.
            if (shareInfo != null && shareInfo.channel == ShareManager.ShareChannel.WEIBO) {
                onCancel();
            }
        }
    }

    /**
     * Holds the activity weakly so a pending Weibo SDK callback does not keep it alive. Each
     * callback reaches ShareManager only while the activity still exists, and it is dropped once
     * the activity is gone.
     */
    private static class WeakWbShareCallback implements WbShareCallback {

        WeakReference<Activity> activityRef;

        WeakWbShareCallback(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onComplete() {
            LivingLog.logInfo("tmk-share", "=WbShareCallback#onWbShareSuccess=");
            if (activityRef != null && activityRef.get() != null) {
                ShareManager.getInstance(activityRef.get()).notifyWeiboSuccess();
            }
        }

        @Override
        public void onCancel() {
            LivingLog.logInfo("tmk-share", "=WbShareCallback#onWbShareCancel=");
            if (activityRef != null && activityRef.get() != null) {
                ShareManager.getInstance(activityRef.get()).notifyWeiboCancel();
            }
        }

        @Override
        public void onError(UiError uiError) {
            LivingLog.logInfo("tmk-share", "=WbShareCallback#onWbShareFail= code:" + uiError.errorCode + ",message:" + uiError.errorMessage);
            if (activityRef != null && activityRef.get() != null) {
                ShareManager.getInstance(activityRef.get()).notifyWeiboError();
            }
        }

    }

}
