/*
 * Shows a bottom sheet where the user orders a party-room guest's service: it loads the guest's
 * profile, lets the user pick a quantity and a remark, and submits the order. Loading starts in
 * onCreate, and a successful response fills guestInfo before any total is computed. Each quantity
 * change, whether from the buttons, setQuantity or typing, passes through the text watcher, which
 * updates the quantity field and recomputes the total through updateTotal and showTotal.
 * submitOrder reads totalPrice from the last shown total and compares it with the cached wallet
 * balance before it sends the request.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.base.LoadingManager
import com.bralefen.base.dialog.BottomShowDialog
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils
import com.bralefen.detail.refactor.livefeature.proom.bean.PartyRoomGuestInfoBean
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.dialog.builder.TipDialogBuilder
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.payment.PaymentDialogActivity
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.wallet.MyWalletCache
import com.bralefen.wallet.bean.WalletBean
import com.qihoo.qchatkit.R
import com.qihoo.utils.NetworkUtils

/**
 * The constructor is private, so instances are made only through the companion create function.
 * The ids and the channel type are passed unchanged to the create-order request.
 */
class PartyRoomOrderConfirmDialog private constructor(
    activity: Activity,
    private val guestId: String,
    private val liveId: String,
    private val roomId: String,
    private val channelType: Int,
    private val orderId: String
) :
    BottomShowDialog(activity) {

    /**
     * 嘉宾头像
     */
    private var avatarView: SimpleDraweeView? = null

    /**
     * 嘉宾昵称
     */
    private var nicknameView: TextView? = null

    /**
     * 接单量
     */
    private var countView: TextView? = null

    /**
     * 接单率
     */
    private var rateView: TextView? = null

    /**
     * 单价
     */
    private var priceView: TextView? = null

    /**
     * 订单数量不大于 1 时显示的图标
     */
    private var discountIcon: ImageView? = null

    /**
     * 减少订单数量按钮
     */
    private var decreaseButton: ImageView? = null

    /**
     * 订单数量输入框
     */
    private var quantityEdit: EditText? = null

    /**
     * 增加订单数量按钮
     */
    private var increaseButton: ImageView? = null

    /**
     * 订单备注输入框
     */
    private var remarkEdit: EditText? = null

    /**
     * 总额-最终支付金额
     */
    private var totalView: TextView? = null

    /**
     * 确认下单按钮
     */
    private var confirmButton: Button? = null

    /**
     * 嘉宾信息加载器
     */
    private var loadingManager: LoadingManager? = null

    /**
     * 嘉宾信息
     */
    private var guestInfo: PartyRoomGuestInfoBean? = null

    /**
     * 订单总价
     */
    private var totalPrice: Int = 0

    /**
     * 加载失败重试回调
     */
    private val retryCallback = object : LoadingManager.LoadingRetryCallback {
        // Runs from the loading manager's error state and repeats the same fetch that onCreate
        // started.
        override fun onRetry() {
            // 重新加载嘉宾信息
            loadGuestInfo(guestId)
        }
    }

    /**
     * 订单数量输入变化回调
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        // Every text change ends here, including the ones made by setQuantity. Because setQuantity
        // calls setText, this method can run again inside itself; for example, clearing the field
        // sets "1", which re-enters with length 1 and parses quantity 1 before the outer call goes
        // on.
        override fun afterTextChanged(editable: Editable?) {
            val len = editable?.length ?: 0
            // 让光标始终在最后一位
            quantityEdit?.setSelection(len)
            if (len <= 0) {
                // 当输入框没有字符时不允许输入空字符串，就会焦点选中该数字
                setQuantity(1)
                // Selects the "1" that was just restored, so the next digit the user types
                // replaces it instead of being added after it.
                quantityEdit?.setSelection(0, 1)
                // 处于最小限制不需要再減了
                setDiscountIconVisible(false)
                return
            }
            // 订单数量
            val quantity = parseQuantity(editable)
            this@PartyRoomOrderConfirmDialog.quantity = quantity
            updateTotal()
            // Text such as "0" or "00" parses to 0. The field is reset to 1, and that reset runs
            // this watcher again with a valid value.
            if (quantity == 0) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.bo9))
                setQuantity(1)
                quantityEdit?.setSelection(0, 1)
            }
            // The icon shows for a quantity of 1 or less and is hidden above 1. For example,
            // typing "3" hides it.
            setDiscountIconVisible(quantity > 1)
        }
    }

    /**
     * 当前订单数量
     */
    private var quantity: Int = 1

    /**
     * 钱包余额
     */
    private var walletBalance: Long = 0

    /**
     * 钱包回调
     */
    private val myWalletListener = object : MyWalletCache.GetMyWalletListener {
        override fun onWalletFailed(errno: Int, errmsg: String?) {
        }

        override fun onWalletLoaded(walletBean: WalletBean?) {
        }
    }

    /**
     * 更新总金额
     */
    private fun updateTotal() {
        // Returns until the guest info has loaded. Because of this, the watcher's first run from
        // setText("1") in onCreate shows no total.
        val guestInfo = guestInfo ?: return
        // Int multiplication. For example, a price of 30 and a quantity of 2 give 60.
        val total = guestInfo.price * quantity
        showTotal(total)
    }

    /**
     * Returns -1 for null or unparsable text. Values too large for an Int, such as "99999999999",
     * also throw NumberFormatException and become -1.
     */
    private fun parseQuantity(editable: Editable?): Int {
        if (editable == null) return -1
        val string = editable.toString()
        return try {
            Integer.parseInt(string)
        } catch (ignore: NumberFormatException) {
            -1
        }
    }

    override fun getLayoutId(): Int {
        return com.ixvavan.kuaiya.R.layout.p2
    }

    /**
     * The watcher is added before setText("1"), so the initial text goes through the same path as
     * user edits. Guest info is fetched last, after all views are bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        avatarView = findViewById(com.ixvavan.kuaiya.R.id.b8h)
        nicknameView = findViewById(com.ixvavan.kuaiya.R.id.e1v)
        countView = findViewById(com.ixvavan.kuaiya.R.id.e1w)
        rateView = findViewById(com.ixvavan.kuaiya.R.id.e1x)
        priceView = findViewById(com.ixvavan.kuaiya.R.id.ebx)
        discountIcon = findViewById(com.ixvavan.kuaiya.R.id.b9f)

        decreaseButton = findViewById(com.ixvavan.kuaiya.R.id.b9e)
        decreaseButton?.setOnClickListener(this)
        quantityEdit = findViewById(com.ixvavan.kuaiya.R.id.afq)
        quantityEdit?.addTextChangedListener(textWatcher)
        quantityEdit?.setText("1")

        increaseButton = findViewById(com.ixvavan.kuaiya.R.id.b9g)
        increaseButton?.setOnClickListener(this)

        remarkEdit = findViewById(com.ixvavan.kuaiya.R.id.afp)
        // LengthFilter returns null when the input fits and returns shortened or empty text when
        // it has to cut. A non-null result therefore means the 20-character limit was reached, and
        // a toast is shown.
        remarkEdit?.filters = arrayOf<InputFilter>(object : InputFilter.LengthFilter(20) {
            override fun filter(
                source: CharSequence?,
                start: Int,
                end: Int,
                dest: Spanned?,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                val src = super.filter(source, start, end, dest, dstart, dend)
                if (null != src) { //超过限制
                    ToastUtils.showToast(AppEnvLite.getContext(), "最多只能输入20个字哦");
                }
                return src
            }
        })

        totalView = findViewById(com.ixvavan.kuaiya.R.id.ebz)

        confirmButton = findViewById(com.ixvavan.kuaiya.R.id.sa)
        confirmButton?.setOnClickListener(this)

        // Wraps the container view so it can switch between the loading, error and content states.
        // Retry goes through retryCallback.
        loadingManager = LoadingManager(
            findViewById<ViewGroup>(com.ixvavan.kuaiya.R.id.cl4), retryCallback, DisplayUtils.dpToPx(12F)
        )
        loadingManager?.setBackgroundColor(context.resources.getColor(R.color.white))

        // 默认显示加载
        loadGuestInfo(guestId)
    }

    /**
     * 加载嘉宾信息
     */
    private fun loadGuestInfo(guestId: String) {
        val listener = object : ModelRequestListener<PartyRoomGuestInfoBean> {
            override fun onFailure(
                e: HttpError?,
                errno: Int,
                error: String?,
                response: PartyRoomGuestInfoBean?
            ) {
                // An empty server message is replaced with the generic loading-error string.
                var error = error
                if (TextUtils.isEmpty(error)) {
                    error = StringUtils.getString(R.string.text_loading_error)
                }
                loadingManager?.showError(R.drawable.state_error_bingbing, error)
            }

            // guestInfo is assigned before the null check, so a null response also clears any
            // earlier guest info.
            override fun onResponse(response: PartyRoomGuestInfoBean?) {
                // 嘉宾信息
                guestInfo = response
                if (response == null) {
                    // Passes the null response to the failure path with an empty message, so the
                    // generic error text is shown.
                    onFailure(null, -1, "", null)
                    return
                }
                bindGuestInfo(response)
                loadingManager?.showContent()
            }

            override fun onAsyncResponse(response: PartyRoomGuestInfoBean?) {

            }
        }
        // 当前网络是否可用
        if (!NetworkUtils.isNetworkConnected(context)) {
            loadingManager?.showError(R.drawable.state_error_bingbing, StringUtils.getString(R.string.text_loading_error))
        } else {
            ProomNetUtils.getGuestInfo(guestId, listener)
            loadingManager?.showLoading()
        }
    }

    /**
     * Handles the three click listeners registered in onCreate, matching them by view id.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.ixvavan.kuaiya.R.id.b9g -> {
                // 调整次数+
                increaseQuantity()
            }
            com.ixvavan.kuaiya.R.id.b9e -> {
                // 调整次数-
                decreaseQuantity()
            }
            com.ixvavan.kuaiya.R.id.sa -> {
                // 确认下单
                submitOrder()
            }
        }
    }

    private val remark: String
        get() = remarkEdit?.text.toString()

    /**
     * 当前输入订单数量
     */
    private fun currentQuantity(): Int {
        val editText = quantityEdit ?: return -1
        return parseQuantity(editText.text)
    }

    /**
     * 减少订单数量
     */
    private fun decreaseQuantity() {
        // Does nothing on -1 and shows a toast at 1, so the buttons never go below 1. Otherwise
        // setQuantity runs the watcher, which updates the total.
        val current = currentQuantity()
        if (current == -1) return
        if (current == 1) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.bo9))
        } else {
            setQuantity(current - 1)
        }
    }

    /**
     * 增加订单数量
     */
    private fun increaseQuantity() {
        val current = currentQuantity()
        if (current == -1) return
        // 99999 is the highest value the increase button will set. At that value it shows a toast
        // instead.
        if (current == 99999) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.boa))
        } else {
            setQuantity(current + 1)
        }
    }

    /**
     * 确认下单
     */
    private fun submitOrder() {
        // No order can be placed until the guest info has loaded successfully.
        if (guestInfo == null) {
            ToastUtils.showToast(context, "嘉宾信息拉取失败!!!")
            return
        }
        // Uses the cached balance. If the total is larger, for example 60 against a balance of 50,
        // the recharge dialog opens and no request is sent.
        walletBalance = MyWalletCache.getBalance()
        if (totalPrice > walletBalance) {
            showRechargeDialog(context)
            return
        }
        val listener = object : ModelRequestListener<PartyRoomGuestInfoBean> {
            override fun onFailure(
                e: HttpError?,
                errno: Int,
                error: String?,
                response: PartyRoomGuestInfoBean?
            ) {
                // Error 20014 opens the guest-invalid dialog, and 2202 opens the same recharge
                // dialog as the local balance check. Any other code shows the server message, or a
                // default string when that message is empty.
                when (errno) {
                    20014 -> showGuestInvalidDialog()
                    2202 -> showRechargeDialog(context)
                    else -> {
                        val resultToast = if (TextUtils.isEmpty(error)) StringUtils.getString(com.ixvavan.kuaiya.R.string.bo3) else error;
                        ToastUtils.showToast(AppEnvLite.getContext(), resultToast);
                    }
                }
            }

            // On success, shows a toast and closes this dialog.
            override fun onResponse(response: PartyRoomGuestInfoBean?) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.bo4))
                dismiss()
            }

            override fun onAsyncResponse(response: PartyRoomGuestInfoBean?) {

            }
        }
        // Sends the unit price and the quantity field rather than totalPrice.
        ProomNetUtils.createOrder(
            guestId,
            liveId,
            roomId,
            guestInfo?.price ?: 0,
            quantity,
            remark,
            channelType,
            orderId,
            listener
        )
    }

    /**
     * 加载头像
     * @param url 头像地址
     */
    private fun loadAvatar(url: String?) {
        FrescoImageLoader.getInstance().loadImage(avatarView, url, "user_avatar")
    }

    /**
     * 设置昵称
     * @param nickname 嘉宾昵称，过长用省略号显示
     */
    private fun setNickname(nickname: String?) {
        var name = nickname
        if (name == null) {
            name = ""
        }
        // Names longer than 10 characters are cut to their first 10 characters followed by "...".
        // For example, a 12-character name becomes 10 characters plus "...".
        if (!TextUtils.isEmpty(name) && name.length > 10) {
            name = name.substring(0, 10) + "..."
        }
        nicknameView?.text = name
    }

    /**
     * 显示接单量
     * @param success 接单量
     */
    private fun showAcceptCount(success: Int) {
        val prefix = "接单量"
        val result = "$prefix $success"
        // Colours only the number, which starts after the prefix and the space. For "接单量 5", the
        // prefix length is 3, so the span covers index 4 up to 5.
        StringUtils.setSpanColor(countView, result, prefix.length + 1, result.length, colorOf(R.color.color_333333))
    }

    /**
     * 接单率
     * @param rate 接单率
     */
    private fun showAcceptRate(rate: String?, success: Int) {
        // For 3 or fewer accepted orders, a rule-tip string replaces the rate, and the rate
        // argument is ignored.
        if (success <= 3) {
            val ruleTips = StringUtils.getString(com.ixvavan.kuaiya.R.string.bo6)
            StringUtils.setSpanColor(rateView, ruleTips, 0, ruleTips.length, colorOf(R.color.color_333333))
        } else {
            val prefix = "接单率"
            val result = "$prefix $rate"
            StringUtils.setSpanColor(rateView, result, prefix.length + 1, result.length, colorOf(R.color.color_333333))
        }
    }

    /**
     * 设置嘉宾信息
     * @param info 嘉宾信息
     */
    private fun bindGuestInfo(info: PartyRoomGuestInfoBean) {
        // setPriceInfo calls updateTotal, which works here only because onResponse assigned
        // guestInfo before calling this method.
        setNickname(info.nickname)
        loadAvatar(info.avatar)
        setPriceInfo(info.price, info.duration)
        showAcceptCount(info.order_success)
        showAcceptRate(info.order_rate, info.order_success)
    }

    /**
     * 设置订单数量
     * @param quantity 订单数量
     */
    private fun setQuantity(quantity: Int) {
        // The field is set first. setText then runs the watcher, which parses the text again and
        // recomputes the total.
        this.quantity = quantity
        quantityEdit?.setText(quantity.toString())
    }

    /**
     * 根据订单数量切换图标显示
     * @param visible true 时隐藏图标，false 时显示图标
     */
    private fun setDiscountIconVisible(visible: Boolean) {
        discountIcon?.visibility = if (visible) View.GONE else View.VISIBLE
    }

    /**
     * 设置价格
     * @param price 价格
     * @param duration 每次服务时间，单位：分钟
     */
    @SuppressLint("SetTextI18n")
    private fun setPriceInfo(price: Int, duration: Int) {
        // Fills a formatted string resource with the price and the duration, then refreshes the
        // total.
        priceView?.text = StringUtils.getString(com.ixvavan.kuaiya.R.string.boq, price, duration)
        updateTotal()
    }

    /**
     * 显示总计
     * @param total 总金额
     */
    private fun showTotal(total: Int) {
        // The stored value is the one submitOrder checks against the wallet balance.
        totalPrice = total
        val money = total.toString()
        // Multiplies the per-order duration by the quantity. For example, 30 minutes times 2 gives
        // 60.
        val beansPrefix = "豆(${guestInfo?.let { it.duration * quantity } ?: 0}分钟)"
        val builder = StringBuilder()
        // "总额  " is two characters followed by two spaces, which is why every span below starts at
        // index 4. With a total of 60 and 60 minutes, the text is "总额  60豆(60分钟)".
        builder.append("总额  ").append(money).append(beansPrefix)
        val content = builder.toString()

        val spannableString = SpannableString(content)

        // Colours both the amount and the suffix. In the example above, that covers index 4 to the
        // end.
        spannableString.setSpan(
            ForegroundColorSpan(colorOf(com.qihoo.qchat.R.color.color_red_ff2398)),
            4,
            4 + money.length + beansPrefix.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )


        // The amount itself is drawn at 18sp and in bold. In the example, that is index 4 to 6.
        spannableString.setSpan(
            AbsoluteSizeSpan(
                DisplayUtils.spToPx(context, 18f)
            ), 4, 4 + money.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 4, 4 + money.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        // The suffix after the amount is drawn at 14sp.
        spannableString.setSpan(
            AbsoluteSizeSpan(
                DisplayUtils.spToPx(context, 14f)
            ), 4 + money.length, 4 + money.length + beansPrefix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        totalView?.text = spannableString
    }

    /**
     * 下单返回错误码 20014 时的提示弹窗
     */
    private fun showGuestInvalidDialog() {
        // OK reloads the guest info, which puts the loading manager back into its loading state.
        // Cancel closes this order dialog.
        val listener = object : CustomDialogNew.DismissListener() {
            override fun Trigger(param: Any?) {

            }

            override fun onCLickOk() {
                // 重新请求嘉宾信息
                loadGuestInfo(guestId)
            }

            override fun onClickCancel() {
                dismiss()
            }
        }
        TipDialogBuilder.create(context).apply {
            setTitle("")
            setContent(StringUtils.getString(com.ixvavan.kuaiya.R.string.bob))
            setCancelText(StringUtils.getString(R.string.tip_cancel))
            setOkText(StringUtils.getString(com.ixvavan.kuaiya.R.string.cgl))
            setDismissListener(listener)
        }.build().show()
    }

    /**
     * 显示充值弹窗
     */
    private fun showRechargeDialog(context: Context) {
        val listener = object : CustomDialogNew.DismissListener() {
            override fun onClickCancel() {

            }

            override fun Trigger(param: Any?) {

            }

            // Registers the wallet listener before opening the payment screen. The listener is
            // removed again in onDetachedFromWindow.
            override fun onCLickOk() {
                MyWalletCache.getInstance().addListener(myWalletListener)
                PaymentDialogActivity.launch(context)
            }
        }
        TipDialogBuilder.create(context).apply {
            setTitle(StringUtils.getString(com.ixvavan.kuaiya.R.string.arh))
            setContent(StringUtils.getString(com.ixvavan.kuaiya.R.string.ari))
            setCancelText(StringUtils.getString(R.string.tip_cancel))
            setDismissListener(listener)
        }.build().show()
    }

    private fun colorOf(res: Int): Int {
        return context.resources.getColor(res)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregisters the listener that showRechargeDialog may have added, so the cache does not
        // keep a reference to this dialog.
        MyWalletCache.getInstance().removeListener(myWalletListener)
    }

    companion object {
        /**
         * The only way to build the dialog. The caller must pass an Activity, which is handed to
         * BottomShowDialog.
         */
        fun create(
            context: Activity,
            guestId: String, liveId: String,
            roomId: String, channelType: Int,
            orderId: String
        ): PartyRoomOrderConfirmDialog {
            return PartyRoomOrderConfirmDialog(context, guestId, liveId, roomId, channelType, orderId)
        }
    }
}
