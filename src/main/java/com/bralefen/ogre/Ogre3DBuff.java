/*
 * Plays a 3D buff effect on an OgreWidget attached to a render surface. playBuff downloads the
 * effect, then reads its config.json on an IO worker, writes the local folder into it and hands
 * the JSON to showBuff. showBuff loads that JSON into a non-looping Gift3DLayer. Renderer
 * notifications and failures at each stage become onAnimStart, onAnimEnd or onAnimError on the
 * shared callback, and every one is posted to the main thread. The widget is created lazily and
 * kept across buffs until releaseBuff removes it, and setSurface must run before the first buff is
 * shown.
 */
package com.bralefen.ogre;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.detail.gift.GiftVideoManager;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.env.WidgetZorder;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.IGift3DBaseListener;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.OgreWidget;
import com.bralefen.video_render.widget.ogre.Gift3DLayer;
import com.welsatix.utils.MTFileUtils;

import org.json.JSONObject;

public class Ogre3DBuff {
    /**
     * Created by the first showGift3D and reused until releaseBuff; its orientation type is fixed
     * when it is created.
     */
    private OgreWidget widget;

    private Gift3DLayer layer;

    /**
     * Replaced by each playBuff and read only when a notification runs, so a newer playBuff also
     * receives events still arriving from an older buff.
     */
    EffectAnimCallback callback;

    private TargetScreenSurface surface;

    /**
     * content is the patched config JSON; null or empty means the download stage or parsing
     * failed, and it is reported as an animation error.
     */
    final void showBuff(final String content, final boolean isLandscape) {
        if (!TextUtils.isEmpty(content)) {
            boolean ok = showGift3D(content, new IGift3DBaseListener() {
                @Override
                public int onNotify(int msgId, int wParam, String strData) {
                    // Only these three ids are acted on; any other id is ignored, and every id
                    // gets 0 back.
                    switch (msgId) {
                        case -66666: {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onAnimEnd();
                                    }
                                }
                            });
                        }
                        break;
                        case 16531: {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onAnimStart();
                                    }
                                }
                            });
                        }
                        break;
                        case 4096: {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onAnimError();
                                    }
                                }
                            });
                            LogManager.getInstance().i("buff", "showBuff error = 4096");
                        }
                        break;
                    }
                    return 0;
                }

                @Override
                public String onRequireMessage(int type, String message) {
                    return null;
                }
            }, isLandscape);
            // A false result from showGift3D is reported as an error even though no error
            // notification arrived.
            if (!ok) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAnimError();
                        }
                    }
                });
                LogManager.getInstance().i("buff", "showBuff return not ok");
            }
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAnimError();
                    }
                }
            });
        }
    }

    public void stopBuff() {
        releaseBuff();
    }

    public void setSurface(TargetScreenSurface surface){
        this.surface=surface;
    }

    public void playBuff(final GiftEffectModel effect, final EffectAnimCallback callback, final boolean isLandscape) {
        this.callback = callback;
        GiftVideoManager.getInstance().downloadEffect(effect, new GiftVideoManager.OnDownloadPngListener() {
            @Override
            public void onDownloadFailed(GiftEffectModel giftEffectModel) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Ogre3DBuff.this.callback != null) {
                            Ogre3DBuff.this.callback.onAnimError();
                        }
                    }
                });
                LogManager.getInstance().i("buff", "doanload buff gift fail. " + giftEffectModel);
            }

            @Override
            public void onDownloadSuccess(final GiftEffectModel model, final String path) {
                JobWorker.submit_IO(new JobWorker.Task<String>() {
                    @Override
                    public String doInBackground() {
                        // Runs on an IO worker. If BaseRes is missing, optJSONObject yields null
                        // and put throws; the catch turns that into a null result, so showBuff
                        // reports an error. JSON that fails to parse ends the same way.
                        String config = MTFileUtils.readFile(path + "/config.json");
                        try {
                            JSONObject json = new JSONObject(config);
                            JSONObject resObject = json.optJSONObject("BaseRes");
                            // ResPath is overwritten with the local download folder before the
                            // JSON is handed on.
                            resObject.put("ResPath", path);
                            return json.toString();
                        } catch (Exception e) {
                            LogManager.getInstance().i("buff", e.toString());
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void onComplete(String result) {
                        showBuff(result, isLandscape);
                    }
                });
            }
        });
    }

    boolean showGift3D(String content, IGift3DBaseListener listener, boolean isLandscape) {
        LivingLog.logInfo("Ogre3DBuff", "showGiftBuff3D hide=" + isLandscape);
        if (widget == null) {
            // Requires setSurface to have run. The surface aspect sets the type: 1920x1080 gives
            // LANDSCAPE, while 1080x1920 or a square surface gives PORTRAIT.
            boolean screenFull = surface.getWidth() > surface.getHeight();
            widget = new OgreWidget(WidgetZorder.Ogre3DGift.ordinal(), screenFull ? OgreWidget.Type.LANDSCAPE : OgreWidget.Type.PORTRAIT);

            VideoRenderEngine engine = VideoRenderEngine.INSTANCE;
            engine.addWidget(widget, surface, surface.getViewport(),
                    DisplayMode.CLIP);
        }

        widget.setActive(true);
        // The flag is inverted for visibility. When it is true, the widget is hidden and the
        // method returns true without a layer, so that buff sends no start, end or error callback.
        widget.setVisible(surface, !isLandscape, true);
        if (layer != null) {
            // Any layer still playing is stopped before a new one replaces it, so at most one buff
            // layer plays at a time.
            layer.stopGift(false);
        }

        // when hidden, only the widget is kept and no layer is loaded
        if (!isLandscape) {
            layer = new Gift3DLayer();
            layer.setLooping(false);
            layer.setListener(listener);
            return layer.showGift(widget, content);
        } else {
            return true;
        }
    }

    public void releaseBuff() {
        if (layer != null) {
            layer.stopGift(false);
            layer = null;
        }
        // Removing and nulling the widget makes the next showGift3D build a fresh one, which reads
        // the surface orientation again.
        VideoRenderEngine.INSTANCE.removeWidget(widget, true);
        widget = null;
    }

    public void setVisibility(boolean isLandscape) {
        if (widget != null) {
            // Passes the flag through unchanged, unlike showGift3D, which inverts it.
            widget.setVisible(surface, isLandscape, true);
        }
    }
}
