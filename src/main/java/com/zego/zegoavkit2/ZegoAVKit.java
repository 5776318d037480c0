/*
 * Bridges an Android app to a native live audio/video engine that is reached through ZegoAVKitJNI.
 * Outgoing calls check their arguments, sometimes store them, and then forward them to the JNI
 * layer. Engine events come back through the ZegoLiveCallback_jni overrides and are re-posted to
 * the main looper. For live events, ZegoLiveCallback2 wins over the deprecated ZegoLiveCallback,
 * which only gets channel-scoped events for channel 0. Audio pre/post-processing and external
 * render hooks instead run on the calling thread, because they must return a value. Add and delete
 * publish-target requests are matched to their replies by a sequence number kept in a synchronized
 * map, and unInit clears the stored Java state before tearing down the native engine.
 */
package com.zego.zegoavkit2;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.zego.zegoavkit2.callback.IZegoAudioPostpCallback;
import com.zego.zegoavkit2.callback.IZegoAudioPrepCallback2;
import com.zego.zegoavkit2.callback.IZegoUpdatePublishTargetCallback;
import com.zego.zegoavkit2.callback.ZegoAVEngineCallback;
import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback;
import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback2;
import com.zego.zegoavkit2.callback.ZegoAudioRouteCallback;
import com.zego.zegoavkit2.callback.ZegoDeviceEventCallback;
import com.zego.zegoavkit2.callback.ZegoExternalRenderCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback2;
import com.zego.zegoavkit2.callback.ZegoLiveCallback_jni;
import com.zego.zegoavkit2.callback.ZegoLiveEventCallback;
import com.zego.zegoavkit2.callback.ZegoNetTypeCallback;
import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;
import com.zego.zegoavkit2.entity.ZegoAudioRecordConfig;
import com.zego.zegoavkit2.entity.ZegoCodecCapabilityInfo;
import com.zego.zegoavkit2.entity.ZegoExtPrepSet;
import com.zego.zegoavkit2.entity.ZegoUser;
import com.zego.zegoavkit2.utils.ZegoLogUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * ZegoAVKit类提供Zego SDK一些基础服务，包括初始化、反初始化、登录直播频道,退出直播频道、以及SDK具体的版本信息
 */
public class ZegoAVKit implements ZegoLiveCallback_jni {

    /**
     * Live mode values. mLiveMode starts at LIVE_MODE_CAMERA, unInit resets it there, and
     * getLiveMode reports it.
     */
    public static final int LIVE_MODE_CAMERA = 1;
    public static final int LIVE_MODE_SCREEN_CAPTURE = 2;

    public static final int LOG_LEVEL_GRIEVOUS = 0;
    public static final int LOG_LEVEL_ERROR = 1;
    public static final int LOG_LEVEL_WARNING = 2;
    public static final int LOG_LEVEL_GENERIC = 3;
    public static final int LOG_LEVEL_DEBUG = 4;

    /**
     * 3*1024*1024 is 3,145,728 bytes. The instance default held in mLogSize below is larger, at 5
     * MB.
     */
    public static final int LOG_FILE_MAX_SIZE = 3*1024*1024;


    /**
     * Deprecated live listener. Every live-event dispatcher falls back to it only when
     * mZegoLiveCallback2 is null, and channel-scoped events reach it only for channel 0.
     */
    private ZegoLiveCallback mZegoLiveCallback = null;

    /**
     * Preferred live listener. When it is set, it receives every live event and the legacy
     * listener is skipped, even if the legacy one is also set.
     */
    private ZegoLiveCallback2 mZegoLiveCallback2 = null;

    /**
     * Hook used synchronously by dequeueInputBuffer, getInputBuffer and queueInputBuffer. While it
     * is null those return 0, return null, or do nothing.
     */
    private ZegoExternalRenderCallback mZegoExternalRenderCallback = null;

    /**
     * Legacy PCM record listener. onAudioRecordCallback uses it only while
     * mZegoAudioRecordCallback2 is null, and it never receives the channel index.
     */
    @Deprecated
    private ZegoAudioRecordCallback mZegoAudioRecordCallback = null;

    /**
     * Preferred PCM record listener. When set, it takes every record buffer together with its
     * channel index.
     */
    private ZegoAudioRecordCallback2 mZegoAudioRecordCallback2 = null;

    /**
     * Only onLiveEvent reads this field. Live events go to this listener and never to the two live
     * callbacks.
     */
    private ZegoLiveEventCallback mZegoLiveEventCallback = null;

    /**
     * Only onDeviceError reads this field. Device errors have no fallback listener.
     */
    private ZegoDeviceEventCallback mZegoDeviceEventCallback = null;

    /**
     * volatile so that onAVEngineStart and onAVEngineStop, called through the JNI callback
     * interface, see the latest value written by setZegoAVEngineCallback. Each reads it once into
     * a local before posting.
     */
    private volatile ZegoAVEngineCallback mZegoAVEngineCallback = null;

    /**
     * Set through setZegoAudioRouteCallback, which also switches native route notifications on or
     * off to match whether a listener exists.
     */
    private ZegoAudioRouteCallback mZegoAudioRouteCallback = null;

    /**
     * Set through setZegoNetTypeCallback, which likewise enables native net-type notifications
     * only while a listener is present.
     */
    private ZegoNetTypeCallback mZegoNetTypeCallback = null;

    /**
     * Context given to init. setLogInfoInner and reInitAvKit read it again, and unInit sets it
     * back to null.
     */
    private Context mContext = null;

    // 音频后处理采集
    private volatile IZegoAudioPostpCallback mZegoAudioPostpCB = null;

    /**
     * Pre-processing hook. It is volatile because onAudioPrepNew reads it on the audio path while
     * setAudioPrepCallback may replace it from another thread; a null value makes frames pass
     * through unchanged.
     */
    private volatile IZegoAudioPrepCallback2 mAudioPrepCBNew = null;

    /**
     * Pending publish-target requests, keyed by the sequence number returned by the native add or
     * delete call. Entries are removed when the matching reply arrives, so each callback fires at
     * most once.
     */
    private Map<Integer, IZegoUpdatePublishTargetCallback> mMapUpdatePublishTargetCallback = null;


    /**
     * Reported by getLiveMode. unInit restores LIVE_MODE_CAMERA.
     */
    private int mLiveMode = LIVE_MODE_CAMERA;
    /**
     * Held as a long so init can reject values above 0xffffffff before the (int) cast that sends
     * it to native code.
     */
    private long mAppID = 0;
    /**
     * Main-looper handler. Every event posted through it runs on the UI thread, whatever thread
     * the engine reports from.
     */
    private Handler mUIHandler;
    /**
     * Sign bytes kept from init so reInitAvKit can pass them to initAVKit again. unInit clears
     * them.
     */
    private byte[] mAppSign = null;
    /**
     * Resolved log directory. createLog sets it to the caller's path or to
     * ZegoLogUtil.getLogPath(context), and init passes the current value back in.
     */
    private String mLogDir = null;
    /**
     * 5*1024*1024 is 5,242,880 bytes. It stays at that value until createLog stores a
     * caller-supplied size.
     */
    private int mLogSize = 5 * 1024 * 1024;
    /**
     * Changed only when a non-empty sub folder is given. A later call with null or "" therefore
     * keeps the previous sub folder, and unInit does not reset it.
     */
    private String mLogSubFolder = null;
    /**
     * Config last applied to channel 0 through setAVConfig. reInitAvKit applies it again after the
     * engine is rebuilt.
     */
    private ZegoAvConfig mZegoAvConfig = null;
    /**
     * Checked by setMediaProjection, which returns false while it is null. unInit sets it back to
     * null.
     */
    private Object mZegoScreenCaptureFactory = null;
    /**
     * Stored by setTestEnv so that reInitAvKit can apply it again. unInit resets it to false.
     */
    private boolean mUseTestEnv = false;
    /**
     * Stored by setBusinessType for replay in reInitAvKit. unInit resets it to 0.
     */
    private int mBusinessType = 0;

    private int mCamType = -1;

    /**
     * JNI bridge obtained in the constructor. Instance-level native calls go through it, while
     * many static helpers call ZegoAVKitJNI directly.
     */
    private ZegoAVKitJNI mZegoAVKitJNI;

    /**
     * Static, so it is shared by every ZegoAVKit instance and set by the static setSDKContext.
     */
    private static SDKContext mSDKContext;

    /**
     * Supplies the native library path and the Application that setSDKContext hands to
     * ZegoAVKitJNI.ensureSoLoaded.
     */
    public static interface SDKContext {
        public String getSoFullPath();

        Application getAppContext();

    }

    /**
     * SDK环境配置信息，必须在调用init方法前运行
     *
     * @param context
     * @return 加载动态库的返回码
     */
    public static int setSDKContext(SDKContext context) {
        // Stored before loading. A null context throws NullPointerException on the next line,
        // because getAppContext is called on it.
        mSDKContext = context;

        // Return codes: a negative value means the load failed and a positive one means the
        // library was reloaded, each logged below. Zero is returned without any log line.
        int ret = ZegoAVKitJNI.ensureSoLoaded(mSDKContext.getAppContext(), mSDKContext.getSoFullPath());

        // 小于0表示加载失败
        if (ret < 0) {
            Log.e("Java_ZegoAVKit", "load zegoavkit native library failed, errorCode: " + ret);
        }

        // 大于0表示重新加载 zegoavkit 动态库成功
        if (ret > 0) {
            Log.v("Java_ZegoAVKit", "Reload zegoavkit native library success with code: " + ret);
        }

        return ret;
    }


    public ZegoAVKit() {
        // Registers this object as the native event receiver, so the ZegoLiveCallback_jni
        // overrides below are what the JNI layer calls back into.
        mZegoAVKitJNI = ZegoAVKitJNI.getInstance();
        mZegoAVKitJNI.setZegoLiveCallback_jni(this);
        // Posting to the main looper makes listeners run on the UI thread no matter which thread
        // the engine calls from.
        mUIHandler = new Handler(Looper.getMainLooper());
        // Synchronized so that add/delete requests and their replies can touch the map from
        // different threads without extra locking.
        mMapUpdatePublishTargetCallback = Collections.synchronizedMap(new HashMap<Integer, IZegoUpdatePublishTargetCallback>());
    }

    public static void enableCheckPoc(boolean openCheckPoc) {
        // Static pass-through. The flag is forwarded unchanged and needs no instance.
        ZegoAVKitJNI.enableCheckPoc(openCheckPoc);
    }

    /**
     * 使用保存的参数重新初始化SDK
     *
     * @param enableAEC 是否开启AEC功能
     */
    private void reInitAvKit(boolean enableAEC) {
        // Sends the stored business type, test-environment flag and log settings back to native
        // code before initAVKit. The engine is rebuilt from what earlier calls saved rather than
        // from new arguments.
        setBusinessType(mBusinessType);
        setTestEnv(mUseTestEnv);
        setLogInfoInner(mContext, mLogDir, mLogSize, mLogSubFolder);
        // Uses the same (int) narrowing as init. Because init already rejected values above
        // 0xffffffff, the 32 bits match what init sent.
        mZegoAVKitJNI.initAVKit((int) mAppID, mAppSign, mContext, this.getClass().getClassLoader());
        // Copied to a local before the null check. Only the channel 0 config is stored, so configs
        // for other channels are not restored.
        ZegoAvConfig config = mZegoAvConfig;
        if (config != null) {
            setAVConfig(config);
        }
        // AEC is applied last, after the engine exists again. The flag comes from the caller
        // because enableAEC never stores it.
        ZegoAVKitJNI.enableAEC(enableAEC);
    }

    /**
     * 初始化SDK，初始化在一个进程里只要调用一次
     *
     * @param appID  开发者向Zego公司申请的appID唯一身份ID，必须为uint类型
     * @param appSign 开发者需要向Zego公司申请的appSign安全加密源串，此字段需要以byte[]类型填充
     * @param context 应用程序环境上下文
     * @return 如果初始化成功，则返回true；否则返回false。
     */
    public boolean init(long appID, byte[] appSign, Context context) {

        // appSign is concatenated as a byte array, so the log shows the array type and identity
        // hash rather than its contents.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_init]" + ", appID:" + appID + ", appSign:" + appSign + ", context:" + context);

        // 用于检查jar版本跟so版本是否一致
        boolean empty = "201215_210257_release-new-0-g2481d59c8d_bn138_12_video".equals(version());
        // The version check runs before the arguments are checked, so a mismatched native library
        // throws even when context is null or appID is out of range.
        if (!empty) {
            // throw runtime excepiton 帮助业务开发者能够第一时间发现并同步动态库
            throw new RuntimeException("the zegoavkit.jar can't match the libzegoavkit.so file");
        }

        // Rejects a null context or an appID above 0xffffffff (4294967295). For example,
        // 4294967296 makes init return false without touching the engine.
        if (context == null || appID > 0xffffffffL) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_init]" + " invalid params, context is null or appID overflow");
            return false;
        }

        // Stored before initAVKit runs, so these fields stay set even if the native init returns
        // false.
        mContext = context;
        mAppID = appID;
        mAppSign = appSign;

        // 初始化日志路径
        setLogInfoInner(mContext, mLogDir, mLogSize, mLogSubFolder);

        // 初始化 ZegoAVKit 库
        return mZegoAVKitJNI.initAVKit((int) appID, appSign, context, this.getClass().getClassLoader());
    }

    /**
     * SDK会通过该接口将登录直播频道的结果回调给上层
     *
     * @param liveChannel 直播频道名称
     * @param errorCode   错误码
     */
    @Override
    public void onLoginChannel(final String liveChannel, final int errorCode) {
        // Early exit so no Runnable is posted when no listener exists. run() checks both fields
        // again, because they may change before the main thread executes it.
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        // Same dispatch pattern as the other live events: callback2 first, and the legacy callback
        // only as a fallback.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Fields are read inside run() on the main thread, so a listener replaced between
                // posting and running gets the event.
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onLoginChannel(liveChannel, errorCode);
                } else if (mZegoLiveCallback != null) {
                    mZegoLiveCallback.onLoginChannel(liveChannel, errorCode);
                }
            }
        });
    }

    /**
     * 登录直播频道
     *
     * @param user        ZegoUser实例对象，开发者provider用来开启直播的ID以及用户名，请确保在整个直播的过程中，用户ID和用户名都是唯一不同的
     * @param liveChannel 必须字段 根据用户需求自定义的直播频道名称
     * @return 是否登陆成功，成功为true，否则为false。
     */
    public boolean loginChannel(ZegoUser user, final String liveChannel) {
        // liveChannel is logged but never null-checked here; only the user is checked.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_loginChannel]" + ", user:" + user + ", liveChannel:" + liveChannel);
        if (user == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_loginChannel]" + " invalid params, user is null");
            return false;
        }

        // Sends the user's ID and name from ZegoUser, plus a fixed 32 as the last argument, to the
        // native login.
        return mZegoAVKitJNI.loginChannel(user.getUserId(), user.getUserName(), liveChannel, 32);
    }

    /**
     * 登出直播频道
     *
     * @return 是否登出成功，成功为true，否则为false。
     */
    public boolean logoutChannel() {
        // Returns the native result directly. Pending publish-target callbacks are not cleared
        // here.
        return mZegoAVKitJNI.logoutChannel();
    }

    /**
     * 开始直播第一帧的回调
     *
     * @param zegoChannelIdx 通道标识
     *
     */
    @Override
    public void onCaptureVideoFirstFrame(final int zegoChannelIdx) {
        // Proceeds if either live listener exists, but the legacy path below only fires for
        // channel 0.
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // A first frame on channel 1 reaches only callback2. With only the legacy listener
                // set, it is posted and then dropped.
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onCaptureVideoFirstFrame(zegoChannelIdx);
                } else if (mZegoLiveCallback != null && zegoChannelIdx == 0) {
                    mZegoLiveCallback.onCaptureVideoFirstFrame();
                }
            }
        });
    }

    /**
     * 本地摄像头预览第一帧回调
     *
     * @param zegoChannelIdx 通道标识
     *
     */
    @Override
    public void onPreviewVideoFirstFrame(final int zegoChannelIdx) {
        // Only ZegoLiveCallback2 has this event, so the legacy listener alone never causes
        // anything to be posted.
        if (mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread because the listener may have been cleared
                // after posting.
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onPreviewVideoFirstFrame(zegoChannelIdx);
                }
            }
        });
    }

    /**
     * 当直播发布分辨率发生变化时会抛出该回调
     *
     * @param width  视频采集之后宽度
     * @param height 视频采集之后高度
     * @param zegoChannelIdx 通道标识
     */
    @Override
    public void onCaptureVideoSizeChanged(final int width, final int height, final int zegoChannelIdx) {
        // Size changes are filtered by channel like the other channel-scoped events.
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // callback2 gets the channel index. The legacy onCaptureVideoSize gets only width
                // and height, and only for channel 0.
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onCaptureVideoSizeChanged(width, height, zegoChannelIdx);
                } else if (mZegoLiveCallback != null && zegoChannelIdx == 0) {
                    mZegoLiveCallback.onCaptureVideoSize(width, height);
                }
            }
        });
    }

    /**
     * SDK会通过该接口将请求更新直播发布推流到cdn结果回调给上层
     *
     * @param errorCode 错误码
     * @param name      流名称
     * @param seq       请求序列号
     */
    @Override
    public void onUpdatePublishTargetState(final int errorCode, final String name, final int seq) {
        // remove rather than get makes the lookup one-shot. A second reply with the same seq, or a
        // reply after unInit cleared the map, finds nothing and returns.
        final IZegoUpdatePublishTargetCallback updateCallback = mMapUpdatePublishTargetCallback.remove(seq);
        // callback is null. return directly
        if (updateCallback == null) {
            return;
        }

        // Only errorCode and name are passed on. seq is not needed because each callback is
        // already tied to its own request.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                updateCallback.onUpdatePublishTargetState(errorCode, name);
            }
        });
    }

    /**
     * 推流成功回调
     *
     * @param name    流名称
     * @param info    推流相关的信息
     * @param seq     通道标识
     */
    @Override
    public void onPublishSucc(final String name, final HashMap<String, Object> info, final int seq) {
        // Here seq carries the channel index rather than a request number.
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // With only the legacy listener set, success on channel 2 is posted but dropped,
                // because the legacy signature has no channel.
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onPublishSucc(name, info, seq);
                } else if (mZegoLiveCallback != null && seq == 0) {
                    mZegoLiveCallback.onPublishSucc(name, info);
                }
            }
        });
    }

    /**
     * 直播停止回调
     *
     * @param errorCode 错误码
     * @param streamID  流id
     * @param channel   通道标识
     */
    @Override
    public void onPublishStop(final int errorCode, final String streamID, final int channel) {
        // Publish stop uses the same channel-0 filter for the legacy listener.
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mZegoLiveCallback2 != null) {
                    // callback2 receives the channel as its third argument, so it can tell stops
                    // on different channels apart.
                    mZegoLiveCallback2.onPublishStop(errorCode, streamID,channel);
                } else if (mZegoLiveCallback != null && channel == 0) {
                    mZegoLiveCallback.onPublishStop(errorCode, streamID);
                }
            }
        });
    }

    /**
     * 推流质量更新回调
     *
     * @param streamId 直播流ID
     * @param quality  推流质量信息
     * @param channel  通道标识
     */
    @Override
    public void onPublishQualityUpdate(final String streamId, final ZegoPublishStreamQuality quality, final int channel) {
        // Quality updates arrive repeatedly. Each one posts its own Runnable carrying that
        // update's quality object.
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onPublishQualityUpdate(streamId, quality, channel);
                } else if (mZegoLiveCallback != null && channel == 0) {
                    mZegoLiveCallback.onPublishQualityUpdate(streamId, quality);
                }
            }
        });
    }

    /**
     * 当直播合流结果回调
     *
     * @param errorCode  错误码
     * @param streamID   码流ID
     * @param configList 合流配置单元
     */
    @Override
    public void onMixStreamConfigUpdate(final int errorCode, final String streamID, final HashMap<String, Object> configList) {
        // Mix-stream results have no channel, so both interfaces receive the same three arguments.
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onMixStreamConfigUpdate(errorCode, streamID, configList);
                } else if (mZegoLiveCallback != null) {
                    mZegoLiveCallback.onMixStreamConfigUpdate(errorCode, streamID, configList);
                }
            }
        });
    }

    /**
     * 拉流质量更新回调
     *
     * @param streamID 流ID
     * @param quality  拉流质量信息
     */
    @Override
    public void onPlayQualityUpdate(final String streamID, final ZegoPlayStreamQuality quality) {
        // Play-side events carry a stream ID instead of a channel, so no channel filter applies.
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onPlayQualityUpdate(streamID, quality);
                } else if (mZegoLiveCallback != null) {
                    mZegoLiveCallback.onPlayQualityUpdate(streamID, quality);
                }
            }
        });
    }

    /**
     * 拉流停止回调
     *
     * @param errorCode   错误码
     * @param streamID    流ID
     * @param liveChannel 直播频道名称
     */
    @Override
    public void onPlayStop(final int errorCode, final String streamID, final String liveChannel) {
        // Play stop is forwarded with the same three arguments to whichever listener is chosen.
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onPlayStop(errorCode, streamID, liveChannel);
                } else if (mZegoLiveCallback != null) {
                    mZegoLiveCallback.onPlayStop(errorCode, streamID, liveChannel);
                }
            }
        });
    }

    /**
     * 拉流成功回调
     *
     * @param streamID    流ID
     * @param liveChannel 直播频道名称
     */
    @Override
    public void onPlaySucc(final String streamID, final String liveChannel) {
        // Play success carries the stream ID and live channel to either listener.
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onPlaySucc(streamID, liveChannel);
                } else if (mZegoLiveCallback != null) {
                    mZegoLiveCallback.onPlaySucc(streamID, liveChannel);
                }
            }
        });
    }

    /**
     * 收到远端音频第一帧回调
     *
     * @param streamID 流ID
     */
    @Override
    public void onRecvRemoteAudioFirstFrame(final String streamID) {
        // Remote audio first frame: same preference order, with no filtering.
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onRecvRemoteAudioFirstFrame(streamID);
                } else if (mZegoLiveCallback != null) {
                    mZegoLiveCallback.onRecvRemoteAudioFirstFrame(streamID);
                }
            }
        });
    }

    /**
     * 收到远端视频第一帧回调
     *
     * @param streamID 流ID
     */
    @Override
    public void onRecvRemoteVideoFirstFrame(final String streamID) {
        // Remote video first frame: delivered unchanged to whichever listener wins.
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onRecvRemoteVideoFirstFrame(streamID);
                } else if (mZegoLiveCallback != null) {
                    mZegoLiveCallback.onRecvRemoteVideoFirstFrame(streamID);
                }
            }
        });
    }

    /**
     * 渲染远端视频第一帧回调
     *
     * @param streamID 流ID
     */
    @Override
    public void onRenderRemoteVideoFirstFrame(final String streamID) {
        // Render-first-frame events follow the same rule as receive-first-frame events.
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onRenderRemoteVideoFirstFrame(streamID);
                } else if (mZegoLiveCallback != null) {
                    mZegoLiveCallback.onRenderRemoteVideoFirstFrame(streamID);
                }
            }
        });
    }

    /**
     * 拉流视频分辨率变化回调
     *
     * @param streamID 流ID
     * @param width    宽度
     * @param height   高度
     */
    @Override
    public void onVideoSizeChanged(final String streamID, final int width, final int height) {
        // Remote size changes are not filtered by channel; both listeners get stream ID, width and
        // height.
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onVideoSizeChanged(streamID, width, height);
                } else if (mZegoLiveCallback != null) {
                    mZegoLiveCallback.onVideoSizeChanged(streamID, width, height);
                }
            }
        });
    }

    /**
     * 视频解码器错误回调
     *
     * @param codecID   编解码器ID
     * @param errorCode 错误码
     * @param streamID  流ID
     */
    @Override
    public void onVideoDecoderError(final int codecID, final int errorCode, final String streamID) {
        // The field is read once into a local, so the null check and the posted call use the same
        // listener. Only ZegoLiveCallback2 receives decoder errors.
        final ZegoLiveCallback2 callback = mZegoLiveCallback2;
        if (callback == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onVideoDecoderError(codecID, errorCode, streamID);
            }
        });
    }

    /**
     * 视频编码器错误回调
     *
     * @param codecID   编解码器ID
     * @param errorCode 错误码
     * @param channel   通道标识
     */
    @Override
    public void onVideoEncoderError(final int codecID, final int errorCode, final int channel) {
        // Encoder errors also go only to callback2, with the channel index passed as is.
        final ZegoLiveCallback2 callback = mZegoLiveCallback2;
        if (callback == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onVideoEncoderError(codecID, errorCode, channel);
            }
        });
    }

    /**
     * SDK会通过该接口返回目前主直播当前拉流频道的数量最大值
     *
     * @return 主播拉流图层数量
     */
    public static int getMaxPlayChannelCount() {
        // Static, so it can be queried before any instance exists.
        return ZegoAVKitJNI.getMaxPlayChannelCount();
    }


    /**
     * Deprecated setter. Setting both listeners leaves this one as a fallback only, because
     * ZegoLiveCallback2 wins when present.
     */
    @Deprecated
    public void setZegoLiveCallback(ZegoLiveCallback callback) {
        mZegoLiveCallback = callback;
    }

    public void setZegoLiveCallback(ZegoLiveCallback2 callback) {
        // Passing null falls back to the legacy listener, if one is set, for later events.
        mZegoLiveCallback2 = callback;
    }


    public boolean addPublishTarget(final String updateMsg, final String streamId, final IZegoUpdatePublishTargetCallback callback) {

        // A callback is required before any native call, so a request never goes out without
        // something to receive its reply.
        if (callback == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_addPublishTarget] failed, callback is null");
            return false;
        }

        // The native call returns a sequence number. -1 means the request was not sent and nothing
        // is stored.
        final int seq = ZegoAVKitJNI.addPublishTarget(updateMsg, streamId);
        if (seq == -1) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_addPublishTarget] failed, seq:" + seq);
            return false;
        }

        // An existing entry for the same seq is only logged. The put below replaces it, so the
        // older callback will never be called.
        IZegoUpdatePublishTargetCallback tempCallback = mMapUpdatePublishTargetCallback.get(seq);
        if (tempCallback != null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_addPublishTarget]" + ", unfinished add publish target, seq:" + seq);
            // 走到这里, 说明同一个seq的callback， 覆盖了之前的一般不应该发生
        }

        // Stored after the native call returns, keyed by that seq, for onUpdatePublishTargetState
        // to remove.
        mMapUpdatePublishTargetCallback.put(seq, callback);
        return true;
    }

    /**
     * @param updateMsg
     * @param streamId
     * @param callback
     * @return 请求是否发出
     */
    public boolean deletePublishTarget(final String updateMsg, final String streamId, final IZegoUpdatePublishTargetCallback callback) {

        // Delete shares the map and sequence space with add. Replies for both arrive through
        // onUpdatePublishTargetState.
        if (callback == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_deletePublishTarget] failed, callback is null");
            return false;
        }

        // -1 again marks a request that was not sent.
        final int seq = ZegoAVKitJNI.deletePublishTarget(updateMsg, streamId);
        if (seq == -1) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_deletePublishTarget] failed, seq:" + seq);
            return false;
        }

        // Same overwrite handling as in addPublishTarget: a leftover callback for this seq is
        // logged and then replaced.
        IZegoUpdatePublishTargetCallback tempCallback = mMapUpdatePublishTargetCallback.get(seq);
        if (tempCallback != null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_deletePublishTarget]" + ", unfinished delete publish target, seq:" + seq);
            // 走到这里, 说明同一个seq的callback， 覆盖了之前的一般不应该发生
        }

        mMapUpdatePublishTargetCallback.put(seq, callback);
        return true;
    }

    /**
     * 开启指定的音频录制
     */
    public boolean enableSelectedAudioRecord(ZegoAudioRecordConfig config) {
        // A null config returns false without a native call. Otherwise mask, sampleRate and
        // channels are forwarded as they are.
        if (config == null) {
            return false;
        }
        return ZegoAVKitJNI.enableSelectedAudioRecord(config.mask, config.sampleRate, config.channels);
    }


    /**
     * 设置PCM格式音频数据回调
     *
     * @param zegoAudioRecordCallback2
     */
    public void setZegoAudioRecordCallback(ZegoAudioRecordCallback2 zegoAudioRecordCallback2) {
        // This listener takes priority over the deprecated record callback in
        // onAudioRecordCallback.
        mZegoAudioRecordCallback2 = zegoAudioRecordCallback2;
    }

    /**
     * 直播频道事件回调
     *
     * @param event
     * @param info
     */
    @Override
    public void onLiveEvent(final int event, final HashMap<String, String> info) {
        // Snapshot of the field, so a concurrent reset to null cannot cause a NullPointerException
        // inside run().
        final ZegoLiveEventCallback callback = mZegoLiveEventCallback;
        if (callback == null) {
            // there is no callback registered. return directly
            return;
        }
        // The info map object is handed to the main thread as is.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLiveEvent(event, info);
            }
        });
    }


    /**
     * 设备发生异常回调
     *
     * @param deviceName 设备名字
     * @param errorCode  错误
     */
    @Override
    public void onDeviceError(final String deviceName, final int errorCode) {
        // Device errors have only this listener; nothing is posted when it is null.
        final ZegoDeviceEventCallback callback = mZegoDeviceEventCallback;
        if (callback == null) {
            // there is no callback registered. return directly
            return;
        }
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDeviceError(deviceName, errorCode);
            }
        });
    }

    /**
     * 音频路由变更回调
     *
     * @param zegoAudioRouteType
     */
    @Override
    public void onAudioRouteChange(final int zegoAudioRouteType) {
        // Route changes are posted only while a listener exists. The setter also disables the
        // native notifications when null is passed.
        final ZegoAudioRouteCallback callback = mZegoAudioRouteCallback;
        if (callback == null) {
            // there is no callback registered. return directly
            return;
        }
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAudioRouteChange(zegoAudioRouteType);
            }
        });
    }

    /**
     * 网络类型变更回调
     *
     * @param netType
     */
    @Override
    public void onNetTypeChange(final int netType) {
        // Net-type changes follow the same snapshot-then-post pattern as route changes.
        final ZegoNetTypeCallback callback = mZegoNetTypeCallback;
        if (callback == null) {
            // there is no callback registered. return directly
            return;
        }
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onNetTypeChange(netType);
            }
        });
    }

    @Override
    public int dequeueInputBuffer(int width, int height, int stride) {
        // Runs on the caller's thread rather than being posted, because the index is returned
        // directly. Without a hook it returns 0.
        ZegoExternalRenderCallback callback = mZegoExternalRenderCallback;
        if (callback != null) {
            return callback.dequeueInputBuffer(width, height, stride);
        }
        return 0;
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        // Returns null when no render hook is registered.
        ZegoExternalRenderCallback callback = mZegoExternalRenderCallback;
        if (callback != null) {
            return callback.getInputBuffer(index);
        }
        return null;
    }

    @Override
    public void queueInputBuffer(int index, int width, int height, int stride, int timestamp) {
        // Without a hook the queued frame is ignored.
        ZegoExternalRenderCallback callback = mZegoExternalRenderCallback;
        if (callback != null) {
            callback.queueInputBuffer(index, width, height, stride, timestamp);
        }
    }

    /**
     * Reports the stored mode only; it does not query the engine.
     */
    public int getLiveMode() {
        return mLiveMode;
    }


    /**
     * 暂停SDK指定模块
     *
     * @param moduleType 模块类型
     */
    public void pauseModule(int moduleType) {
        // Module type is passed as is; this instance's state is unchanged.
        ZegoAVKitJNI.pauseModule(moduleType);
    }

    /**
     * 恢复SDK指定模块
     *
     * @param moduleType 模块类型
     */
    public void resumeModule(int moduleType) {
        ZegoAVKitJNI.resumeModule(moduleType);
    }

    /**
     * 使能AGC(自动增益)功能
     *
     * @param enable 是否开启agc 功能
     * @return 操作是否成功
     */
    public boolean enableAGC(boolean enable) {
        // Static JNI call: the result does not depend on this instance's fields.
        return ZegoAVKitJNI.enableAGC(enable);
    }

    /**
     * 使能AEC(回音消除)功能
     *
     * @param enable 是否开启AEC功能
     */
    public void enableAEC(boolean enable) {
        // The flag is not stored. reInitAvKit takes its own AEC argument instead.
        ZegoAVKitJNI.enableAEC(enable);
    }

    /**
     * 在使用耳机的情况下，是否使能AEC(回音消除)功能
     *
     * @param useHeadsetUseAEC
     */
    public void enableAECWhenHeadsetDetected(boolean useHeadsetUseAEC) {
        // Forwarded unchanged; it only affects behaviour while a headset is detected, per the
        // native flag.
        ZegoAVKitJNI.enableAECWhenHeadsetDetected(useHeadsetUseAEC);
    }

    public void enableAudioPostp(boolean enable, String streamID) {
        // Enables native post-processing for the given stream. The hook itself is installed
        // separately through setAudioPostpCallback.
        ZegoAVKitJNI.enableAudioPostp(enable, streamID);
    }

    /**
     * 使能ANS(噪声抑制)功能
     *
     * @param enable 是否打开降噪功能
     * @return 操作是否成功
     */
    public boolean enableNoiseSuppress(boolean enable) {
        // Goes through the instance bridge, unlike the static AGC and AEC calls.
        return mZegoAVKitJNI.enableNoiseSuppress(enable);
    }

    /**
     * 使能VAD(人声检测)功能
     *
     * @param enable 是否打开人声检测功能
     */
    public void enableVAD(boolean enable) {
        ZegoAVKitJNI.enableVAD(enable);
    }

    /**
     * 使能DTX(不连续音频传输)功能
     *
     * @param enable 是否开启不连续音频传输功能
     */
    public void enableDTX(boolean enable) {
        ZegoAVKitJNI.enableDTX(enable);
    }

    /**
     * 使能回环功能
     *
     * @param enable 是否打开功能
     * @return 操作是否成功
     */
    public boolean enableLoopback(boolean enable) {
        return ZegoAVKitJNI.enableLoopback(enable);
    }

    /**
     * 开启/关闭音频设备
     *
     * @param enable 是否打开音频设备
     * @return 操作是否成功
     */
    public boolean enableMicDevice(boolean enable) {
        return ZegoAVKitJNI.enableMicDevice(enable);
    }

    /**
     * 设置播放音量
     *
     * @param volume 音量大小
     */
    public void setPlayVolume(int volume) {
        ZegoAVKitJNI.setPlayVolume(volume);
    }

    /**
     * 设置指定视图的播放音量
     *
     * @param volume    音量大小
     * @param viewIndex 视图的索引
     * @return 操作是否成功
     */
    public boolean setPlayVolume(int volume, int viewIndex) {
        // A negative index is rejected. Otherwise the method returns true once setPlayVolume2 has
        // been called, because its outcome is not checked.
        if (viewIndex < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPlayVolume]" + " invalid params, viewIndex < 0");
            return false;
        }
        ZegoAVKitJNI.setPlayVolume2(volume, viewIndex);
        return true;
    }

    /**
     * 设置扬声器是否开启
     *
     * @param enable 是否打开扬声器
     * @return 操作是否成功
     */
    public boolean enableSpeaker(boolean enable) {
        return mZegoAVKitJNI.enableSpeaker(enable);
    }

    /**
     * 设置内建扬声器是否开启
     *
     * @param enable 是否打开扬声器
     * @return 操作是否成功
     */
    public boolean setBuiltInSpeakerOn(boolean enable) {
        return mZegoAVKitJNI.setBuiltInSpeakerOn(enable);
    }


    /**
     * 获取麦克风声音可视化分贝
     *
     * @return 分贝
     */
    public float getCaptureSoundLevel() {
        return mZegoAVKitJNI.getCaptureSoundLevel();
    }

    /**
     * 获取拉流声音可视化分贝
     *
     * @return 分贝
     */
    public float getRemoteSoundLevel(int viewIndex) {
        // A negative index returns 0, which looks the same as a reported level of 0.
        if (viewIndex < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_getRemoteSoundLevel]" + " invalid params, index < 0");
            return 0;
        }
        return mZegoAVKitJNI.getRemoteSoundLevel(viewIndex);
    }

    /**
     * 设置音频声道数
     *
     * @param channelCount 声道数
     */
    public void setAudioChannelCount(int channelCount) {
        // Applies to the default channel, unlike setAudioChannelCountByChannel.
        ZegoAVKitJNI.setAudioChannelCount(channelCount);
    }

    /**
     * 设置指定通道的音频声道数
     *
     * @param channelCount   声道数
     * @param zegoChannelIdx 通道号
     */
    public void setAudioChannelCountByChannel(int channelCount, int zegoChannelIdx) {
        ZegoAVKitJNI.setAudioChannelCountByChannel(channelCount, zegoChannelIdx);
    }

    /**
     * 使能带宽控制功能
     *
     * @param type   类型
     * @param enable 是否打开带宽控制功能
     */
    public void enableTrafficControl(int type, boolean enable) {
        // Type and flag are passed as is, with no range check on type.
        ZegoAVKitJNI.enableTrafficControl(type, enable);
    }

    /**
     * 设置最低视频码率
     *
     * @param minVideoBitrate 最低视频码率
     * @param zegoChannelIdx  通道号
     */
    public void setMinVideoBitrateForTrafficControl(int minVideoBitrate, int zegoChannelIdx) {
        // Bitrate and channel are forwarded without any checks.
        ZegoAVKitJNI.setMinVideoBitrateForTrafficControl(minVideoBitrate, zegoChannelIdx);
    }

    /**
     * 设置质量打点信息的监控周期
     *
     * @param time 监控周期
     * @return 是否设置成功
     */
    public static boolean setPlayQualityMonitorCycle(int time) {
        // Static, so it can be set before any stream is played.
        return ZegoAVKitJNI.setPlayQualityMonitorCycle(time);
    }

    /**
     * 使能麦克风功能
     *
     * @param enable
     * @return 调用是否成功
     */
    public boolean enableMic(boolean enable) {
        return mZegoAVKitJNI.enableMic(enable);
    }

    /**
     * 摄像头是否打开
     *
     * @param enable
     * @param zegoChannelIdx
     * @return
     */
    public boolean enableCamera(boolean enable, int zegoChannelIdx) {
        // Channel-aware variant; the single-argument overload below passes channel 0.
        return mZegoAVKitJNI.enableCamera(enable, zegoChannelIdx);
    }

    /**
     * 摄像头是否打开
     *
     * @param enable
     * @return
     */
    public boolean enableCamera(boolean enable) {
        // The single-argument overloads in this class default to channel 0, the same channel the
        // legacy callbacks are limited to.
        return enableCamera(enable, 0);
    }

    /**
     * 切换前后摄像头
     *
     * @param enable         true表示为前置摄像头
     * @param zegoChannelIdx 哪个通道设置前后置
     * @return 是否成功
     */
    public boolean setFrontCam(boolean enable, int zegoChannelIdx) {
        return mZegoAVKitJNI.setFrontCam(enable, zegoChannelIdx);
    }

    /**
     * 切换前后摄像头
     *
     * @param enable true表示为前置摄像头
     * @return 是否成功
     */
    public boolean setFrontCam(boolean enable) {
        return setFrontCam(enable, 0);
    }

    /**
     * 打开或者关闭闪光灯
     *
     * @param enable 是否打开闪光灯
     * @return
     */
    public boolean enableTorch(boolean enable, int zegoChannelIdx) {
        // Torch control per channel; the overload below targets channel 0.
        return mZegoAVKitJNI.enableTorch(enable, zegoChannelIdx);
    }

    /**
     * 打开或者关闭闪光灯
     *
     * @param enable 是否打开闪光灯
     * @return 是否成功
     */
    public boolean enableTorch(boolean enable) {
        return enableTorch(enable, 0);
    }

    /**
     * 是否开启编码码率自适应功能
     *
     * @param enable true则打开编码码率自适应功能，false则关闭该功能
     * @param zegoChannelIdx 那个通道
     */
    public boolean enableRateControl(boolean enable, int zegoChannelIdx) {
        return mZegoAVKitJNI.enableRateControl(enable, zegoChannelIdx);
    }

    /**
     * 是否开启编码码率自适应功能
     *
     * @param enable true则打开编码码率自适应功能，false则关闭该功能
     */
    public boolean enableRateControl(boolean enable) {
        return enableRateControl(enable, 0);
    }

    /**
     * 设置编码码率自适应控制参数
     *
     * @param strategy
     * @param encodeFPS 当编码帧率自适应时，指定的目标编码帧率
     * @param zegoChannelIdx 那个通道
     */
    public void setVideoEncoderRateControlConfig(ZegoAVKitCommon.VideoEncoderRateControlStrategy strategy, int encodeFPS, int zegoChannelIdx) {
        // strategy must be non-null, because its code field is read directly.
        mZegoAVKitJNI.setVideoEncoderRateControlConfig(strategy.code, encodeFPS, zegoChannelIdx);
    }

    /**
     * 设置编码码率自适应控制参数
     *
     * @param strategy
     * @param encodeFPS 当编码帧率自适应时，指定的目标编码帧率
     */
    public void setVideoEncoderRateControlConfig(ZegoAVKitCommon.VideoEncoderRateControlStrategy strategy, int encodeFPS) {
        setVideoEncoderRateControlConfig(strategy, encodeFPS, 0);
    }

    /**
     * 打开或者关闭美颜
     *
     * @param enable         是否打开美颜
     * @param zegoChannelIdx 那个通道
     * @return 是否成功
     */
    public boolean enableBeautifying(int enable, int zegoChannelIdx) {
        // enable is an int here and is passed to native code unchanged.
        return mZegoAVKitJNI.enableBeautifying(enable, zegoChannelIdx);
    }

    /**
     * 打开或者关闭美颜
     *
     * @param enable 是否打开美颜
     * @return 是否成功
     */
    public boolean enableBeautifying(int enable) {
        return enableBeautifying(enable, 0);
    }

    /**
     * 美颜磨皮系数
     *
     * @param step           磨皮系数
     * @param zegoChannelIdx 那个通道
     * @return 是否成功
     */
    public boolean setPolishStep(float step, int zegoChannelIdx) {
        // The step value is passed to native code without any range check.
        return mZegoAVKitJNI.setPolishStep(step, zegoChannelIdx);
    }

    /**
     * 美颜磨皮系数
     *
     * @param step 程度
     * @return 是否成功
     */
    public boolean setPolishStep(float step) {
        return setPolishStep(step, 0);
    }

    /**
     * 美白系数
     *
     * @param factor         白化系数
     * @param zegoChannelIdx 那个通道
     * @return 是否成功
     */
    public boolean setWhitenFactor(float factor, int zegoChannelIdx) {
        return mZegoAVKitJNI.setWhitenFactor(factor, zegoChannelIdx);
    }

    /**
     * 美白系数
     *
     * @param factor 白化系数
     * @return 是否成功
     */
    public boolean setWhitenFactor(float factor) {
        return setWhitenFactor(factor, 0);
    }

    /**
     * 锐化系数
     *
     * @param factor         锐化系数
     * @param zegoChannelIdx 那个通道
     * @return 是否成功
     */
    public boolean setSharpenFactor(float factor, int zegoChannelIdx) {
        return mZegoAVKitJNI.setSharpenFactor(factor, zegoChannelIdx);
    }

    /**
     * 锐化系数
     *
     * @param factor 锐化系数
     * @return 是否成功
     */
    public boolean setSharpenFactor(float factor) {
        return setSharpenFactor(factor, 0);
    }

    /**
     * 打开或者关闭镜像功能
     *
     * @param enable         是否打开镜像功能
     * @param zegoChannelIdx 那个通道
     * @return 是否成功
     */
    public boolean enableCaptureMirror(boolean enable, int zegoChannelIdx) {
        return mZegoAVKitJNI.enableCaptureMirror(enable, zegoChannelIdx);
    }

    /**
     * 打开或者关闭镜像功能
     *
     * @param enable 是否打开镜像功能
     * @return 是否成功
     */
    public boolean enableCaptureMirror(boolean enable) {
        return enableCaptureMirror(enable, 0);
    }

    /**
     * 打开或者关闭预览镜像
     *
     * @param enable         是否打开预览镜像
     * @param zegoChannelIdx 那个通道
     * @return 是否成功
     */
    public boolean enablePreviewMirror(boolean enable, int zegoChannelIdx) {
        return mZegoAVKitJNI.enablePreviewMirror(enable, zegoChannelIdx);
    }

    /**
     * 打开或者关闭预览镜像
     *
     * @param enable 是否打开预览镜像
     * @return 是否成功
     */
    public boolean enablePreviewMirror(boolean enable) {
        return enablePreviewMirror(enable, 0);
    }

    /**
     * 打开或者关闭拉流视图镜像
     *
     * @param enable 是否打开镜像
     * @param index  视图的索引
     * @return 是否成功
     */
    public boolean enableRemoteViewMirror(boolean enable, int index) {
        // Logs the request before validating it, so rejected calls are also recorded.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_enableRemoteViewMirror]" + ",  enable:" + enable + ", index:" + index);
        if (index < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_enableRemoteViewMirror]" + " invalid params, index < 0");
            return false;
        }
        return mZegoAVKitJNI.enableRemoteViewMirror(enable, index);
    }

    public boolean setVideoMirrorMode(int videoMrrorMode, int channelIdx) {
        // No argument check; mode and channel are forwarded as is.
        return mZegoAVKitJNI.setVideoMirrorMode(videoMrrorMode, channelIdx);
    }



    /**
     * 设置视频编码类型
     *
     * @param codecAVC       编码类型
     * @param zegoChannelIdx 那个通道
     * @return 是否成功
     */
    public boolean setVideoCodecId(ZegoAVKitCommon.VideoCodecAvc codecAVC, int zegoChannelIdx) {
        // codecAVC must be non-null, because its code field is read directly.
        return mZegoAVKitJNI.setVideoCodecId(codecAVC.code, zegoChannelIdx);
    }

    /**
     * 设置视频编码类型
     *
     * @param codecAVC 编码类型
     * @return 是否成功
     */
    public boolean setVideoCodecId(ZegoAVKitCommon.VideoCodecAvc codecAVC) {
        return setVideoCodecId(codecAVC, 0);
    }

    /**
     * 是否强制使用硬编
     *
     * @param require 是否打开硬编
     * @return 操作是否成功
     */
    public static boolean requireHardwareEncoder(boolean require) {
        // Static, so the choice applies engine-wide rather than per instance.
        return ZegoAVKitJNI.requireHardwareEncoder(require);
    }

    /**
     * 是否强制使用硬解码
     *
     * @param require 是否打开硬解码
     * @return
     */
    public static boolean requireHardwareDecoder(boolean require) {
        return ZegoAVKitJNI.requireHardwareDecoder(require);
    }

    /**
     * 设置视频采集缩放模式
     *
     * @param value 缩放模式
     */
    public void setCapturePipelineScaleMode(int value) {
        // The scale mode value is forwarded without validation.
        ZegoAVKitJNI.setCapturePipelineScaleMode(value);
    }


    /**
     * 获取支持的编码器信息
     *
     * @return 编码器信息列表
     */
    public ZegoCodecCapabilityInfo[] getVideoCodecCapabilityList() {
        // The native string holds "codecId,isHardware" pairs separated by ';'. For example,
        // "1,0;2,1" gives two entries: {codecId 1, isHardware 0} and {codecId 2, isHardware 1}.
        String ret = mZegoAVKitJNI.getVideoCodecCapabilityList();
        // A null or empty string gives an empty array rather than null.
        if (ret == null || ret.length() == 0) {
            return new ZegoCodecCapabilityInfo[0];
        }

        String[] capinfos = ret.split(";");
        ZegoCodecCapabilityInfo[] info = new ZegoCodecCapabilityInfo[capinfos.length];
        for (int i = 0; i < capinfos.length; i++) {
            // Each segment needs two comma-separated integers. A segment like "5" throws
            // ArrayIndexOutOfBoundsException, non-numeric text throws NumberFormatException, and
            // neither is caught here.
            String[] values = capinfos[i].split(",");
            info[i] = new ZegoCodecCapabilityInfo();
            info[i].codecId = Integer.parseInt(values[0]);
            info[i].isHardware = Integer.parseInt(values[1]);
        }
        return info;
    }

    /**
     * Deprecated. Calls the static ZegoExternalVideoFilter.setVideoFilterFactory(factory, 0) by
     * reflection, so it works only when both classes are on the classpath, and it always targets
     * channel 0.
     */
    @Deprecated
    public boolean setVideoFilterFactory(Object factory) {
        try {
            Class<?> factoryClass = Class.forName("com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory");
            Class<?> clazz = Class.forName("com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter");
            Method method = clazz.getMethod("setVideoFilterFactory", factoryClass, int.class);
            // The receiver is null because the looked-up method is static. The Boolean result is
            // unboxed as the return value.
            return (Boolean) method.invoke(null, factory, 0);
        } catch (ClassNotFoundException e) {
            // Each failure type is logged, and control falls through to return false.
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoFilterFactory] failed, class not found exception");
        } catch (NoSuchMethodException e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoFilterFactory] failed, no such method exception");
        } catch (Exception e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoFilterFactory] failed, invoke method exception: " + e);
        }

        return false;
    }

    /**
     * 销毁SDK，销毁在一个进程里与初始化对应，只要调用一次
     */
    public boolean unInit() {
        // Clears Java-side state first. The catch ensures unInitAVKit still runs even if clearing
        // throws.
        try {
            mContext = null;
            mAppID = 0;
            mAppSign = null;
            mZegoScreenCaptureFactory = null;
            mZegoAvConfig = null;
            mLogDir = null;
            mLiveMode = LIVE_MODE_CAMERA;
            mUseTestEnv = false;
            mBusinessType = 0;
            mZegoLiveCallback = null;
            mZegoLiveCallback2 = null;
            mZegoExternalRenderCallback = null;
            mZegoAudioRecordCallback = null;
            mZegoAudioRecordCallback2 = null;
            mZegoLiveEventCallback = null;
            mZegoDeviceEventCallback = null;
            mZegoAVEngineCallback = null;
            mZegoAudioRouteCallback = null;
            mZegoNetTypeCallback = null;
            // Dropping pending publish-target callbacks means replies that arrive after unInit
            // find nothing and are ignored.
            mMapUpdatePublishTargetCallback.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mLogSize and mLogSubFolder are not reset, so a later init reuses them.
        return mZegoAVKitJNI.unInitAVKit();
    }

    /**
     * SDK版本信息
     *
     * @return sdk对应的版本信息
     */
    public String version() {
        // init compares this string against the fixed build string compiled into the class.
        return mZegoAVKitJNI.version();
    }

    /**
     * 立即上传日志
     */
    public void uploadLog() {
        mZegoAVKitJNI.uploadLog();
    }

    /**
     * 设置SDK的日志信息
     *
     * @param context   应用程序环境上下文
     * @param logDir    日志路径，为空时使用默认路径
     * @param logSize   日志的最大存储量，单位为Byte
     * @param logSubFolder   提供独立日志文件夹名称，如果不设置将与ZegoAVKit在同一级日志文件夹下
     * @return 日志信息设置是否成功,若设置成功返回true，否则返回false；
     */
    private boolean setLogInfoInner(Context context, String logDir, int logSize, String logSubFolder) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLogInfoInner]" + ", context:" + context + ", logDir:" + logDir + ", logSize: " + logSize + ", subFolder: " + logSubFolder);

        // A null context returns false before any directory work, leaving mLogDir and the other
        // log fields unchanged.
        if (context == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLogInfoInner]" + " invalid params, context is null");
            return false;
        }

        // All directory creation and the native log setup happen in createLog; this method adds
        // only the context check.
        boolean createLogRet = createLog(context, logDir, logSize, logSubFolder);
        if (!createLogRet) {
            return false;
        }

        return true;
    }


    /**
     * 创建日志文件夹
     */
    private boolean createLog(Context context, String logDir, int logSize, String logSubFolder) {
        // A non-empty logDir is created with mkdirs if it is missing, and its existence is checked
        // again afterwards. On failure the method returns false with mLogDir unchanged. A null or
        // empty logDir falls back to ZegoLogUtil.getLogPath.
        if (!TextUtils.isEmpty(logDir)) {
            File logFile = new File(logDir);
            if (!logFile.exists() && (!logFile.mkdirs() || !logFile.exists())) {
                return false;
            }
            mLogDir = logFile.toString();
        } else {
            mLogDir = ZegoLogUtil.getLogPath(context);
        }

        // The sub folder is created inside the directory just resolved. For example, logDir
        // "/sdcard/logs" with "room" gives "/sdcard/logs/room". mLogDir is already updated even if
        // this step fails.
        if (!TextUtils.isEmpty(logSubFolder)) {
            File logFile = new File(mLogDir, logSubFolder);
            if (!logFile.exists() && (!logFile.mkdirs() || !logFile.exists())) {
                return false;
            }
            mLogSubFolder = logSubFolder;
        }

        // The size is stored only after both directory steps succeed, so a failed call keeps the
        // old size.
        mLogSize = logSize;

        // Passes mLogSubFolder, which may be a value from an earlier call when logSubFolder was
        // empty. The native result becomes the method's result.
        return mZegoAVKitJNI.setLogLevel(mLogDir, logSize, mLogSubFolder, context);
    }

    public void setTestEnv(boolean testEnv) {
        // Stored so that reInitAvKit can apply it again.
        mUseTestEnv = testEnv;
        mZegoAVKitJNI.setTestEnv(testEnv);
    }

    public void setBusinessType(int businessType) {
        // Saved before the native call, so replay uses it even if the native side ignores it.
        mBusinessType = businessType;

        mZegoAVKitJNI.setBusinessType(businessType);
    }


    /**
     * 将推流混合流上传至cdn
     *
     * @param mixStreamId   混合流id
     * @param sourceId      混合数据流id
     * @param cdnUrl        cdn地址
     * @param retryCount    重试次数
     * @param retryInterval 重试间隔
     * @param channelIdx    通道号
     */
    @Deprecated
    public boolean startPublishMixStream(String mixStreamId, String sourceId, String cdnUrl,
                                         int retryCount, int retryInterval, int channelIdx) {
        // Deprecated. All six arguments go to native code unchecked.
        return mZegoAVKitJNI.startPublishMixStream(mixStreamId, sourceId, cdnUrl, retryCount, retryInterval, channelIdx);
    }

    /**
     * 采集预览
     */
    public boolean startPreview() {
        return startPreview(0);
    }

    /**
     * 采集预览, 支持多通道
     * @param zegoChannelIdx 通道号
     */
    public boolean startPreview(int zegoChannelIdx) {
        // Channel-aware preview start. The no-argument overload above uses channel 0.
        return mZegoAVKitJNI.startPreview(zegoChannelIdx);
    }

    /**
     * 停止预览
     */
    public boolean stopPreview() {
        return stopPreview(0);
    }

    /**
     * 停止预览, 支持多通道
     * @param zegoChannelIdx 通道号
     */
    public boolean stopPreview(int zegoChannelIdx) {
        // Stops preview only for the given channel.
        return mZegoAVKitJNI.stopPreview(zegoChannelIdx);
    }

    /**
     * 开始直播
     *
     * @param streamId 发布名字
     * @param title    直播标题
     */
    public boolean startPublish(String streamId, String title) {
        return startPublish(streamId, title, 0);
    }

    /**
     * 开始直播，支持多通道
     *
     * @param streamId 发布名字
     * @param title    直播标题
     * @param zegoChannelIdx 通道号
     */
    public boolean startPublish(String streamId, String title, int zegoChannelIdx) {
        // Sends stream ID, title and channel to native code; none is validated here.
        return mZegoAVKitJNI.startPublishWithTitle(streamId, title, zegoChannelIdx);
    }

    /**
     * 停止直播
     */
    public boolean stopPublish() {
        // Stops channel 0 with control code 0 and a null message. The WithMsg variants pass the
        // caller's values instead.
        return mZegoAVKitJNI.stopPublish(0, null, 0);
    }

    /**
     * 停止直播，并回发控制信令
     *
     * @param controlRet 当前推流状态码
     * @param msg        控制信息
     */
    public boolean stopPublishWithMsg(int controlRet, String msg) {
        return mZegoAVKitJNI.stopPublish(controlRet, msg, 0);
    }


    /**
     * 停止直播，并回发控制信令,支持多通道
     *
     * @param controlRet  当前推流状态码
     * @param msg         控制信息
     * @param zegoChannelIdx 通道号
     */
    public boolean stopPublishWithMsg(int controlRet, String msg, int zegoChannelIdx) {
        return mZegoAVKitJNI.stopPublish(controlRet, msg, zegoChannelIdx);
    }

    /**
     * 停止直播,支持多通道
     *
     * @param zegoChannelIdx 通道号
     */
    public boolean stopPublish(int zegoChannelIdx) {
        // Same defaults as stopPublish(): code 0 and no message, but for the given channel.
        return mZegoAVKitJNI.stopPublish(0, null, zegoChannelIdx);
    }


    /**
     * 设置预览窗口模式
     *
     * @param mode 窗口模式
     * @return 设置是否成功
     */
    public boolean setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode mode) {
        return setLocalViewMode(mode, 0);
    }

    /**
     * 切换预览模式,支持多通道
     *
     * @param mode 窗口模式
     * @param zegoChannelIdx 通道号
     * @return 设置是否成功
     */
    public boolean setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode mode, int zegoChannelIdx) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewMode]" + ", mode:" + mode + "; chn: " + zegoChannelIdx);

        // A null mode returns false, because its code field is read next.
        if (mode == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewMode]" + " invalid params, mode is null");
            return false;
        }
        return mZegoAVKitJNI.setLocalViewMode(mode.code, zegoChannelIdx);
    }

    /**
     * 设置音频设备模式
     *
     * @param mode 模式
     */
    public static void setAudioDeviceMode(int mode) {
        // Static: the mode applies engine-wide.
        ZegoAVKitJNI.setAudioDeviceMode(mode);
    }

    /**
     * 设置音频设备
     *
     * @param deviceType 设备类型，仅支持0或1
     * @param deviceId   设备ID
     * @return 操作是否成功
     */
    @TargetApi(23)
    public static boolean setAudioDevice(int deviceType, String deviceId) {
        // Only 0 and 1 are accepted. For example, 2 logs a warning and returns false.
        if (deviceType != 0 && deviceType != 1) {
            Log.w("ZEGO", String.format("deviceType: %d invalid when setAudioDevice", deviceType));
            return false;
        }
        return ZegoAVKitJNI.setAudioDevice(deviceType, deviceId);
    }

    /**
     * 禁止推流图像
     *
     * @param enable
     * @param zegoChannelIdx
     */
    public int muteVideoPublish(boolean enable, int zegoChannelIdx) {
        // Returns the native int result unchanged.
        return mZegoAVKitJNI.muteVideoPublish(enable, zegoChannelIdx);
    }

    /**
     * 禁止推流图像
     *
     * @param enable 是否禁止推的图像流
     * @return 是否禁止推图像成功
     */
    public int muteVideoPublish(boolean enable) {
        return muteVideoPublish(enable, 0);
    }

    /**
     * 禁止推流的音频
     *
     * @param enable
     * @param zegoChannelIdx
     * @return
     */
    public int muteAudioPublish(boolean enable, int zegoChannelIdx) {
        // Audio mute per channel; the overload below uses channel 0.
        return mZegoAVKitJNI.muteAudioPublish(enable, zegoChannelIdx);
    }


    /**
     * 禁止推流的音频
     *
     * @param enable true则禁止推流的音频，false则允许推流的音频
     * @return 是否禁止推音频成功
     */
    public int muteAudioPublish(boolean enable) {
        return muteAudioPublish(enable, 0);
    }

    /**
     * 设置视频采集参数
     *
     * @param config ZegoAvConfig实例对象
     * @return 是否设置成功
     */
    public boolean setAVConfig(ZegoAvConfig config) {
        // Delegates with channel 0, so this overload also stores the config for replay.
        return setAVConfig(config, 0);
    }

    /**
     * 设置视频采集参数
     *
     * @param config 视频参数设置实例
     * @param zegoChannelIdx 通道号（为0时会保存该配置）
     * @return 是否设置成功
     */
    public boolean setAVConfig(ZegoAvConfig config, int zegoChannelIdx) {

        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAVConfig]" + ", config:" + config + "; chn: " + zegoChannelIdx);

        // A null config returns false before anything is stored.
        if (config == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAVConfig]" + " invalid params, config is null");
            return false;
        }

        boolean ret = false;
        // Only channel 0's config is kept for reInitAvKit. Other channels are applied but not
        // remembered.
        if (zegoChannelIdx == 0) {
            mZegoAvConfig = config;
        }

        // The && chain stops at the first native call that returns false. If the encode resolution
        // fails, capture resolution, FPS and bitrate are not applied.
        ret = mZegoAVKitJNI.setVideoEncodeResolution(config.getVideoEncodeResolutionWidth(), config.getVideoEncodeResolutionHeight(), zegoChannelIdx) &&
                mZegoAVKitJNI.setVideoCaptureResolution(config.getVideoCaptureResolutionWidth(), config.getVideoCaptureResolutionHeight(), zegoChannelIdx) &&
                mZegoAVKitJNI.setVideoFPS(config.getVideoFPS(), zegoChannelIdx) &&
                mZegoAVKitJNI.setVideoBitrate(config.getVideoBitrate(), zegoChannelIdx);

        return ret;
    }

    /**
     * 更改SDK的日志存放路径以及大小，如果logSubFolder不为null，会在内部创建一个一级子目录
     *
     * @param context   应用程序环境上下文
     * @param logDir    当前SDK的日志路径
     * @param logSize   当前SDK的日志大小
     * @param logSubFolder   提供独立日志文件夹名称，如果不设置将与ZegoAVKit在同一级日志文件夹下
     * @return 日志信息设置是否成功，成功返回true，否则返回false.
     */
    public boolean setLogDirAndSize(Context context, String logDir, int logSize, String logSubFolder) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLogDirAndSize]" + ", context:" + context + ", logDir:" + logDir + ", logSize: " + logSize + ", subFolder: " + logSubFolder);
        // Public entry point for changing the log location at any time; the arguments are only
        // logged here before being passed on.
        return setLogInfoInner(context, logDir, logSize, logSubFolder);
    }

    /**
     * Deprecated. logLevel is only logged; a fixed 5 MB size and a null sub folder are passed, and
     * the null keeps any sub folder stored earlier.
     */
    @Deprecated
    public boolean setLogLevel(Context context, int logLevel, String logDir) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLogLevel]" + ", context:" + context + ", logLevel:" + logLevel + ", logDir:" + logDir);
        return setLogInfoInner(context, logDir, 5 * 1024 * 1024, null);
    }

    /**
     * 注册SDK事件回调
     *
     * @param callback ZegoLiveEventCallback回调接口
     */
    public void setZegoLiveEventCallback(ZegoLiveEventCallback callback) {
        // A null value makes onLiveEvent return without posting.
        mZegoLiveEventCallback = callback;
    }

    /**
     * 注册SDK设备错误回调
     *
     * @param callback 设备回调接口
     */
    public void setZegoDeviceEventCallback(ZegoDeviceEventCallback callback) {
        mZegoDeviceEventCallback = callback;
    }

    /**
     * Set the zegoAVEngine callback.
     *
     * @param zegoAVEngineCallback engine回调接口
     */
    @SuppressWarnings("unused")
    public void setZegoAVEngineCallback(ZegoAVEngineCallback zegoAVEngineCallback) {
        // Written through the volatile field, so the engine callbacks see it on their next read.
        this.mZegoAVEngineCallback = zegoAVEngineCallback;
    }

    /**
     * Call back when zegoAVEngine starts
     */
    @Override
    public void onAVEngineStart() {
        // Nothing is posted when no engine listener is set.
        final ZegoAVEngineCallback zegoAVEngineCallback = mZegoAVEngineCallback;
        if (zegoAVEngineCallback != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    zegoAVEngineCallback.onAVEngineStart();
                }
            });
        }
    }

    /**
     * Call back when zegoAVEngine stops
     */
    @Override
    public void onAVEngineStop() {
        // Mirrors onAVEngineStart, with the same local snapshot of the volatile field.
        final ZegoAVEngineCallback zegoAVEngineCallback = mZegoAVEngineCallback;
        if (zegoAVEngineCallback != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    zegoAVEngineCallback.onAVEngineStop();
                }
            });
        }
    }

    /**
     * Deprecated. This listener is used only while no ZegoAudioRecordCallback2 is set.
     */
    @Deprecated
    public void setZegoAudioRecordCallback(ZegoAudioRecordCallback callback) {
        mZegoAudioRecordCallback = callback;
    }

    /**
     * 设置音频路由回调
     *
     * @param callback ZegoAudioRouteCallback
     */
    public void setZegoAudioRouteCallback(final ZegoAudioRouteCallback callback) {
        // Native route notifications are switched on exactly when a listener is present, so
        // clearing the listener also stops the native events.
        mZegoAudioRouteCallback = callback;
        if (callback != null) {
            ZegoAVKitJNI.enableAudioRouteCallback(true);
        } else {
            ZegoAVKitJNI.enableAudioRouteCallback(false);
        }
    }

    /**
     * 设置网络类型改变回调
     *
     * @param callback ZegoNetTypeCallback
     */
    public void setZegoNetTypeCallback(final ZegoNetTypeCallback callback) {
        // Same coupling as the route callback: passing null disables native net-type events.
        mZegoNetTypeCallback = callback;
        if (callback != null) {
            ZegoAVKitJNI.enableNetTypeCallback(true);
        } else {
            ZegoAVKitJNI.enableNetTypeCallback(false);
        }
    }

    /**
     * 设置直播视频的发布配置
     *
     * @param config map
     */
    public void setPublishConfig(Map<String, Object> config) {
        // Delegates with channel 0.
        setPublishConfig(config, 0);
    }

    /**
     * Set the settings when push live.
     *
     * @param config   map
     * @param zegoChannelIdx 通道号
     */
    public void setPublishConfig(Map<String, Object> config, int zegoChannelIdx) {
        // A null map is logged and ignored, with nothing sent to native code.
        if (config == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPublishConfig]" + " invalid params, config is null");
            return;
        }
        // Values must be Strings; any other type throws ClassCastException. A missing or empty
        // value skips that setting.
        String customUrl = (String) config.get("publish_custom_target");
        if (!TextUtils.isEmpty(customUrl)) {
            ZegoAVKitJNI.setPublishConfig(customUrl, zegoChannelIdx);
        }

        // Both keys can apply in one call. The CDN target is set after the custom target.
        String cdnTarget = (String) config.get("publish_cdn_target");
        if (!TextUtils.isEmpty(cdnTarget)) {
            ZegoAVKitJNI.setCDNPublishTarget(cdnTarget, zegoChannelIdx);
        }
    }

    /**
     * Switch the filters
     *
     * @param zegoFilter filters type
     * @return true if success
     */
    public boolean setFilter(ZegoAVKitCommon.ZegoFilter zegoFilter) {
        return setFilter(zegoFilter, 0);
    }

    /**
     * Switch the filters,支持多通道
     *
     * @param zegoFilter filters type
     * @param zegoChannelIdx 那个通道
     * @return true if success
     */
    public boolean setFilter(ZegoAVKitCommon.ZegoFilter zegoFilter, int zegoChannelIdx) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setFilter]" + ", filter:" + zegoFilter + "; chn: " + zegoChannelIdx);
        // A null filter is rejected because its code field is read next.
        if (zegoFilter == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setFilter]" + " invalid params, filter is null");
            return false;
        }
        return mZegoAVKitJNI.setFilter(zegoFilter.code, zegoChannelIdx);
    }

    /**
     * 设置是否输出详细日志
     *
     * @param sign
     */
    public void setVerbose(boolean sign) {
        // Forwarded unchanged; nothing is stored on the Java side.
        mZegoAVKitJNI.setVerbose(sign);
    }

    /**
     * 设置SDK配置
     *
     * @param data data
     */
    public static void setConfig(String data) {
        // Static: the string is passed to native code as is.
        ZegoAVKitJNI.setConfig(data);
    }

    /**
     * 设置音频码率
     *
     * @param bitrate audio bitrate
     */
    public boolean setAudioBitrate(int bitrate) {
        // Static JNI call, even though this method is an instance method.
        return ZegoAVKitJNI.setAudioBitrate(bitrate);
    }

    /**
     * Deprecated and has no channel argument. A null rotation returns false.
     */
    @Deprecated
    public boolean setCaptureRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setCaptureRotation]" + ", rotation:" + rotation);
        if (rotation == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setCaptureRotation]" + " invalid params, rotation is null");
            return false;
        }
        return mZegoAVKitJNI.setCaptureRotation(rotation.code);
    }

    public void setChannelExtraParam(String param, int zegoChannelIdx) {
        // Free-form per-channel parameter passed through unparsed.
        ZegoAVKitJNI.setChannelExtraParam(param, zegoChannelIdx);
    }

    /**
     * 设置app手机横竖屏状态
     *
     * @param orientation orientation
     * @return 是否成功
     */
    public boolean setAppOrientation(int orientation) {
        // Delegates with channel 0.
        return setAppOrientation(orientation, 0);
    }

    /**
     * 设置app手机横竖屏状态,用于修正输出视频的角度，支持0-3四个方向
     *
     * @param orientation Surface.ROTATION_* 值
     * @param zegoChannelIdx
     * @return 是否成功
     */
    public boolean setAppOrientation(int orientation, int zegoChannelIdx) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAppOrientation]" + ", orientation:" + orientation + "; chn: " + zegoChannelIdx);
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3, so for example 4 or -1 returns false
        // before any native call.
        if (orientation < Surface.ROTATION_0 || orientation > Surface.ROTATION_270) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAppOrientation]" + " invalid params,  orientation < Surface.ROTATION_0 or orientation > Surface.ROTATION_270");
            return false;
        }
        return mZegoAVKitJNI.setAppOrientation(orientation, zegoChannelIdx);
    }

    /**
     * 设置播放流画面方向
     *
     * @param rotation 旋转角度
     * @param index    流的view index
     * @return 操作是否成功
     */
    public boolean setRemoteViewRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation, int index) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewRotation]" + ", rotation:" + rotation + ", index:" + index);
        // A null rotation or a negative index returns false; the log text mentions only null.
        if (rotation == null || index < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewRotation]" + " invalid params, rotation or index is null");
            return false;
        }

        return mZegoAVKitJNI.setRemoteViewRotation(rotation.code, index);
    }

    /**
     * Deprecated; it has the same null check as setCaptureRotation.
     */
    @Deprecated
    public boolean setDisplayRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setDisplayRotation]" + ", rotation:" + rotation);
        if (rotation == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setDisplayRotation]" + " invalid params, rotation is null");
            return false;
        }
        return mZegoAVKitJNI.setDisplayRotation(rotation.code);
    }

    /**
     * Deprecated local view rotation. A null rotation returns false.
     */
    @Deprecated
    public boolean setLocalViewRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewRotation]" + ", rotation:" + rotation);
        if (rotation == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewRotation]" + " invalid params, rotation is null");
            return false;
        }
        return mZegoAVKitJNI.setLocalViewRotation(rotation.code);
    }

    /**
     * Deprecated. This is the only setter for the synchronous render hook.
     */
    @Deprecated
    public void setZegoExternalRenderCallback(ZegoExternalRenderCallback callBack) {
        mZegoExternalRenderCallback = callBack;
    }

    /**
     * PCM格式音频数据回调，优先回调 ZegoAudioRecordCallback2
     */
    @Override
    public void onAudioRecordCallback(byte[] data, int sampleRate, int channelCount, int bitDepth, final int channelIndex) {

        // Prefers callback2, which also receives channelIndex. The early return means each buffer
        // reaches at most one listener.
        final ZegoAudioRecordCallback2 zegoAudioRecordCallback2 = mZegoAudioRecordCallback2;
        if (zegoAudioRecordCallback2 != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The data array is handed to the main thread as is and may be read there
                    // after this method returns.
                    zegoAudioRecordCallback2.onAudioRecordCallback(data, sampleRate, channelCount, bitDepth, channelIndex);
                }
            });
            return;
        }

        // The legacy listener drops channelIndex, so buffers from different channels look the same
        // to it.
        final ZegoAudioRecordCallback zegoAudioRecordCallback = mZegoAudioRecordCallback;
        if (zegoAudioRecordCallback != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    zegoAudioRecordCallback.onAudioRecordCallback(data, sampleRate, channelCount, bitDepth);
                }
            });
            return;
        }

        // there is no callback registered. return directly
    }



    public void setAudioPostpCallback(IZegoAudioPostpCallback audioPostpCallback, ZegoExtPrepSet zegoExtPrepSet) {
        // The field is set before native code is told, so onAudioPostp already sees the new hook
        // when processing is enabled.
        mZegoAudioPostpCB = audioPostpCallback;
        ZegoAVKitJNI.setAudioPostpCallback(mZegoAudioPostpCB != null, zegoExtPrepSet);
    }

    /**
     * Runs synchronously on the engine's thread because the processed frame is returned. Without a
     * hook the input frame goes back unchanged.
     */
    @Override
    public ZegoAudioFrame onAudioPostp(ZegoAudioFrame frame, String streamID) {
        final IZegoAudioPostpCallback audioPostpCB = mZegoAudioPostpCB;
        if (audioPostpCB != null) {
            return audioPostpCB.onAudioPostp(frame, streamID);
        } else {
            return frame;
        }
    }

    public void setAudioPrepCallback(IZegoAudioPrepCallback2 callback, ZegoExtPrepSet set) {
        // Stored first, then native pre-processing is enabled only if the callback is non-null.
        mAudioPrepCBNew = callback;
        ZegoAVKitJNI.setAudioPrepCallback(callback != null, set);
    }

    /**
     * Like onAudioPostp, this returns the input frame unchanged when no hook is registered.
     */
    @Override
    public ZegoAudioFrame onAudioPrepNew(ZegoAudioFrame frame) {
        final IZegoAudioPrepCallback2 audioPrepCB = mAudioPrepCBNew;
        if (audioPrepCB != null) {
            return audioPrepCB.onAudioPrep(frame);
        } else {
            return frame;
        }
    }


    /**
     * 设置预览视频的View
     *
     * @param view view
     * @return true if success
     */
    public boolean setLocalView(Object view) {
        return setLocalView(view, 0);
    }

    /**
     * 设置预览视频的View
     *
     * @param view view
     * @param zegoChannelIdx 通道号
     * @return true if success
     */
    public boolean setLocalView(Object view, int zegoChannelIdx) {
        // The view object is passed through without a type check.
        return mZegoAVKitJNI.setLocalView(view, zegoChannelIdx);
    }

    /**
     * 设置预览视图背景颜色
     *
     * @param color color
     * @return true if success
     */
    public boolean setLocalViewBackgroundColor(int color) {
        return setLocalViewBackgroundColor(color, 0);
    }

    /**
     * 设置预览视图背景颜色, 支持多通道
     *
     * @param color color
     * @param zegoChannelIdx 通道号
     * @return true if success
     */
    public boolean setLocalViewBackgroundColor(int color, int zegoChannelIdx) {
        // The color int is forwarded unchanged.
        return mZegoAVKitJNI.setLocalViewBackgroundColor(color, zegoChannelIdx);
    }

    /**
     * Remote camera status has no channel, so both interfaces get the same arguments.
     */
    @Override
    public void onRemoteCameraStatusUpdate(final String name, final int errorCode, final int reason) {
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onRemoteCameraStatusUpdate(name, errorCode, reason);
                } else if (mZegoLiveCallback != null) {
                    mZegoLiveCallback.onRemoteCameraStatusUpdate(name, errorCode, reason);
                }
            }
        });
    }

    /**
     * Remote mic status uses the same dispatch as camera status.
     */
    @Override
    public void onRemoteMicStatusUpdate(final String name, final int errorCode, final int reason) {
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onRemoteMicStatusUpdate(name, errorCode, reason);
                } else if (mZegoLiveCallback != null) {
                    mZegoLiveCallback.onRemoteMicStatusUpdate(name, errorCode, reason);
                }
            }
        });
    }

    /**
     * Local snapshots are channel-scoped, so the legacy listener only gets the bitmap for channel
     * 0.
     */
    @Override
    public void onTakeLocalViewSnapshot(final Bitmap img, final int zegoChannelIdx) {
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onTakeLocalViewSnapshot(img, zegoChannelIdx);
                } else if (mZegoLiveCallback != null && zegoChannelIdx == 0) {
                    mZegoLiveCallback.onTakeLocalViewSnapshot(img);
                }
            }
        });
    }

    /**
     * Remote snapshots pass viewIdx to either interface, with no filter.
     */
    @Override
    public void onTakeRemoteViewSnapshot(final Bitmap img, final int viewIdx) {
        if (mZegoLiveCallback == null && mZegoLiveCallback2 == null) {
            // there is no callback registered. return directly
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mZegoLiveCallback2 != null) {
                    mZegoLiveCallback2.onTakeRemoteViewSnapshot(img, viewIdx);
                } else if (mZegoLiveCallback != null) {
                    mZegoLiveCallback.onTakeRemoteViewSnapshot(img, viewIdx);
                }
            }
        });
    }

    /**
     * 快照播放的视图上面的图像
     *
     * @param viewIndex 视图的索引
     * @return 是否成功
     */
    public boolean takeRemoteViewSnapshot(int viewIndex) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_takeRemoteViewSnapshot]" + ", idx:" + viewIndex);
        // A negative index returns false; the log text wrongly says null.
        if (viewIndex < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_takeRemoteViewSnapshot]" + " invalid params, viewIndex is null");
            return false;
        }
        return mZegoAVKitJNI.takeRemoteViewSnapshot(viewIndex);
    }

    /**
     * 截图预览图片
     *
     * @return 是否成功
     */
    public boolean takeLocalViewSnapshot() {
        return takeLocalViewSnapshot(0);
    }

    /**
     * 截图预览图片
     *
     * @param zegoChannelIdx 哪个通道的预览
     * @return 是否成功
     */
    public boolean takeLocalViewSnapshot(int zegoChannelIdx) {
        // The snapshot arrives later through onTakeLocalViewSnapshot on the main thread.
        return mZegoAVKitJNI.takeLocalViewSnapshot(zegoChannelIdx);
    }


    /**
     * 开始播放码流
     *
     * @param streamID 播放码流ID
     * @param viewIX   播放view的索引
     * @return 是否播放成功
     */
    public boolean startPlayStream(String streamID, int viewIX) {
        // A negative view index returns false. Otherwise native code is called with no extra play
        // info.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_startPlayStream]" + ", streamID:" + streamID + ", index:" + viewIX);
        if (viewIX < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_startPlayStream]" + " invalid params, viewIndex < 0");
            return false;
        }
        return mZegoAVKitJNI.startPlayStream(streamID, viewIX, null);
    }

    /**
     * 开始播放码流，附带额外的拉流信息
     *
     * @param streamID 播放码流ID
     * @param viewIX   播放view的索引
     * @param info     额外的拉流信息
     * @return 是否播放成功
     */
    public boolean startPlayStream(String streamID, int viewIX, ZegoStreamExtraPlayInfo info) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_startPlayStream]" + ", streamID:" + streamID + ", index:" + viewIX + " with extra info");
        // Same index check as the overload above; info may be null.
        if (viewIX < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_startPlayStream]" + " invalid params, viewIndex < 0");
            return false;
        }
        return mZegoAVKitJNI.startPlayStream(streamID, viewIX, info);
    }

    /**
     * 停止播放码流
     *
     * @param streamID 播放码流ID
     * @return 是否停止播放成功
     */
    public boolean stopPlayStream(String streamID) {
        // streamID is not validated before the native call.
        return mZegoAVKitJNI.stopPlayStream(streamID);
    }

    /**
     * 设置视频渲染到view上的渲染模式
     *
     * @param viewIX 视图的索引
     * @param mode   显示类型
     * @return 是否成功
     */
    public boolean setRemoteViewMode(int viewIX, ZegoAVKitCommon.ZegoVideoViewMode mode) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewMode]" + ", idx:" + viewIX + ", mode:" + mode);

        // Both a negative index and a null mode are rejected before mode.code is read.
        if (viewIX < 0 || mode == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewMode]" + " invalid params, viewIndex < 0 or mode is null");
            return false;
        }
        return mZegoAVKitJNI.setRemoteViewMode(viewIX, mode.code);
    }

    /**
     * 设置远程视图背景颜色
     *
     * @param viewIX 播放view的索引
     * @param color  color
     * @return 调用是否成功
     */
    public boolean setRemoteViewBackgroundColor(int viewIX, int color) {
        // A negative index returns false; color is not checked.
        if (viewIX < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewBackgroundColor]" + " invalid params, viewIndex is null");
            return false;
        }
        return mZegoAVKitJNI.setRemoteViewBackgroundColor(viewIX, color);
    }

    /**
     * 设置远程视图
     *
     * @param viewIX index
     * @param view   远程的View实例对象
     * @return 调用是否成功
     */
    public boolean setRemoteView(int viewIX, Object view) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteView]" + ", idx:" + viewIX + ", view:" + view);
        // A negative index returns false; the view object is not checked.
        if (viewIX < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteView]" + " invalid params, viewIndex < 0");
            return false;
        }
        return mZegoAVKitJNI.setRemoteView(viewIX, view);
    }

    /**
     * Set up live screen capture.
     *
     * @param mediaProjection mediaProjection
     * @return true if success
     */
    @TargetApi(21)
    public boolean setMediaProjection(MediaProjection mediaProjection) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection]" + ", mediaProjection:" + mediaProjection + ", mZegoScreenCaptureFactory:" + mZegoScreenCaptureFactory);
        // Needs both a projection and a stored screen capture factory; either one missing returns
        // false.
        if (mediaProjection == null || mZegoScreenCaptureFactory == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection]" + " invalid params, mediaProjection is null or mZegoScreenCaptureFactory is null");
            return false;
        }

        try {
            // Looks up a public setMediaProjection(MediaProjection) on the factory's runtime
            // class. The method returns true only after invoke completes without throwing.
            Method method = mZegoScreenCaptureFactory.getClass().getMethod("setMediaProjection", MediaProjection.class);
            method.invoke(mZegoScreenCaptureFactory, mediaProjection);
            return true;
        } catch (NoSuchMethodException e) {
            // A missing method and any other failure are logged separately, and both end in false.
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection]" + " failed, no setMediaProjection method");
        } catch (Exception e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection]" + " failed, invoke setMediaProjection exception");
        }
        return false;
    }

    /**
     * set preview waterMarkrect
     *
     * @return true if success
     */
    public static boolean setPreviewWaterMarkRect(Rect rect) {
        // Static; delegates with channel 0.
        return setPreviewWaterMarkRect(rect, 0);
    }

    /**
     * set preview waterMarkrect
     *
     * @param zegoChannelIdx 通道号
     * @return true if success
     */
    public static boolean setPreviewWaterMarkRect(Rect rect, int zegoChannelIdx) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPreviewWaterMarkRect]" + ", rect:" + rect + "; chn: " + zegoChannelIdx);

        if (rect == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPreviewWaterMarkRect]" + " invalid params, rect is null");
            return false;
        }

        // Rect edges are sent as left, top, right, bottom. The method returns true after the call,
        // whatever the native side does.
        ZegoAVKitJNI.setPreviewWaterMarkRect(rect.left, rect.top, rect.right, rect.bottom, zegoChannelIdx);

        return true;
    }

    /**
     * set publish waterMarkrect
     *
     * @return true if success
     */
    public static boolean setPublishWaterMarkRect(Rect rect) {
        // Static; delegates with channel 0.
        return setPublishWaterMarkRect(rect, 0);
    }

    /**
     * set publish waterMarkrect
     *
     * @param zegoChannelIdx 哪个通道的水印
     * @return true if success
     */
    public static boolean setPublishWaterMarkRect(Rect rect, int zegoChannelIdx) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPublishWaterMarkRect]" + ", rect:" + rect + "; chn: " + zegoChannelIdx);

        if (rect == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPublishWaterMarkRect]" + " invalid params, rect is null");
            return false;
        }

        // Same edge order and unconditional true as the preview watermark.
        ZegoAVKitJNI.setPublishWaterMarkRect(rect.left, rect.top, rect.right, rect.bottom, zegoChannelIdx);

        return true;
    }

    /**
     * 设置水印图片的地址
     *
     * @param imagePath image path
     * @return true if success
     */
    public static boolean setWaterMarkImagePath(String imagePath) {
        // Delegates with channel 0.
        return setWaterMarkImagePath(imagePath, 0);
    }

    /**
     * 设置水印图片的地址
     * @param imagePath 图片路径
     * @param zegoChannelIdx 哪个通道的水印
     * @return true if success
     */
    public static boolean setWaterMarkImagePath(String imagePath, int zegoChannelIdx) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setWaterMarkImagePath]" + ", imagePath:" + imagePath + "; chn: " + zegoChannelIdx);

        // A null or empty path returns false before any native call.
        if (TextUtils.isEmpty(imagePath)) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setWaterMarkImagePath]" + " invalid params, imagePath is null");
            return false;
        }

        // Returns true once the path is forwarded; the native outcome is not read.
        ZegoAVKitJNI.setWaterMarkImagePath(imagePath, zegoChannelIdx);

        return true;
    }

    /**
     * 设置直播延迟模式
     *
     * @param trafficMode 直播延迟模式
     */
    public void setLatencyMode(ZegoAVKitCommon.ZegoLatencyMode trafficMode) {
        // A null mode is logged and ignored.
        if (trafficMode == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLatencyMode]" + " invalid params, mode is null");
            return;
        }
        ZegoAVKitJNI.setLatencyMode(trafficMode.code);
    }

    /**
     * 设置指定通道的直播延迟模式
     *
     * @param trafficMode 直播延迟模式
     * @param zegoChannelIdx 通道号
     */
    public void setLatencyModeByChannel(ZegoAVKitCommon.ZegoLatencyMode trafficMode, int zegoChannelIdx) {
        // Same null handling as setLatencyMode, but scoped to one channel.
        if (trafficMode == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLatencyModeByChannel]" + " invalid params, mode is null");
            return;
        }

        ZegoAVKitJNI.setLatencyModeByChannel(trafficMode.code, zegoChannelIdx);
    }

    /**
     * 设置美颜磨皮因子
     *
     * @param factor
     * @param zegoChannelIdx
     * @return 是否成功
     */
    public boolean setPolishFactor(float factor, int zegoChannelIdx) {
        // The factor is forwarded without a range check.
        return mZegoAVKitJNI.setPolishFactor(factor, zegoChannelIdx);
    }

    /**
     * 设置美颜磨皮因子
     *
     * @param factor
     * @return 是否成功
     */
    public boolean setPolishFactor(float factor) {
        return setPolishFactor(factor, 0);
    }

    /**
     * 启用或停用指定拉流的音频
     *
     * @param viewIndex 拉流的view index
     * @param enable    是否启用
     * @return 操作结果
     */
    public int activateAudioPlayStream(int viewIndex, boolean enable) {
        // Returns the native int result unchanged.
        return mZegoAVKitJNI.activateAudioPlayStream(viewIndex, enable);
    }


    /**
     * 启用或停用指定拉流的视频
     *
     * @param viewIndex 拉流的view index
     * @param enable    是否启用
     * @return 操作结果
     */
    public int activateVideoPlayStream(int viewIndex, boolean enable) {
        return mZegoAVKitJNI.activateVideoPlayStream(viewIndex, enable);
    }

    /**
     * 启用或停用指定拉流的视频，并指定视频分层
     *
     */
    public int activateVideoPlayStream(int viewIndex, boolean enable, ZegoAVKitCommon.VideoStreamLayer videoStreamLayer) {
        // videoStreamLayer must be non-null, because its code field is read directly.
        return mZegoAVKitJNI.activateVideoPlayStreamEx(viewIndex, enable, videoStreamLayer.code);
    }

    /**
     * 设置播放流焦点
     *
     * @param viewIX index
     * @return 操作是否成功
     */
    public boolean setPlayStreamFocus(int viewIX) {
        // No index check, unlike most other view-index methods.
        return mZegoAVKitJNI.setPlayStreamFocus(viewIX);
    }
}
