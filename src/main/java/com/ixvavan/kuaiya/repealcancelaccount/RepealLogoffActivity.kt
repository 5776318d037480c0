/*
 * Lets a user undo a pending account logoff by confirming an SMS code. The rid and uid extras
 * identify the request, and the code button requests an SMS and starts a 60-second countdown
 * driven by handler messages that tick once a second. The send result arrives as an EventBus
 * UserBean event and resets the countdown on failure. Submitting sends rid, uid and the typed code
 * through a request listener, which closes the page with RESULT_OK on success. EventBus
 * registration in onCreate is paired with unregistration and tick removal in onDestroy.
 */
package com.ixvavan.kuaiya.repealcancelaccount

import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bralefen.base.BaseActivity
import com.bralefen.base.WeakHandler
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.bean.UserBean
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.LivingLog
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.TopBarView
import com.ixvavan.kuaiya.R
import com.lidroid.xutils.BaseBean
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RepealLogoffActivity : BaseActivity(), View.OnClickListener, WeakHandler.IHandler {
    /** 用于网络请求的 rid*/
    private var recordId: String? = null
    private  var userId: String? = null
    private var inputCode: String? = null
    private var mTopBarView: TopBarView? = null
    private var maskedPhoneView: TextView? = null
    lateinit var mSmsCodeTv: TextView
    private var codeInput: EditText? = null
    private var submitButton: Button? = null
    private var progressView: View? = null
    /**
     * Becomes true only on a countdown tick in handleMessage, not in startCountdown, and returns
     * to false in resetCountdown; updateSmsButton reads it to pick the button's enabled state and
     * text size.
     */
    private var isCounting = false
    /**
     * Seconds left on the code button; set to 60 on every start or reset and lowered by one per
     * handled message.
     */
    private var countdownSeconds = 60
    val logTag = "RepealLogoff"
    /** 倒计时消息的 what 值*/
    private val MSG_LOOP: Int = 0
    private val handler = WeakHandler(this)
    /**
     * Keeps inputCode equal to the whole current field text after every change, so
     * submitRepealRequest reads the code without querying the EditText.
     */
    private val codeWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            inputCode = s.toString()
        }
    }

    /**获取验证码与提交按钮的点击事件 */
    override fun onClick(v: View?) {
        // A null view or any other id does nothing.
        when (v?.id) {
            R.id.d_c -> {
                sendSmsCode()
            }
            R.id.lv -> {
                submitRepealRequest()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read before super.onCreate; a missing extra leaves the field null, which
        // TextUtils.isEmpty below treats like an empty string.
        recordId = intent?.getStringExtra("rid")
        userId = intent?.getStringExtra("uid")
        LivingLog.d(
            logTag, "--onCreate--, rid:${recordId}, uid:${userId}"
        )
        super.onCreate(savedInstanceState)
        // The page closes when rid or uid is missing, so no layout or views are set up; later
        // code relies on both being non-empty via !!.
        if (TextUtils.isEmpty(recordId) || TextUtils.isEmpty(userId)) {
            finish()
            return
        }
        setContentView(R.layout.e3)
        initViews()
        // The isRegistered check avoids registering the same instance twice.
        if (!EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.register(this)
        }
    }

    override fun onDestroy() {
        if (EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.unregister(this)
        }
        super.onDestroy()
        // Dropping pending ticks stops handleMessage from touching mSmsCodeTv after the page is
        // destroyed.
        handler.removeMessages(MSG_LOOP)
    }

    /**验证码发送结果的回调，失败时重置倒计时 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(userBean: UserBean) {
        // Events that arrive while the page is closing are ignored.
        if (isFinishing) {
            return
        }
        // Only type 30 is handled; every other UserBean type passes through without effect.
        when (userBean.type) {
            30 -> {
                if (userBean.errno == 0) {
                    ToastUtils.show(this, getString(R.string.c4a))
                } else {
                    // On a failed send the countdown stops and the button is usable again at once;
                    // an empty errmsg falls back to a fixed string.
                    resetCountdown()
                    val msg = if (TextUtils.isEmpty(userBean.errmsg)) {
                        getString(R.string.c4_)
                    } else {
                        userBean.errmsg
                    }
                    ToastUtils.show(this, msg)
                }
            }
        }
    }
    /**初始化界面控件 */
    fun initViews() {
        //TopBar 的页面元素
        mTopBarView = findViewById(R.id.d0)
        mTopBarView!!.mCenter.setText(StringUtils.getString(R.string.bvp))
        //第2个元素 以*遮盖、只显示末3位的rid
        maskedPhoneView = findViewById(R.id.de7)
        var topHide = ""
        //显示后3位
        val ltwy=3;
        // One star per character except the last three, e.g. rid "12345678" (length 8) gives the
        // range 1..5, so five stars plus "678" make "*****678"; a three-character rid gives the
        // empty range 1..0 and is shown unmasked.
        for (i in 1..recordId!!.length - ltwy) {
            topHide += "*"
        }
        topHide += recordId!!.substring(recordId!!.length - ltwy)
        maskedPhoneView!!.text = topHide
        //第3个元素 获取验证码按钮
        mSmsCodeTv = findViewById(R.id.d_c)
        mSmsCodeTv.setOnClickListener(this)
        //验证码输入框
        codeInput = findViewById(R.id.aaw)
        codeInput!!.addTextChangedListener(codeWatcher)
        //提交按钮
        submitButton = findViewById(R.id.lv)
        submitButton!!.setOnClickListener(this)
        //加载进度视图
        progressView = findViewById(R.id.bjl)
    }

    /**
     * Cancels pending ticks and restores the idle button: default text, enabled, 12sp, counter
     * back at 60.
     */
    private fun resetCountdown() {
        stopHandler()
        isCounting = false
        countdownSeconds = 60
        mSmsCodeTv.text = StringUtils.getString(R.string.cch)
        mSmsCodeTv.isEnabled = true
        mSmsCodeTv.textSize = 12F
    }

    /**
     * After resetCountdown this re-enables the button at 12sp; during a count it keeps it disabled
     * at 16sp.
     */
    private fun updateSmsButton() {
        if (isCounting) {
            mSmsCodeTv.isEnabled = false
            mSmsCodeTv.textSize = 16F
        } else {
            mSmsCodeTv.isEnabled = true
            mSmsCodeTv.textSize = 12F
        }
    }

    /**请求发送短信验证码并开始倒计时 */
    private fun sendSmsCode() {
        // Without a network the SMS is not requested and no countdown starts.
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.show(this, getString(R.string.bce))
            return
        }
        codeInput?.requestFocus()
        // The last argument is null, so no listener is passed here; the outcome is seen only
        // through the UserBean event, and the countdown starts before any reply.
        UserNetHelper.Companion.requestSmsCode(
            recordId!!,
            "disuse",
            "",
            "",
            "",
            null
        )
        startCountdown()
    }

    private fun startCountdown() {
        countdownSeconds = 60
        // Clearing old ticks first keeps repeated starts from running two message chains; the what
        // value 0 equals MSG_LOOP, so removeMessages(MSG_LOOP) cancels these too.
        handler.removeMessages(MSG_LOOP)
        mSmsCodeTv.isEnabled = false
        mSmsCodeTv.textSize = 16F
        mSmsCodeTv.text = StringUtils.getString(R.string.cc_, countdownSeconds)
        handler.sendEmptyMessageDelayed(0, 1000)
    }

    //停止倒计时 显示进度条 隐藏进度条
    private fun stopHandler() {
        handler.removeMessages(MSG_LOOP)
    }
    private fun hideProgress() {
        progressView?.visibility = View.GONE
    }

    private fun showProgress() {
        progressView?.visibility = View.VISIBLE
    }

    /**提交撤销注销的请求 */
    private fun submitRepealRequest() {
        // An empty or never-typed code stops here with a toast, before the network check.
        if (TextUtils.isEmpty(inputCode)) {
            ToastUtils.show(this, StringUtils.getString(R.string.cf0))
            return
        }
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.show(this, getString(R.string.bce))
            return
        }
        // The progress view stays visible until one of the listener callbacks hides it.
        showProgress()
        codeInput?.requestFocus()
        LivingLog.d(
            logTag, "--repealLogoff--, request rid:${recordId},uid:${userId}"
        )
        UserNetHelper.Companion.repealLogoff(recordId!!, userId!!, inputCode!!,
            object : ModelRequestListener<BaseBean?> {
                override fun onFailure(e: HttpError?, i: Int, s: String?, bean: BaseBean?) {
                    LivingLog.d(
                        logTag, "--repealLogoff--, e:${e},errno:${i},msg:${s}"
                    )
                    // Each callback posts the hide through runOnUiThread.
                    runOnUiThread { hideProgress() }
                    if (!TextUtils.isEmpty(s)) {
                        ToastUtils.show(this@RepealLogoffActivity, s)
                    }
                }

                override fun onResponse(bean: BaseBean?) {
                    LivingLog.d(
                        logTag, "--repealLogoff--, response:${bean}"
                    )
                    runOnUiThread { hideProgress() }
                }

                // Only this callback decides the outcome: errno 0 shows a success toast, sets
                // RESULT_OK and closes the page; otherwise a non-empty errmsg is shown and the
                // page stays open for another try.
                override fun onAsyncResponse(bean: BaseBean?) {
                    LivingLog.d(
                        logTag, "--repealLogoff--, bean:${bean}"
                    )
                    runOnUiThread { hideProgress() }
                    if (bean?.errno == 0) {
                        ToastUtils.show(this@RepealLogoffActivity, StringUtils.getString(R.string.bvq))
                        setResult(RESULT_OK)
                        finish()
                    } else if (!TextUtils.isEmpty(bean?.errmsg)) {
                        ToastUtils.show(this@RepealLogoffActivity, bean?.errmsg)
                    }
                }
            })
    }

    override fun handleMessage(msg: Message?) {
        // The counter drops before it is shown: from 60 the first tick displays 59. The tick that
        // reaches 0 resets instead of reposting, so the button unlocks about 60 seconds after
        // startCountdown.
        countdownSeconds--
        if (countdownSeconds <= 0) {
            resetCountdown()
        } else {
            mSmsCodeTv.isEnabled = false
            mSmsCodeTv.textSize = 16F
            mSmsCodeTv.text = StringUtils.getString(R.string.cc_, countdownSeconds)
            handler.sendEmptyMessageDelayed(0, 1000)
            isCounting = true
        }
        // Runs after both branches, so after every tick the button matches isCounting.
        updateSmsButton()
    }
}
