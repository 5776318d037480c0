/*
 * Layers switchable dance effects on a GL renderer. A source surface is drawn into a target
 * surface through at most one render path at a time: a plain square render whose size and anchor
 * an effect animation drives, a time-animated shader filter, a touch-driven blend of two bitmaps,
 * or a path that mixes a head mask, a looping video and the source. init2 must run first on the
 * renderer's work thread; it stores the surfaces weakly, adds the square render, fills the filter
 * table, registers a per-frame callback and wires touch input. loadEffect then builds an
 * MTActionManager whose listener scales, anchors or switches effects, and release undoes init2.
 */
package com.bralefen.video_render.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.welsatix.effect.MTActionManager;
import com.welsatix.effect.MTActionTargetListener;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseGLThread;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.BitmapBaseSurface;
import com.bribenor.BlendBaseRender;
import com.bribenor.FaceUBaseSurface;
import com.bribenor.FaceUMaskBaseSurface;
import com.bribenor.MediaPlayerInterface;
import com.bribenor.SourceBaseSurface;
import com.bribenor.SquareTexturesBaseRender;
import com.bribenor.ToffeeFilterBaseRender;
import com.bribenor.Video2BaseSurface;
import com.utils.base.BaseTouch2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Most methods compare the renderer's work thread with the current thread and return early, often
 * with -1, when the two differ. Callers are expected to drive the public API from that thread. The
 * listener, draw and touch callbacks, applyScale, setAnchor and addSquareRender do no such check
 * themselves.
 */
public class EffectsOnDancingPlugin {
    //渲染回调频率
    private final int frameRate;

    /**
     * Held weakly so the plugin never keeps the renderer alive. Once the renderer is collected,
     * get() yields null and each guarded method returns at its first check.
     */
    private final WeakReference<BaseGLRenderer> rendererRef;
    /**
     * Null until init2 runs and null again after release. init2 treats a non-null source or target
     * reference as already initialized and returns 1.
     */
    private WeakReference<SourceBaseSurface> sourceSurfaceRef;
    private WeakReference<BaseSurface> targetSurfaceRef;
    /**
     * Listener handed to the head-mask surface when the neon lamp effect starts. It is kept weak
     * like the surfaces and can come back null.
     */
    private WeakReference<FaceUBaseSurface.FaceUBaseSurfaceListener> faceListenerRef;

    //方形渲染，特效的缩放与锚点作用于它
    private SquareTexturesBaseRender squareRender;

    //滤镜
    private final ArrayList<ToffeeFilterBaseRender.ToffeeFilterInfo> filterInfos = new ArrayList<>();
    /**
     * Non-null only between a successful startFilter and the next releaseAllResources. While set,
     * the draw callback feeds it elapsed seconds.
     */
    private BaseRender filterRender;
    /**
     * Wall-clock milliseconds taken when the current filter started, so each switch restarts the
     * filter animation from zero.
     */
    private long filterStartTime;

    //日落灯
    private BitmapBaseSurface sunsetSurface;
    /**
     * Second bitmap layer of the sunset blend. The blend render takes source, sunset and shadow in
     * that order.
     */
    private BitmapBaseSurface shadowSurface;
    /**
     * Receives touch down, move and up from touchCallback, so the sunset blend is the only effect
     * that reacts to touch.
     */
    private BlendBaseRender blendRender;
    /**
     * Fed the surface size, viewport and view layout through setSurfaceSize, setViewport2 and
     * setViewLayout, and connected to touchCallback by init2.
     */
    private final BaseTouch2 touchHelper = new BaseTouch2();

    //跳舞光线
    private boolean landscape;
    /**
     * Neon lamp resources: the head mask, the video surface and its player, and the render
     * combining them. startNeonLamp creates all four and releaseNeonResources frees them together.
     */
    private FaceUMaskBaseSurface headMaskSurface;
    private Video2BaseSurface neonVideoSurface;
    private MediaPlayerInterface mediaPlayer;
    private BaseRender neonRender;


    //特效
    private MTActionManager actionManager;
    /**
     * Directory of the last successfully loaded effect. The sunset and neon lamp switches read
     * their assets below it.
     */
    private String effectPath;

    /**
     * 构造函数
     * @param renderer render
     * @param frameRate 渲染回调的频率
     */
    public EffectsOnDancingPlugin(BaseGLRenderer renderer, int frameRate) {
        rendererRef = new WeakReference<>(renderer);
        // The requested rate passes through BaseGLRenderer.getFrameRate before it is stored. The
        // draw callback reports this stored value and ignores later setFrameRate calls, so the
        // rate is fixed at construction.
        this.frameRate = BaseGLRenderer.getFrameRate(frameRate);
    }

    /**
     * Sizes the square render to a fraction of the target surface. With scale 0.5 on a 1080x1920
     * target it becomes 540x960, and the int cast truncates any fractional pixel. It does nothing
     * while a filter, blend or neon path has replaced the square render. It relies on init2 having
     * set targetSurfaceRef.
     */
    private void applyScale(float scale) {
        BaseSurface surface = targetSurfaceRef.get();
        if (squareRender != null && surface != null) {
            squareRender.setSizeOnTarget((int) (surface.getSurfaceWidth() * scale),
                    (int)(surface.getSurfaceHeight() * scale));
        }
    }

    /**
     * Shuts down the animation manager, then frees every render path, including the square render.
     * Nothing draws into the target afterwards until some caller adds a render again, as
     * loadEffect does.
     */
    private void releaseEffect() {
        //释放特效
        if (actionManager != null) {
            actionManager.done();
            actionManager = null;
        }

        //释放插件资源
        releaseAllResources();
    }

    /**
     * Frees filter, blend and neon state, each of which acts only on the work thread, then the
     * square render. addSquareRender and all three start methods call this before building their
     * own render, which keeps one path feeding the target at a time.
     */
    private void releaseAllResources() {
        //释放滤镜
        releaseFilterRender();

        //日落灯
        releaseBlendResources();

        //跳舞光线
        releaseNeonResources();

        //方形渲染
        if (squareRender != null) {
            squareRender.release();
            squareRender = null;
        }
    }

    /**
     * Releases the render before the surfaces and player it reads from. The surfaces go back
     * through the work thread rather than being released directly. Each field is nulled, so this
     * can run on a partly built set after a failed startNeonLamp, or run twice, without touching
     * anything already freed.
     */
    private void releaseNeonResources() {
        BaseGLThread workThread = rendererRef.get();
        if (workThread == null || workThread.getWorkThread() != Thread.currentThread()) {
            return;
        }
        if (neonRender != null) {
            neonRender.release();
            neonRender = null;
        }
        if (neonVideoSurface != null) {
            workThread.releaseBaseSurface(neonVideoSurface);
            neonVideoSurface = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (headMaskSurface != null) {
            workThread.releaseBaseSurface(headMaskSurface);
            headMaskSurface = null;
        }
    }

    /**
     * Same order for the sunset blend: the render first, then both bitmap surfaces through the
     * work thread. The per-field null checks let startSunsetBlend call it after a failure at any
     * step.
     */
    private void releaseBlendResources() {
        BaseGLThread workThread = rendererRef.get();
        if (workThread == null || workThread.getWorkThread() != Thread.currentThread()) {
            return;
        }
        if (blendRender != null) {
            blendRender.release();
            blendRender = null;
        }
        if (shadowSurface != null) {
            workThread.releaseBaseSurface(shadowSurface);
            shadowSurface = null;
        }
        if (sunsetSurface != null) {
            workThread.releaseBaseSurface(sunsetSurface);
            sunsetSurface = null;
        }
    }

    /**
     * Only the filter render needs freeing. The filter table itself stays in place until release.
     */
    private void releaseFilterRender() {
        BaseGLThread workThread = rendererRef.get();
        if (workThread == null || workThread.getWorkThread() != Thread.currentThread()) {
            return;
        }
        if (filterRender != null) {
            filterRender.release();
            filterRender = null;
        }
    }

    /**
     * 添加方形渲染
     * @return 0：成功，-1：失败
     */
    private int addSquareRender() {
        // Returns -1 without touching current renders when the renderer or either surface
        // reference is missing or cleared. Only once both surfaces are confirmed does it tear down
        // every path.
        BaseGLThread workThread = rendererRef.get();
        if (workThread == null || sourceSurfaceRef == null || targetSurfaceRef == null) {
            return -1;
        }

        SourceBaseSurface sourceSurface = sourceSurfaceRef.get();
        BaseSurface targetSurface = targetSurfaceRef.get();
        if (sourceSurface == null || targetSurface == null) {
            return -1;
        }

        // Tears down whatever path is active, including an older square render, so the new square
        // render is the only consumer of the source.
        releaseAllResources();

        // The anonymous subclass keeps the viewport covering the whole source whenever the source
        // reports a new size. For example, a change from 720x1280 to 1080x1920 resets the viewport
        // to 0, 0, 1080, 1920.
        squareRender = (SquareTexturesBaseRender)workThread.addBaseRender(sourceSurface, new SquareTexturesBaseRender() {
            @Override
            protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceSurface) {
                super.sourceSurfaceSizeChanged(sourceSurface);
                setViewport(DisplayMode.FULL, 0, 0,
                        sourceSurface.getSurfaceWidth(),
                        sourceSurface.getSurfaceHeight());
            }
        }, targetSurface, false);
        // Every path was already released above, so on this failure nothing renders into the
        // target.
        if (squareRender == null) {
            return -1;
        }

        // Covers the current source size right away rather than waiting for a size-change
        // callback.
        squareRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0,
                sourceSurface.getSurfaceWidth(),
                sourceSurface.getSurfaceHeight());

        return 0;
    }

    /**
     * 跳舞光线特效
     * @param effectPath 特效目录
     * @param listener FaceUBaseSurface的回调
     * @return 0：成功，-1：失败
     */
    private int startNeonLamp(String effectPath, FaceUBaseSurface.FaceUBaseSurfaceListener listener) {
        // Rejects a null or empty effect path and a missing listener up front. The listener is
        // null when init2 got none or when its weak reference was cleared.
        if (effectPath == null || effectPath.equals("") || listener == null) {
            return -1;
        }

        BaseGLThread workThread = rendererRef.get();
        if (workThread == null || workThread.getWorkThread() != Thread.currentThread()) {
            return -1;
        }

        if (sourceSurfaceRef == null || targetSurfaceRef == null) {
            return -1;
        }
        SourceBaseSurface sourceSurface = sourceSurfaceRef.get();
        BaseSurface targetSurface = targetSurfaceRef.get();
        if (sourceSurface == null || targetSurface == null) {
            return -1;
        }

        // Everything already drawing, including the square render, is released before the neon
        // pieces are built. Any later failure frees only the neon pieces, and onNotifyEffect then
        // restores the square render.
        releaseAllResources();

        headMaskSurface = new FaceUMaskBaseSurface();
        // The head mask reads its assets from effectPath/headmask and is sized to the current
        // source, for example 720x1280.
        if (headMaskSurface.init(effectPath + "/headmask", listener,
                sourceSurface.getSurfaceWidth(), sourceSurface.getSurfaceHeight()) < 0) {
            releaseNeonResources();
            return -1;
        }

        String videoPath = effectPath + "/NeonLamp";
        // landscape comes from init2. For a directory dir this opens dir/NeonLamp.mp4, or
        // dir/NeonLamp_landscape.mp4 in landscape.
        if (landscape) {
            videoPath += "_landscape";
        }
        // A fresh player is created on every start, and this plugin owns it. releaseNeonResources
        // releases it after the video surface.
        mediaPlayer = new MediaPlayerInterface();
        neonVideoSurface = new Video2BaseSurface();
        if (neonVideoSurface.initWithUrl(videoPath + ".mp4", 0, mediaPlayer, null, null) < 0) {
            releaseNeonResources();
            return -1;
        }

        //多画面渲染器
        neonRender = workThread.addBaseRender(new SourceBaseSurface[]{headMaskSurface, neonVideoSurface, sourceSurface}, null, targetSurface, false);
        // A failure here still leaves the head mask and video built, so they are freed before
        // returning.
        if (neonRender == null) {
            releaseNeonResources();
            return -1;
        }

        return 0;
    }

    /**
     * 日落灯渲染
     * @param effectPath 特效目录
     * @return 0：成功，-1：失败
     */
    private int startSunsetBlend(String effectPath) {
        // Same guards as startNeonLamp, minus the listener. A rejection at any of these checks
        // leaves the current path drawing.
        if (effectPath == null || effectPath.equals("")) {
            return -1;
        }

        BaseGLThread workThread = rendererRef.get();
        if (workThread == null || workThread.getWorkThread() != Thread.currentThread()) {
            return -1;
        }

        if (sourceSurfaceRef == null || targetSurfaceRef == null) {
            return -1;
        }
        SourceBaseSurface sourceSurface = sourceSurfaceRef.get();
        BaseSurface targetSurface = targetSurfaceRef.get();
        if (sourceSurface == null || targetSurface == null) {
            return -1;
        }

        releaseAllResources();

        // For a directory dir this decodes dir/sunset.png and dir/shadow.png, or
        // dir/sunset_landscape.png and dir/shadow_landscape.png in landscape.
        String imgPath = effectPath + "/sunset";
        String shadowPath = effectPath + "/shadow";
        if (landscape) {
            imgPath += "_landscape";
            shadowPath += "_landscape";
        }

        sunsetSurface = new BitmapBaseSurface();
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath + ".png");
        // A negative init result frees whatever blend pieces exist and reports -1. onNotifyEffect
        // then brings back the square render.
        if (sunsetSurface.init(bitmap, true) < 0) {
            releaseBlendResources();
            return -1;
        }
        shadowSurface = new BitmapBaseSurface();
        bitmap = BitmapFactory.decodeFile(shadowPath + ".png");
        if (shadowSurface.init(bitmap, true) < 0) {
            releaseBlendResources();
            return -1;
        }

        // The source must sit at index 0, because the size hook below tests that slot.
        blendRender = (BlendBaseRender) workThread.addBaseRender(new SourceBaseSurface[]{sourceSurface,
                        sunsetSurface, shadowSurface},
                new BlendBaseRender(9) {
                    @Override
                    protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceSurface) {
                        super.sourceSurfaceSizeChanged(sourceSurface);
                        // Only a size change of the source at index 0 resets the viewport. The two
                        // overlay bitmaps never drive it.
                        if (sourceSurface == mSourceBaseSurfaces[0]) {
                            setViewport(DisplayMode.FULL, 0, 0,
                                    sourceSurface.getSurfaceWidth(),
                                    sourceSurface.getSurfaceHeight());
                        }
                    }
                }
                , targetSurface, false);
        if (blendRender == null) {
            releaseBlendResources();
            return -1;
        }

        // Covers the current source size at once, as in addSquareRender.
        blendRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0,
                sourceSurface.getSurfaceWidth(),
                sourceSurface.getSurfaceHeight());

        return 0;
    }

    /**
     * 滤镜
     * @return 0：成功，-1：失败
     */
    private int startFilter(String effectName) {
        // effectName must equal the mName of an entry in filterInfos exactly, and an empty name is
        // rejected before any render is touched.
        if (effectName == null || effectName.equals("")) {
            return -1;
        }

        BaseGLThread workThread = rendererRef.get();
        if (workThread == null || workThread.getWorkThread() != Thread.currentThread()) {
            return -1;
        }

        if (sourceSurfaceRef == null || targetSurfaceRef == null) {
            return -1;
        }
        SourceBaseSurface sourceSurface = sourceSurfaceRef.get();
        BaseSurface targetSurface = targetSurfaceRef.get();
        if (sourceSurface == null || targetSurface == null) {
            return -1;
        }

        // From here on any failure leaves no render at all until the caller adds one.
        // onNotifyEffect does this by falling back to the square render.
        releaseAllResources();

        ToffeeFilterBaseRender.ToffeeFilterInfo filterInfo = null;
        // Linear search takes the first entry whose name matches. An unknown name leaves
        // filterInfo null, and filterRender stays null because releaseAllResources just cleared
        // it.
        for (ToffeeFilterBaseRender.ToffeeFilterInfo filterInfo0 : filterInfos) {
            if (filterInfo0.mName.equals(effectName)){
                filterInfo = filterInfo0;
                break;
            }
        }
        if (filterInfo != null) {
            //滤镜渲染器
            filterRender = workThread.addBaseRender(sourceSurface,
                    new ToffeeFilterBaseRender(filterInfo) {
                        @Override
                        protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceSurface) {
                            super.sourceSurfaceSizeChanged(sourceSurface);
                            setViewport(DisplayMode.FULL, 0, 0,
                                    sourceSurface.getSurfaceWidth(),
                                    sourceSurface.getSurfaceHeight());
                        }
                    }, targetSurface, false);
        }

        // Catches both an unknown name and a failed addBaseRender, with the same -1 result.
        if (filterRender == null) {
            releaseFilterRender();
            return -1;
        }
        // The timestamp is taken after the render exists, so the first frame sees a time near
        // zero. 1500 ms later, for example, the draw callback passes 1.5.
        filterStartTime = System.currentTimeMillis();

        //设置渲染区域
        filterRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0,
                sourceSurface.getSurfaceWidth(),
                sourceSurface.getSurfaceHeight());

        return 0;
    }

    /**
     * Converts a normalized anchor to target pixels: (0.5, 0.5) on a 720x1280 target gives (360,
     * 640). Like applyScale it affects only the square render and needs targetSurfaceRef set by
     * init2.
     */
    private void setAnchor(float x, float y) {
        BaseSurface surface = targetSurfaceRef.get();
        if (squareRender != null && surface != null) {
            squareRender.setAnchorOnTarget((int) (surface.getSurfaceWidth() * x),
                    (int)(surface.getSurfaceHeight() * y));
        }
    }

    /**
     * Forwards the surface size to the touch helper only on the work thread. Calls from other
     * threads are dropped silently.
     */
    public void setSurfaceSize(int w, int h) {
        BaseGLThread workThread = rendererRef.get();
        if (workThread == null || workThread.getWorkThread() != Thread.currentThread()) {
            return;
        }

        if (touchHelper != null) {
            touchHelper.setSurfaceSize(w, h);
        }
    }

    /**
     * Gives the touch helper the display mode and region the picture occupies, under the same
     * work-thread rule.
     */
    public void setViewport2(BaseRender.DisplayMode mode, int x, int y, int w, int h) {
        BaseGLThread workThread = rendererRef.get();
        if (workThread == null || workThread.getWorkThread() != Thread.currentThread()) {
            return;
        }

        if (touchHelper != null) {
            touchHelper.setViewport(mode, x, y, w, h);
        }
    }

    /**
     * 改变本地坐标系（UI坐标 <--换算--> Touch坐标）
     * @param viewW 本地窗口的宽度
     * @param viewH 本地窗口的高度
     * @param w 视频源渲染后的宽度
     * @param h 视频源渲染后的高度
     */
    public void setViewLayout(int viewW, int viewH, int w, int h) {
        // Dropped silently off the work thread, like the other touch-setup calls.
        BaseGLThread workThread = rendererRef.get();
        if (workThread == null || workThread.getWorkThread() != Thread.currentThread()) {
            return;
        }

        if (touchHelper != null) {
            touchHelper.setViewLayout(viewW, viewH, w, h);
        }
    }

    /**
     * Returns -1 off the work thread, 1 when already initialized and 0 on success. The surface
     * references are set before addSquareRender because it reads them. If it fails, release clears
     * them again, so a later init2 can retry.
     */
    public int init2(SourceBaseSurface sourceSurface, BaseSurface targetSurface,
                     FaceUBaseSurface.FaceUBaseSurfaceListener listener,
                     boolean landscape) {
        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread()) {
            return -1;
        }

        // A second init2 without release changes nothing, including the landscape flag and the
        // listener.
        if (sourceSurfaceRef != null || targetSurfaceRef != null) {
            return 1;
        }

        sourceSurfaceRef = new WeakReference<>(sourceSurface);
        targetSurfaceRef = new WeakReference<>(targetSurface);
        faceListenerRef = new WeakReference<>(listener);
        this.landscape = landscape;

        //必须的一个方形渲染，并指定了渲染到哪个target
        if (addSquareRender() < 0) {
            // Undoes the partial setup. The filter table is still empty at this point, and the
            // draw callback is not yet registered.
            release();
            return -1;
        }

        //滤镜集合
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("空间隧道",
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = aPosition;\n" +
                        "    textureCoordinate = aTextureCoord.xy;\n" +
                        "}",
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "const float STRENGTH = 0.6;\n" +
                        "const float PI = 3.141592653589793;\n" +
                        "float Linear_ease(in float begin, in float change, in float duration, in float time) {\n" +
                        "    return change * time / duration + begin;\n" +
                        "}\n" +
                        "float Exponential_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
                        "    if (time == 0.0)\n" +
                        "        return begin;\n" +
                        "    else if (time == duration)\n" +
                        "        return begin + change;\n" +
                        "    time = time / (duration / 2.0);\n" +
                        "    if (time < 1.0)\n" +
                        "        return change / 2.0 * pow(2.0, 10.0 * (time - 1.0)) + begin;\n" +
                        "    return change / 2.0 * (-pow(2.0, -10.0 * (time - 1.0)) + 2.0) + begin;\n" +
                        "}\n" +
                        "float Sinusoidal_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
                        "    return -change / 2.0 * (cos(PI * time / duration) - 1.0) + begin;\n" +
                        "}\n" +
                        "float random(in vec3 scale, in float seed) {\n" +
                        "     return fract(sin(iGlobalTime) * 43758.5453);\n" +
                        "}\n" +
                        "vec3 crossFade(in vec2 uv) {\n" +
                        "    return texture2D(inputImageTexture, uv).rgb;\n" +
                        "}\n" +
                        "vec4 getMask(vec2 uv) {\n" +
                        "    vec4 color3 = vec4(1., 1., 1., 1.);\n" +
                        "    vec4 color2 = vec4(.64, .9, 1., 1.);\n" +
                        "    vec4 color1 = vec4(.76, .58, 1., 1.);\n" +
                        "    vec4 retColor;\n" +
                        "    if(uv.y<.5){\n" +
                        "        retColor =  mix(color1, color2, uv.y * 2.);\n" +
                        "    } else {\n" +
                        "        retColor =  mix(color2, color3, (uv.y - .5)*2.);\n" +
                        "    }\n" +
                        "    return retColor;\n" +
                        "}\n" +
                        "float psAdd(float a, float b) {\n" +
                        "    if(a<=.5){\n" +
                        "        return a * b * 2.;\n" +
                        "    } else {\n" +
                        "        return 1. - 2. *(1. -a)*(1.-b);\n" +
                        "    }\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    vec2 texCoord = textureCoordinate;\n" +
                        "    float progress = sin(iGlobalTime * 2.) * 0.5 + 0.5;\n" +
                        "    // Linear interpolate center across center half of the image\n" +
                        "    vec2 center = vec2(Linear_ease(0.5, 0.0, 1.0, progress),0.5);\n" +
                        "    // Mirrored sinusoidal loop. 0->strength then strength->0\n" +
                        "    float strength = Sinusoidal_easeInOut(0.0, STRENGTH, 0.5, progress);\n" +
                        "    vec3 color = vec3(0.0);\n" +
                        "    float total = 0.0;\n" +
                        "    vec2 toCenter = center - texCoord;\n" +
                        "    // randomize the lookup values to hide the fixed number of samples\n" +
                        "    float offset = random(vec3(12.9898, 78.233, 151.7182), 0.0)*0.5;\n" +
                        "    for (float t = 0.0; t <= 20.0; t++) {\n" +
                        "        float percent = (t + offset) / 20.0;\n" +
                        "        float weight = 1.0 * (percent - percent * percent);\n" +
                        "        color += crossFade(texCoord + toCenter * percent * strength) * weight;\n" +
                        "        total += weight;\n" +
                        "    }\n" +
                        "    vec4 oriColor = vec4(color / total, 1.);\n" +
                        "    vec4 maskColor = getMask(texCoord);\n" +
                        "    float ratio = strength * .75;\n" +
                        "    vec4 colorRet = vec4(psAdd(oriColor.r, maskColor.r),\n" +
                        "                         psAdd(oriColor.g, maskColor.g),\n" +
                        "                         psAdd(oriColor.b, maskColor.b),\n" +
                        "                         1.);\n" +
                        "    gl_FragColor = mix(oriColor, colorRet, ratio);\n" +
                        "}"));
        // Each ToffeeFilterInfo pairs a name that startFilter matches with the same pass-through
        // vertex shader and its own fragment shader; release clears the list, so a repeated init2
        // does not duplicate entries. The entry above, 空间隧道, averages 21 samples toward the image
        // center with a strength that peaks at 0.6 when progress is 0.5, then overlays a vertical
        // color gradient. This entry mixes inputImageTexture and inputImageTexture2 at 0.75,
        // giving 25% of the first and 75% of the second.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("凌波微步",
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = aPosition;\n" +
                        "    textureCoordinate = aTextureCoord.xy;\n" +
                        "}",
                "precision mediump float; //指定默认精度\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform sampler2D inputImageTexture2;\n" +
                        "void main() {\n" +
                        "    gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate),\n" +
                        "                       texture2D(inputImageTexture2, textureCoordinate), 0.75);\n" +
                        "}"));
        // f = fract(iGlobalTime * 1.5) repeats every 2/3 s and is kept only while f <= 0.5,
        // otherwise zeroed. The second sample zooms toward the center by scale 1 - 0.8f, so at
        // iGlobalTime 0.2 f is 0.3 and the scale is 0.76. That zoomed copy contributes 20% of the
        // output.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("灵魂摆动",
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = aPosition;\n" +
                        "    textureCoordinate = aTextureCoord.xy;\n" +
                        "}",
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "vec2 scaleuv(vec2 uv, float s){\n" +
                        "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    float f = fract(iGlobalTime * 1.5);\n" +
                        "    f = f * step(f, 0.5);\n" +
                        "    float scale = 1.0 - 0.8 * f;\n" +
                        "    vec4 color1 = texture2D(inputImageTexture, uv);\n" +
                        "    vec4 color2 = texture2D(inputImageTexture, scaleuv(uv, scale));\n" +
                        "    gl_FragColor = color1 * 0.8  + color2 * 0.2;\n" +
                        "}"));
        // time = iGlobalTime * 40, so one cosine pulse lasts 2π/40, about 0.157 s, and beats picks
        // that pulse's strength from a ten-step pattern repeating about every 1.57 s. colorIndex
        // steps through seven hues, 0, 1/6 up to 1, fading to black toward y = 1. The hue is
        // screen-blended onto the frame by progress, which is 0 at time 0 because cos(π) is -1.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("燥起来",
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = aPosition;\n" +
                        "    textureCoordinate = aTextureCoord.xy;\n" +
                        "}",
                "precision mediump float; //指定默认精度\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "float psAdd(float a, float b) {\n" +
                        "    if(a<=.5){\n" +
                        "        return a * b * 2.;\n" +
                        "    } else {\n" +
                        "        return 1. - 2. *(1. -a)*(1.-b);\n" +
                        "    }\n" +
                        "}\n" +
                        "vec3 hsb2rgb( in vec3 c ) {\n" +
                        "    vec3 rgb = clamp(abs(mod(c.x*6.0+vec3(0.0,4.0,2.0), 6.0)-3.0)-1.0, 0.0, 1.0 );\n" +
                        "    rgb = rgb*rgb*(3.0-2.0*rgb);\n" +
                        "    return c.z * mix(vec3(1.0), rgb, c.y);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    float time = iGlobalTime * 40.;\n" +
                        "    //float beats[10] = float[10](1., 0., 1., 0., .5, .5, .5, 0., 1., 1.);\n" +
                        "    float beats[10];\n" +
                        "    beats[0] = 1.;\n" +
                        "    beats[1] = 0.;\n" +
                        "    beats[2] = 1.;\n" +
                        "    beats[3] = 0.;\n" +
                        "    beats[4] = .5;\n" +
                        "    beats[5] = .5;\n" +
                        "    beats[6] = .5;\n" +
                        "    beats[7] = 0.;\n" +
                        "    beats[8] = 1.;\n" +
                        "    beats[9] = 1.;\n" +
                        "    float progress =( cos(time + 3.14159) / 2. + .5 ) * beats[int(floor(mod(time /2./ 3.14159, 10.)))];\n" +
                        "    float timesPi = time / 2. / 3.14159 + .5;\n" +
                        "    float colorIndex = floor(mod(timesPi, 7.)) / 6.;\n" +
                        "    vec4 colorOri = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    vec3 color = hsb2rgb(vec3(colorIndex,1.0,1.0));\n" +
                        "    vec4 colorAdd = vec4(mix(color, vec3(0.,0.,0.), textureCoordinate.y), 1.);\n" +
                        "    vec4 white = vec4(1.);\n" +
                        "    vec4 colorRet = white - (white - colorOri) * (white - colorAdd);\n" +
                        "    gl_FragColor = mix(colorOri, colorRet, progress);\n" +
                        "}\n"));
        // The image is tiled 2x2 by c. s = mod(ceil(1.5 * iGlobalTime), 2) alternates every 2/3 s.
        // When s is 1, the lower and upper halves slide horizontally in opposite directions by
        // fract(speedTime) * 0.5. When s is 0, the left and right halves slide vertically instead.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("炫酷转动",
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = aPosition;\n" +
                        "    textureCoordinate = aTextureCoord.xy;\n" +
                        "}",
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "void main() {\n" +
                        "    float c = 2.;\n" +
                        "    float speedTime = 1.5 * iGlobalTime;\n" +
                        "    float s = mod(ceil(speedTime), 2.);\n" +
                        "    float mx = textureCoordinate.x + s*(step(textureCoordinate.y, .5) * 2. - 1.) * fract(speedTime) * .5 + 1.;\n" +
                        "    float my = textureCoordinate.y - (1.-s) *(step(textureCoordinate.x, .5) * 2. - 1.) * fract(speedTime) * .5 + 1.;\n" +
                        "    vec2 uv = fract(vec2(mx, my) * c);\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                        "}"));
        // c = ceil(mod(iGlobalTime * 2, 3)) cycles the tile count every 1.5 s. At iGlobalTime 0.25
        // it is 1, a single image; at 0.75 it is 2, a 2x2 grid; at 1.25 it is 3, a 3x3 grid.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("动感分屏",
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = aPosition;\n" +
                        "    textureCoordinate = aTextureCoord.xy;\n" +
                        "}",
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "void main() {\n" +
                        "    float c = ceil(mod(iGlobalTime * 2., 3.));\n" +
                        "    vec2 uv = fract(textureCoordinate * c);\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                        "}"));
        // Mirrors the left half onto the right: x = 0.8 samples x = 0.2. No time input is used, so
        // the effect is static.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("虚拟镜像",
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = aPosition;\n" +
                        "    textureCoordinate = aTextureCoord.xy;\n" +
                        "}",
                "precision highp float;\n" +
                        "uniform float  iGlobalTime;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "void main() {\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    if(uv.x > 0.5){\n" +
                        "        uv.x = 1.0 - uv.x;\n" +
                        "    }\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                        "}"));
        // Uses the same f pulse as 灵魂摆动. Red and blue are sampled at diagonal offsets 0.04f and
        // 0.02f, and all samples are zoomed by 1 - 0.3f. At f = 0.5 the offsets are 0.02 and 0.01
        // and the scale is 0.85. Red takes 80% of the offset sample, blue 40%, and green is
        // unshifted.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("终极变色",
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = aPosition;\n" +
                        "    textureCoordinate = aTextureCoord.xy;\n" +
                        "}",
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "vec2 scaleuv(vec2 uv, float s) {\n" +
                        "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    float f = fract(iGlobalTime * 1.5);\n" +
                        "    f = f * step(f, 0.5);\n" +
                        "    float offsetr = 0.04 * f;\n" +
                        "    float offsetb = 0.02 * f;\n" +
                        "    float scale = 1.0 - 0.3 * f;\n" +
                        "    float r = texture2D(inputImageTexture, scaleuv(uv + vec2(-offsetr, offsetr), scale)).r;\n" +
                        "    float b = texture2D(inputImageTexture, scaleuv(uv + vec2(-offsetb, offsetb), scale)).b;\n" +
                        "    vec4 color1 = texture2D(inputImageTexture, scaleuv(uv , scale));\n" +
                        "    gl_FragColor = vec4(color1.r * 0.2 + r * 0.8, color1.g, color1.b * 0.6 + b * 0.4, 1.);\n" +
                        "}"));
        // f = fract(iGlobalTime) is scaled by 2.677 * 3.14 while f <= 0.75, otherwise zeroed,
        // reaching about 6.3 at 0.75. The factor 1 - 0.6 sin(f/2) falls to 0.4, a 2.5x zoom, near
        // fract 0.37, and returns to about 1 by 0.75. The 16/9 and 9/16 factors cancel, so the
        // zoom is uniform.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("Stretch",
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = aPosition;\n" +
                        "    textureCoordinate = aTextureCoord.xy;\n" +
                        "}",
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "void main() {\n" +
                        "    vec2 p = textureCoordinate * 2. - vec2(1.);\n" +
                        "    p.y = p.y * 16./9.;\n" +
                        "    float f = fract(iGlobalTime);\n" +
                        "    f = f * step(f, 0.75) * 2.677 * 3.14;\n" +
                        "    //vec2 cst = vec2( cos(f), sin(f) );\n" +
                        "    //mat2 rot = (1.0 - 0.5 * sin(f / 2.))*mat2(cst.x,-cst.y,cst.y,cst.x);\n" +
                        "    vec2 rp = (1.0 - 0.6 * sin(f / 2.)) * p;\n" +
                        "    rp.y = rp.y * 9./16.;\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, (rp + vec2(1.))*0.5);\n" +
                        "}"));
        // Sobel edge detection on luma, with samples d = 2 pixels apart via iResolution. The
        // squared gradient g weights a teal ripple pattern added to the frame. The ripple is z = 1
        // + 0.8 sin((r + 0.4 t)/0.06), where r is the negative distance from the center with y
        // stretched by 16/9, so flat areas stay unchanged.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("Eglow",
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = aPosition;\n" +
                        "    textureCoordinate = aTextureCoord.xy;\n" +
                        "}",
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "uniform vec2 iResolution;\n" +
                        "float d;\n" +
                        "vec2 center = vec2(0.5,0.5);\n" +
                        "float speed = 0.4;\n" +
                        "vec3 bg(vec2 uv) {\n" +
                        "    float invAr = 16. / 9.;\n" +
                        "    vec3 col = vec4(.0, .5 ,0.5,1.0).xyz;\n" +
                        "    vec3 texcol;\n" +
                        "    float x = (center.x-uv.x);\n" +
                        "    float y = (center.y-uv.y) *invAr;\n" +
                        "    float r = -sqrt(x*x + y*y); //uncoment this line to symmetric ripples\n" +
                        "    float z = 1.0 + 0.8*sin((r+iGlobalTime*speed)/0.06);\n" +
                        "    texcol.x = z;\n" +
                        "    texcol.y = z;\n" +
                        "    texcol.z = z;\n" +
                        "    return col*texcol;\n" +
                        "}\n" +
                        "float lookup(vec2 p, float dx, float dy) {\n" +
                        "    vec2 uv = p + vec2(dx * d, dy * d) / iResolution.xy;\n" +
                        "    vec4 c = texture2D(inputImageTexture, uv.xy);\n" +
                        "    // return as luma\n" +
                        "    return 0.2126*c.r + 0.7152*c.g + 0.0722*c.b;\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    d = 2.; // kernel offset\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    // simple sobel edge detection\n" +
                        "    float gx = 0.0;\n" +
                        "    gx += -1.0 * lookup(uv, -1.0, -1.0);\n" +
                        "    gx += -2.0 * lookup(uv, -1.0,  0.0);\n" +
                        "    gx += -1.0 * lookup(uv, -1.0,  1.0);\n" +
                        "    gx +=  1.0 * lookup(uv,  1.0, -1.0);\n" +
                        "    gx +=  2.0 * lookup(uv,  1.0,  0.0);\n" +
                        "    gx +=  1.0 * lookup(uv,  1.0,  1.0);\n" +
                        "    float gy = 0.0;\n" +
                        "    gy += -1.0 * lookup(uv, -1.0, -1.0);\n" +
                        "    gy += -2.0 * lookup(uv,  0.0, -1.0);\n" +
                        "    gy += -1.0 * lookup(uv,  1.0, -1.0);\n" +
                        "    gy +=  1.0 * lookup(uv, -1.0,  1.0);\n" +
                        "    gy +=  2.0 * lookup(uv,  0.0,  1.0);\n" +
                        "    gy +=  1.0 * lookup(uv,  1.0,  1.0);\n" +
                        "    float g = gx*gx + gy*gy;\n" +
                        "    vec4 col = texture2D(inputImageTexture, uv);\n" +
                        "    vec4 bgColor = vec4(bg(uv), 1.);\n" +
                        "    gl_FragColor = col + bgColor * g;\n" +
                        "}\n"));
        // f = fract(iGlobalTime * 1.5) is folded into a triangle: below 0.5 it is kept, from 0.5
        // it becomes 1 - f, so 0.7 turns into 0.3. The zoom scale 1 - 0.8f then swings between 1
        // and 0.6 every 2/3 s; at f 0.3 it is 0.76.
        filterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("快运镜",
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = aPosition;\n" +
                        "    textureCoordinate = aTextureCoord.xy;\n" +
                        "}",
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "vec2 scaleuv(vec2 uv, float s){\n" +
                        "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "    vec2 uv = textureCoordinate;\n" +
                        "    float f = fract(iGlobalTime * 1.5);\n" +
                        "    float step = step(0.5, f);\n" +
                        "    f = step + (1.0 - step / 0.5) * f;\n" +
                        "    float scale = 1.0 - 0.8 * f;\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, scaleuv(uv, scale));\n" +
                        "}"));

        //注册渲染Runnable
        renderer.addRunOnDraw(runOnDrawCallback);

        //触屏初始化
        touchHelper.init(touchCallback);

        // At this point the square render draws the source and no effect manager exists until
        // loadEffect runs.
        return 0;
    }


    /**
     * 来自用户界面对本地坐标系的操作
     */
    public void onTouchEvent(MotionEvent event) {
        // Dropped off the work thread. On it the event goes to the helper, which init2 connected
        // to touchCallback.
        BaseGLThread workThread = rendererRef.get();
        if (workThread == null || workThread.getWorkThread() != Thread.currentThread()) {
            return;
        }

        if (touchHelper != null) {
            touchHelper.onTouchEvent(event);
        }
    }


    /**
     * 加载特效
     * @return 0：成功，-1：失败
     */
    public int loadEffect(String path) {
        // Returns -1 off the work thread and leaves the current effect in place. Otherwise the
        // current effect and every render are released before the new config is read.
        BaseGLThread workThread = rendererRef.get();
        if (workThread == null || workThread.getWorkThread() != Thread.currentThread()) {
            return -1;
        }

        //先释放
        releaseEffect();

        //特效服务新建
        actionManager = new MTActionManager();
        // If init fails, the manager is shut down and effectPath keeps its old value. The earlier
        // renders were already released above, so the plain square render is put back and the
        // target keeps its picture.
        if (actionManager.init(path + "/effect.cfg", actionTargetListener) < 0) {
            actionManager.done();
            actionManager = null;
            addSquareRender();
            return -1;
        }

        // Stored only after init succeeds. Later sunset and neon switches look for their assets
        // under this directory.
        effectPath = path;

        //还原渲染
        if (addSquareRender() == 0) {
            setAnchor(0.5f, 0.5f);
        }
        return 0;
    }


    /**
     * Undoes init2 in reverse order: stops touch handling, shuts down the effect and all renders,
     * unregisters the draw callback, empties the filter table and drops the weak references, after
     * which init2 may run again. Off the work thread it does nothing.
     */
    public void release() {
        BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread()) {
            return;
        }

        touchHelper.release();
        releaseEffect();

        //移除渲染Runnable
        renderer.removeRunOnDraw(runOnDrawCallback);

        //清空滤镜并释放弱引用
        filterInfos.clear();
        sourceSurfaceRef = null;
        targetSurfaceRef = null;
        faceListenerRef = null;
    }


    /**
     * 渲染回调
     */
    private final BaseGLRenderer.RunOnDraw runOnDrawCallback = new BaseGLRenderer.RunOnDraw() {
        /**
         * 设置渲染回调的触发帧率
         */
        @Override
        public void setFrameRate(int frameRate) {
            //no op
        }

        /**
         * 获取渲染回调的触发帧率
         */
        @Override
        public int frameRate() {
            // Reports the rate normalized in the constructor.
            return frameRate;
        }

        /**
         * 渲染回调
         */
        @Override
        public void runOnDraw() {
            //动画特效的动画时间生成
            if (actionManager != null) {
                // Advances the effect manager once per draw callback, before the filter time is
                // updated.
                actionManager.update();
            }

            //滤镜Shader更新
            if (filterRender != null && filterRender instanceof ToffeeFilterBaseRender) {
                ((ToffeeFilterBaseRender)filterRender).setCurrentTime(((float) (System.currentTimeMillis() - filterStartTime)) / 1000);
            }

        }
    };

    /**
     * 动画特效回调
     */
    private final MTActionTargetListener actionTargetListener = new MTActionTargetListener() {
        // There is no audio input here, so every pulse query gets 0.
        @Override
        public double onRequireAudioPulse(String key) {
            return 0;
        }

        // Every anchor request gets null. Anchors reach the plugin only through onNotifyAnchor.
        @Override
        public PointF onRequireAnchor(String key) {
            return null;
        }

        @Override
        public int onNotifyScale(double value) {
            // The value is a fraction of the target size, narrowed to float. See applyScale for
            // the pixel conversion.
            applyScale((float) value);
            return 0;
        }

        @Override
        public int onNotifyAnchor(PointF anchor) {
            // The anchor is normalized to the target, with (0.5, 0.5) at the center.
            setAnchor(anchor.x, anchor.y);
            return 0;
        }

        // Maps one label to one effect. Any other label keeps ret at -1.
        @Override
        public int onNotifyEffect(String label) {
            int ret = -1;
            switch (label) {
                // These four labels select the filter table entries of the same names.
                case "快运镜":
                case "燥起来":
                case "灵魂摆动":
                case "终极变色": {
                    ret = startFilter(label);
                    break;
                }
                case "日落灯": {
                    // Uses the directory from the last successful loadEffect.
                    ret = startSunsetBlend(effectPath);
                    break;
                }
                case "跳舞光线": {
                    // get() can return null here, and startNeonLamp rejects that with -1.
                    ret = startNeonLamp(effectPath, faceListenerRef.get());
                    break;
                }
            }
            // Any failure, including an unknown label, rebuilds the square render and returns its
            // result, 0 or -1, so the target keeps a picture. On success the chosen effect returns
            // 0 and replaces the square render.
            return ret < 0 ? addSquareRender() : ret;
        }
    };

    /**
     * 界面交互触发Surface的回调
     */
    private final BaseTouch2.TouchCallback touchCallback = new BaseTouch2.TouchCallback() {
        @Override
        public void onTouchDown(float x, float y) {
            // Starts a blend stroke at the touch point. Nothing happens unless the sunset blend is
            // active.
            if (blendRender != null) {
                blendRender.blendActionStart(x, y);
            }
        }

        @Override
        public void onTouchMove(float x, float y, float radius) {
            // The point and the radius from the touch helper pass straight to the blend.
            if (blendRender != null) {
                blendRender.blendActionMove(x, y, radius);
            }
        }

        @Override
        public void onTouchUp() {
            // Ends the current stroke. With no active blend the release is ignored.
            if (blendRender != null) {
                blendRender.blendActionStop();
            }
        }
    };

}
