/*
 * Renders a row of three tappable tiles and keeps their changing parts updated on a timer. Each
 * tile has a title, a subtitle, a corner label and a background image. bind takes the tile list
 * and a layout key, sizes the tiles from the screen width, wires clicks and fills every view.
 * updateSubtitle and updateCornerView fill one tile's text and return a TimerTask when that text
 * needs periodic refresh. All tasks share one lazily created Timer and are kept in six fields, so
 * cancelTasks can clear them before each rebind. Attaching to a window runs bind again with the
 * stored arguments; detaching stops the timer.
 */
package com.bralefen.feeds.tiles

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.didiglobal.booster.instrument.ShadowTimer
import com.engine.imageloader.FrescoImageLoader
import com.engine.logfile.LogManagerLite
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.env.AppEnvLite
import com.bralefen.feeds.R
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.topic.model.category.TileBean
import com.bralefen.topic.model.category.TileCornerBean
import com.bralefen.topic.model.category.TileSubtitleBean
import com.bralefen.topic.model.category.TileWrapperBean
import com.bralefen.utils.ColorUtil
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.TimeUtils

import java.util.HashMap
import java.util.Random
import java.util.Timer
import java.util.TimerTask

class StaggeredTilesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * One Timer runs every subtitle and corner task of this view. ensureTimer creates it on
     * demand, and stopTimer cancels it and sets it to null.
     */
    private var timer: Timer? = null
    /**
     * Each task field holds what bind last scheduled for one tile, so cancelTasks can stop it
     * before new tasks replace it.
     */
    private var firstSubtitleTask: TimerTask? = null
    private var secondSubtitleTask: TimerTask? = null
    private var thirdSubtitleTask: TimerTask? = null
    private var firstCornerTask: TimerTask? = null
    private var secondCornerTask: TimerTask? = null
    private var thirdCornerTask: TimerTask? = null
    /**
     * Created on the first call to randomBetween.
     */
    private var random: Random? = null
    /**
     * tiles, layout and title hold the last arguments bind accepted, so the attach listener can
     * rebind with them.
     */
    var tiles: List<TileBean>? = null
        private set
    var layout: String? = null
        private set
    var title: String? = null
        private set
    /**
     * One map is shared by the click listeners and the exposure event. bind and
     * onWindowVisibilityChanged write channel and type into it, so a click sends whatever values
     * it holds at that moment.
     */
    val eventParams = HashMap<String, String?>()
    private val attachStateListener: View.OnAttachStateChangeListener = object : OnAttachStateChangeListener {
        // After a detach has stopped the timer, this rebinds with the stored values so the tasks
        // are scheduled again. Before the first bind, tiles is null and bind returns at once.
        override fun onViewAttachedToWindow(v: View) {
            LivingLog.logInfo("StaggeredTilesView", "--onViewAttachedToWindow--")
            bind(tiles, layout, title)
        }

        override fun onViewDetachedFromWindow(v: View) {
            LivingLog.logInfo("StaggeredTilesView", "--onViewDetachedFromWindow--")
            stopTimer()
        }
    }

    /**
     * The caller schedules the returned task at a one-second period. Null means nothing to
     * schedule: the type is empty or unknown, the label is fixed, or the countdown isn't valid for
     * now.
     */
    fun updateCornerView(cornerView: TextView, cornerBean: TileCornerBean?): TimerTask? {
        var cornerTask: TimerTask? = null
        cornerView.visibility = INVISIBLE
        // An empty type returns here, before the color step, so the label stays invisible.
        if (TextUtils.isEmpty(cornerBean?.type)) return null
        cornerView.setTypeface(Typeface.DEFAULT)
        cornerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
        if (cornerBean?.type == TileCornerBean.Type.FIX.value) {
            cornerView.visibility = VISIBLE
            cornerView.text = cornerBean!!.text
        } else if (cornerBean?.type == TileCornerBean.Type.DOWN.value) {
            val currentTimeMillis = System.currentTimeMillis()
            // count_start and count_end are compared with System.currentTimeMillis() / 1000, so
            // both are epoch seconds and both must be positive.
            if (cornerBean!!.count_start == null || cornerBean.count_start!! <= 0) return null
            if (cornerBean.count_end == null || cornerBean.count_end!! <= 0) return null
            if (cornerBean.count_end!! < currentTimeMillis / 1000) return null
            // A countdown is shown only when its start is at most ten minutes ahead. With now at
            // 1000 s, the limit is (1,000,000 + 600,000) / 1000 = 1600, so a start of 1500 passes
            // and 1700 returns null.
            if ((currentTimeMillis + 10 * 60 * 1000L) / 1000L < cornerBean.count_start!!) return null

            cornerView.setTypeface(GlobalFunctionsLite.getNumberTypeface())
            cornerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
            // Shows the remaining seconds; cancels the task once the end time is reached
            val refreshCorner = {
                if ((cornerBean.count_start ?: 0) > System.currentTimeMillis() / 1000) {
                    cornerView.visibility = INVISIBLE
                } else if ((cornerBean.count_end ?: 0) <= System.currentTimeMillis() / 1000) {
                    cornerView.visibility = INVISIBLE
                    // The task was assigned before the first synchronous call below. If the end
                    // second has already been reached by then, the task is cancelled here,
                    // cornerTask becomes null and the method returns null, so nothing is
                    // scheduled.
                    cornerTask?.cancel()
                    cornerTask = null
                    LivingLog.logInfo("StaggeredTilesView", "--countdown timerTask cancel--")
                } else {
                    cornerView.visibility = VISIBLE
                    cornerView.text = "" + TimeUtils.formatDuration((cornerBean.count_end ?: 0) - System.currentTimeMillis() / 1000)
                }
            }
            cornerTask = object : TimerTask() {
                override fun run() {
                    // run executes on the timer thread, so the view update is posted to the view's
                    // thread.
                    post { refreshCorner() }
                }
            }
            refreshCorner()
        }
        // The color is applied even while the corner is hidden, so a countdown that appears later
        // uses it. A bad color string is logged and the default color is kept.
        if (cornerBean != null && !TextUtils.isEmpty(cornerBean.color)) {
            try {
                cornerView.setTextColor(ColorUtil.parseColor(cornerBean.color))
            } catch (e: Exception) {
                LogManagerLite.getInstance().i("StaggeredTilesView", "color:" + cornerBean.color + e.message)
            }
        }
        return cornerTask
    }

    /**
     * subtitleViewFir shows a number and starts GONE; subtitleViewSec shows text and starts
     * INVISIBLE. A FIX type shows only the text. A DYNAMIC type shows a random number in [min,
     * max] beside the text and returns a task that the caller runs every two seconds to pick a new
     * number.
     */
    fun updateSubtitle(subtitleViewFir: TextView, subtitleViewSec: TextView, subtitle: TileSubtitleBean?): TimerTask? {
        var subtitleTask: TimerTask? = null
        subtitleViewFir.visibility = GONE
        subtitleViewSec.visibility = INVISIBLE
        if (TextUtils.isEmpty(subtitle?.type)) {
            return null
        }
        if (subtitle?.type == TileSubtitleBean.Type.FIX.value) {
            subtitleViewSec.visibility = VISIBLE
            subtitleViewSec.text = subtitle!!.text
        } else if (subtitle?.type == TileSubtitleBean.Type.DYNAMIC.value) {
            // A DYNAMIC subtitle without both bounds returns null and leaves both views hidden.
            if (subtitle == null || subtitle.max == null || subtitle.min == null) return null
            subtitleViewFir.visibility = VISIBLE
            subtitleViewFir.setTypeface(GlobalFunctionsLite.getNumberTypeface())
            subtitleViewSec.visibility = VISIBLE
            subtitleTask = object : TimerTask() {
                override fun run() {
                    post {
                        subtitleViewFir.text = "" + randomBetween(subtitle.min!!, subtitle.max!!)
                        subtitleViewSec.text = subtitle.text
                    }
                }
            }
            // Fills the views at once, so they aren't blank until the task's first run.
            subtitleViewFir.text = "" + randomBetween(subtitle.min!!, subtitle.max!!)
            subtitleViewSec.text = subtitle.text
        }
        // subtitleViewSec is visible only for FIX or DYNAMIC, so other types keep the default
        // colors.
        if (subtitleViewSec.visibility == VISIBLE && subtitle != null && !TextUtils.isEmpty(subtitle.color)) {
            try {
                subtitleViewFir.setTextColor(ColorUtil.parseColor(subtitle.color))
                subtitleViewSec.setTextColor(ColorUtil.parseColor(subtitle.color))
            } catch (e: Exception) {
                LogManagerLite.getInstance().i("StaggeredTilesView", "color:" + subtitle.color + e.message)
            }
        }
        return subtitleTask
    }

    /**
     * Only the first three tiles are used. A null list, an empty layout or fewer than three tiles
     * returns before any stored state or view changes.
     */
    fun bind(tiles: List<TileBean>?, layout: String?, title: String? = null) {
        if (tiles == null || TextUtils.isEmpty(layout)) {
            return
        }
        if (tiles.size < 3) return
        this.tiles = tiles
        this.layout = layout
        this.title = title
        // Old tasks are cancelled before new ones are created. Otherwise repeated binds, such as
        // one per attach, would leave earlier tasks running on the same timer.
        cancelTasks()
        val parentWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(30f)
        // The widths are fractions of 345, so the three tiles always fill parentWidth. With
        // parentWidth 1035 px, the height is 180. Layout A gives 345 each, B gives 303, 303, 429
        // and C gives 429, 303, 303. Integer division drops remainders.
        val tileHeight = parentWidth * 60 / 345
        val firstTileWidth: Int
        val secondTileWidth: Int
        val thirdTileWidth: Int

        if (layout == TileWrapperBean.Layout.A.value) {
            firstTileWidth = parentWidth / 3
            secondTileWidth = firstTileWidth
            thirdTileWidth = secondTileWidth
        } else if (layout == TileWrapperBean.Layout.B.value) {
            firstTileWidth = parentWidth * 101 / 345
            thirdTileWidth = parentWidth * 143 / 345
            secondTileWidth = firstTileWidth
        } else if (layout == TileWrapperBean.Layout.C.value) {
            firstTileWidth = parentWidth * 143 / 345
            thirdTileWidth = parentWidth * 101 / 345
            secondTileWidth = thirdTileWidth
        } else {
            // An unrecognized layout key sets all three widths to zero.
            firstTileWidth = 0
            secondTileWidth = 0
            thirdTileWidth = 0
        }
        eventParams["channel"] = title
        eventParams["type"] = layout
        findViewById<RelativeLayout>(R.id.rl_tiles_first).setOnClickListener {
            // Each listener captures the list passed to this call and opens that tile's schema.
            JumpUtils.H5Inner.create(tiles[0].schema).start()
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "ct_subtitle_click", eventParams)
        }
        findViewById<RelativeLayout>(R.id.rl_tiles_second).setOnClickListener {
            JumpUtils.H5Inner.create(tiles[1].schema).start()
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "ct_subtitle_click", eventParams)
        }
        findViewById<RelativeLayout>(R.id.rl_tiles_third).setOnClickListener {
            JumpUtils.H5Inner.create(tiles[2].schema).start()
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "ct_subtitle_click", eventParams)
        }
        findViewById<TextView>(R.id.tv_tiles_title_first).text = tiles[0].title?.text
        findViewById<TextView>(R.id.tv_tiles_title_second).text = tiles[1].title?.text
        findViewById<TextView>(R.id.tv_tiles_title_third).text = tiles[2].title?.text
        // One try covers all three colors, so a color that fails to parse skips the tiles after
        // it. The title text is already set above.
        try {
            if (!TextUtils.isEmpty(tiles[0].title?.color)) {
                findViewById<TextView>(R.id.tv_tiles_title_first).setTextColor(ColorUtil.parseColor(tiles[0].title?.color))
            }
            if (!TextUtils.isEmpty(tiles[1].title?.color)) {
                findViewById<TextView>(R.id.tv_tiles_title_second).setTextColor(ColorUtil.parseColor(tiles[1].title?.color))
            }
            if (!TextUtils.isEmpty(tiles[2].title?.color)) {
                findViewById<TextView>(R.id.tv_tiles_title_third).setTextColor(ColorUtil.parseColor(tiles[2].title?.color))
            }
        } catch (e: Exception) {
            LogManagerLite.getInstance().i("StaggeredTilesView", e.message)
        }
        val firstSubtitleView = findViewById<TextView>(R.id.tv_tiles_subtitle_first1)
        val firstSubtitleTextView = findViewById<TextView>(R.id.tv_tiles_subtitle_first)
        firstSubtitleTask = updateSubtitle(firstSubtitleView, firstSubtitleTextView, tiles[0].subtitle)
        if (firstSubtitleTask != null) {
            ensureTimer()
            // Delay 0 runs the task at once, then every 2000 ms. Corner tasks below run every 1000
            // ms.
            timer?.schedule(firstSubtitleTask, 0, (1000 * 2).toLong())
        }
        val secondSubtitleView = findViewById<TextView>(R.id.tv_tiles_subtitle_second1)
        val secondSubtitleTextView = findViewById<TextView>(R.id.tv_tiles_subtitle_second)
        secondSubtitleTask = updateSubtitle(secondSubtitleView, secondSubtitleTextView, tiles[1].subtitle)
        if (secondSubtitleTask != null) {
            ensureTimer()
            timer?.schedule(secondSubtitleTask, 0, (1000 * 2).toLong())
        }
        val thirdSubtitleView = findViewById<TextView>(R.id.tv_tiles_subtitle_third1)
        val thirdSubtitleTextView = findViewById<TextView>(R.id.tv_tiles_subtitle_third)
        thirdSubtitleTask = updateSubtitle(thirdSubtitleView, thirdSubtitleTextView, tiles[2].subtitle)
        if (thirdSubtitleTask != null) {
            ensureTimer()
            timer?.schedule(thirdSubtitleTask, 0, (1000 * 2).toLong())
        }
        val firstCornerView = findViewById<TextView>(R.id.tv_tiles_corner_first)
        firstCornerTask = updateCornerView(firstCornerView, tiles[0].corner)
        if (firstCornerTask != null) {
            ensureTimer()
            timer?.schedule(firstCornerTask, 0, (1000 * 1).toLong())
        }
        val secondCornerView = findViewById<TextView>(R.id.tv_tiles_corner_second)
        secondCornerTask = updateCornerView(secondCornerView, tiles[1].corner)
        if (secondCornerTask != null) {
            ensureTimer()
            timer?.schedule(secondCornerTask, 0, (1000 * 1).toLong())
        }
        val thirdCornerView = findViewById<TextView>(R.id.tv_tiles_corner_third)
        thirdCornerTask = updateCornerView(thirdCornerView, tiles[2].corner)
        if (thirdCornerTask != null) {
            ensureTimer()
            timer?.schedule(thirdCornerTask, 0, (1000 * 1).toLong())
        }
        // Sizes are set after the tasks are scheduled but within the same call, so the tiles get
        // their new size in the same layout pass.
        findViewById<RelativeLayout>(R.id.rl_tiles_first).layoutParams.width = firstTileWidth
        findViewById<RelativeLayout>(R.id.rl_tiles_first).layoutParams.height = tileHeight
        findViewById<RelativeLayout>(R.id.rl_tiles_second).layoutParams.width = secondTileWidth
        findViewById<RelativeLayout>(R.id.rl_tiles_second).layoutParams.height = tileHeight
        findViewById<RelativeLayout>(R.id.rl_tiles_third).layoutParams.width = thirdTileWidth
        findViewById<RelativeLayout>(R.id.rl_tiles_third).layoutParams.height = tileHeight
        FrescoImageLoader.getInstance().loadImage(findViewById<View>(R.id.sdv_tiles_first) as SimpleDraweeView, tiles[0].bg, "feed")
        FrescoImageLoader.getInstance().loadImage(findViewById<View>(R.id.sdv_tiles_second) as SimpleDraweeView, tiles[1].bg, "feed")
        FrescoImageLoader.getInstance().loadImage(findViewById<View>(R.id.sdv_tiles_third) as SimpleDraweeView, tiles[2].bg, "feed")
    }

    fun ensureTimer() {
        if (timer == null) {
            // The string only names the timer.
            timer = ShadowTimer("\u200bcom.bralefen.feeds.tiles.StaggeredTilesView")
        }
    }

    /**
     * The timer is set to null after cancel because a cancelled java.util.Timer rejects new
     * schedules. The next ensureTimer then makes a fresh one.
     */
    fun stopTimer() {
        try {
            cancelTasks()
            if (timer != null) {
                timer!!.cancel()
            }
            timer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        LivingLog.logInfo("StaggeredTilesView", "--onWindowVisibilityChanged--visibility:$visibility,title:$title")
        // Each time the window becomes visible, channel and type are refreshed and an exposure
        // event is sent.
        if (visibility == VISIBLE) {
            eventParams["channel"] = title
            eventParams["type"] = layout
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "ct_subtitle_exposure", eventParams)
        }
    }

    /**
     * Cancelling a TimerTask stops its future runs, but a refresh it has already posted may still
     * run. The Timer itself stays alive for later schedules.
     */
    fun cancelTasks() {
        if (firstSubtitleTask != null) {
            firstSubtitleTask!!.cancel()
            firstSubtitleTask = null
        }
        if (secondSubtitleTask != null) {
            secondSubtitleTask!!.cancel()
            secondSubtitleTask = null
        }
        if (thirdSubtitleTask != null) {
            thirdSubtitleTask!!.cancel()
            thirdSubtitleTask = null
        }
        if (firstCornerTask != null) {
            firstCornerTask!!.cancel()
            firstCornerTask = null
        }
        if (secondCornerTask != null) {
            secondCornerTask!!.cancel()
            secondCornerTask = null
        }
        if (thirdCornerTask != null) {
            thirdCornerTask!!.cancel()
            thirdCornerTask = null
        }
    }

    /**
     * This init block comes after every property, so attachStateListener is already set when it is
     * registered.
     */
    init {
        LivingLog.logInfo("StaggeredTilesView", "--init--")
        inflate(context, R.layout.view_staggered_tiles, this)
        addOnAttachStateChangeListener(attachStateListener)
    }

    /**
     * Returns a value from startNum to endNum inclusive. For 100 and 200, nextInt(101) gives 0 to
     * 100, so the result is 100 to 200. endNum must not be below startNum, or the bound isn't
     * positive and nextInt throws.
     */
    fun randomBetween(startNum: Int, endNum: Int): Int {
        if (random == null) {
            random = Random()
        }
        return random!!.nextInt(endNum + 1 - startNum) + startNum
    }

}
