/*
 * Lets a user undo an account logoff by entering an SMS code sent to the number passed in as rid.
 * onCreate reads the rid and uid extras, shows rid masked and wires the views. Tapping the code
 * link sends a code request and starts a 60-second countdown, which the WeakHandler drives by
 * re-posting message 0 once a second. The send result comes back as a UserBean event on the bus,
 * and a failure resets the countdown. Submitting passes rid, uid and the typed code to verifyCode,
 * and a reply with errno 0 sets RESULT_OK and closes the page.
 */
package com.bralefen.repealcancelaccount

import android.app.Activity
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
import com.lidroid.xutils.BaseBean
import com.qihoo.qchat.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RepealLogoffActivity : BaseActivity(), View.OnClickListener, WeakHandler.IHandler {

    val tag = "RepealLogoff"

    private var topBarView: TopBarView? = null
    private var maskedPhoneTv: TextView? = null
    lateinit var mSmsCodeTv: TextView
    private var codeEdit: EditText? = null
    private var submitButton: Button? = null
    private var loadingView: View? = null

    private var rid: String? = null
    private var uid: String? = null

    /**
     * Seconds left on the code link; startCountdown and resetCountdown both set it back to 60.
     */
    private var countdown = 60
    /**
     * Set by each countdown tick and cleared by resetCountdown; updateSmsCodeState reads it to
     * enable or disable the code link.
     */
    private var counting = false

    /**
     * Latest text of the code field, kept by codeWatcher; null until the user types.
     */
    private var smsCode: String? = null

    /**
     * Posts only message 0, the countdown tick that arrives in handleMessage.
     */
    private val handler = WeakHandler(this)

    private val codeWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            smsCode = s.toString()
        }

        override fun afterTextChanged(s: Editable) {

        }

    }

    /**
     * Without both extras the page closes and never sets its content, so the views below are
     * never set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read before super.onCreate; rid is the number that gets masked on screen and
        // receives the SMS code.
        rid = intent?.getStringExtra("rid")
        uid = intent?.getStringExtra("uid")
        LivingLog.logWarning(tag, "--onCreate--, rid:$rid, uid:$uid")
        super.onCreate(savedInstanceState)
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(uid)) {
            finish()
            return
        }
        setContentView(com.ixvavan.kuaiya.R.layout.activity_repeal_logoff)
        initViews()
        // Registration is skipped when the extras are missing, which is why onDestroy checks
        // isRegistered before unregistering.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this).not()) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    fun initViews() {
        topBarView = findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout)
        val ctr = topBarView!!.mCenter
        ctr.text = StringUtils.getString(com.ixvavan.kuaiya.R.string.repeal_logoff_title)

        maskedPhoneTv = findViewById(com.ixvavan.kuaiya.R.id.tv_phone)
        // mask all but the last three characters
        val stringBuilder = run {
            val sb = StringBuilder()
            // For rid "abcdef" this gives "***" and the next line adds "def"; rid needs at least
            // three characters or substring throws.
            rid!!.substring(0, rid!!.length - 3).forEach {
                sb.append("*")
            }
            sb
        }
        val hidePhone = stringBuilder.toString() + rid!!.substring(rid!!.length - 3, rid!!.length)
        maskedPhoneTv!!.text = hidePhone

        mSmsCodeTv = findViewById(com.ixvavan.kuaiya.R.id.tv_get_verification_code)
        mSmsCodeTv.setOnClickListener(this)
        codeEdit = findViewById(com.ixvavan.kuaiya.R.id.et_verification_code)
        codeEdit!!.addTextChangedListener(codeWatcher)
        submitButton = findViewById(com.ixvavan.kuaiya.R.id.btn_repeal_logoff)
        submitButton!!.setOnClickListener(this)

        loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view)
    }

    /**
     * Each tick takes one second off. After startCountdown shows 60, the ticks show 59 down to 1,
     * and the sixtieth tick reaches 0 and resets the link.
     */
    override fun handleMessage(msg: Message?) {
        countdown--
        if (countdown <= 0) {
            resetCountdown()
        } else {
            mSmsCodeTv.isEnabled = false
            mSmsCodeTv.textSize = 16f
            mSmsCodeTv.text = StringUtils.getString(com.ixvavan.kuaiya.R.string.verification_code_countdown, countdown)
            // The tick re-posts itself, so the chain ends only when resetCountdown or
            // cancelCountdown removes message 0.
            handler.sendEmptyMessageDelayed(0, 1000)
            counting = true
        }
        updateSmsCodeState()
    }

    /**
     * Disabled with 16f text while counting, enabled with 12f text otherwise.
     */
    private fun updateSmsCodeState() {
        if (counting) {
            mSmsCodeTv.isEnabled = false
            mSmsCodeTv.textSize = 16f
        } else {
            mSmsCodeTv.isEnabled = true
            mSmsCodeTv.textSize = 12f
        }
    }

    private fun resetCountdown() {
        // Drops any queued tick so it cannot restart the countdown text after the reset.
        handler.removeMessages(0)
        counting = false
        countdown = 60
        mSmsCodeTv.text = StringUtils.getString(com.ixvavan.kuaiya.R.string.get_verification_code)
        mSmsCodeTv.isEnabled = true
        mSmsCodeTv.textSize = 12f
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == null) {
            return
        }
        if (id == com.ixvavan.kuaiya.R.id.tv_get_verification_code) {  //send mobile sms code
            sendSmsCode()
        } else if (id == com.ixvavan.kuaiya.R.id.btn_repeal_logoff) {  //submit for repeal logoff
            submitRepealLogoff()
        }
    }

    private fun sendSmsCode() {
        // When offline, neither the request nor the countdown starts.
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_disabled))
            return
        }
        codeEdit?.requestFocus()
        // No listener is passed; this page learns the send result only through onEventMainThread.
        UserNetHelper.getMobileCodeNew(rid!!, "disuse", "", "", "", null)
        // The countdown starts before the result is known; a failed send resets it in
        // onEventMainThread.
        startCountdown()
    }

    private fun startCountdown() {
        countdown = 60
        // Removing a pending tick keeps a second start from running two tick chains at once.
        handler.removeMessages(0)
        mSmsCodeTv.isEnabled = false
        mSmsCodeTv.textSize = 16f
        mSmsCodeTv.text = StringUtils.getString(com.ixvavan.kuaiya.R.string.verification_code_countdown, countdown)
        handler.sendEmptyMessageDelayed(0, 1000)
    }

    private fun cancelCountdown() {
        handler.removeMessages(0)
    }

    private fun submitRepealLogoff() {
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.verification_code_empty))
            return
        }
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.network_disabled))
            return
        }
        showLoadingView()
        codeEdit?.requestFocus()
        LivingLog.logWarning(tag, "--repealLogoff--, request rid:$rid,uid:$uid")
        // Each of the three callbacks hides the loading view through runOnUiThread, so it is
        // hidden whichever way the request ends.
        UserNetHelper.verifyCode(rid!!, uid!!, smsCode!!, object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(bean: BaseBean?) {
                LivingLog.logWarning(tag, "--repealLogoff--, bean:$bean")
                runOnUiThread { hideLoadingView() }
                // Success needs a non-null bean with errno 0; RESULT_OK tells the caller the
                // logoff was undone before the page closes.
                if (bean != null && bean.errno == 0) {
                    ToastUtils.showToast(this@RepealLogoffActivity, StringUtils.getString(com.ixvavan.kuaiya.R.string.repeal_logoff_success))
                    setResult(Activity.RESULT_OK)
                    finish()
                    return
                }
                // Any other reply shows the server message if there is one, and otherwise leaves
                // the page open with no message.
                if (!TextUtils.isEmpty(bean?.errmsg)) {
                    ToastUtils.showToast(this@RepealLogoffActivity, bean?.errmsg)
                }
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
                LivingLog.logWarning(tag, "--repealLogoff--, e:$e,errno:$errno,msg:$msg")
                runOnUiThread { hideLoadingView() }
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(this@RepealLogoffActivity, msg)
                }
            }

            override fun onResponse(bean: BaseBean?) {
                LivingLog.logWarning(tag, "--repealLogoff--, response:$bean")
                runOnUiThread { hideLoadingView() }
            }
        })
    }

    private fun showLoadingView() {
        loadingView?.visibility = View.VISIBLE
    }

    private fun hideLoadingView() {
        loadingView?.visibility = View.GONE
    }

    override fun onDestroy() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
        super.onDestroy()
        // Ticks are removed here, so no queued message reaches handleMessage once the page is
        // gone.
        cancelCountdown()
    }

    /**
     * Delivered on the main thread, so the handler can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(userBean: UserBean) {
        // Events arriving while the page is closing are ignored.
        if (isFinishing) {
            return
        }
        //send mobile sms code response
        if (userBean.type == 30) {
            if (userBean.errno == 0) {
                ToastUtils.showToast(this, getString(com.ixvavan.kuaiya.R.string.verification_code_sent))
            } else {
                // Resetting re-enables the code link at once, so the user can ask again without
                // waiting out the countdown.
                resetCountdown()
                ToastUtils.showToast(
                    this, if (TextUtils.isEmpty(userBean.errmsg)) getString(
                        com.ixvavan.kuaiya.R.string.verification_code_send_failed
                    ) else userBean.errmsg
                )
            }
        }
    }
}
