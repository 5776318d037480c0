/*
 * A container widget that keeps child widgets in a set ordered by z-order and hands them to the
 * render engine. Add and remove calls go to the engine thread and then queue a GL task, so the set
 * changes only inside those queued tasks. render and releaseWidgets walk the same set. Each render
 * pushes the current layout and display mode to every child before the parent draws. The type
 * property reads and writes zIndex, and each added child takes that value as its type.
 */
package com.bralefen.video_render.widget

import android.app.Activity
import android.graphics.Rect
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.SourceBaseSurface
import java.util.TreeSet

open class LiveEffectWidget(
    renderItemInfo: RenderItemInfo,
    isNeedScreenLayout: Boolean,
    isNeedScreenRenderFlag: Boolean,
    private var zIndex: Int
) : LiveWidget(renderItemInfo, isNeedScreenLayout, isNeedScreenRenderFlag, zIndex) {

    private val logTag = "LiveEffectWidget"

    // 按层级排序，层级相同时按 hashCode 区分
    private val widgets: TreeSet<IWidget> = TreeSet<IWidget> { o1, o2 ->
        val i1 = if (o1.getZOrder() != o2.getZOrder()) o1.getZOrder() else o1.hashCode()
        val i2 = if (o1.getZOrder() != o2.getZOrder()) o2.getZOrder() else o2.hashCode()
        i1.compareTo(i2)
    }

    /**
     * 添加控件 需要确保在gl线程中执行
     */
    fun addWidget(widget: IWidget, screen: TargetScreenSurface, layout: Rect, displayMode: DisplayMode) {
        LivingLog.logWarningWithThrowable(logTag, "addWidget $widget, $screen $layout, $displayMode", Exception("log"))
        // The child's type is set on the calling thread before the queued add runs.
        widget.type = type
        VideoRenderEngine.runOnEngineThread {
            VideoRenderEngine.queueGlTask {
                widgets.add(widget)
                VideoRenderEngine.addWidgetToScreen(screen, widget, layout, displayMode)
            }
        }
    }

    /**
     * 添加控件， 需要确保在gl线程中执行
     */
    fun addWidget(widget: IWidget, screen: TargetScreenSurface) {
        LivingLog.logWarningWithThrowable(logTag, "addWidget $widget, $screen", Exception("log"))
        widget.type = type
        VideoRenderEngine.runOnEngineThread {
            VideoRenderEngine.queueGlTask {
                widgets.add(widget)
                // Layout and display mode are read when the GL task runs, not when addWidget is
                // called.
                VideoRenderEngine.addWidgetToScreen(screen, widget, getScreenLayout(screen), getDisplayMode(screen))
            }
        }
    }

    /**
     * 删除所有控件
     * 确保在gl线程中执行
     * @param now 是否立即删除
     */
    fun removeAllWidget(now: Boolean) {
        LivingLog.logWarningWithThrowable(logTag, "removeAllWidget $now", Exception("log"))
        VideoRenderEngine.runOnEngineThread {
            VideoRenderEngine.queueGlTask {
                // This copy is needed because clear() would otherwise empty the set being
                // iterated. When now is false, the entries stay in widgets.
                val all = TreeSet(widgets)
                if (now) {
                    widgets.clear()
                }
                all.forEach {
                    VideoRenderEngine.removeWidget(it, now) {}
                }
            }
        }
    }

    /**
     * 删除指定控件
     * 确保在gl线程中执行
     * @param widget 要删除的控件
     * @param now 是否立即删除
     */
    fun removeWidget(widget: IWidget, now: Boolean = true) {
        LivingLog.logWarningWithThrowable(logTag, "removeWidget $widget, $now", Exception("log"))
        VideoRenderEngine.runOnEngineThread {
            VideoRenderEngine.queueGlTask {
                if (now) {
                    widgets.remove(widget)
                }
                VideoRenderEngine.removeWidget(widget, now) {}
            }
        }
    }

    open fun setActivity(activity: Activity) {
        itemContainer.setActivity(activity)
    }

    override fun render(targetScreenSurface: TargetScreenSurface, viewLayout: Rect, mode: DisplayMode) {
        // Children get the new layout before the parent's own render.
        widgets.forEach {
            VideoRenderEngine.updateWidgetLayout(it, viewLayout, targetScreenSurface, mode)
        }
        super.render(targetScreenSurface, viewLayout, mode)

    }

    override fun releaseWidgets() {
        super.releaseWidgets()
        widgets.forEach {
            it.releaseSurface()
        }
    }

    override fun releaseSurface() {
        super.releaseSurface()
    }

    override fun onDestroy() {
        // The removal is queued through the engine, so it may finish after super.onDestroy.
        removeAllWidget(true)
        super.onDestroy()
    }

    override fun getSurfaces(): Array<SourceBaseSurface?>? {
        // The array is a snapshot of the set's iteration order, lowest z-order first.
        val widgetArray = widgets.toTypedArray()
        return Array(widgets.size) {
            widgetArray[it].getSurface()
        }
    }

    /**
     * zIndex is the value passed to the LiveWidget constructor. Assigning type rewrites it.
     */
    override var type: Int
        get() = zIndex
        set(value) {
            zIndex = value
        }
}
