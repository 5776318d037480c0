/*
 * Renders a camera feed or a local video through an OpenGL chain and sends the result to the
 * view's screen surface, to a local encoder for recording, and to a synthesizer that rebuilds a
 * clip from segments. A render item feeds RenderItemBaseSurface, which draws into optional
 * framebuffer stages indexed by the FBO_ID constants and then into both the screen surface and the
 * local encode surface; FaceU stickers, an image overlay and cocos2d-x layers are composited on
 * the way. Public calls mostly change state fields and queue GL work through queueEvent or
 * SyncQueueEvent, while player, timer, encoder and synthesizer callbacks drive drawing. Playback
 * follows mPlayState and mWantPlayState, recording follows mRecordState, and the time-ranged
 * effects in mEffectInfos pick the filter stage for each timestamp. initPreview must run before
 * startPreview, and release tears the pipeline down.
 */
package com.dalvalor.cameraview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.engine.logfile.LogManagerLite;
import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.video_render.IRenderItemBaseControler;
import com.bralefen.video_render.IVideoRecordListener;
import com.bralefen.video_render.IVideoRenderItem;
import com.bralefen.video_render.IVideoRenderItemCallback;
import com.bralefen.video_render.IWarningListener;
import com.bralefen.video_render.LocalVideoSGPlayerRender;
import com.bralefen.video_render.RenderItemBaseSurface;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.VideoRenderItemContainer;
import com.bralefen.video_render.VideoRenderSurfaceViewCallback;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.bralefen.videorender.videorenderlib.R;
import com.hw.totalkey.DetectUiInterf;
import com.hw.totalkey.TotalKeyDetect;
import com.interf.video_cap_interf;
import com.welsatix.cocos2dx.MTMagicPropsGameLayer;
import com.welsatix.cocos2dx.base.MTBaseGameListener;
import com.welsatix.cocos2dx.base.MTCocosGameInfo;
import com.welsatix.cocos2dx.base.MTLayerResourceInfo;
import com.welsatix.face.MTFaceInfo;
import com.welsatix.utils.MTArea;
import com.welsatix.utils.MTSize;
import com.welsatix.utils.MTUtils;
import com.welsatix.view.MTSurfaceTextureEx;
import com.multiseg.entry.STEntry;
import com.multiseg.synth.STSynthInfo;
import com.multiseg.synth.STSynthListen;
import com.multiseg.synth.STSynthObj;
import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.CenterScaleFilter;
import com.bribenor.BaseFilter.CircleFilter;
import com.bribenor.BaseFilter.GPUImageGaussianBlurFilter;
import com.bribenor.BaseFilter.GaussianCircleBlurFilter;
import com.bribenor.BaseFilter.MutilInputBaseFilter;
import com.bribenor.BaseFilterBaseRender;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseGLThread;
import com.bribenor.BaseRender;
import com.bribenor.BitmapBaseSurface;
import com.bribenor.CocosSourcesManager;
import com.bribenor.FaceUBaseSurface;
import com.bribenor.FramebufferBaseSurface;
import com.bribenor.SourceBaseSurface;
import com.bribenor.SquareTexturesBaseRender;
import com.bribenor.SurfaceTextureBaseSurface;
import com.bribenor.ToffeeFilterBaseRender;
import com.rendering.utils.EffectParams;
import com.renroza.GlUtil;
import com.dalvalor.info.ToffeeFaceUInfo;
import com.utils.base.BaseAudMixer;
import com.utils.base.BaseRecord;
import com.utils.base.UrlAttr;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.MTCocos2dxRender;
import org.cocos2dx.lib.MTCocos2dxRenderListener;
import org.cocos2dx.lib.MTMotionInfo;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IRenderItemBaseControler so that RenderItemBaseSurface, which receives this view in
 * startPreview, can report first-frame and per-frame events back here; they are forwarded to
 * mViewCallback.
 */
public class CameraRenderGLSurfaceView extends SurfaceView implements IRenderItemBaseControler {

  static {
    // Creating an instance inside the static initializer makes the JVM load and initialize
    // MTLayerResourceInfo as soon as this view class is initialized, before any view is
    // constructed.
    new MTLayerResourceInfo();
  }

  public CameraRenderGLSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Reading RecorderCheckKey.INSTANCE forces that nested class to initialize, so the key
    // detection below starts when the first view is constructed and is never started again by
    // later views in the same process.
    RecorderCheckKey key = RecorderCheckKey.INSTANCE;
    new Handler();
  }

  /**
   * Process-wide holder that runs TotalKeyDetect once and stores its outcome in the static
   * mTotalKeyValue; startRecording and synthesizeClip read that value later, so a detection that
   * has not finished yet leaves them with the default of 1.
   */
  private static class RecorderCheckKey {
    private static RecorderCheckKey INSTANCE = new RecorderCheckKey();
    private TotalKeyDetect mTotalKeyDetect;
    /**
     * The Handler binds to the looper of the thread that initializes this class, normally the main
     * thread through the view constructor, so detection results are applied on that thread rather
     * than on the detector's thread.
     */
    private Handler mHandler = new Handler();

    RecorderCheckKey() {
      if (mTotalKeyDetect == null) {
        mTotalKeyDetect = new TotalKeyDetect();
        // Detection uses the static output size as it is at class initialization, LOW_SIZE by
        // HIGH_SIZE (720 by 1280, or 504 by 896 when the preference is set). A negative return is
        // only logged.
        int err = mTotalKeyDetect.start(mDetectCallback, mSurfaceWidth, mSurfaceHeight, 50);
        if (err < 0) {
          Log.e(TAG, "m_total_key_detect start fail ERR=" + err);
        }
      }
    }

    private DetectUiInterf mDetectCallback = new DetectUiInterf() {
      // Success and failure both go through this helper, which posts to mHandler so the static
      // value is written and the detector released on the handler's thread; releasing and nulling
      // the detector in both branches means detection runs once per process.
      private void reportResult(final boolean success, final int tryIndex, final int value) {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            if (success) {
              Log.d(TAG, "detect success tryidx " + tryIndex + " keyval " + value);
              // The detected value replaces the default 1 used by startRecording when its caller
              // passes a value of zero or less, and the fixed value passed by synthesizeClip.
              mTotalKeyValue = value;
            } else {
              Log.e(TAG, "detect err tryidx " + tryIndex + " err " + value);
            }
            if (mTotalKeyDetect != null) {
              mTotalKeyDetect.release();
              mTotalKeyDetect = null;
            }
          }
        });
      }

      @Override
      public void onComplte(int tryIndex, int keyval) {
        reportResult(true, tryIndex, keyval);
        LogDebug.i(TAG, "detectTotalKey tryIdx " + tryIndex + " val " + keyval);
      }

      @Override
      public void onErr(int tryIndex, int extra) {
        reportResult(false, tryIndex, extra);
        LogDebug.i(TAG, "detectTotalKey onErr " + tryIndex + " extra " + extra);
      }
    };
  }

  private static final String TAG = "CameraRenderSurfaceView";
  private static final String DEFAULT_FILTER_NAME = "no_filter";

  /**
   * The three output edge lengths come from one boolean preference read once during class
   * initialization, so a later change takes effect only in a new process. Without it the sizes are
   * 720, 960 and 1280, with it 504, 672 and 896; both sets keep LOW:HIGH at 9:16 and MID:HIGH at
   * 3:4 (504/896 = 0.5625, 672/896 = 0.75), which chooseOutputSize relies on.
   */
  private static final int LOW_SIZE = PreferenceManagerLite.getBoolean("huawei_nova5_repair",
      false) ? 504 : 720;
  private static final int MID_SIZE = PreferenceManagerLite.getBoolean("huawei_nova5_repair",
      false) ? 672 : 960;
  private static final int HIGH_SIZE = PreferenceManagerLite.getBoolean("huawei_nova5_repair",
      false) ? 896 : 1280;
  private static int DEFAULT_FRAME_RATE = 15;

  /**
   * Output width and height are static, so every instance shares them. They start as portrait 720
   * by 1280 and are rewritten by startRecording, chooseOutputSize, synthesizeClip and
   * adjustSurfaceSize; they size the local encoder viewport, the cocos2d-x render area and the key
   * detector.
   */
  private static int mSurfaceWidth = LOW_SIZE;
  private static int mSurfaceHeight = HIGH_SIZE;
  private boolean mIsGift;

  /**
   * Filled in initPreview and cleared in release; applyFilter looks entries up by exact name, so a
   * filter name passed to startPreview or switchFilter must appear here to get a filter render.
   */
  private ArrayList<FilterInfo> mFilterInfos = new ArrayList<>(); // 滤镜列表

  /**
   * filterType is handed unchanged to BaseFilterBaseRender, and imageCount is how many lookup
   * images applyFilter loads, named name_1.png up to name_N.png.
   */
  private class FilterInfo {
    String name;
    int filterType;
    int imageCount;

    FilterInfo(String name, int filterType, int imageCount) {
      this.name = name;
      this.filterType = filterType;
      this.imageCount = imageCount;
    }
  }

  /**
   * Maps a time-ranged effect name to the raw resource ids of its vertex and fragment shader
   * sources, which attachSurfaceRender reads when it builds the FBO_ID_FILTER stage.
   */
  private class ToffeeFilterInfo {
    String name;
    int vertexResId, fragmentResId;

    ToffeeFilterInfo(String name, int vertexResId, int fragmentResId, boolean needCameraFrame) {
      this.name = name;
      this.vertexResId = vertexResId;
      this.fragmentResId = fragmentResId;
    }
  }

  /**
   * Guards initPreview against a second initialization and makes release a no-op until initPreview
   * succeeds again.
   */
  private boolean mInited = false;
  private BaseGLRenderer mGLRenderer = new BaseGLRenderer();
  /**
   * Opaque handle created by newScreenSurface on the GL thread in initPreview; every screen
   * operation on mGLRenderer takes it, and release frees it on the GL thread before the renderer
   * itself goes.
   */
  private Object mScreenSurface;
  private RenderItemBaseSurface mRenderItemSurface;
  private BaseRender.DisplayMode mDisplayMode = BaseRender.DisplayMode.FIT;
  /**
   * Offscreen stages indexed by the FBO_ID constants and drawn in index order; a null slot is
   * skipped. Index 5 (FBO_ID_TOP) is one past the end and stands for the screen and local encode
   * targets, which findNextSurfaceIndex returns when nothing follows.
   */
  private FramebufferBaseSurface[] mFramebufferSurfaces = new FramebufferBaseSurface[5];
  private BitmapBaseSurface mImageSurface;
  private String mCurrentFilterName;
  private boolean mEffectPressing;

  private int mPreviewWidth, mPreviewHeight;
  /**
   * Lookup images for the current filter, slot i holding image i+1; they are reused with setBitmap
   * on later filter switches. The imageCount values registered in initPreview are at most 5,
   * matching the array length.
   */
  private BitmapBaseSurface[] mBitmapSurfaces = new BitmapBaseSurface[5];
  private FaceUBaseSurface mFaceUSurface, mFaceUOverlaySurface;
  private Handler mMainHandler = new Handler(Looper.getMainLooper());
  /**
   * Set from initPreview; it fixes the play timer period (1000 / rate ms) and the seek offset in
   * seekTo (500 / rate ms).
   */
  private int mTargetFrameRate;
  /**
   * mAngle is written only on the GL thread and read by updateViewport, while mRotateAngle is
   * written at once on the caller thread so synthesizeClip can swap output dimensions without
   * waiting for GL work.
   */
  private int mAngle;
  private int mRotateAngle;
  /**
   * Layout mode applied by changeLayoutMode: mode 3 adds a circle crop on the last stage and mode
   * 4 adds the rect blur stage; startRecording also picks the encoder size from it. It starts at 0
   * in initPreview and is not reset between previews.
   */
  private int mRenderMode;
  /**
   * With timer drawing, a frame rendered at wall time now gets timestamp start + (now - start) /
   * mTimeScale; for example start 10000 ms, now 12000 ms and scale 2.0 give 11000 ms, passed on as
   * 11000 * 1000000 ns.
   */
  private float mTimeScale;
  private long mRecordStartTime;
  private RenderItemInfo mRenderInfo;
  private static int DEFAULT_BIT_RATE = 12000000; // 12Mbps
  private BaseTimer mRecordTimer;

  /**
   * Default until key detection succeeds; isTotalKeyInvalid reports 0 and -1 as invalid values.
   */
  private static int mTotalKeyValue = 1; // 0 参数无效需要特殊处理
  private static int mAudioSampleRate = 44100;

  /**
   * Stream position in ms handed to the render item's start() whenever its surface texture is
   * recreated, so a restart or a seek while stopped resumes from here; onPlayCompleted resets it
   * to 0.
   */
  private long mSeekPosition;
  /**
   * mPlayState is the current playback state and mWantPlayState the state to enter once the render
   * item starts in onSurfaceTextureCreated; calls made while PREPARING change only the wanted
   * state.
   */
  private int mPlayState;
  private int mWantPlayState;
  private LiveListener mLiveListener;
  /**
   * Held weakly so the view does not keep the activity alive; startPreview refuses to run until
   * initPreview has set it.
   */
  private WeakReference<Activity> mActivityRef;

  private Context mAppContext;
  private IVideoRecordListener mRecordListener;
  /**
   * Counts end-of-stream reports from the audio mixer and the synthesis video capture;
   * notifyCaptureEof signals the recorder once it reaches 2, and releaseRecordResources resets it.
   */
  private int mEofCount;
  private IBaseCameraControl mCameraControl;
  private VideoRenderSurfaceViewCallback mViewCallback;
  /**
   * Playback moves IDLE to PREPARING in startPreview, resumePlay or seekTo, then to the wanted
   * PLAYING or PAUSED once the surface texture is created, to STOPED on completion and to
   * SYNTHESIZING when a synthesis takes the texture; stopPlay returns it to IDLE.
   */
  private static final int PLAY_STATE_IDLE = 0;
  private static final int PLAY_STATE_PREPARING = 1;
  private static final int PLAY_STATE_PLAYING = 2;
  private static final int PLAY_STATE_PAUSED = 3;
  private static final int PLAY_STATE_STOPED = 4;
  private static final int PLAY_STATE_SYNTHESIZING = 5;

  private boolean mReverse;
  private EffectParams mBeautyParams = null;
  /**
   * When true, the play timer draws frames with time-scaled timestamps; when false, each player
   * time update draws a frame with timestamp 0 in onPlayingTimeChanged.
   */
  private boolean mUseTimerDraw = false;
  private SurfaceHolder.Callback mHolderCallback;

  /**
   * Runs on the GL thread, called from release after the screen surface is freed; it releases
   * every framebuffer, bitmap, overlay, FaceU and render item surface this view holds and nulls
   * the fields so later GL work sees them as absent.
   */
  private BaseGLThread.BaseGLThreadListener mGLThreadListener = new BaseGLThread.BaseGLThreadListener() {
    @Override
    public void onGLThreadExiting() {
      for (int i = 0; i < mFramebufferSurfaces.length; i++) {
        if (mFramebufferSurfaces[i] != null) {
          mGLRenderer.releaseBaseSurface(mFramebufferSurfaces[i]);
          mFramebufferSurfaces[i] = null;
        }
      }

      if (mImageSurface != null) {
        mGLRenderer.releaseBaseSurface(mImageSurface);
        mImageSurface = null;
      }

      if (mFaceUSurface != null) {
        mGLRenderer.releaseBaseSurface(mFaceUSurface);
        mFaceUSurface = null;
        // With the FaceU sticker gone nothing consumes face data, so face finding on channel 1 is
        // switched off.
        if (mCameraControl != null) {
          mCameraControl.setFaceFind(1, false);
        }
      }

      if (mFaceUOverlaySurface != null) {
        mGLRenderer.releaseBaseSurface(mFaceUOverlaySurface);
        mFaceUOverlaySurface = null;
      }

      for (int i = 0; i < mBitmapSurfaces.length; i++) {
        if (mBitmapSurfaces[i] != null) {
          mGLRenderer.releaseBaseSurface(mBitmapSurfaces[i]);
          mBitmapSurfaces[i] = null;
        }
      }

      if (mRenderItemSurface != null) {
        mGLRenderer.releaseBaseSurface(mRenderItemSurface);
        mRenderItemSurface = null;
      }
    }
  };

  /**
   * Removes one stage from the chain and reconnects its upstream stage directly to the next one,
   * using the render kind of the next stage. With slots 0, 1 and 4 set, releasing 1 leaves 0
   * feeding 4 through the filter render. Slot 0 cannot be removed here, because
   * findNearestSurface(0) returns null.
   */
  private void releaseFramebufferSurface(int startIndex) {
    if (mFramebufferSurfaces[startIndex] == null) {
      return;
    }

    // find nearest non-null surface
    SourceBaseSurface baseSurface = findNearestSurface(startIndex);
    if (baseSurface == null) {
      return;
    }

    // find next non-null surface
    int nextIndex = findNextSurfaceIndex(startIndex);

    // The stage is released before re-attaching so the upstream surface does not keep a render
    // into a freed framebuffer.
    mGLRenderer.releaseBaseSurface(mFramebufferSurfaces[startIndex]);
    mFramebufferSurfaces[startIndex] = null;

    //attach old surface
    attachSurfaceRender(baseSurface, nextIndex);
  }

  /**
   * Inserts a stage between the nearest existing upstream slot and the next downstream one. With
   * only slot 0 present, creating slot 4 drops slot 0's renders to the screen and local targets,
   * makes slot 4 with slot 0's size, attaches slot 0 to slot 4 with the filter render, then slot 4
   * to the screen and local targets. Nothing happens while slot 0 is null, so applyFilter has to
   * run first.
   */
  private void createFramebufferSurface(int startIndex) {
    if (mFramebufferSurfaces[startIndex] != null) {
      return;
    }

    // find nearest non-null surface
    SourceBaseSurface baseSurface = findNearestSurface(startIndex);
    if (baseSurface == null) {
      return;
    }

    // find next non-null surface
    int nextIndex = findNextSurfaceIndex(startIndex);

    // remove old surface
    if (nextIndex < mFramebufferSurfaces.length) {
      // The upstream's existing direct render into the downstream stage is released first;
      // otherwise the upstream would draw into both the new stage and its old target.
      BaseRender render = baseSurface.getTargetRender(mFramebufferSurfaces[nextIndex]);
      if (render != null) {
        render.release();
      }
    } else {
      BaseRender render = baseSurface.getTargetRender(mGLRenderer.getScreenBaseSurface(mScreenSurface));
      if (render != null) {
        render.release();
      }

      render = baseSurface.getTargetRender(mGLRenderer.getLocalBaseSurface());
      if (render != null) {
        render.release();
      }
    }

    // The new framebuffer takes the upstream's current size, so a stage inserted after a resize
    // matches the latest upstream dimensions.
    mFramebufferSurfaces[startIndex] = new FramebufferBaseSurface();
    mFramebufferSurfaces[startIndex].init(null, baseSurface.getSurfaceWidth(), baseSurface.getSurfaceHeight());

    // attach new surfaces
    attachSurfaceRender(baseSurface, startIndex);
    attachSurfaceRender(mFramebufferSurfaces[startIndex], nextIndex);
  }

  /**
   * The index names the target stage and selects the render that feeds it: circle blur, rect blur,
   * time-ranged filter, or, for FBO_ID_TOP, a plain or circle-cropped pass into both the screen
   * and local encode surfaces. The cocos2d-x source surfaces are then re-placed on top of both
   * outputs so chain changes do not hide them.
   */
  private void attachSurfaceRender(SourceBaseSurface surface, int index) {
    if (index == FBO_ID_BLUR_CIRCLE) {
      SquareTexturesBaseRender render = new SquareTexturesBaseRender(new GaussianCircleBlurFilter()) {
        @Override
        protected void preDrawTargetSurface(long timestamp) {
          // The circle blur filter receives one fixed area spanning 0.25 to 0.75 on both axes, set
          // just before each draw of the target surface.
          RectF[] faceAreas = {new RectF()};
          faceAreas[0].left = 0.25F;
          faceAreas[0].top = 0.75F;
          faceAreas[0].right = 0.75F;
          faceAreas[0].bottom = 0.25F;
          ((GaussianCircleBlurFilter) mBaseFilterGroup).setFaceAreas(faceAreas);
          super.preDrawTargetSurface(timestamp);
        }
      };
      mGLRenderer.addBaseRender(surface, render, mFramebufferSurfaces[index], false);
      mGLRenderer.bindFramebufferToBaseSurface(mFramebufferSurfaces[index], surface);
    } else if (index == FBO_ID_BLUR_RECT) {
      SquareTexturesBaseRender render = new SquareTexturesBaseRender(new GPUImageGaussianBlurFilter(3.0F, 3,
          new CenterScaleFilter()), 8) {
        @Override
        public void onSetUniformTexture(MutilInputBaseFilter filter, int textureIndex) {
          // Texture unit 2 of the main blur filter receives the texture of the render's first
          // source surface, so that filter can sample the incoming frame next to the blurred one.
          if (filter == mBaseFilterGroup.getMainBaseFilter() && textureIndex == 2) {
            filter.setUniformTexture(textureIndex, mSourceBaseSurfaces[0].getTextureID());
          }
        }
      };
      mGLRenderer.addBaseRender(surface, render, mFramebufferSurfaces[index], false);
      mGLRenderer.bindFramebufferToBaseSurface(mFramebufferSurfaces[index], surface);
    } else if (index == FBO_ID_FILTER) {
      // The filter stage looks up the current effect name among the shader-based filters; with no
      // match, mToffeeFilterRender becomes null and addBaseRender receives null, as it does for
      // the top stage outside mode 3.
      ToffeeFilterInfo info = findToffeeFilterInfo(mCurrentFilterName);
      if (info == null) {
        mToffeeFilterRender = null;
      } else {
        ToffeeFilterBaseRender.ToffeeFilterInfo filterInfo = new ToffeeFilterBaseRender.ToffeeFilterInfo();
        filterInfo.mName = info.name;
        // Shader sources are read through mAppContext, which initPreview sets and release clears,
        // so this stage can only be built between those two calls.
        filterInfo.mVertexShader = GlUtil.readTextFromRawResource(mAppContext, info.vertexResId);
        filterInfo.mFragmentShader = GlUtil.readTextFromRawResource(mAppContext, info.fragmentResId);
        // this effect uses a built-in fragment shader instead of the raw resource
        if (filterInfo.mName.equals("炫酷转动")) {
          filterInfo.mFragmentShader = "precision highp float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform float iGlobalTime;\nvoid main() {\n    float c = 2.;\n    float speedTime = 1.5 * iGlobalTime;\n    float s = mod(ceil(speedTime), 2.);\n    float mx = textureCoordinate.x - s*(step(textureCoordinate.y, .5) * 2. - 1.) * fract(speedTime) * .5 + 1.;\n    float my = textureCoordinate.y + (1.-s) *(step(textureCoordinate.x, .5) * 2. - 1.) * fract(speedTime) * .5 + 1.;\n    vec2 uv = fract(vec2(mx, my) * c);\n    gl_FragColor = texture2D(inputImageTexture, uv);\n}";
        }
        // Kept in a field so the play timer and VidDraw can push the current position, in seconds,
        // into the shader each frame.
        mToffeeFilterRender = new ToffeeFilterBaseRender(filterInfo);
      }
      mGLRenderer.addBaseRender(surface, mToffeeFilterRender, mFramebufferSurfaces[index], false);
      mGLRenderer.bindFramebufferToBaseSurface(mFramebufferSurfaces[index], surface);
    } else if (index == FBO_ID_TOP) {
      SquareTexturesBaseRender render = null;
      // In mode 3 the last pass crops to a circle; the aspect passed is height over width of the
      // source, e.g. 1280 / 720 = 1.78 for a portrait 720 by 1280 stage.
      if (mRenderMode == 3) {
        render = new SquareTexturesBaseRender(new CircleFilter(surface.getTextureType(),
            surface.getSurfaceHeight() * 1.0F / surface.getSurfaceWidth()));
      }
      mGLRenderer.addBaseRender(surface, render, mGLRenderer.getScreenBaseSurface(mScreenSurface), false);
      // GL viewports count y from the bottom while the screen rect counts from the top, so y
      // becomes view height minus rect bottom; a 1920 px tall view with rect bottom 1600 gives y =
      // 320.
      Rect rect = getScreenRect();
      surface.setViewportOnTarget(mGLRenderer.getScreenBaseSurface(mScreenSurface), getDisplayMode(), rect.left,
          getHeight() - rect.bottom, rect.width(), rect.height());
      // The local encode target gets the same render, clipped to the full output size
      // mSurfaceWidth by mSurfaceHeight regardless of the on-screen rect.
      mGLRenderer.addBaseRender(surface, render, mGLRenderer.getLocalBaseSurface(), false);
      surface.setViewportOnTarget(mGLRenderer.getLocalBaseSurface(), BaseRender.DisplayMode.CLIP, 0, 0,
          mSurfaceWidth, mSurfaceHeight);
    }

    // Each cocos2d-x source gets a full-size viewport and is moved to the top of the z-order on
    // both outputs, so its layers draw above the video after any chain change.
    if (mSourceSurfaces != null) {
      for (SourceBaseSurface sourceSurface : mSourceSurfaces) {
        sourceSurface.setViewportOnTarget(mGLRenderer.getScreenBaseSurface(mScreenSurface), getDisplayMode(), 0, 0,
            mGLRenderer.getScreenBaseSurface(mScreenSurface).getSurfaceWidth(),
            mGLRenderer.getScreenBaseSurface(mScreenSurface).getSurfaceHeight());
        sourceSurface.setZOrderAtTheTopOfTarget(mGLRenderer.getScreenBaseSurface(mScreenSurface));
        sourceSurface.setViewportOnTarget(mGLRenderer.getLocalBaseSurface(), BaseRender.DisplayMode.CLIP, 0, 0,
            mSurfaceWidth, mSurfaceHeight);
        sourceSurface.setZOrderAtTheTopOfTarget(mGLRenderer.getLocalBaseSurface());
      }
    }
  }

  private IVideoRenderItem mRenderItem;

  /**
   * Receives the render item surface's SurfaceTexture lifecycle. Creation hands the texture either
   * to the synthesizer when a synthesis is running or to the render item for playback; destruction
   * undoes whichever of the two was done.
   */
  private SurfaceTextureBaseSurface.SurfaceTextureListener mSurfaceTextureListener
      = new SurfaceTextureBaseSurface.SurfaceTextureListener() {

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
      LogDebug.i(TAG, "20171101 onSurfaceTextureCreated, mEntry: " + mSynthEntry);
      if (mSynthEntry != null) {
        // During synthesis the entry decodes into a Surface wrapping this texture, and the state
        // becomes SYNTHESIZING so resumePlay later restarts playback through a surface reset
        // instead of resuming.
        mEntrySurface = new Surface(surfaceTexture);
        mSynthEntry.setSurface(0, mEntrySurface);
        mPlayState = PLAY_STATE_SYNTHESIZING;
      } else if (mRenderItem != null) {
        mRenderItem.attach(surfaceTexture, 0, 0);
        // Landscape mode is derived from the view's current shape: wider than tall means
        // landscape.
        boolean landmode = (getWidth() > getHeight());
        mRenderItem.setLandMode(landmode);

        // Playback starts at mSeekPosition and then enters the wanted state; this is how a
        // pausePlay during PREPARING, or a seekTo after completion that wants PAUSED, takes
        // effect.
        mRenderItem.start((int) mSeekPosition);
        mPlayState = mWantPlayState;
        if (mWantPlayState == PLAY_STATE_PLAYING) {
          mRenderItem.resume();
        } else if (mWantPlayState == PLAY_STATE_PAUSED) {
          mRenderItem.pause();
        }

        // Without a camera the preview size comes from the decoded video, swapped for 90 or 270
        // degrees: a 1920 by 1080 stream rotated 90 gives a 1080 by 1920 preview. The resize is
        // queued because the surfaces belong to the GL thread.
        if (mCameraControl == null) {
          int rotate = mRenderItem.getRotate() % 360;
          if (rotate == 90 || rotate == 270) {
            mPreviewWidth = mRenderItem.getRealHeight();
            mPreviewHeight = mRenderItem.getRealWidth();
          } else {
            mPreviewWidth = mRenderItem.getRealWidth();
            mPreviewHeight = mRenderItem.getRealHeight();
          }

          mGLRenderer.queueEvent(new Runnable() {
            @Override
            public void run() {
              if (mRenderItemSurface != null) {
                mRenderItemSurface.setSurfaceSize(mPreviewWidth, mPreviewHeight);
                updateViewport();
              }
            }
          });
        }

        // The timer is created only when none exists, so repeated texture recreation does not
        // stack timers; with 15 fps the period is 1000 / 15 = 66 ms by integer division. Each tick
        // updates the time-ranged filter and shader time and, in timer mode, draws a frame.
        if (mPlayTimer == null) {
          mPlayTimer = new BaseTimer();
          mPlayTimer.schedule(new BaseTimerTask() {
            @Override
            public void run() {
              updateFilterByTime(getCurrentPosition());
              if (mToffeeFilterRender != null) {
                mToffeeFilterRender.setCurrentTime((float) getCurrentPosition() / 1000);
              }

              if (mUseTimerDraw) {
                long renderTime = (long) ((System.currentTimeMillis() - mRecordStartTime) / mTimeScale)
                    + mRecordStartTime;
                mGLRenderer.drawBaseSurfaces(102, renderTime * 1000000L);
              }
            }
          }, 0L, 1000 / mTargetFrameRate);
        }

        mMainHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
          }
        }, 100L);
      }
    }

    // During synthesis the entry is detached from the Surface before the Surface is released, so
    // the entry never holds a released Surface; in playback the render item detaches the texture
    // and the method returns false, otherwise true.
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
      if (mEntrySurface != null) {
        if (mSynthEntry != null) {
          mSynthEntry.setSurface(0, null);
        }
        mEntrySurface.release();
        mEntrySurface = null;
      } else if (mRenderItem != null) {
        mRenderItem.detach(surfaceTexture);
        return false;
      }

      return true;
    }

    @Override
    public void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture) {
    }
  };

  /**
   * A named effect over a closed range of display positions in ms as getCurrentPosition reports
   * them; startEffect opens the range and finishEffect closes it, and getEffectNameAt gives later
   * entries priority.
   */
  public static class EffectInfo {
    public String mEffectName;
    public long mStartTime;
    public long mEndTime;
  }

  private Surface mEntrySurface;
  private STEntry mSynthEntry;
  private BaseRecord mRecorder;
  private ArrayList<EffectInfo> mEffectInfos = new ArrayList<>();
  private ToffeeFilterBaseRender mToffeeFilterRender;

  private ArrayList<ToffeeFilterInfo> mToffeeFilterInfos = new ArrayList<>();

  /**
   * One source clip for synthesis: its url, the range to take and a preset duration;
   * startSynthesis requires a non-null url and rangeEnd of at least 0, and a background track
   * additionally needs rangeEnd above rangeStart.
   */
  public static class SegmentInfo {
    public String url;
    public int rangeStart, rangeEnd;
    public int presetDuration;
  }

  /**
   * Playback notifications from mPlayListener; onPlayEnded receives true when playback restarts on
   * its own and false when an effect press holds it stopped.
   */
  public interface LiveListener {
    void onPlayEnded(boolean restarted);

    void onPlayingTimeChanged(long playingTime);

    void onPrepared();
  }

  /**
   * Progress passed to onProgress is clamped to 0..1. Errors come from mRecordCallback (module 0),
   * mSynthCallback (1), mAudioMixListener (2) and mSynthVideoCapCallback (3).
   */
  public interface SynthListener {
    void onProgress(float progress);

    void onComplete();

    // module: 0 recorder, 1 synthesizer, 2 audio mixer, 3 video encoder
    void onError(int module, int errCode, int extra);
  }

  /**
   * Set only after the synthesis pipeline is built and cleared by releaseRecordResources, so
   * callbacks arriving outside a synthesis are dropped.
   */
  private SynthListener mSynthListener = null;

  /**
   * Mixed AAC audio and its extra data go straight to the recorder; the mixer's completion counts
   * as one of the two end-of-stream reports notifyCaptureEof waits for.
   */
  private BaseAudMixer.aud_mix_listen mAudioMixListener = new BaseAudMixer.aud_mix_listen() {

    @Override
    public int onCapAAC(ByteBuffer byteBuffer, int size, long pts, int msgType) {
      if (mRecorder != null) {
        mRecorder.onCapAAC(byteBuffer, 0, size, pts, msgType);
      }
      return 0;
    }

    @Override
    public int onComplete() {
      notifyCaptureEof();
      return 0;
    }

    @Override
    public int onErr(int ctxType, int err) {
      if (mSynthListener != null) {
        mSynthListener.onError(2, ctxType, err);
      }
      return 0;
    }

    @Override
    public int onExtraReady(ByteBuffer extra, int size) {
      if (mRecorder != null) {
        mRecorder.set_extra(extra, size);
      }
      return 0;
    }
  };

  /**
   * Synthesizer callbacks; VidDraw is the frame clock during synthesis, onTotalComplete starts the
   * graceful stop, and errors and progress are passed to mSynthListener.
   */
  private STSynthListen mSynthCallback = new STSynthListen() {

    @Override
    public void onSegComplete(int aud_ctx, int sub_ctx) {
    }

    // Each synthesized frame draws the cocos2d-x layers at stream time, updates the time-ranged
    // filter and shader time from the display-time position, then draws only the local encode
    // surface at that time, e.g. 40 ms as 40000000 ns.
    @Override
    public int VidDraw(long i_nCurrMs) {
      if (mCocosRender != null) {
        mCocosRender.drawFrame(i_nCurrMs);
      }

      // adjustTimestamp turns a reversed stream time into the forward display time, so effect
      // ranges recorded during playback line up with synthesized frames.
      updateFilterByTime(adjustTimestamp(i_nCurrMs));
      if (mToffeeFilterRender != null) {
        mToffeeFilterRender.setCurrentTime((float) adjustTimestamp(i_nCurrMs) / 1000);
      }

      mGLRenderer.drawLocalBaseSurface(i_nCurrMs * 1000000L, true);

      return 0;
    }

    @Override
    public void onQuerySurface(int aud_magic, int i_bRendSurface) {
      // Whenever the entry asks, it gets back the Surface created in onSurfaceTextureCreated.
      mSynthEntry.setSurface(0, mEntrySurface);
    }

    @Override
    public void onPrepared(int aud_type, int sub_type, int aud_ctx, int sub_ctx) {
    }

    @Override
    public void onErr(int aud_magic, int aud_ctx, int sub_ctx, int i_nErr) {
      if (mSynthListener != null) {
        mSynthListener.onError(1, sub_ctx, i_nErr);
      }
    }

    // Progress is render time over total duration, clamped: 1500 ms of a 6000 ms clip reports
    // 0.25, and a time past the end reports 1.0.
    @Override
    public void VidRenderTime(long i_nRendTime) {
      LogDebug.e(TAG, "VidRenderTime! i_nRendTime = " + i_nRendTime);
      if (mSynthListener != null) {
        float progress = (float) i_nRendTime / getDuration();
        progress = Math.min(1.0f, Math.max(0.0f, progress));
        mSynthListener.onProgress(progress);
      }
    }

    // The end of all tracks requests a graceful stop; stopRecord(true) lets the encoder drain, and
    // cleanup happens when the recorder reports completion through mRecordCallback.
    @Override
    public void onTotalComplete(int i_EventType, int aud_ctx) {
      stopRecord(true);
    }

    @Override
    public void onInfo(int aud_ctx, int sub_ctx, int what, int extra) {
    }

    @Override
    public void onRendVideoData(final int isMagic, final ByteBuffer rgbData, final int size, final int width,
        final int height) {
    }
  };

  /**
   * Encoded video from the local encoder during synthesis: packets go to mRecorder, and end of
   * stream counts toward notifyCaptureEof and closes the encoder on the GL thread.
   */
  private video_cap_interf mSynthVideoCapCallback = new video_cap_interf() {

    @Override
    public synchronized int onEof() {
      notifyCaptureEof();
      mGLRenderer.queueEvent(new Runnable() {
        @Override
        public void run() {
          mGLRenderer.closeLocalEncode();
        }
      });
      return 0;
    }

    @Override
    public int onFlag(int iFlag) {
      return 0;
    }

    @Override
    public int onErr(int err) {
      if (mSynthListener != null) {
        mSynthListener.onError(3, 0, err);
      }
      return 0;
    }

    @Override
    public synchronized int onCapEs(ByteBuffer data, int size, long time, long point, int avsync_pos_flag) {
      // When LocalVideoManager requests trimming and bit 0 of the flag is clear, a packet longer
      // than 8 bytes whose last 8 bytes contain at least 6 zeros loses those 8 bytes; a 1000 byte
      // packet ending in 8 zeros is passed on as 992 bytes. Packets of 8 bytes or fewer pass
      // unchanged.
      if (LocalVideoManager.needTrimEsTail() && (avsync_pos_flag & 0x1) == 0) {
        if (size > 8) {
          int tail = 0;
          for (int i = 0; i < 8; i++) {
            if (data.get(size - 1 - i) == 0) {
              tail++;
            }
          }

          if (tail >= 6) {
            size -= 8;
          }
        }
      }

      if (mRecorder != null) {
        mRecorder.onCapEs(data, size, time, point, avsync_pos_flag);
      }
      return 0;
    }
  };

  /**
   * Builds and starts a synthesis: validates the input, requires no recording in progress, pauses
   * playback and detaches the render item, then sets up recorder, synthesizer, an optional looping
   * background track and the main track. On the GL thread it resets the texture, opens the local
   * encoder and retargets the output. Returns 0 once encoding opened and the main track began,
   * otherwise closes the encoder, frees everything and returns -1.
   */
  public int startSynthesis(final SegmentInfo[] tscList, final SegmentInfo bgmInfo, final String outputPath,
      final int width, final int height, final int bitRate, final int frameRate,
      final int totalKeyVal, SynthListener listener) {

    if (tscList == null || tscList.length <= 0 || outputPath == null) {
      return -1;
    }

    if (bgmInfo != null && (bgmInfo.url == null || bgmInfo.rangeEnd <= bgmInfo.rangeStart)) {
      return -1;
    }

    for (SegmentInfo tscInfo : tscList) {
      if (tscInfo == null || tscInfo.url == null || tscInfo.rangeEnd < 0) {
        return -1;
      }
    }

    if (mRecordState != RECORD_STATE_INITED) {
      return -1;
    }

    pausePlay();
    releasePlayTimer();

    // Detaching frees the texture for the synthesizer; the texture reset queued below then reaches
    // onSurfaceTextureCreated with mSynthEntry set.
    if (mRenderItem != null) {
      mRenderItem.detach(null);
    }
    mRecorder = new BaseRecord();

    // Each failing step breaks out of this single-pass loop into the shared cleanup after it.
    do {
      int ret = mRecorder.init(mRecordCallback);
      if (ret < 0) {
        break;
      }

      UrlAttr session = new UrlAttr();
      UrlAttr.Url_Attr_Info attr = session.query_info();
      attr.m_pUrl = "capvideo";
      attr.m_nMediaStyle = 5;
      attr.m_nCapStyle = 4;
      attr.m_rec_av_format = 9;
      attr.m_nColorStyle = 3;
      attr.m_nChannelsStyle = 0;

      // The requested output size and path are set on the recorder session; the sample rate
      // matches the one given to the synthesizer's AAC setup.
      attr.m_nCapWidth = width;
      attr.m_nCapHeight = height;

      attr.m_nCapSampleRate = mAudioSampleRate;
      attr.m_pTrsDstUrl = outputPath;
      ret = mRecorder.begin(1, session);
      if (ret < 0) {
        break;
      }

      mSynthEntry = new STEntry(0);
      mSynthEntry.set_ui_synth_listen(mSynthCallback);

      mSynthEntry.setFrameRate(frameRate);
      ret = mSynthEntry.init_aac_info(1, 2, mAudioSampleRate, mAudioMixListener);
      if (ret < 0) {
        break;
      }

      // With a separate background track the main track's own audio is not mixed in; without one,
      // the segments' audio is mixed.
      boolean needUseOriginalBgm = true;

      if (bgmInfo != null) {
        needUseOriginalBgm = false;

        // The background track loops and is not the main reference; its preset duration is the
        // range length, e.g. 2000 to 12000 gives 10000.
        STSynthObj m_synth_param_obj = new STSynthObj();
        m_synth_param_obj.setMagicIdx(1);
        m_synth_param_obj.set_time_offset(0L);
        m_synth_param_obj.set_mainref(false);
        m_synth_param_obj.set_aud_mix(true);
        m_synth_param_obj.setLooping(true);

        STSynthInfo synthinfo = new STSynthInfo();
        synthinfo.setUrl(bgmInfo.url);
        synthinfo.setRangeStart(bgmInfo.rangeStart);
        synthinfo.setRangeEnd(bgmInfo.rangeEnd);
        synthinfo.setSynthStyle(1);
        synthinfo.setPresetDuration(bgmInfo.rangeEnd - bgmInfo.rangeStart);
        m_synth_param_obj.addMedia(synthinfo);

        mSynthEntry.addSynth(m_synth_param_obj);
        // The background track is begun here right after it is added; the main track is begun
        // last, once the encoder is open.
        ret = mSynthEntry.begin(1, 0);
        if (ret < 0) {
          break;
        }
      }

      // The main track is the timing reference and holds the segments in the given order;
      // buildSynthInfo applies reverse playback to each.
      STSynthObj m_synth_param_obj = new STSynthObj();
      m_synth_param_obj.setMagicIdx(0);
      m_synth_param_obj.set_time_offset(0L);
      m_synth_param_obj.set_mainref(true);
      m_synth_param_obj.set_aud_mix(needUseOriginalBgm);
      for (SegmentInfo tscInfo : tscList) {
        m_synth_param_obj.addMedia(buildSynthInfo(tscInfo));
      }

      mSynthEntry.addSynth(m_synth_param_obj);

      mSynthListener = listener;
      // mRecordState is read right after this call, so the success check depends on this runnable
      // having run by the time SyncQueueEvent returns.
      mGLRenderer.SyncQueueEvent(0, new Runnable() {
        @Override
        public void run() {
          if (mRenderItemSurface != null) {
            mRenderItemSurface.resetSurfaceTexture();
          }
          if (mGLRenderer.openLocalEncode(false, mSynthVideoCapCallback, width, height, bitRate, frameRate,
              totalKeyVal, 0) == 0) {
            mRecordState = RECORD_STATE_RECORDING;
          }

          if (mCocosRender != null) {
            // The cocos2d-x layers are resized to the static output size, the local target is
            // cleared to black, and the last chain stage gets a clipped viewport of the requested
            // width and height.
            mCocosRender.onHandleSurfaceChange(mSurfaceWidth, mSurfaceHeight);
          }
          mGLRenderer.getLocalBaseSurface().setBackgroundColor(0.0F, 0.0F, 0.0F, 1.0F);
          SourceBaseSurface base = findNearestSurface(FBO_ID_TOP);
          if (base != null) {
            base.setViewportOnTarget(mGLRenderer.getLocalBaseSurface(), BaseRender.DisplayMode.CLIP, 0, 0, width,
                height);
          }
          // Cocos2d-x renders into the local target are first all released and then re-added, so
          // they are recreated above the video; a failed add stops the loop and leaves the
          // remaining sources unattached.
          if (mSourceSurfaces != null) {
            for (SourceBaseSurface sourceSurface : mSourceSurfaces) {
              BaseRender render = sourceSurface.getTargetRender(mGLRenderer.getLocalBaseSurface());
              if (render != null) {
                render.release();
              }
            }

            for (final SourceBaseSurface sourceSurface : mSourceSurfaces) {
              BaseRender render = mGLRenderer.addBaseRender(sourceSurface, mGLRenderer.getLocalBaseSurface(),
                  true);
              if (render == null) {
                break;
              }

              sourceSurface.setViewportOnTarget(mGLRenderer.getLocalBaseSurface(),
                  BaseRender.DisplayMode.CLIP, 0, 0, mSurfaceWidth, mSurfaceHeight);
              sourceSurface.setZOrderAtTheTopOfTarget(mGLRenderer.getLocalBaseSurface());
            }
          }
        }
      });

      // A state other than INITED here means openLocalEncode succeeded inside the runnable; only
      // then is the main track begun.
      if (mRecordState != RECORD_STATE_INITED && mSynthEntry.begin(0, 0) >= 0) {
        return 0;
      }
    } while (false);

    // Reached after any failed step; the encoder is closed on the GL thread before the synthesis
    // objects are released.
    mGLRenderer.SyncQueueEvent(0, new Runnable() {
      @Override
      public void run() {
        mGLRenderer.closeLocalEncode();
      }
    });

    releaseRecordResources();
    return -1;
  }

  /**
   * Releases the synthesizer before the Surface it writes into, then the recorder, and returns
   * recording to INITED so a new recording or synthesis can start. It runs on failure, on recorder
   * completion and after a forced stop.
   */
  private void releaseRecordResources() {
    if (mSynthEntry != null) {
      mSynthEntry.release();
      mSynthEntry = null;
    }

    if (mEntrySurface != null) {
      mEntrySurface.release();
      mEntrySurface = null;
    }

    if (mRecorder != null) {
      mRecorder.release();
      mRecorder = null;
    }

    mEofCount = 0;
    mSynthListener = null;
    mRecordState = RECORD_STATE_INITED;
  }

  /**
   * Reverse is set on the segment only when mReverse is on, so one flag reverses every main track
   * segment.
   */
  private STSynthInfo buildSynthInfo(SegmentInfo tscInfo) {
    STSynthInfo synthInfo = new STSynthInfo();
    if (mReverse) {
      synthInfo.setReverse(true);
    }
    synthInfo.setUrl(tscInfo.url);
    synthInfo.setRangeStart(tscInfo.rangeStart);
    synthInfo.setRangeEnd(tscInfo.rangeEnd);
    synthInfo.setSynthStyle(1);
    synthInfo.setPresetDuration(tscInfo.presetDuration);

    return synthInfo;
  }

  /**
   * INITED means idle, RECORDING an open encoder, COMPLETED a graceful close requested and
   * draining, STOP_CAPTURE a forced close whose resources are about to be released.
   */
  private static final int RECORD_STATE_INITED = 0;
  private static final int RECORD_STATE_RECORDING = 1;
  private static final int RECORD_STATE_COMPLETED = 2;
  private static final int RECORD_STATE_STOP_CAPTURE = 3;

  private int mRecordState;
  /**
   * Encoded video from startRecording goes to mRecordListener; the end of stream is reported once,
   * and errors report 0 and force-stop encoding.
   */
  private video_cap_interf mVideoCapCallback = new video_cap_interf() {
    @Override
    public int onFlag(int i_nCapFlag) {
      return 0;
    }

    @Override
    public synchronized int onCapEs(ByteBuffer data, int size, long time,
        long point, int avsync_pos_flag) {
      if (LocalVideoManager.needTrimEsTail() && (avsync_pos_flag & 0x1) == 0) {
        if (size > 8) {
          int tail = 0;
          for (int i = 0; i < 8; i++) {
            if (data.get(size - 1 - i) == 0) {
              tail++;
            }
          }

          if (tail >= 6) {
            size -= 8;
          }
        }
      }

      if (mRecordListener != null) {
        mRecordListener.onCapEs(data, size, time, point, avsync_pos_flag);
      }
      return 0;
    }

    @Override
    public synchronized int onEof() {
      if (mRecordListener != null) {
        mRecordListener.onEof();
        // Nulling the listener makes later end-of-stream calls do nothing, so the encoder is
        // closed and the state reset only once.
        mRecordListener = null;
        mGLRenderer.queueEvent(new Runnable() {
          @Override
          public void run() {
            mGLRenderer.closeLocalEncode();
            mRecordState = RECORD_STATE_INITED;
          }
        });
      }
      return 0;
    }

    // The listener hears of the error before stopEncode(false) closes the encoder and returns to
    // INITED.
    @Override
    public int onErr(int i_nErrStatus) {
      if (mRecordListener != null) {
        mRecordListener.onError(0);
      }

      LogDebug.e(TAG, "capture video err  err " + i_nErrStatus);
      stopEncode(false);
      return 0;
    }
  };

  private BaseTimer mPlayTimer;

  /**
   * A recorder error reports module 0 and forces a stop; completion notifies the listener and then
   * frees the synthesis resources.
   */
  private BaseRecord.record_listen mRecordCallback = new BaseRecord.record_listen() {
    @Override
    public void onRecordErr(int i_nErr, int extra) {
      if (mSynthListener != null) {
        mSynthListener.onError(0, i_nErr, extra);
      }
      stopRecord(false);
    }

    @Override
    public void onRecordComplete() {
      if (mSynthListener != null) {
        mSynthListener.onComplete();
      }
      releaseRecordResources();
    }
  };

  /**
   * Converts the render item surface's screen position and size into a Rect; x 0, y 100, width
   * 1080 and height 1440 give left 0, top 100, right 1080, bottom 1540. mRenderItemSurface must
   * exist.
   */
  private Rect getScreenRect() {
    RenderItemBaseSurface baseSurface = getRenderItemSurface();
    return new Rect(baseSurface.getViewScreenX(), baseSurface.getViewScreenY(),
        baseSurface.getViewScreenX() + baseSurface.getViewScreenWidth(),
        baseSurface.getViewScreenY() + baseSurface.getViewScreenHeight());
  }

  /**
   * Applies a new on-screen rect: stores it on the render item surface, rebuilds the last stage's
   * screen and local renders so the new rect and mode apply, then recreates the cocos2d-x screen
   * renders sized to the rect, visible and on top. Runs when the screen surface changes size and
   * from changeLayoutMode.
   */
  private void layoutScreenSurfaces(Rect screenRect) {
    RenderItemBaseSurface baseSurface = getRenderItemSurface();
    if (baseSurface != null) {
      baseSurface.setViewScreenRect(screenRect.left, screenRect.top,
          screenRect.width(), screenRect.height());
    }

    final SourceBaseSurface textureSurface = findNearestSurface(FBO_ID_TOP);
    if (textureSurface == null) {
      return;
    }

    // Both outputs are released before attachSurfaceRender re-adds them; otherwise the last stage
    // would keep a second render on each target.
    BaseRender render = textureSurface.getTargetRender(
        mGLRenderer.getScreenBaseSurface(mScreenSurface));
    if (render != null) {
      render.release();
    }
    render = textureSurface.getTargetRender(mGLRenderer.getLocalBaseSurface());
    if (render != null) {
      render.release();
    }

    attachSurfaceRender(textureSurface, FBO_ID_TOP);

    if (mSourceSurfaces != null) {
      for (SourceBaseSurface sourceSurface : mSourceSurfaces) {
        render = sourceSurface.getTargetRender(
            mGLRenderer.getScreenBaseSurface(mScreenSurface));
        if (render != null) {
          render.release();
        }
      }

      for (SourceBaseSurface sourceSurface : mSourceSurfaces) {
        render = mGLRenderer.addBaseRender(sourceSurface,
            mGLRenderer.getScreenBaseSurface(mScreenSurface), true);
        if (render == null) {
          break;
        }

        sourceSurface.setViewportOnTarget(mGLRenderer.getScreenBaseSurface(mScreenSurface),
            getDisplayMode(), 0, 0, screenRect.width(), screenRect.height());
        sourceSurface.setVisibleOnTarget(mGLRenderer.getScreenBaseSurface(mScreenSurface), true);
        sourceSurface.setZOrderAtTheTopOfTarget(mGLRenderer.getScreenBaseSurface(mScreenSurface));
      }
    }
  }

  /**
   * Inserts or removes the circle blur stage; createFramebufferSurface and
   * releaseFramebufferSurface return early when the stage already is, or already is not, in place.
   */
  private void setCircleBlurEnabled(boolean enable) {
    if (enable) {
      createFramebufferSurface(FBO_ID_BLUR_CIRCLE);
    } else {
      releaseFramebufferSurface(FBO_ID_BLUR_CIRCLE);
    }
  }

  /**
   * In reverse play the display position is duration minus stream time, floored at 0: with 10000
   * ms duration, 3000 maps to 7000 and 12000 maps to 0.
   */
  private long adjustTimestamp(long streamTime) {
    if (mReverse) {
      return Math.max(0L, getDuration() - streamTime);
    }
    return streamTime;
  }

  /**
   * Runs from the play timer and VidDraw. It acts only after startPreview has set a current name
   * and only when the effect at this time differs, then rebuilds the filter stage on the GL
   * thread.
   */
  private void updateFilterByTime(long time) {
    String filterName = getEffectNameAt(time);
    if (mCurrentFilterName != null && !mCurrentFilterName.equals(filterName)) {
      mCurrentFilterName = filterName;
      mGLRenderer.SyncQueueEvent(0, new Runnable() {
        @Override
        public void run() {
          refreshFilter();
        }
      });
    }
  }

  /**
   * The stage is dropped and, unless the name is the default, built again so the shader of the new
   * effect takes effect.
   */
  private void refreshFilter() {
    releaseFramebufferSurface(FBO_ID_FILTER);
    if (!mCurrentFilterName.equals(DEFAULT_FILTER_NAME)) {
      createFramebufferSurface(FBO_ID_FILTER);
    }
  }

  // the latest added effect covering the time wins
  private String getEffectNameAt(long time) {
    for (int i = mEffectInfos.size() - 1; i >= 0; i--) {
      EffectInfo info = mEffectInfos.get(i);
      // Both bounds count: with A covering 0..5000 and B added later covering 3000..8000, time
      // 4000 gives B, 5000 gives B and 9000 gives no_filter.
      if (info.mStartTime <= time && time <= info.mEndTime) {
        return info.mEffectName;
      }
    }
    return DEFAULT_FILTER_NAME;
  }

  /**
   * Returns the first exact name match, or null when none matches, including for a null name.
   */
  private ToffeeFilterInfo findToffeeFilterInfo(String name) {
    for (ToffeeFilterInfo info : mToffeeFilterInfos) {
      if (info.name.equals(name)) {
        return info;
      }
    }
    return null;
  }

  /**
   * Stages draw in index order: render item, then 0, 1, 2 and 4, then the screen and local
   * targets. Slot 0 is created by applyFilter and also gathers the image overlay and FaceU
   * stickers.
   */
  private static final int FBO_ID_TRACK_MASK = 0;
  private static final int FBO_ID_BLUR_CIRCLE = 1;
  private static final int FBO_ID_BLUR_RECT = 2;
  private static final int FBO_ID_FILTER = 4;
  // past the framebuffer chain: the screen and local encoder targets
  private static final int FBO_ID_TOP = 5;

  /**
   * Rebuilds the render from the render item into slot 0. A null name or mlp_normal.png gives a
   * plain copy; a listed name gives a BaseFilterBaseRender with the video plus its lookup images.
   * The angle, a full viewport and the bottom z-order are then set so overlays drawn into slot 0
   * stay above the video. An unknown name or a missing image returns before a new render is added.
   */
  private void applyFilter(String dir, String filterName) {
    if (mRenderItemSurface == null) {
      return;
    }

    // Slot 0 is created on the first call with the render item surface's size and kept afterwards;
    // updateViewport later resizes it to the preview.
    if (mFramebufferSurfaces[FBO_ID_TRACK_MASK] == null) {
      mFramebufferSurfaces[FBO_ID_TRACK_MASK] = new FramebufferBaseSurface();
      mFramebufferSurfaces[FBO_ID_TRACK_MASK].init(null,
          mRenderItemSurface.getSurfaceWidth(), mRenderItemSurface.getSurfaceHeight());
    }

    BaseRender render = mRenderItemSurface.getTargetRender(mFramebufferSurfaces[FBO_ID_TRACK_MASK]);
    if (render != null) {
      render.release();
    }

    if (filterName == null || filterName.equals("mlp_normal.png")) {
      mGLRenderer.addBaseRender(mRenderItemSurface, mFramebufferSurfaces[FBO_ID_TRACK_MASK], false);
    } else {
      FilterInfo info = null;
      for (FilterInfo filterInfo : mFilterInfos) {
        if (filterInfo.name.equals(filterName)) {
          info = filterInfo;
          break;
        }
      }

      if (info == null) {
        return;
      }

      BaseFilterBaseRender filterRender = new BaseFilterBaseRender(info.filterType);
      // Names starting with ext load their images from a subdirectory named after the filter, e.g.
      // dir /f/ gives /f/ext_mlp_tonghua/ext_mlp_tonghua_1.png; dir is joined as given, so it
      // needs a trailing separator.
      if (info.name.startsWith("ext")) {
        dir = dir + info.name + File.separator;
      }

      // Input 0 of the filter is the video, inputs 1..N are the lookup images in file order.
      SourceBaseSurface[] surfaces = new SourceBaseSurface[info.imageCount + 1];
      surfaces[0] = mRenderItemSurface;
      for (int index = 0; index < info.imageCount; index++) {
        String filename = info.name + "_" + (index + 1) + ".png";
        Bitmap bitmap = BitmapFactory.decodeFile(dir + filename);
        if (bitmap == null) {
          return;
        }

        if (mBitmapSurfaces[index] == null) {
          mBitmapSurfaces[index] = new BitmapBaseSurface();
          mBitmapSurfaces[index].init(bitmap, true);
        } else {
          mBitmapSurfaces[index].setBitmap(bitmap, true);
        }

        surfaces[index + 1] = mBitmapSurfaces[index];
      }

      mGLRenderer.addBaseRender(surfaces, filterRender, mFramebufferSurfaces[FBO_ID_TRACK_MASK], false);
    }

    mRenderItemSurface.setAngleOnTarget(mFramebufferSurfaces[FBO_ID_TRACK_MASK], mAngle);
    mRenderItemSurface.setViewportOnTarget(mFramebufferSurfaces[FBO_ID_TRACK_MASK],
        BaseRender.DisplayMode.FULL, 0, 0, mFramebufferSurfaces[FBO_ID_TRACK_MASK].getSurfaceWidth(),
        mFramebufferSurfaces[FBO_ID_TRACK_MASK].getSurfaceHeight());
    mRenderItemSurface.setZOrderAtTheBottomOfTarget(mFramebufferSurfaces[FBO_ID_TRACK_MASK]);
  }

  private void releasePlayTimer() {
    if (mPlayTimer != null) {
      mPlayTimer.release();
      mPlayTimer = null;
    }
  }

  /**
   * Sizes slot 0 to the preview, swapped for 90 and 270 degrees, and applies the angle and a full
   * viewport to the video's render into it; a 1280 by 720 preview at 90 degrees gives a 720 by
   * 1280 slot. Runs on the GL thread and needs slot 0 and the render item surface to exist.
   */
  private void updateViewport() {
    int width, height;
    if (mAngle == 0 || mAngle == 180) {
      width = mPreviewWidth;
      height = mPreviewHeight;
    } else {
      width = mPreviewHeight;
      height = mPreviewWidth;
    }

    mFramebufferSurfaces[FBO_ID_TRACK_MASK].setSurfaceSize(width, height);

    BaseRender render = mRenderItemSurface.getTargetRender(mFramebufferSurfaces[FBO_ID_TRACK_MASK]);
    if (render != null) {
      render.setAngle(mAngle);
      render.setViewport(BaseRender.DisplayMode.FULL, 0, 0, width, height);
    }
  }

  private ArrayList<MTSurfaceTextureEx> mCocosSurfaceTextures = null;

  /**
   * Wraps each engine SurfaceTexture in MTSurfaceTextureEx with its layer's mirror flag; returns
   * -33 while wrappers already exist, so they must be released before the next set. The layer
   * count is the list size, or 1 without a list, and surfaceTextures must hold at least that many.
   */
  private int createCocosSurfaceTextures(ArrayList<MTCocos2dxRender.MTCocos2dxLayerInfo> layerInfoList,
      SurfaceTexture[] surfaceTextures) {
    if (mCocosSurfaceTextures != null) {
      return -33;
    }

    mCocosSurfaceTextures = new ArrayList<MTSurfaceTextureEx>();
    if (mCocosSurfaceTextures == null) {
      return -16;
    }

    int layerCnt = 1;
    if (layerInfoList != null && layerInfoList.size() > 0) {
      layerCnt = layerInfoList.size();
    }

    for (int i = 0; i < layerCnt; i++) {
      SurfaceTexture cocosAudioSurfaceTexture = surfaceTextures[i];
      MTSurfaceTextureEx videoSurfaceTexture = new MTSurfaceTextureEx(cocosAudioSurfaceTexture);

      if (layerInfoList != null && layerInfoList.size() > 0 && layerInfoList.get(i) != null) {
        videoSurfaceTexture.setIsCanMirror(layerInfoList.get(i).mLayerMirror);
      } else {
        videoSurfaceTexture.setIsCanMirror(false);
      }
      mCocosSurfaceTextures.add(videoSurfaceTexture);
    }

    return 0;
  }

  private int releaseCocosSurfaceTextures() {
    if (mCocosSurfaceTextures != null) {
      mCocosSurfaceTextures.clear();
      mCocosSurfaceTextures = null;
    }
    return 0;
  }

  /**
   * Scans downward from start - 1 for an existing stage: with slots 0 and 2 set, start 4 gives
   * slot 2 and start 0 gives null; start FBO_ID_TOP gives the last stage in the chain.
   */
  private SourceBaseSurface findNearestSurface(int start) {
    for (int i = start - 1; i >= 0; i--) {
      if (mFramebufferSurfaces[i] != null) {
        return mFramebufferSurfaces[i];
      }
    }
    return null;
  }

  /**
   * Returns the first existing slot above start, or 5 (FBO_ID_TOP) when none follows: with slot 4
   * set, start 1 gives 4; with nothing above, it gives 5.
   */
  private int findNextSurfaceIndex(int start) {
    int index = start + 1;
    for (; index < mFramebufferSurfaces.length; index++) {
      if (mFramebufferSurfaces[index] != null) {
        break;
      }
    }
    return index;
  }

  /**
   * Closes an open effect at the current position after pausing. Forward, the end moves there; in
   * reverse the display position decreases, so the start moves: an effect opened at 6000 as
   * 0..6000 and finished at 4000 covers 4000..6000. Nothing changes once playback has stopped.
   */
  public void finishEffect(EffectInfo info) {
    pausePlay();
    if (info == null || isStopped()) {
      return;
    }

    if (mReverse) {
      info.mStartTime = getCurrentPosition();
    } else {
      info.mEndTime = getCurrentPosition();
    }
  }

  /**
   * PLAYING pauses at once; PREPARING only records the wish, which onSurfaceTextureCreated applies
   * after start; other states are left alone.
   */
  public void pausePlay() {
    LogDebug.i(TAG, "20171101 pausePlay, mPlayState: " + mPlayState + ", mWantPlayState: " + mWantPlayState);

    if (mRenderItem != null) {
      if (mPlayState == PLAY_STATE_PLAYING) {
        mPlayState = PLAY_STATE_PAUSED;
        mRenderItem.pause();
      } else if (mPlayState == PLAY_STATE_PREPARING) {
        mWantPlayState = PLAY_STATE_PAUSED;
      }
    }
  }

  /**
   * Tears down in order: stops encoding and playback, drops listeners, filter tables and context,
   * frees the screen surface and remaining GL surfaces on the GL thread, unhooks the SurfaceHolder
   * callback and releases the renderer last, because surfaces are freed through it.
   */
  public void release() {
    if (mInited) {
      stopEncode(false);
      stopPlay(0);

      mRecordListener = null;

      mFilterInfos.clear();
      mToffeeFilterInfos.clear();

      mViewCallback = null;
      mActivityRef = null;
      mAppContext = null;

      mGLRenderer.SyncQueueEvent(0, new Runnable() {
        @Override
        public void run() {
          if (mScreenSurface != null) {
            mGLRenderer.releaseScreenSurface(mScreenSurface);
            mScreenSurface = null;
          }

          mGLThreadListener.onGLThreadExiting();
        }
      });

      getHolder().removeCallback(mHolderCallback);
      mGLRenderer.release();
      mInited = false;
    }
  }

  /**
   * Appends the effect after the others, so for overlapping ranges it takes priority in
   * getEffectNameAt; null names and no_filter are rejected.
   */
  public void addEffectInfo(EffectInfo info) {
    if (info == null || info.mEffectName == null || info.mEffectName.equals(DEFAULT_FILTER_NAME)) {
      LogDebug.e(TAG, "addEffectInfo error! (info == null || "
          + "info.mEffectName == null || info.mEffectName.equals(\"no_filter\")");
      return;
    }

    mEffectInfos.add(info);
  }

  /**
   * Acts only when not recording. STOPED or SYNTHESIZING restarts through a texture reset that
   * comes back through onSurfaceTextureCreated; PAUSED resumes at once; PREPARING records the
   * wish. The pressed flag decides in onPlayCompleted whether playback loops.
   */
  public void resumePlay(boolean pressed) {
    LogDebug.i(TAG, "20171101 resumePlay, mPlayState: " + mPlayState
        + ", mWantPlayState: " + mWantPlayState
        + ", mRecordState: " + mRecordState);

    mEffectPressing = pressed;
    if (mRenderItem != null && mRecordState == RECORD_STATE_INITED) {
      if (mPlayState == PLAY_STATE_STOPED || mPlayState == PLAY_STATE_SYNTHESIZING) {
        mPlayState = PLAY_STATE_PREPARING;
        mWantPlayState = PLAY_STATE_PLAYING;

        resetRenderSurface();
      } else if (mPlayState == PLAY_STATE_PAUSED) {
        mPlayState = PLAY_STATE_PLAYING;
        mRenderItem.resume();
      } else if (mPlayState == PLAY_STATE_PREPARING) {
        mWantPlayState = PLAY_STATE_PLAYING;
      }
    }
  }

  /**
   * Below API 21 the render item is detached on the caller thread first; the reset itself runs on
   * the GL thread, and the restart code in resumePlay, seekTo and onPlayCompleted relies on it
   * producing a new onSurfaceTextureCreated.
   */
  private void resetRenderSurface() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      if (mRenderItem != null) {
        mRenderItem.detach(null);
      }
    }

    mGLRenderer.queueEvent(new Runnable() {
      @Override
      public void run() {
        if (mRenderItemSurface != null) {
          mRenderItemSurface.resetSurfaceTexture();
        }
      }
    });
  }

  /**
   * Starts a preview: needs initPreview done, no current render item, non-null info and filter
   * dir, layout mode up to 4 and a screen rect. It creates the render item container, applies
   * stored beauty settings, resets the playback fields and builds the GL pipeline. Returns 0
   * before that GL work has run.
   */
  public int startPreview(final RenderItemInfo info, final String filterDir,
      final String filterName, final String imageOverlayPath, final boolean enableBlur,
      final int layoutMode, final Rect screenRect, final boolean mirror, LiveListener listener) {
    if (mActivityRef == null || mRenderItem != null || info == null
        || filterDir == null || layoutMode > 4 || screenRect == null) {
      return -1;
    }

    mLiveListener = listener;
    mRenderInfo = info;

    final VideoRenderItemContainer container = new VideoRenderItemContainer(getContext().getApplicationContext());
    container.setActivity(mActivityRef.get());
    container.setListener(mPlayListener);
    mRenderItem = container;

    container.setCallback(mRenderItemCallback);
    mRenderItem.setRenderInfo(info);

    mCameraControl = mRenderItem.getCameraControl();
    if (mCameraControl != null && mBeautyParams != null) {
      mCameraControl.setBeauty(mBeautyParams);
    }

    mCurrentFilterName = DEFAULT_FILTER_NAME;
    mSeekPosition = 0L;
    mPlayState = PLAY_STATE_PREPARING;
    mWantPlayState = PLAY_STATE_PLAYING;
    mTimeScale = 1.0F;

    // The order matters: the render item surface must exist before applyFilter creates slot 0, and
    // slot 0 must exist before its link to the outputs, the overlay, the blur stage and the layout
    // mode, since each of them reads it.
    mGLRenderer.queueEvent(new Runnable() {
      @Override
      public void run() {
        mRenderItemSurface = new RenderItemBaseSurface(mMainHandler, CameraRenderGLSurfaceView.this, mirror);
        mRenderItemSurface.setOutSurfaceTextureListener(mSurfaceTextureListener);
        mRenderItemSurface.init(container, info, 0);
        applyFilter(filterDir, filterName);

        mRenderItemSurface.setViewScreenRect(screenRect.left,
            screenRect.top, screenRect.width(), screenRect.height());

        attachSurfaceRender(mFramebufferSurfaces[FBO_ID_TRACK_MASK], FBO_ID_TOP);
        setImageOverlay(imageOverlayPath);
        setCircleBlurEnabled(enableBlur);
        // A layout mode equal to the previous mRenderMode changes nothing here; mode 0 on a fresh
        // init returns at once.
        changeLayoutMode(layoutMode, screenRect);
      }
    });

    return 0;
  }

  /**
   * Switches direction and sets PLAYING without checking the previous state; the pressed flag is
   * cleared, so completion loops again.
   */
  public void reversePlay(boolean enabled) {
    LogDebug.i(TAG, "20171101 reversePlay, mPlayState: " + mPlayState
        + ", mWantPlayState: " + mWantPlayState
        + ", mRecordState: " + mRecordState);

    mReverse = enabled;
    mEffectPressing = false;
    if (mRenderItem != null) {
      mPlayState = PLAY_STATE_PLAYING;
      mRenderItem.reversePlay(enabled);
    }
  }

  private MTCocos2dxRender mCocosRender;
  private CocosSourcesManager mCocosSourcesManager;

  /**
   * Creates the magic props layer once a cocos2d-x render exists; the startup script is empty
   * unless setGameConfigPath set one. Returns -21 when there is no render or a layer already
   * exists, or the layer's init error. It is also called after runGames in
   * onSurfaceTexturesCreated.
   */
  public int initMagicProps() {
    if (mCocosRender != null && mMagicPropsLayer == null) {
      String startupScript = "";
      if (!TextUtils.isEmpty(mGameConfigPath)) {
        startupScript = mGameConfigPath;
      }

      mMagicPropsLayer = new MTMagicPropsGameLayer(mCocosRender);
      int err = mMagicPropsLayer.init(startupScript);
      if (err != 0) {
        return err;
      }

      mMagicPropsLayer.setGameListener(new MTBaseGameListener() {
        @Override
        public int onNotify(int msg, int extra, String data) {
          return 0;
        }

        @Override
        public int onError(int type, int code) {
          return 0;
        }
      });

      return 0;
    }
    return -21;
  }

  public int addLayerResource(MTLayerResourceInfo resInfo) {
    if (mMagicPropsLayer == null) {
      return -21;
    }

    mMagicPropsLayer.addResInfo(resInfo);

    return 0;
  }

  public void writeTouchInfos(String touchInfoString) {
    if (mMagicPropsLayer != null && !TextUtils.isEmpty(touchInfoString)) {
      mMagicPropsLayer.writehTouchInfos(touchInfoString);
    }
  }

  /**
   * positionMs is a display position; reverse play maps it to the stream position duration -
   * positionMs.
   */
  public void seekTo(long positionMs) {
    LogDebug.i(TAG, "20171101 seekTo, mPlayState: " + mPlayState
        + ", mRecordState: " + mRecordState + ", pos: " + positionMs);

    if (mRenderItem != null) {
      final long seekFix = 500;
      long position = positionMs;
      if (mReverse) {
        position = getDuration() - positionMs;
      }
      // 500 / frame rate ms is added (33 ms at 15 fps by integer division), then the result is
      // clamped to 0..duration-1: forward, 9990 of a 10000 ms clip becomes 10023 and then 9999; a
      // duration of 0 clamps to 0.
      position += seekFix / mTargetFrameRate;
      if (position >= getDuration()) {
        position = getDuration() - 1;
      }
      if (position < 0) {
        position = 0;
      }

      LogDebug.i(TAG, "20171106 seekTo, mPlayState: " + mPlayState
          + ", mRecordState: " + mRecordState + ", pos: " + position);

      mSeekPosition = position;
      // Only while not recording: PLAYING or PAUSED seek directly, STOPED restarts paused at the
      // new position through a texture reset, and PREPARING uses the stored position when start
      // runs.
      if (mRecordState == RECORD_STATE_INITED) {
        if (mPlayState == PLAY_STATE_PLAYING || mPlayState == PLAY_STATE_PAUSED) {
          mRenderItem.seekTo(position);
        } else if (mPlayState == PLAY_STATE_STOPED) {
          mPlayState = PLAY_STATE_PREPARING;
          mWantPlayState = PLAY_STATE_PAUSED;

          resetRenderSurface();
        }
      }
    }
  }

  /**
   * mRenderMode is updated before any rebuild, so attachSurfaceRender already sees the new mode
   * when it picks the top render.
   */
  private void changeLayoutMode(int mode, Rect screenRect) {
    if (mRenderMode == mode) {
      return;
    }

    int previousMode = mRenderMode;
    mRenderMode = mode;

    // mode 4 blurs the picture through an extra framebuffer
    if (previousMode == 4) {
      releaseFramebufferSurface(FBO_ID_BLUR_RECT);
    } else if (mode == 4) {
      createFramebufferSurface(FBO_ID_BLUR_RECT);
    } else {
      // remove old render
      layoutScreenSurfaces(screenRect);
    }
  }

  public int cancelAllMagicProps() {
    if (mMagicPropsLayer == null) {
      return -21;
    }

    mMagicPropsLayer.cancelAll();

    return 0;
  }

  public void setDisplayMode(BaseRender.DisplayMode displayMode) {
    this.mDisplayMode = displayMode;
  }

  /**
   * The filter switch is queued on the GL thread, so 0 means it was scheduled, not applied.
   */
  public int switchFilter(final String filterDir, final String filterName) {
    if (mRenderItem == null) {
      return -1;
    }

    mGLRenderer.queueEvent(new Runnable() {
      @Override
      public void run() {
        applyFilter(filterDir, filterName);
      }
    });
    return 0;
  }

  /**
   * Drops the most recent effect and returns how many remain; with none it returns 0.
   */
  public int removeLastEffect() {
    if (mEffectInfos.size() > 0) {
      mEffectInfos.remove(mEffectInfos.size() - 1);
    }
    return mEffectInfos.size();
  }

  /**
   * The first call stores its params, or a new default when null, in mBeautyParams, and later
   * calls keep that object; makeup mode 1 is set on it. The camera receives the argument of this
   * call, while startPreview applies the stored object to a new camera.
   */
  public int setBeautyParams(EffectParams params) {
    if (mBeautyParams == null) {
      if (params != null) {
        mBeautyParams = params;
      } else {
        mBeautyParams = new EffectParams();
      }
    }
    mBeautyParams.set_makeup_mode(1);

    if (mCameraControl == null) {
      return -1;
    }

    mCameraControl.setBeauty(params);
    return 0;
  }

  // the recorder gets its eof once both audio and video are done
  private synchronized void notifyCaptureEof() {
    // Synchronized because the audio mixer and the video capture report end of stream on their own
    // threads; from the second report on, the recorder is signalled, and the count is reset only
    // in releaseRecordResources.
    mEofCount++;
    if (mEofCount >= 2 && mRecorder != null) {
      mRecorder.cap_eof();
    }
  }

  /**
   * Runs on the GL thread via scheduleCocosInit. It drops any previous source manager, loads the
   * default startup script, and on success registers mCocosRunListener and creates a
   * CocosSourcesManager with at least one layer at the engine region's size, whose surfaces become
   * mSourceSurfaces. On any failure a partly created manager is released.
   */
  private void initCocosScene() {
    if (mCocosSourcesManager != null) {
      mGLRenderer.releaseBaseSurface(mCocosSourcesManager);
      mCocosSourcesManager = null;
      mSourceSurfaces = null;
    }

    String defaultStartupScript = MTCocosGameInfo.serialGameInfo(
        MTMagicPropsGameLayer.getDefaultStartupScript());
    if (mCocosRender == null) {
      return;
    }

    boolean loaded = false;
    try {
      if (mCocosRender.loadStartupScript(defaultStartupScript) == 0) {
        mCocosRender.addMTCocos2dxRenderListener(mCocosRunListener);
        loaded = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (loaded) {
      ArrayList<MTCocos2dxRender.MTCocos2dxLayerInfo> layerInfoList = mCocosRender.getLayerInfoList();
      if (layerInfoList != null) {
        int layerCnt = layerInfoList.size();
        if (layerCnt <= 0) {
          layerCnt = 1;
        }

        mCocosSourcesManager = new CocosSourcesManager();
        int err = mCocosSourcesManager.init(layerCnt,
            mCocosRender.getEngineRegion().getWidth(),
            mCocosRender.getEngineRegion().getHeight(), mCocosSurfaceTexturesListener);

        if (err >= 0) {
          mSourceSurfaces = mCocosSourcesManager.getSourceBaseSurfaces();
          return;
        }
      }
    }

    if (mCocosSourcesManager != null) {
      mGLRenderer.releaseBaseSurface(mCocosSourcesManager);
      mCocosSourcesManager = null;
    }
  }

  /**
   * One-time setup: needs an activity and a positive frame rate, initializes the renderer, creates
   * the screen surface on the GL thread and feeds the SurfaceHolder into it, resets angles, sizes
   * and states, and fills both filter tables. Returns -1 when already initialized or on failure.
   */
  public int initPreview(Activity activity, int frameRate, boolean useTimerDraw) {
    if (activity == null || frameRate <= 0) {
      LogDebug.e(TAG, "init() error! activity = " + activity + ", frameRate = " + frameRate);
      return -1;
    }

    if (mInited) {
      return -1;
    }

    int err = mGLRenderer.init(true, null, null);
    if (err < 0) {
      return -1;
    }

    mUseTimerDraw = useTimerDraw;
    mGLRenderer.SyncQueueEvent(0, new Runnable() {
      @Override
      public void run() {
        mScreenSurface = mGLRenderer.newScreenSurface(0, new BaseGLRenderer.ScreenSurfaceListener() {
          @Override
          public void onScreenSurfaceCreated() {
          }

          @Override
          public void onScreenSurfaceDrawnFirst() {
          }

          @Override
          public void onScreenSurfaceChanged(int width, int height) {
            // A screen surface size change re-lays the output over the full new surface, from 0,0
            // to width,height.
            layoutScreenSurfaces(new Rect(0, 0, width, height));
          }
        });

        mGLRenderer.getScreenBaseSurface(mScreenSurface).setBackgroundColor(0.0F, 0.0F, 0.0F, 1.0F);
      }
    });

    // The holder callbacks only hand the Android surface and its size to the renderer; a destroyed
    // surface detaches the screen surface without releasing it, so a recreated holder reuses it.
    mHolderCallback = new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mGLRenderer.setScreenSurface(mScreenSurface, surfaceHolder);
      }

      @Override
      public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        mGLRenderer.setScreenSurfaceSize(mScreenSurface, width, height);
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        mGLRenderer.setScreenSurface(mScreenSurface, null);
      }
    };
    getHolder().addCallback(mHolderCallback);

    mRotateAngle = 0;
    mAngle = 0;
    mActivityRef = new WeakReference<>(activity);
    mTargetFrameRate = frameRate;
    mPreviewHeight = 0;
    mPreviewWidth = 0;
    mRecordState = RECORD_STATE_INITED;

    // Each entry gives the name, the filter type handed to BaseFilterBaseRender and the number of
    // lookup images that applyFilter loads.
    mFilterInfos.add(new FilterInfo(DEFAULT_FILTER_NAME, 0, 0));
    mFilterInfos.add(new FilterInfo("mlp_rosy", 204, 1));
    mFilterInfos.add(new FilterInfo("mlp_nature", 204, 1));
    mFilterInfos.add(new FilterInfo("ext_mlp_modeng", 6, 5));
    mFilterInfos.add(new FilterInfo("ext_mlp_yinghua", 12, 1));
    mFilterInfos.add(new FilterInfo("mlp_lolita", 204, 1));
    mFilterInfos.add(new FilterInfo("mlp_vivid", 204, 1));
    mFilterInfos.add(new FilterInfo("ext_mlp_meishixiangcun", 5, 3));
    mFilterInfos.add(new FilterInfo("ext_mlp_shenmi", 7, 1));
    mFilterInfos.add(new FilterInfo("mlp_fresh", 204, 1));
    mFilterInfos.add(new FilterInfo("ext_mlp_xinxian", 11, 1));
    mFilterInfos.add(new FilterInfo("mlp_beach", 204, 1));
    mFilterInfos.add(new FilterInfo("ext_mlp_tonghua", 8, 3));
    mFilterInfos.add(new FilterInfo("ext_mlp_brannan", 1, 5));
    mFilterInfos.add(new FilterInfo("ext_mlp_haidao", 3, 1));
    mFilterInfos.add(new FilterInfo("mlp_coral", 204, 1));
    mFilterInfos.add(new FilterInfo("mlp_pink", 204, 1));
    mFilterInfos.add(new FilterInfo("mlp_urban", 204, 1));
    mFilterInfos.add(new FilterInfo("ext_mlp_valencia", 9, 2));
    mFilterInfos.add(new FilterInfo("mlp_vintage", 204, 1));
    mFilterInfos.add(new FilterInfo("ext_mlp_inkwell", 4, 1));
    mFilterInfos.add(new FilterInfo("ext_mlp_clean", 2, 1));

    mRenderMode = 0;
    mAppContext = activity.getApplicationContext();
    // Time-ranged effect names resolved by findToffeeFilterInfo; all share one vertex shader, and
    // a name given to startEffect or addEffectInfo needs an entry here for the filter stage to
    // draw anything.
    mToffeeFilterInfos.add(new ToffeeFilterInfo("no_filter", R.raw.toffee_vertex, R.raw.toffee_no_filter, false));
    mToffeeFilterInfos.add(new ToffeeFilterInfo("空间隧道", R.raw.toffee_vertex, R.raw.toffee_space_tunnel, false));
    mToffeeFilterInfos.add(new ToffeeFilterInfo("凌波微步", R.raw.toffee_vertex, R.raw.toffee_lingbo_step, false));
    mToffeeFilterInfos.add(new ToffeeFilterInfo("灵魂摆动", R.raw.toffee_vertex, R.raw.toffee_soul_swing, false));
    mToffeeFilterInfos.add(new ToffeeFilterInfo("燥起来", R.raw.toffee_vertex, R.raw.toffee_heat_up, false));
    mToffeeFilterInfos.add(new ToffeeFilterInfo("炫酷转动", R.raw.toffee_vertex, R.raw.toffee_cool_spin, true));
    mToffeeFilterInfos.add(new ToffeeFilterInfo("动感分屏", R.raw.toffee_vertex, R.raw.toffee_split_screen, true));
    mToffeeFilterInfos.add(new ToffeeFilterInfo("虚拟镜像", R.raw.toffee_vertex, R.raw.toffee_virtual_mirror, false));
    mToffeeFilterInfos.add(new ToffeeFilterInfo("终极变色", R.raw.toffee_vertex, R.raw.toffee_ultimate_color, false));
    mToffeeFilterInfos.add(new ToffeeFilterInfo("Stretch", R.raw.toffee_vertex, R.raw.toffee_stretch, false));
    mToffeeFilterInfos.add(new ToffeeFilterInfo("Eglow", R.raw.toffee_vertex, R.raw.toffee_eglow, false));

    mPlayState = PLAY_STATE_IDLE;
    mWantPlayState = PLAY_STATE_IDLE;

    mInited = true;
    return 0;
  }

  public void setGameConfigPath(String path) {
    mGameConfigPath = path;
  }

  public void clearEffects() {
    mEffectInfos.clear();
  }

  /**
   * A non-null path loads path/image.png into a bitmap surface drawn over slot 0 at full size,
   * with a listener keeping that viewport full size when slot 0 is resized; while the overlay
   * exists, another path is ignored. A null path frees it. Runs on the GL thread with slot 0 in
   * place.
   */
  private void setImageOverlay(String imagePath) {
    if (imagePath != null) {
      if (mImageSurface == null) {
        mImageSurface = new BitmapBaseSurface();
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath + File.separator + "image.png");
        mImageSurface.init(bitmap, true);
        mGLRenderer.addBaseRender(mImageSurface, mFramebufferSurfaces[FBO_ID_TRACK_MASK], true);

        mImageSurface.setViewportOnTarget(mFramebufferSurfaces[FBO_ID_TRACK_MASK],
            BaseRender.DisplayMode.FULL, 0, 0, mFramebufferSurfaces[FBO_ID_TRACK_MASK].getSurfaceWidth(),
            mFramebufferSurfaces[FBO_ID_TRACK_MASK].getSurfaceHeight());
        mImageSurface.setListenerOnTarget(mFramebufferSurfaces[FBO_ID_TRACK_MASK],
            new BaseRender.BaseRenderListener() {
              @Override
              public void onTargetSurfaceSizeChanged() {
                mImageSurface.setViewportOnTarget(mFramebufferSurfaces[FBO_ID_TRACK_MASK],
                    BaseRender.DisplayMode.FULL, 0, 0, mFramebufferSurfaces[FBO_ID_TRACK_MASK].getSurfaceWidth(),
                    mFramebufferSurfaces[FBO_ID_TRACK_MASK].getSurfaceHeight());
              }
            });
      }
    } else {
      if (mImageSurface != null) {
        mGLRenderer.releaseBaseSurface(mImageSurface);
        mImageSurface = null;
      }
    }
  }

  private RenderItemBaseSurface getRenderItemSurface() {
    return mRenderItemSurface;
  }

  public void setLoopRange(long startTime, long endTime) {
    if (mRenderItem != null) {
      mRenderItem.setLoopInfo(startTime, endTime);
    }
  }

  public void createEglContext() {
    mGLRenderer.onCreateEglContext();
  }

  public void setMuted(boolean isMuted) {
    if (mRenderItem != null) {
      mRenderItem.setMute(isMuted);
    }
  }

  /**
   * Stores the counter-rotation: 90 becomes 270, 450 becomes 270, -90 becomes 90 and 0 stays 0;
   * angles that are not multiples of 90, such as 45 (giving 315), are ignored. The GL angle
   * changes only while a render item exists.
   */
  public void applyRotation(int angle) {
    final int rotation = (360 - angle % 360) % 360;

    if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
      return;
    }

    mRotateAngle = rotation;

    if (mRenderItem != null) {
      mGLRenderer.queueEvent(new Runnable() {
        @Override
        public void run() {
          mAngle = rotation;
          updateViewport();
        }
      });
    }
  }

  /**
   * Below API 21 the render item is detached before the EGL context goes, mirroring
   * resetRenderSurface.
   */
  public void destroyEglContext() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      if (mRenderItem != null) {
        mRenderItem.detach(null);
      }
    }
    mGLRenderer.onDestroyEglContext();
  }

  /**
   * The listener can only be changed while idle; mVideoCapCallback consumes it and drops it after
   * end of stream.
   */
  public int setRecordListener(IVideoRecordListener recordListener) {
    if (mRecordState != RECORD_STATE_INITED) {
      return -1;
    }
    mRecordListener = recordListener;
    return 0;
  }

  public void hidePelnotec() {
    if (mCameraControl != null) {
      mCameraControl.dismissPelnotec();
    }
  }

  public void setViewCallback(VideoRenderSurfaceViewCallback cb) {
    mViewCallback = cb;
  }

  public void showPelnotec(String pathName) {
    if (mCameraControl != null) {
      mCameraControl.showPelnotec(pathName);
    }
  }

  /**
   * Stream time of the render item in display terms via adjustTimestamp, cast to int; 0 without a
   * render item.
   */
  public int getCurrentPosition() {
    if (mRenderItem != null) {
      int ms = (int) adjustTimestamp(mRenderItem.getCurrentStreamTime());
      return ms;
    }

    return 0;
  }

  /**
   * On the GL thread, replaces the FaceU sticker: the previous one is freed and null info stops
   * there. A new one is inited with its path and a repeat count, turns on face finding and draws
   * clipped into slot 0, following resizes. If init or attaching fails, it is freed, face finding
   * stops, and the listener is told state -1 with the error.
   */
  public void applyFaceUEffect(final ToffeeFaceUInfo info) {
    if (mRenderItem == null) {
      return;
    }

    mGLRenderer.queueEvent(new Runnable() {
      @Override
      public void run() {
        if (mFaceUSurface != null) {
          mGLRenderer.releaseBaseSurface(mFaceUSurface);
          mFaceUSurface = null;
          if (mCameraControl != null) {
            mCameraControl.setFaceFind(1, false);
          }
        }

        if (info != null) {
          mIsGift = info.isGift;
          mFaceUSurface = new FaceUBaseSurface();
          mFaceUSurface.setIsBralefenCamera(true);
          if (mCameraControl != null) {
            mCameraControl.setFaceFind(1, true);
          }
          // Only gift stickers take a repeat count; others pass 0.
          int reapterNum = mIsGift ? info.repeatNum : 0;
          int faceu_err = mFaceUSurface.init(info.path, reapterNum, mFaceUListener, false, true, false);

          if (faceu_err >= 0) {
            if (mFaceUSurface != null) {
              mFaceUSurface.setIsBralefenCamera(true);
            }
            BaseRender render = mGLRenderer.addBaseRender(mFaceUSurface, mFramebufferSurfaces[FBO_ID_TRACK_MASK], true);
            if (render != null) {
              mFaceUSurface.setViewportOnTarget(mFramebufferSurfaces[FBO_ID_TRACK_MASK],
                  BaseRender.DisplayMode.CLIP, 0, 0, mFramebufferSurfaces[FBO_ID_TRACK_MASK].getSurfaceWidth(),
                  mFramebufferSurfaces[FBO_ID_TRACK_MASK].getSurfaceHeight());

              mFaceUSurface.setListenerOnTarget(mFramebufferSurfaces[FBO_ID_TRACK_MASK],
                  new BaseRender.BaseRenderListener() {
                    @Override
                    public void onTargetSurfaceSizeChanged() {
                      mFaceUSurface.setViewportOnTarget(mFramebufferSurfaces[FBO_ID_TRACK_MASK],
                          BaseRender.DisplayMode.CLIP, 0, 0,
                          mFramebufferSurfaces[FBO_ID_TRACK_MASK].getSurfaceWidth(),
                          mFramebufferSurfaces[FBO_ID_TRACK_MASK].getSurfaceHeight());
                    }
                  });
            } else {
              faceu_err = -1;
            }
          }

          if (faceu_err < 0) {
            mGLRenderer.releaseBaseSurface(mFaceUSurface);
            mFaceUSurface = null;
            if (mCameraControl != null) {
              mCameraControl.setFaceFind(1, false);
            }
            if (mFaceUListener != null) {
              mFaceUListener.onFaceUStateChanged(null, -1, faceu_err);
            }
          }
        }
      }
    });
  }

  /**
   * State 0 is reported as the gift ending and any other state as a gift error. Either way the
   * sticker is freed on the GL thread, but only if it is still the current one, so a newer sticker
   * applied meanwhile survives.
   */
  FaceUBaseSurface.FaceUBaseSurfaceListener mFaceUListener
      = new FaceUBaseSurface.FaceUBaseSurfaceListener() {

    @Override
    public void onFaceUStateChanged(final FaceUBaseSurface faceUBaseSurface, int faceuBaseSurfaceState, int params) {
      if (faceuBaseSurfaceState == 0) {
        if (mViewCallback != null) {
          mViewCallback.onGiftEnd();
        }
      } else {
        if (faceuBaseSurfaceState == -1) {
          Log.e(TAG, "onFaceUStateChanged FACEU_STATE_ERROR  error=" + params);
        }
        Log.i(TAG, "onFaceUStateChanged state=" + faceuBaseSurfaceState + " error=" + params);
        if (mViewCallback != null) {
          mViewCallback.onGiftError();
        }
        LogManagerLite.getInstance().log("FaceU show error=" + params);
      }

      mGLRenderer.queueEvent(new Runnable() {
        @Override
        public void run() {
          if (mFaceUSurface != null && mFaceUSurface == faceUBaseSurface) {
            mGLRenderer.releaseBaseSurface(mFaceUSurface);
            mFaceUSurface = null;
            if (mCameraControl != null) {
              mCameraControl.setFaceFind(1, false);
            }
          }
        }
      });
    }

    @Override
    public String onGetFaceUInstructions(String s) {
      if (mViewCallback != null) {
        mViewCallback.onFaceUInfoCallback(s);
      }
      return s;
    }

    // Asks the camera to fill face points and returns 0 when faces were found, else -1. With a
    // view callback, the action flags are ORed over the non-null faces: of two faces with one
    // blinking, blink is reported true.
    @Override
    public int onGetFaceInfo(FaceUBaseSurface.FaceUFaceInfo[] infos, long faceCount) {
      if (infos != null && mCameraControl != null) {
        boolean fab = mCameraControl.getFacePointF(infos, mIsGift);
        if (mViewCallback != null) {
          mViewCallback.onGetFace(fab);
          boolean opened = false;
          boolean isHeaderLR = false;
          boolean isHeaderUD = false;
          boolean isEyebrowUp = false;
          boolean isBlink = false;
          if (fab) {
            for (int i = 0; i < infos.length; i++) {
              if (null == infos[i]) {
                continue;
              }
              if (infos[i].mOpenMouth && !opened) {
                opened = true;
              }
              if (infos[i].isHeadLR && !isHeaderLR) {
                isHeaderLR = true;
              }
              if (infos[i].isHeadUD && !isHeaderUD) {
                isHeaderUD = true;
              }
              if (infos[i].isEyebrowUp && !isEyebrowUp) {
                isEyebrowUp = true;
              }
              if (infos[i].isEyeBlink && !isBlink) {
                isBlink = true;
              }
            }
          }
          mViewCallback.onAction(opened, isHeaderLR, isHeaderUD, isEyebrowUp, isBlink);
        }
        if (fab) {
          return 0;
        }
      }
      return -1;
    }
  };

  public BaseRender.DisplayMode getDisplayMode() {
    return mDisplayMode;
  }

  /**
   * Same flow as applyFaceUEffect for a second, independent sticker that also draws into slot 0;
   * it uses its own listener, passes true as the last init flag, and leaves face finding as it is.
   */
  public void applyFaceUOverlay(final ToffeeFaceUInfo info) {
    if (mRenderItem == null) {
      return;
    }

    mGLRenderer.queueEvent(new Runnable() {
      @Override
      public void run() {
        if (mFaceUOverlaySurface != null) {
          mGLRenderer.releaseBaseSurface(mFaceUOverlaySurface);
          mFaceUOverlaySurface = null;
        }

        if (info != null) {
          mIsGift = info.isGift;
          mFaceUOverlaySurface = new FaceUBaseSurface();
          int reapterNum = mIsGift ? info.repeatNum : 0;
          int faceu_err = mFaceUOverlaySurface.init(info.path, reapterNum, mFaceUOverlayListener, false, true, true);

          if (faceu_err >= 0) {
            if (mFaceUOverlaySurface != null) {
              mFaceUOverlaySurface.setIsBralefenCamera(true);
            }
            BaseRender render = mGLRenderer.addBaseRender(mFaceUOverlaySurface, mFramebufferSurfaces[FBO_ID_TRACK_MASK], true);
            if (render != null) {
              mFaceUOverlaySurface.setViewportOnTarget(mFramebufferSurfaces[FBO_ID_TRACK_MASK],
                  BaseRender.DisplayMode.CLIP, 0, 0, mFramebufferSurfaces[FBO_ID_TRACK_MASK].getSurfaceWidth(),
                  mFramebufferSurfaces[FBO_ID_TRACK_MASK].getSurfaceHeight());

              mFaceUOverlaySurface.setListenerOnTarget(mFramebufferSurfaces[FBO_ID_TRACK_MASK],
                  new BaseRender.BaseRenderListener() {
                    @Override
                    public void onTargetSurfaceSizeChanged() {
                      mFaceUOverlaySurface.setViewportOnTarget(mFramebufferSurfaces[FBO_ID_TRACK_MASK],
                          BaseRender.DisplayMode.CLIP, 0, 0,
                          mFramebufferSurfaces[FBO_ID_TRACK_MASK].getSurfaceWidth(),
                          mFramebufferSurfaces[FBO_ID_TRACK_MASK].getSurfaceHeight());
                    }
                  });
            } else {
              faceu_err = -1;
            }
          }

          if (faceu_err < 0) {
            mGLRenderer.releaseBaseSurface(mFaceUOverlaySurface);
            mFaceUOverlaySurface = null;
            if (mFaceUOverlayListener != null) {
              mFaceUOverlayListener.onFaceUStateChanged(null, -1, faceu_err);
            }
          }
        }
      }
    });
  }

  /**
   * Like mFaceUListener but with logging only, no view callbacks; the same identity check keeps a
   * newer overlay from being freed.
   */
  FaceUBaseSurface.FaceUBaseSurfaceListener mFaceUOverlayListener = new FaceUBaseSurface.FaceUBaseSurfaceListener() {

    @Override
    public void onFaceUStateChanged(final FaceUBaseSurface faceUBaseSurface, int faceuBaseSurfaceState, int params) {
      if (faceuBaseSurfaceState != 0) {
        if (faceuBaseSurfaceState == -1) {
          Log.e(TAG, "onFaceUStateChanged FACEU_STATE_ERROR  error=" + params);
        }
        Log.i(TAG, "onFaceUStateChanged state=" + faceuBaseSurfaceState + " error=" + params);
        LogManagerLite.getInstance().log("FaceU show error=" + params);
      }

      mGLRenderer.queueEvent(new Runnable() {
        @Override
        public void run() {
          if (mFaceUOverlaySurface != null && mFaceUOverlaySurface == faceUBaseSurface) {
            mGLRenderer.releaseBaseSurface(mFaceUOverlaySurface);
            mFaceUOverlaySurface = null;
          }
        }
      });
    }

    @Override
    public String onGetFaceUInstructions(String s) {
      return s;
    }

    @Override
    public int onGetFaceInfo(FaceUBaseSurface.FaceUFaceInfo[] infos, long faceCount) {
      if (infos != null && mCameraControl != null) {
        boolean fab = mCameraControl.getFacePointF(infos, mIsGift);
        if (mViewCallback != null) {
          mViewCallback.onGetFace(fab);
        }

        if (fab) {
          return 0;
        }
      }
      return -1;
    }
  };

  private MTMagicPropsGameLayer mMagicPropsLayer;

  private SourceBaseSurface[] mSourceSurfaces = null;
  /**
   * Main cocos2d-x listener installed by initCocos2Dx: status messages are logged, process
   * callbacks carry JSON, and the resolution reported is the view's current size.
   */
  private MTCocos2dxRenderListener mCocosListener = new MTCocos2dxRenderListener() {
    @Override
    public int onRunStatusNotify(int msg, int extra, String message) {
      LogDebug.e(TAG, "CocosLive Surface : onRunStatusNotify msgId:" + msg + " , msgValue:" + extra + ", msgDesc:" + message);

      switch (msg) {
        case 4096:
          LogDebug.d(TAG, "CocosLive Surface : onRunStatusNotify EM_MT_NTFY_Error msgId:" + msg + " , msgValue:" + extra + ", msgDesc:" + message);
          break;
        case 3:
          LogDebug.d(TAG, "CocosLive Surface : onRunStatusNotify EM_MT_NTFY_INIT  msgId:" + msg + " , msgValue:" + extra + ", msgDesc:" + message);
          break;
        case 7:
          LogDebug.d(TAG, "CocosLive Surface : onRunStatusNotify EM_MT_NTFY_STOP msgId:" + msg + " , msgValue:" + extra + ", msgDesc:" + message);
          break;
        default:
          break;
      }

      return 0;
    }

    @Override
    public String onCommonNotify(String message, int extra) {
      return null;
    }

    // An invalid string returns -19; otherwise the JSON is parsed and only method onCommonNotify
    // is dispatched. optString returns an empty string for a missing key, so method is never null;
    // a parse error is printed and 0 returned.
    @Override
    public int onCommonProcessCallback(String s, int extra) {
      String protoStr = s;
      if (!MTUtils.isValidString(protoStr)) {
        return -19;
      }

      int err = 0;
      try {
        JSONObject jObj = new JSONObject(protoStr);
        String protocol = jObj.optString("protocol");
        String url = jObj.optString("url");
        String method = jObj.optString("method");
        String callback = jObj.optString("callback");
        JSONObject params = jObj.optJSONObject("params");
        JSONObject ext = jObj.optJSONObject("extra");

        if (method.equals("onCommonNotify")) {
          err = handleCommonNotify(callback, params, ext);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      return err;
    }

    @Override
    public MTFaceInfo onGetFaceInfo(int index) {
      return null;
    }

    @Override
    public float[] onGetFacePoints(int index) {
      return new float[0];
    }

    @Override
    public float[] onGetSensorValues(int type) {
      return new float[0];
    }

    @Override
    public MTSize onGetResolutionSize() {
      MTSize vs = new MTSize(getWidth(), getHeight());
      return vs;
    }
  };

  /**
   * Registered in initCocosScene after the startup script loads. Status 7, logged as stop by
   * mCocosListener, queues teardown on the GL thread: games stop and the texture wrappers are
   * dropped under the shared cocos lock, then the source manager is freed so its layers no longer
   * draw.
   */
  private MTCocos2dxRenderListener mCocosRunListener = new MTCocos2dxRenderListener() {
    @Override
    public int onRunStatusNotify(int msg, int extra, String message) {
      switch (msg) {
        case 7:
          mGLRenderer.queueEvent(new Runnable() {
            @Override
            public void run() {
              synchronized (MTCocos2dxRender.mMTCocosLockObj) {
                if (mCocosRender != null) {
                  mCocosRender.stopGames();
                }
                releaseCocosSurfaceTextures();
              }

              if (mCocosSourcesManager != null) {
                mGLRenderer.releaseBaseSurface(mCocosSourcesManager);
                mCocosSourcesManager = null;
                mSourceSurfaces = null;
              }
            }
          });
          break;
        default:
          break;
      }

      return 0;
    }

    @Override
    public int onCommonProcessCallback(String message, int extra) {
      return 0;
    }

    @Override
    public String onCommonNotify(String message, int extra) {
      return null;
    }

    @Override
    public MTFaceInfo onGetFaceInfo(int index) {
      return null;
    }

    @Override
    public float[] onGetFacePoints(int index) {
      return new float[0];
    }

    @Override
    public float[] onGetSensorValues(int type) {
      return new float[0];
    }

    @Override
    public MTSize onGetResolutionSize() {
      return null;
    }
  };

  /**
   * Creates the cocos2d-x render once, sized to the current static output size, installs
   * mCocosListener, maps the display mode to a scale mode (FIT 0, CLIP 2, FULL 3, anything else 0)
   * and queues the scene setup on the GL thread. Returns the init error or 0; a second call with a
   * render in place returns 0 and does nothing.
   */
  public int initCocos2Dx() {
    LogDebug.d(TAG, "CocosLive Surface : initCocos2Dx");
    if (mCocosRender == null) {
      Context context = AppEnvLite.getContext();
      mCocosRender = new MTCocos2dxRender(context);
      MTArea area = new MTArea(0, 0, mSurfaceWidth, mSurfaceHeight);
      int err = mCocosRender.initRender(area, true, 0);
      if (err != 0) {
        return err;
      }

      mCocosRender.setMTCocos2dxRenderListener(mCocosListener);

      if (getDisplayMode() == BaseRender.DisplayMode.FIT) {
        mCocosRender.setScaleMode(0);
      } else if (getDisplayMode() == BaseRender.DisplayMode.CLIP) {
        mCocosRender.setScaleMode(2);
      } else if (getDisplayMode() == BaseRender.DisplayMode.FULL) {
        mCocosRender.setScaleMode(3);
      } else {
        mCocosRender.setScaleMode(0);
      }

      scheduleCocosInit();
    }

    return 0;
  }

  /**
   * Reacts to the source manager's engine textures. On creation, under the cocos lock, textures
   * are wrapped and games either resume if paused or start from the startup script, with magic
   * props set up; on destruction, games pause and the wrappers go, so the next creation resumes
   * them. First frames make the sources visible on screen.
   */
  private CocosSourcesManager.CocosSurfaceTexturesManagerListener mCocosSurfaceTexturesListener
      = new CocosSourcesManager.CocosSurfaceTexturesManagerListener() {
    @Override
    public void onSurfaceTexturesCreated(SurfaceTexture[] cocosAudioSurfaceTexture) {
      if (mCocosRender == null) {
        return;
      }

      synchronized (MTCocos2dxRender.mMTCocosLockObj) {
        ArrayList<MTCocos2dxRender.MTCocos2dxLayerInfo> layerInfoList = mCocosRender.getLayerInfoList();

        int err = createCocosSurfaceTextures(layerInfoList, cocosAudioSurfaceTexture);
        if (err != 0) {
          return;
        }

        if (mCocosRender.isGamesPausing()) {
          LogDebug.d(TAG, "CocosLive Surface : onSurfaceTexturesCreated resumeRender");
          err = mCocosRender.resumeRender(mCocosSurfaceTextures);
        } else {
          LogDebug.d(TAG, "CocosLive Surface : onSurfaceTexturesCreated runGames");
          String script = mCocosRender.getStartupScript();
          err = mCocosRender.runGames(script, mCocosSurfaceTextures);
          initMagicProps();
        }

        if (err != 0) {
          return;
        }
      }
    }

    @Override
    public void onFirstFramesAvailable() {
      mGLRenderer.queueEvent(new Runnable() {
        @Override
        public void run() {
          if (mCocosSourcesManager != null) {
            SourceBaseSurface[] sourceSurfaces = mCocosSourcesManager.getSourceBaseSurfaces();
            if (sourceSurfaces != null) {
              for (SourceBaseSurface sourceSurface : sourceSurfaces) {
                sourceSurface.setVisibleOnTarget(mGLRenderer.getScreenBaseSurface(mScreenSurface), true);
              }
            }
          }
        }
      });
    }

    @Override
    public boolean onSurfaceTexturesDestroyed() {
      if (mCocosRender != null) {
        LogDebug.d(TAG, "CocosLive Surface : onSurfaceTexturesDestroyed pauseRender");
        synchronized (MTCocos2dxRender.mMTCocosLockObj) {
          mCocosRender.pauseRender();
          releaseCocosSurfaceTextures();
        }
      }
      return true;
    }
  };

  /**
   * Answers the named callback through callCommonProc with an empty payload; an invalid name is
   * skipped and 0 is returned either way.
   */
  private int handleCommonNotify(String callback, JSONObject params, JSONObject extra) {
    if (MTUtils.isValidString(callback)) {
      MTCocos2dxRender.callCommonProc(callback, 0, "", null, 0);
    }
    return 0;
  }

  private String mGameConfigPath;

  /**
   * Stops and frees the cocos2d-x render and drops the texture wrappers on the caller thread; the
   * source manager on the GL side is freed separately by releaseCocosSurface or by the stop status
   * in mCocosRunListener.
   */
  public void releaseCocos2Dx() {
    if (mCocosRender != null) {
      mCocosRender.stopGames();
      mCocosRender.stopRender();
      mCocosRender.setMTCocos2dxRenderListener(null);
      mCocosRender.release();
      mCocosRender = null;
    }

    if (mCocosSurfaceTextures != null) {
      mCocosSurfaceTextures.clear();
      mCocosSurfaceTextures = null;
    }
  }

  public void releaseCocosSurface() {
    mGLRenderer.queueEvent(new Runnable() {
      @Override
      public void run() {
        if (mCocosSourcesManager != null) {
          mGLRenderer.releaseBaseSurface(mCocosSourcesManager);
          mCocosSourcesManager = null;
          mSourceSurfaces = null;
        }
      }
    });
  }

  /**
   * Returns the live list, not a copy, so changes by the caller affect which effect
   * getEffectNameAt finds.
   */
  public List<EffectInfo> getEffectInfos() {
    return mEffectInfos;
  }

  public boolean isStopped() {
    return mPlayState == PLAY_STATE_STOPED;
  }

  /**
   * Ends playback: stops and detaches the render item, forces any recording or encoding to stop,
   * stops the timer, then frees the framebuffer, bitmap, overlay, FaceU and render item surfaces
   * on the GL thread before returning. The playback state returns to IDLE, so a later startPreview
   * can begin again.
   */
  public void stopPlay(int flags) {
    if (mRenderItem != null) {
      mRenderItem.stop(flags);
      mRenderItem.detach(null);
      mRenderItem.setRenderInfo(null);
      mRenderItem = null;
      mCameraControl = null;
      mRenderInfo = null;
    }
    stopRecord(false);
    stopEncode(false);

    releasePlayTimer();

    mGLRenderer.SyncQueueEvent(0, new Runnable() {
      @Override
      public void run() {
        for (int i = 0; i < mFramebufferSurfaces.length; i++) {
          if (mFramebufferSurfaces[i] != null) {
            mGLRenderer.releaseBaseSurface(mFramebufferSurfaces[i]);
            mFramebufferSurfaces[i] = null;
          }
        }

        if (mImageSurface != null) {
          mGLRenderer.releaseBaseSurface(mImageSurface);
          mImageSurface = null;
        }

        if (mFaceUSurface != null) {
          mGLRenderer.releaseBaseSurface(mFaceUSurface);
          mFaceUSurface = null;
          if (mCameraControl != null) {
            mCameraControl.setFaceFind(1, false);
          }
        }

        if (mFaceUOverlaySurface != null) {
          mGLRenderer.releaseBaseSurface(mFaceUOverlaySurface);
          mFaceUOverlaySurface = null;
        }

        for (int i = 0; i < mBitmapSurfaces.length; i++) {
          if (mBitmapSurfaces[i] != null) {
            mGLRenderer.releaseBaseSurface(mBitmapSurfaces[i]);
            mBitmapSurfaces[i] = null;
          }
        }

        if (mRenderItemSurface != null) {
          mGLRenderer.releaseBaseSurface(mRenderItemSurface);
          mRenderItemSurface = null;
        }
      }
    });

    mLiveListener = null;
    mPlayState = PLAY_STATE_IDLE;
    mWantPlayState = PLAY_STATE_IDLE;
  }

  public long getDuration() {
    if (mRenderItem != null) {
      return mRenderItem.getDuration();
    }

    return 0L;
  }

  /**
   * Returns -1 when idle. With complete, a running recording moves to COMPLETED and the encoder is
   * asked to close once drained; cleanup then comes from the recorder. Without it, the encoder
   * closes now, the state becomes STOP_CAPTURE and the recording resources are freed on the caller
   * thread.
   */
  public int stopRecord(final boolean complete) {
    if (mRecordState == RECORD_STATE_INITED) {
      return -1;
    }

    mGLRenderer.SyncQueueEvent(0, new Runnable() {
      @Override
      public void run() {
        if (complete) {
          if (mRecordState == RECORD_STATE_RECORDING) {
            mRecordState = RECORD_STATE_COMPLETED;
            mGLRenderer.requestCloseLocalEncode();
          }
        } else {
          if (mRecordState == RECORD_STATE_RECORDING || mRecordState == RECORD_STATE_COMPLETED) {
            mGLRenderer.closeLocalEncode();
            mRecordState = RECORD_STATE_STOP_CAPTURE;
          }
        }
      }
    });

    if (mRecordState == RECORD_STATE_STOP_CAPTURE) {
      releaseRecordResources();
    }
    return 0;
  }

  /**
   * Opens an effect toward the direction of play: forward from the current position to the end, in
   * reverse from 0 to the current position; finishEffect later closes it. Playback resumes with
   * the pressed flag set, so completion does not loop. Returns null when stopped or for a null or
   * no_filter name.
   */
  public EffectInfo startEffect(String effectName) {
    if (mPlayState == PLAY_STATE_STOPED || effectName == null
        || effectName.equals(DEFAULT_FILTER_NAME)) {
      LogDebug.e(TAG, "start error! (mPlayState == PLAY_STATE_STOPED || effectName == null "
          + "|| effectName.equals(\"no_filter\"))");
      return null;
    }

    EffectInfo info = new EffectInfo();
    info.mEffectName = effectName;
    if (mReverse) {
      info.mStartTime = 0L;
      info.mEndTime = getCurrentPosition();
    } else {
      info.mStartTime = getCurrentPosition();
      info.mEndTime = getDuration();
    }
    mEffectInfos.add(info);
    resumePlay(true);
    return info;
  }

  /**
   * Starts recording the live output: needs a render item and an idle state; a key value of zero
   * or less falls back to the detected one. On the GL thread the size follows the layout mode: 1
   * gives 720 by 960, 2 and 3 give 720 by 720, others 720 by 1280. The last stage is clipped to
   * that size before the encoder opens. Returns 0 once recording runs, else -1.
   */
  public int startRecording(final int bitRate, final int frameRate, final int totalKeyVal, float timeScale) {
    if (mRenderItem == null || mRecordState != RECORD_STATE_INITED) {
      return -1;
    }

    final int finalTotalKeyVal = (totalKeyVal <= 0) ? mTotalKeyValue : totalKeyVal;
    mRecordStartTime = System.currentTimeMillis();
    mTimeScale = timeScale;

    mGLRenderer.SyncQueueEvent(0, new Runnable() {
      @Override
      public void run() {
        SourceBaseSurface surface = findNearestSurface(FBO_ID_TOP);
        if (surface == null) {
          return;
        }

        if (mRenderMode == 1) {
          mSurfaceWidth = LOW_SIZE;
          mSurfaceHeight = MID_SIZE;
        } else if (mRenderMode == 2 || mRenderMode == 3) {
          mSurfaceWidth = mSurfaceHeight = LOW_SIZE;
        } else {
          mSurfaceWidth = LOW_SIZE;
          mSurfaceHeight = HIGH_SIZE;
        }

        mGLRenderer.getLocalBaseSurface().setBackgroundColor(0.0F, 0.0F, 0.0F, 1.0F);
        surface.setViewportOnTarget(mGLRenderer.getLocalBaseSurface(), BaseRender.DisplayMode.CLIP,
            0, 0, mSurfaceWidth, mSurfaceHeight);
        if (mGLRenderer.openLocalEncode(false, mVideoCapCallback,
            mSurfaceWidth, mSurfaceHeight,
            bitRate, frameRate, finalTotalKeyVal, 0) == 0) {
          mRecordState = RECORD_STATE_RECORDING;
        }
      }
    });

    return (mRecordState == RECORD_STATE_RECORDING) ? 0 : -1;
  }

  /**
   * Synthesizes one clip from start to end. The output size follows the preview's aspect and swaps
   * for a stored rotation of 90 or 270: a 1080 by 1920 preview gives 720 by 1280, or 1280 by 720
   * when rotated. It uses 12 Mbps, 15 fps and the detected key value.
   */
  public int synthesizeClip(String url, int start, int end, String dstUrl, SynthListener listener) {
    SegmentInfo[] segmentInfos = new SegmentInfo[1];
    segmentInfos[0] = new SegmentInfo();
    segmentInfos[0].url = url;
    segmentInfos[0].rangeStart = start;
    segmentInfos[0].rangeEnd = end;
    segmentInfos[0].presetDuration = end - start;

    chooseOutputSize(mPreviewWidth, mPreviewHeight);

    if (mRotateAngle == 90 || mRotateAngle == 270) {
      int tmp = mSurfaceWidth;
      mSurfaceWidth = mSurfaceHeight;
      mSurfaceHeight = tmp;
    }

    return startSynthesis(segmentInfos, null, dstUrl,
        mSurfaceWidth, mSurfaceHeight, DEFAULT_BIT_RATE, DEFAULT_FRAME_RATE,
        mTotalKeyValue, listener);
  }

  /**
   * Like stopRecord but for startRecording: it also stops the record timer, and a forced stop goes
   * straight back to INITED without freeing recorder or synthesizer objects.
   */
  public int stopEncode(final boolean complete) {
    if (mRecordState == RECORD_STATE_INITED) {
      return -1;
    }

    if (mRecordTimer != null) {
      mRecordTimer.release();
      mRecordTimer = null;
    }

    mGLRenderer.SyncQueueEvent(0, new Runnable() {
      @Override
      public void run() {
        if (complete) {
          if (mRecordState == RECORD_STATE_RECORDING) {
            mRecordState = RECORD_STATE_COMPLETED;
            mGLRenderer.requestCloseLocalEncode();
          }
        } else {
          if (mRecordState != RECORD_STATE_INITED) {
            mGLRenderer.closeLocalEncode();
            mRecordState = RECORD_STATE_INITED;
          }
        }
      }
    });

    return 0;
  }

  // picks the output size whose aspect ratio is nearest to the preview
  private void chooseOutputSize(int width, int height) {
    // A preview of unknown size, width or height 0, falls back to landscape 1280 by 720.
    // Otherwise, 1080 by 1440 (3:4) gives 960 by 1280 and 1080 by 1080 gives 1280 by 1280. The
    // float comparisons hold because getStandardRatio returns exactly these constant expressions.
    if (width == 0 || height == 0) {
      mSurfaceWidth = HIGH_SIZE;
      mSurfaceHeight = LOW_SIZE;
      return;
    }

    float stdRatio = getStandardRatio(width, height);
    if (stdRatio == 0.5625F) {
      // 9 : 16
      mSurfaceWidth = LOW_SIZE;
      mSurfaceHeight = HIGH_SIZE;
    } else if (stdRatio == 0.75F) {
      // 3 : 4
      mSurfaceWidth = MID_SIZE;
      mSurfaceHeight = HIGH_SIZE;
    } else if (stdRatio == 1.0F) {
      // 1 : 1
      mSurfaceWidth = mSurfaceHeight = HIGH_SIZE;
    } else if (stdRatio == 4.0F / 3.0F) {
      // 4 : 3
      mSurfaceWidth = HIGH_SIZE;
      mSurfaceHeight = MID_SIZE;
    } else if (stdRatio == 16.0F / 9.0F) {
      // 16 : 9
      mSurfaceWidth = HIGH_SIZE;
      mSurfaceHeight = LOW_SIZE;
    }
  }

  /**
   * Snaps width over height to the nearest of 9:16, 3:4, 1:1, 4:3 and 16:9, a tie going to the
   * larger ratio; 0.70 is 0.1375 from 0.5625 and 0.05 from 0.75, so it snaps to 0.75. Ratios below
   * 9:16 or above 16:9 clamp to those ends.
   */
  private float getStandardRatio(int width, int height) {
    float ratio = (float) width / height;
    float v1 = 9.0F / 16.0F;
    float v2 = 3.0F / 4.0F;
    float v3 = 1.0F / 1.0F;
    float v4 = 4.0F / 3.0F;
    float v5 = 16.0F / 9.0F;
    if (ratio < v1) {
      return v1;
    } else if (ratio < v2) {
      return (ratio - v1 < v2 - ratio) ? v1 : v2;
    } else if (ratio < v3) {
      return (ratio - v2 < v3 - ratio) ? v2 : v3;
    } else if (ratio < v4) {
      return (ratio - v3 < v4 - ratio) ? v3 : v4;
    } else if (ratio < v5) {
      return (ratio - v4 < v5 - ratio) ? v4 : v5;
    } else {
      return v5;
    }
  }

  /**
   * Swaps the static output size so its orientation matches the given one: 720 by 1280 with 1920
   * by 1080 becomes 1280 by 720; matching or square sizes stay as they are.
   */
  public void adjustSurfaceSize(int width, int height) {
    if (width > height) {
      if (mSurfaceWidth < mSurfaceHeight) {
        int tmp = mSurfaceWidth;
        mSurfaceWidth = mSurfaceHeight;
        mSurfaceHeight = tmp;
      }
    } else {
      if (mSurfaceWidth > mSurfaceHeight) {
        int tmp = mSurfaceWidth;
        mSurfaceWidth = mSurfaceHeight;
        mSurfaceHeight = tmp;
      }
    }
  }

  /**
   * Scene setup needs the GL thread, so it is queued there; initCocos2Dx calls it once the render
   * exists.
   */
  public void scheduleCocosInit() {
    mGLRenderer.queueEvent(new Runnable() {
      @Override
      public void run() {
        initCocosScene();
      }
    });
  }

  /**
   * Copies each pointer's id and position into an MTMotionInfo for the engine; without a cocos2d-x
   * render the event is dropped.
   */
  public void dispatchCocosTouch(MotionEvent event) {
    final int pointerCount = event.getPointerCount();
    MTMotionInfo motionInfo = new MTMotionInfo(pointerCount);
    motionInfo.mSoftKeyboardShown = false;
    motionInfo.mMultipleTouchEnabled = true;

    for (int i = 0; i < pointerCount; i++) {
      float x = event.getX(i);
      float y = event.getY(i);

      motionInfo.ids[i] = event.getPointerId(i);
      motionInfo.xs[i] = x;
      motionInfo.ys[i] = y;
    }

    if (mCocosRender != null) {
      mCocosRender.onTouchEvent(event, motionInfo);
    }
  }

  /**
   * The stored front-camera flag flips at once, so a later openCamera uses the new side. After the
   * camera reports the switch, the render item surface is told on the GL thread, then the caller's
   * listener on the camera's callback thread.
   */
  public int switchCamera(final IBaseCameraControl.ISwitchCamemaListener listener) {
    if (mCameraControl == null) {
      return -1;
    }

    if (mRenderInfo != null) {
      mRenderInfo.frontCamera = !mRenderInfo.frontCamera;
    }

    if (mCameraControl != null) {
      mCameraControl.switchCamera(new IBaseCameraControl.ISwitchCamemaListener() {
        @Override
        public void onSwitched() {
          mGLRenderer.queueEvent(new Runnable() {
            @Override
            public void run() {
              if (mRenderItemSurface != null) {
                mRenderItemSurface.switchCamera();
              }
            }
          });
          if (listener != null) {
            listener.onSwitched();
          }
        }
      });
    }

    return 0;
  }

  /**
   * Opens the side stored in the render info, front when there is none, then resets the texture so
   * the new frames arrive on a fresh one.
   */
  public int openCamera() {
    boolean frontCamera = true;
    if (mRenderInfo != null) {
      frontCamera = mRenderInfo.frontCamera;
    }

    if (mCameraControl == null) {
      return -1;
    }

    mCameraControl.openCamera(frontCamera);
    resetRenderSurface();
    return 0;
  }

  @Override
  public void setCameraControl(IBaseCameraControl cameraControl) {

  }

  /**
   * The play timer stops even when there is no camera control and -1 is returned.
   */
  public int stopCamera() {
    releasePlayTimer();
    if (mCameraControl == null) {
      return -1;
    }

    mCameraControl.closeCamera();

    return 0;
  }

  public int disableFlash() {
    if (mCameraControl == null) {
      return -1;
    }

    mCameraControl.turnOffFlash();
    return 0;
  }

  public int enableFlash() {
    if (mCameraControl == null) {
      return -1;
    }

    mCameraControl.turnOnFlash();

    return 0;
  }

  public boolean isPlaying() {
    return mPlayState == PLAY_STATE_PLAYING;
  }

  public boolean isFlashOn() {
    return mCameraControl != null && mCameraControl.isFlashOn();
  }

  public boolean isInverseCamera() {
    boolean ret = false;
    if (mRenderItem != null) {
      ret = mRenderItem.isInverse();
    }
    return ret;
  }

  public int releaseMagicProps() {
    if (mMagicPropsLayer != null) {
      mMagicPropsLayer.stop();
      mMagicPropsLayer.release();
      mMagicPropsLayer = null;
    }
    return 0;
  }

  public boolean isFlashSupported() {
    return mCameraControl != null && mCameraControl.isSupportFlash();
  }

  public boolean isTotalKeyInvalid() {
    return mTotalKeyValue == 0 || mTotalKeyValue == -1;
  }

  public int cancelMagicProps() {
    if (mMagicPropsLayer == null) {
      return -21;
    }
    mMagicPropsLayer.cancel();
    return 0;
  }

  /**
   * Passes the screen surface and capture settings to the renderer and returns its result as is.
   */
  public int takeScreenshot(int captureWidth, int captureHeight, final int captureType,
      BaseGLRenderer.CaptureListener listener) {
    int ret = mGLRenderer.getScreenshot(mScreenSurface, captureWidth, captureHeight, captureType, listener);

    return ret;
  }

  /**
   * Synthesizes what the render item is playing now: each playing video becomes a segment with its
   * url, range and duration, the output size follows the preview aspect, and 15 fps with key value
   * 1 is used. Returns -1 without a render item and -2 when nothing is playing.
   */
  public int synthesizeLive(SegmentInfo bgm, String outputPath, int videoBitrate, SynthListener listener) {
    if (mRenderItem == null) {
      return -1;
    }

    List<SGPlayerInfoEx> playingParams = mRenderItem.getPlayingVideos();
    if (playingParams.isEmpty()) {
      return -2;
    }

    int count = playingParams.size();
    // The output size is chosen from the preview's aspect ratio.
    chooseOutputSize(mPreviewWidth, mPreviewHeight);
    int videoWidth = mSurfaceWidth;
    int videoHeight = mSurfaceHeight;

    SegmentInfo tscList[] = new SegmentInfo[count];
    for (int i = 0; i < count; i++) {
      tscList[i] = new SegmentInfo();
      tscList[i].url = playingParams.get(i).getUrl();
      tscList[i].rangeStart = playingParams.get(i).getRangeStart();
      tscList[i].rangeEnd = playingParams.get(i).getRangeEnd();
      tscList[i].presetDuration = (int) playingParams.get(i).getDurationMs();
    }

    chooseOutputSize(mPreviewWidth, mPreviewHeight);

    return startSynthesis(tscList, bgm, outputPath, videoWidth, videoHeight, videoBitrate, 15,
        1, listener);
  }

  @Override
  public boolean isLiveMirror() {
    return false;
  }

  @Override
  public void setLiveMirror(boolean mirror) {
  }

  @Override
  public void runInRunderThread(Runnable run) {

  }

  @Override
  public IWarningListener getWarningListener() {
    return null;
  }

  /**
   * Callbacks from the render item surface, forwarded to the view callback when one is set.
   */
  @Override
  public void onFirstFrameAvailable(String path, int rotate, String url, RenderItemInfo.RenderType type) {
    if (mViewCallback != null) {
      mViewCallback.onFirstFrameAvailable();
    }
  }

  @Override
  public void onFrameAvailable() {
    if (mViewCallback != null) {
      mViewCallback.onFrameAvailable();
    }
  }

  /**
   * Only onSizeChanged acts: the new preview size is stored and applied to the render item surface
   * and slot 0 on the GL thread, where those surfaces live.
   */
  private final IVideoRenderItemCallback mRenderItemCallback = new IVideoRenderItemCallback() {
    @Override
    public void onSizeChanged(final int width, final int height) {
      mGLRenderer.queueEvent(new Runnable() {
        @Override
        public void run() {
          mPreviewWidth = width;
          mPreviewHeight = height;
          if (mRenderItemSurface != null) {
            mRenderItemSurface.setSurfaceSize(mPreviewWidth, mPreviewHeight);
            updateViewport();
          }
        }
      });
    }

    @Override
    public void onBlurStarted() {
    }

    @Override
    public void onBlurStoped() {
    }

    @Override
    public void onBufferingProgress(int percent) {
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingStop() {
    }

    @Override
    public void onByteEffectError(int code, Object data) {
    }

    @Override
    public void onCapAudioPCM(int type, int size, ByteBuffer buffer, long pts, int sampleRate, int channels,
        int format) {
    }

    @Override
    public void onCapAudioPCM(byte[] data, int size, int sampleRate, int channels) {
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onCustomizeSeiMeta(int type, byte[] data, byte[] extra) {
    }

    @Override
    public void onError(int what, long extra) {
    }

    @Override
    public void onInfo(int what, long extra) {
    }

    @Override
    public void onPlayerNetStats(int type, long value1, long value2, long value3, long value4, long value5,
        long value6, long value7, long value8, long value9) {
    }

    @Override
    public void onSeiMeta(String sei, int type, long pts, byte[] data) {
    }

    @Override
    public void onTargetFrame(byte[] data, int width, int height) {
    }
  };

  /**
   * Player events; completion decides between looping and stopping, and time updates drive
   * drawing.
   */
  private LocalVideoSGPlayerRender.PlayListener mPlayListener = new LocalVideoSGPlayerRender.PlayListener() {
    @Override
    public void onPrepared() {
      if (mLiveListener != null) {
        mLiveListener.onPrepared();
      }
    }

    // mSeekPosition returns to 0 so a restart begins at the start. While idle and not paused, a
    // playing item loops through a texture reset unless an effect is pressed, which leaves it
    // STOPED; while recording or paused it becomes STOPED. The listener is told whether playback
    // restarted.
    @Override
    public void onPlayCompleted() {
      Log.d(TAG, "20171101 onPlayCompleted, mPlayState: " + mPlayState
          + ", mRecordState: " + mRecordState
          + ", mEffectPressing: " + mEffectPressing);

      mSeekPosition = 0L;
      if (mRecordState == RECORD_STATE_INITED && mPlayState != PLAY_STATE_PAUSED) {
        if (mPlayState == PLAY_STATE_PLAYING) {
          mPlayState = PLAY_STATE_STOPED;
          if (!mEffectPressing) {
            mPlayState = PLAY_STATE_PREPARING;
            mWantPlayState = PLAY_STATE_PLAYING;
            resetRenderSurface();
          }
        } else {
          Log.e(TAG, "onPlayCompleted error!");
        }
      } else {
        mPlayState = PLAY_STATE_STOPED;
      }

      if (mLiveListener != null) {
        mLiveListener.onPlayEnded(!mEffectPressing);
      }
    }

    // Each player time update draws the cocos2d-x layers at that time and, without timer drawing,
    // a frame; the listener gets the display-time position from adjustTimestamp.
    @Override
    public void onPlayingTimeChanged(long playingTime) {
      if (mCocosRender != null) {
        mCocosRender.drawFrame(playingTime);
      }
      if (!mUseTimerDraw) {
        mGLRenderer.drawBaseSurfaces(102, 0L);
      }

      if (mLiveListener != null) {
        mLiveListener.onPlayingTimeChanged(adjustTimestamp(playingTime));
      }
    }

    @Override
    public void onPlayStarted() {
    }
  };
}
