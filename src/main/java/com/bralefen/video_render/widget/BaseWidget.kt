package com.bralefen.video_render.widget

import android.graphics.Rect
import com.bralefen.live.layout.bean.LayoutBean
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bribenor.SourceBaseSurface
import java.util.concurrent.ConcurrentHashMap

/**
 * A widget of the render engine: it makes its picture source in create() and is laid out on the
 * screens it is attached to, each with its own rect, display mode and visibility.
 *
 * @param isOneScreen the widget is shown on one screen at a time
 * @param zOrderMediaOverlay the widget is drawn above the media layer
 * @param transparent the widget's picture is blended over what is below it
 */
abstract class BaseWidget(
    val isOneScreen: Boolean,
    val zOrderMediaOverlay: Boolean,
    val transparent: Boolean
) : IWidget {

    /** Layout of the widget on one screen. */
    class ScreenLayout(var rect: Rect, var mode: DisplayMode, var visible: Boolean = true)

    override var type: Int = 0
    private var zOrder = 0
    private var subZorder = 0
    private var layer = 0
    private var widgetType = 0

    /** An inactive widget keeps its screens but is not drawn. */
    var active = true

    @Volatile
    var isCreated = false
        private set

    private val screens = ConcurrentHashMap<TargetScreenSurface, ScreenLayout>()

    override fun getZOrder(): Int = zOrder

    open fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }

    fun getSubZorder(): Int = subZorder

    /** Order among widgets of the same z order. */
    fun setSubZorder(subZorder: Int) {
        this.subZorder = subZorder
    }

    open fun getLayer(): Int = layer

    open fun setLayer(layer: Int) {
        this.layer = layer
    }

    protected open fun getWidgetType(): Int = widgetType

    protected open fun setWidgetType(widgetType: Int) {
        this.widgetType = widgetType
    }

    /**
     * Whether a bitmap this widget hands to an overlay widget it makes is the overlay's to recycle
     * when released. A widget whose bitmaps are captured fresh for each overlay gives them away.
     */
    open fun getWidgetParam(): Boolean = true

    /** Gives the widget a new id. */
    fun updateId(id: Int) {
        type = id
    }

    /** Makes the picture source; false when it cannot. Called by the engine on its thread. */
    open fun create(): Boolean {
        isCreated = true
        return true
    }

    override fun getSurface(): SourceBaseSurface? = null

    /** Every source the widget draws, its own first. */
    open fun getSurfaces(): Array<SourceBaseSurface?>? = arrayOf(getSurface())

    /** Frees the picture source. */
    open fun release() {}

    override fun releaseSurface() {
        release()
    }

    /** Frees the sources of widgets the widget holds. */
    open fun releaseWidgets() {}

    /** Called by the engine when the widget is removed for good. */
    open fun onDestroy() {
        releaseWidgets()
        releaseSurface()
        screens.clear()
        isCreated = false
    }

    open fun canAttach(targetScreenSurface: TargetScreenSurface, width: Int, height: Int): Boolean = true

    /** Called by the engine once the widget is on the screen. */
    open fun onAttachScreen(targetScreenSurface: TargetScreenSurface) {}

    /** The screen changed size or rotation; true when the widget laid itself out again. */
    open fun onTargetScreenChanged(targetScreenSurface: TargetScreenSurface, screenRotation: Int, from: Int): Boolean = false

    /** Lays the widget (and what it holds) out on the screen. */
    open fun render(targetScreenSurface: TargetScreenSurface, viewLayout: Rect, mode: DisplayMode) {
        draw(targetScreenSurface, viewLayout, mode)
    }

    /** Places the widget's own picture on the screen. */
    open fun draw(targetScreenSurface: TargetScreenSurface, viewLayout: Rect, mode: DisplayMode) {
        val layout = screens[targetScreenSurface]
        if (layout == null) {
            screens[targetScreenSurface] = ScreenLayout(Rect(viewLayout), mode)
        } else {
            layout.rect = Rect(viewLayout)
            layout.mode = mode
        }
    }

    fun isOnScreen(targetScreenSurface: TargetScreenSurface): Boolean = screens.containsKey(targetScreenSurface)

    fun getScreens(): Set<TargetScreenSurface> = HashSet(screens.keys)

    fun detachScreen(targetScreenSurface: TargetScreenSurface) {
        screens.remove(targetScreenSurface)
    }

    /** The rect on the screen, or the screen's viewport when the widget has none there. */
    fun getScreenLayout(targetScreenSurface: TargetScreenSurface): Rect =
        screens[targetScreenSurface]?.rect?.let { Rect(it) } ?: targetScreenSurface.getViewport()

    fun getDisplayMode(targetScreenSurface: TargetScreenSurface): DisplayMode =
        screens[targetScreenSurface]?.mode ?: DisplayMode.CLIP

    fun setVisible(targetScreenSurface: TargetScreenSurface?, visible: Boolean, now: Boolean) {
        if (targetScreenSurface == null) return
        screens[targetScreenSurface]?.visible = visible
    }

    /** Shows or hides the widget on every screen. */
    fun setVisible(visible: Boolean) {
        screens.values.forEach { it.visible = visible }
    }

    fun isVisible(targetScreenSurface: TargetScreenSurface): Boolean = screens[targetScreenSurface]?.visible ?: false

    /**
     * A dynamic layout arrived, or the widget became visible: it shows or hides and is laid out
     * again. Widgets that place their seats by the layout override this.
     */
    open fun updateLayout(layout: LayoutBean?, visible: Boolean, now: Boolean) {
        setVisible(visible)
        VideoRenderEngine.notifyWidgetChanged(this, now)
    }

    /** Lays the widget out for the screen's orientation again. */
    open fun updateOrientation(targetScreenSurface: TargetScreenSurface?, isLandscape: Boolean, now: Boolean) {
        if (targetScreenSurface == null) return
        screens[targetScreenSurface]?.let { it.rect = targetScreenSurface.getViewport() }
    }

    /** The display changed size or density; the widget covers the screen again. */
    open fun resize(widthPixels: Int, heightPixels: Int, dpi: Int, density: Int, force: Boolean,
                    targetScreenSurface: TargetScreenSurface?) {
        if (targetScreenSurface == null) return
        screens[targetScreenSurface]?.let { it.rect = Rect(0, 0, widthPixels, heightPixels) }
    }
}
