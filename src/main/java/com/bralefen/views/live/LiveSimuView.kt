/*
 * Shows a draggable banner built from a PushSimuBean with a nickname, a text, and an optional
 * subtitle that opens a scheme in an in-app web page. show, showGongmu and showText all end in
 * show. show stores the data, makes the view visible, fills in the texts and then applies the
 * style. applyStyle paints a two-colour gradient behind the nickname, shows or hides the close
 * button and the subtitle, and schedules message 106 on a main-looper WeakHandler to hide the view
 * after the auto-close delay. Any visibility other than VISIBLE, and detaching, cancels that
 * pending hide.
 */
package com.bralefen.views.live

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bralefen.base.DragCustomConstraint
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGongmu
import com.bralefen.env.AppEnvLite
import com.bralefen.push.bean.PushSimuBean
import com.bralefen.push.bean.SimuStyleControlBean
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.Utils
import com.ixvavan.kuaiya.R

class LiveSimuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : DragCustomConstraint(context, attrs, defStyleAttr), View.OnClickListener, WeakHandler.IHandler {
    override fun getLayoutId(): Int {
        return R.layout.anz
    }

    private var gradientContainer: ViewGroup? = null
    private var closeButton: ImageView? = null
    private var nicknameView: TextView? = null
    private var subtitleView: TextView? = null
    private var contentView: TextView? = null
    /**
     * Posts on the main looper. Message 106 is the auto-close signal; it is removed whenever the
     * view stops being visible or is detached.
     */
    private val handler = WeakHandler(this, Looper.getMainLooper())
    /**
     * The start and end defaults read the same gray, so the fallback background is a solid colour.
     */
    private val defaultColorStart = resources.getColor(com.qihoo.qchat.R.color.color_gray_848484)
    private val defaultColorEnd = resources.getColor(com.qihoo.qchat.R.color.color_gray_848484)
    /**
     * Holds the last data passed to show and becomes null after show(null). The subtitle click
     * reads its scheme.
     */
    private var simuData: PushSimuBean? = null
    /**
     * Set from outside; applyOrientation updates its offset only once it has been set.
     */
    private var borderInsets: DragBorderWindowInsets? = null
    /**
     * Pixel sizes are read once at construction: an inset and a width for each orientation, plus
     * the fixed x used in landscape.
     */
    private val portraitInset = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(),R.dimen.ux)
    private val landscapeInset = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(),R.dimen.uz)
    private val landscapeX = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(),R.dimen.v0)
    private val portraitWidth = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(),R.dimen.v2)
    private val landscapeWidth = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(),R.dimen.v3)

    override fun initView() {
        gradientContainer = findViewById(R.id.dj5)
        nicknameView = findViewById(R.id.efg)
        closeButton = findViewById(R.id.bc1)
        closeButton?.setOnClickListener(this)
        subtitleView = findViewById(R.id.eff)
        subtitleView?.setOnClickListener(this)
        contentView = findViewById(R.id.efe)
    }

    /**
     * Returns the context only when it is itself an Activity. A wrapped context yields null, and
     * that null is then passed to Utils.isPortrait.
     */
    fun getHostActivity(): Activity? {
        if(context is Activity){
            return context as Activity
        }
        return null
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.bc1 -> {
                hide()
            }
            R.id.eff -> {
                // With no data or no style control the scheme becomes an empty string, and the
                // jump is still started.
                var scheme = (simuData?.styleControl)?.scheme?:""
                JumpUtils.H5Inner.create(scheme).start(context)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops every pending message so the auto-close cannot fire after the view has left the
        // window.
        handler.removeCallbacksAndMessages(null)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // GONE or INVISIBLE, including the GONE set by hide, moves the view back to its start
        // position and cancels the auto-close.
        if (visibility != View.VISIBLE) {
            resetPosition()
            handler.removeMessages(106)
        }
    }

    /**
     * Casts parent to View, so it needs the view to be attached. For example, parent width 1080
     * and portraitWidth 900 give x = 90; in landscape x is fixed to landscapeX.
     */
    override fun resetPosition() {
        // portrait: centred horizontally in the parent
        x = (if (Utils.isPortrait(getHostActivity())) ((parent as View).width - portraitWidth) / 2 else landscapeX).toFloat()
        y = initialY()
    }

    private fun showAndReposition(){
        // A banner that is already showing keeps the place the user dragged it to; only a hidden
        // one is moved back.
        val oldVisble = (visibility == View.VISIBLE)
        visibility = View.VISIBLE
        if(!oldVisble){
            resetPosition()
        }
    }

    private fun applyStyle(styleControl:SimuStyleControlBean?){
        // Without a style control the defaults are a 15 s auto-close and a visible close button.
        val controlDefault = styleControl ?: SimuStyleControlBean().apply {
            this.autoCloseTime = 15000
            this.manualClose = true
        }
        //background color
        var numberOfColors = controlDefault.nicknameBackground?.size?:0
        // With fewer than two colours, including none, the list is replaced by the two defaults
        // formatted as #RRGGBB with alpha masked off, so the int 0xFF123456 becomes "#123456".
        if(numberOfColors < 2){
            val colorArr = arrayListOf<String>()
            colorArr.add(String.format("#%06X", (defaultColorStart and 0xFFFFFF)))
            colorArr.add(String.format("#%06X", (defaultColorEnd and 0xFFFFFF)))
            controlDefault.nicknameBackground = colorArr
        }
        numberOfColors = controlDefault.nicknameBackground?.size?:0
        // Only the first two entries are used; any further colours are ignored.
        if(numberOfColors >= 2){
            val colorStart = controlDefault.nicknameBackground?.get(0)
            val colorEnd = controlDefault.nicknameBackground?.get(1)
            val colors = if(!TextUtils.isEmpty(colorStart) && !TextUtils.isEmpty(colorEnd)){
                // A missing # is added, so "FF0000" and "#FF0000" both parse to the same colour.
                val colorStartNew = if(colorStart?.startsWith("#") == true){
                    colorStart
                }else{
                    "#${colorStart}"
                }
                val colorEndNew = if(colorEnd?.startsWith("#") == true){
                    colorEnd
                }else{
                    "#${colorEnd}"
                }
                var colorStartInt = defaultColorStart
                var colorEndInt = defaultColorEnd
                // If either string fails to parse, both ends fall back to the defaults, even the
                // one that parsed.
                try{
                    colorStartInt = Color.parseColor(colorStartNew)
                    colorEndInt = Color.parseColor(colorEndNew)
                }catch (e:Exception){
                    colorStartInt = defaultColorStart
                    colorEndInt = defaultColorEnd
                }
                intArrayOf(colorStartInt, colorEndInt)
            }else{
                intArrayOf(defaultColorStart, defaultColorEnd)
            }
            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            val radius = DisplayUtils.dpToPx(6f).toFloat()
            // cornerRadii takes x,y pairs for top-left, top-right, bottom-right and bottom-left,
            // so only the two top corners get the 6dp rounding.
            gradientDrawable.cornerRadii = floatArrayOf(radius,radius,radius,radius,0f,0f,0f,0f)
            gradientContainer?.background = gradientDrawable
        }
        //subtitle
        val subtitle = controlDefault.subtitle
        subtitleView?.visibility = if(TextUtils.isEmpty(subtitle)) View.GONE else View.VISIBLE
        subtitleView?.text = subtitle + ">"
        //manual close
        closeButton?.visibility = if(controlDefault.manualClose) View.VISIBLE else View.GONE
        //autoCloseTime
        handler.removeMessages(106)
        if(controlDefault.autoCloseTime > 0){
            handler.sendEmptyMessageDelayed(106,controlDefault.autoCloseTime)
        }
    }

    @JvmOverloads
    fun hide(needResetPos:Boolean = true){
        if(needResetPos){
            resetPosition()
        }
        visibility = View.GONE
    }

    /**
     * Picks the inset and width by orientation. Reassigning layoutParams applies the new width and
     * requests a layout, so the view must already have layout params.
     */
    fun applyOrientation(isLandScape:Boolean){
        val inset = (if(isLandScape) landscapeInset else portraitInset).toFloat()
        borderInsets?.setOffset(inset.toInt())
        val finalW = if(isLandScape) landscapeWidth else portraitWidth
        val lp = layoutParams
        lp.width = finalW
        layoutParams = lp
    }

    fun show(data:PushSimuBean?){
        simuData = data
        // A null input clears simuData and hides the banner instead of showing it.
        if(data == null){
            hide()
            return
        }
        showAndReposition()
        nicknameView?.text = data.user.nickname
        contentView?.text = data.mText
        applyStyle(data.styleControl)
    }

    override fun handleMessage(msg: Message?) {
        if (msg != null) {
            when (msg.what) {
                106 -> hide()
            }
        }
    }

    fun setBorderInsets(insets: DragBorderWindowInsets?){
        borderInsets = insets
    }

    /**
     * Maps the title to the nickname and the text to the body, and carries the style control
     * through. A null style control later receives the defaults in applyStyle.
     */
    fun showGongmu(data:ChatGongmu?){
        if(data == null){
            show(null)
            return
        }
        val simuData = PushSimuBean()
        simuData.mText = data?.text
        val user = AuchorBean()
        user.nickname = data?.title
        simuData.user = user
        simuData.styleControl = data?.styleControl
        show(simuData)
    }

    fun showText(text:String?){
        // Empty or null text hides the banner. Otherwise the nickname is a fixed string resource,
        // and the banner has a close button and closes itself after 30 s.
        if(TextUtils.isEmpty(text)){
            show(null)
            return
        }
        val simuData = PushSimuBean()
        simuData.mText = text
        val user = AuchorBean()
        user.nickname = StringUtils.getString(R.string.ayy)
        simuData.user = user
        val styleControl = SimuStyleControlBean()
        styleControl.manualClose = true
        styleControl.autoCloseTime = 30000
        simuData.styleControl = styleControl
        show(simuData)
    }
}
