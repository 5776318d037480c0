/*
 * Renders the gift panel's wallet strip, showing either the bralefen and noble balances side by
 * side or the beike balance alone, and keeps the shared PaymentMethod state in step with what is
 * shown. Balances arrive through loadWalletInBackground: cached values are read off the main
 * thread, then onComplete sets up PaymentMethod, recomputes the noble account, reloads the fields
 * from WalletManager and writes the counts. The isBeiKeTab flag, set only by setBeikeTab, changes
 * how the arrow, avatar and account methods behave. View fields start null and are bound in
 * initView, and every use goes through a safe call, so calls made earlier leave the views
 * unchanged. Clicks and state changes go out through the single Listener.
 */
package com.bralefen.view.payBean

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.engine.logfile.LogManagerLite
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.base.CustomConstraint
import com.bralefen.bean.AuchorMeBean
import com.bralefen.bean.AuthorBeanHelper
import com.bralefen.bean.NobleBean
import com.bralefen.gift.R
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JobWorker
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean
import com.bralefen.wallet.MyWalletCache
import com.bralefen.wallet.WalletManager

/**
 * Custom view whose state comes from two sources: the wallet balance fields and PaymentMethod's
 * static current state, which other code can also read and save.
 */
class GiftPayBeanView(
    context: Context?,
    attrs: AttributeSet?
) : CustomConstraint(context, attrs) {

    /**
     * When true, setArrowVisibility always hides the arrow and setAvatarVisibility acts on
     * beikeAvatar. The noble branches of updateNobleAccount also leave PaymentMethod's current
     * state and payment-used flag untouched.
     */
    private var isBeiKeTab = false;
    /**
     * Balances have private setters and are written only by loadBalances and the set* methods.
     * refreshBalanceText reads them, and the arrow click reads nobelBeanBalance to decide whether
     * a popup can show.
     */
    var bralefenBalance: Long = 0
        private set

    var nobelBeanBalance: Long = 0
        private set
    var coinBalance: Long = 0
        private set
    var beikeBalance: Long = 0
        private set

    private var listener: Listener? = null
    /**
     * Compared against 234 in setBeikeTab and updateNobleAccount. Any other value lets those
     * methods call onPaymentStateChanged while short-number display is off.
     */
    private var styleCode: Int = 234

    /**
     * Callbacks to the host. isPaymentVisible is asked only by updateNobleAccount to decide
     * whether noble viewers get the switch arrow. With no listener set, the arrow counts as
     * visible.
     */
    interface Listener {
        fun onLoginRequired()
        fun onBalanceClick()
        fun onNormalAvatarClick()
        fun onBeikeAvatarClick()
        fun isPaymentVisible(view: GiftPayBeanView): Boolean

        fun onBeikeTabChanged(b:Boolean)

        fun onPaymentStateChanged(view:GiftPayBeanView): Boolean
    }
    /**
     * Delegates to the store indicator helper and does nothing before initView has created it.
     */
    fun sendGiftToAnchor(anchorUid: String, feedId: String) {
        storeIndicatorHelper?.sendGift(anchorUid, feedId, context)
    }

    /**
     * Writes the stored fields, not the cache, and does not clamp negatives. With isLandscape
     * false, 12345 shows as "12345" and the arrow follows isPaymentEnabled. With true, NumberUtils
     * formats each count and the arrow is left as it is. Both paths hide the avatar.
     */
    fun refreshBalanceText(isLandscape: Boolean) {
        if (!isLandscape) {
            bralefenCountText?.text = bralefenBalance.toString()
            nobleCountText?.text = nobelBeanBalance.toString()

            beikeCountText?.text = beikeBalance.toString()
            setArrowVisibility(if (PaymentMethod.isPaymentEnabled()) VISIBLE else GONE)
            setAvatarVisibility(GONE)
        } else {
            bralefenCountText?.text = NumberUtils.formatNumber(bralefenBalance)
            nobleCountText?.text = NumberUtils.formatNumber(nobelBeanBalance)

            beikeCountText?.text = NumberUtils.formatNumber(beikeBalance)

            setAvatarVisibility(GONE)
        }
    }

    /**
     * Callers pass VISIBLE to show the bralefen balance and GONE to show the noble one. The
     * bralefen views take the value unchanged.
     */
    fun setBalanceVisibility(visibility: Int) {
        bralefenBeanIcon?.visibility = visibility
        bralefenCountText?.visibility = visibility
        // The noble icon and count are always the inverse of the bralefen ones, so exactly one
        // balance shows, e.g. VISIBLE gives bralefen shown and noble GONE. INVISIBLE counts as "not
        // VISIBLE" and shows noble.
        nobleBeanIcon?.visibility = if (visibility == VISIBLE) GONE else VISIBLE
        nobleCountText?.visibility = if (visibility == VISIBLE) GONE else VISIBLE
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun getListener(): Listener? {
        return listener
    }

    /**
     * Changes only views: arrow and avatar hidden, bralefen shown. PaymentMethod's state is not
     * changed here.
     */
    fun resetPaymentState() {
        setArrowVisibility(GONE)
        setAvatarVisibility(GONE)
        setBalanceVisibility(VISIBLE)
        LogManagerLite.getInstance().info("giftsend", "setCurrentPaymentState-----9")
    }

    /**
     * Only stores the code for the two notify gates. It does not restyle anything; updateStyle
     * does that on its own.
     */
    fun setStyleCode(style: Int) {
        styleCode = style

    }

    /**
     * The target avatar follows the current tab. In the normal tab, a normal avatar that ends up
     * not VISIBLE, or is null because initView has not run, also hides the store indicator. The
     * beike path never touches the indicator.
     */
    fun setAvatarVisibility(visibility: Int) {
        if (isBeiKeTab) {
            beikeAvatar?.visibility = visibility
        } else {
            normalAvatar?.visibility = visibility

            if (normalAvatar?.visibility != VISIBLE) {
                setStoreIndicatorVisible(false)
            }
        }
    }

    /**
     * Style 0 picks the first value of each pair and any other style the second. For example,
     * style 0 sizes the normal avatar 60 by 26 dp and style 1 sizes it 56 by 20 dp. The params are
     * assigned back so the new size is laid out.
     */
    fun updateStyle(style: Int) {
        val isFullScreenStyle = style == 0
        val color = resources.getColor(if (isFullScreenStyle) R.color.b else R.color.a)
        bralefenCountText?.setTextColor(color)
        nobleCountText?.setTextColor(color)
        paymentArrow?.setImageResource(if (isFullScreenStyle) R.drawable.c else R.drawable.d)
        toggleIcon?.setImageResource(if (isFullScreenStyle) R.drawable.a else R.drawable.b)
        val layoutParams = normalAvatar?.layoutParams
        layoutParams?.width = DisplayUtils.dpToPx(if (isFullScreenStyle) 60f else 56f)
        layoutParams?.height = DisplayUtils.dpToPx(if (isFullScreenStyle) 26f else 20f)
        layoutParams?.let {
            normalAvatar?.layoutParams = it
        }
    }

    /**
     * Callers can pass the normal-tab value without checking the tab, since the beike override is
     * applied afterwards.
     */
    fun setArrowVisibility(visibility: Int) {
        paymentArrow?.visibility = visibility
        if (isBeiKeTab) {
            //贝壳总是不显示
            paymentArrow?.visibility = GONE
        }
    }


    /**
     * These setters only store the value. Text changes only through refreshBalanceText or the
     * show* methods.
     */
    fun setBralefenBalance(balance: Long) {
        bralefenBalance = balance
    }

    fun setBeikeBalance(balance: Long) {
        beikeBalance = balance
    }

    fun setNobleBalance(beanBalance: Long) {
        nobelBeanBalance = beanBalance
    }

    /**
     * Reads WalletManager for the logged-in uid on the calling thread and updates fields only,
     * without touching any view.
     */
    fun loadBalances() {
        bralefenBalance = WalletManager.getBralefenBalance(UserUtilsLite.getUid())
        nobelBeanBalance = WalletManager.getNobleBalance(UserUtilsLite.getUid())
        coinBalance = WalletManager.getCoinBalance(UserUtilsLite.getUid())
        beikeBalance = WalletManager.getBeikeBalance(UserUtilsLite.getUid())
    }

    /**
     * The text shown comes from the cached list, while the fields come from loadBalances, so the
     * two can differ until refreshBalanceText runs.
     */
    fun loadWalletInBackground() {
        JobWorker.submit(object : JobWorker.Task<List<Long>>() {
            override fun doInBackground(): List<Long>? {
                // Negative cache values are clamped to 0, so the list always holds three
                // non-negative values in the order bralefen, noble, beike, which onComplete reads
                // by index.
                val bralefenBalance = if (MyWalletCache.getBralefenBalance() < 0) 0L else MyWalletCache.getBralefenBalance()
                val nobelBeanBalance = if (MyWalletCache.getNobleBalance() < 0) 0L else MyWalletCache.getNobleBalance()
                val beikeBalance = if (MyWalletCache.getBeikeBalance() < 0) 0L else MyWalletCache.getBeikeBalance()
                return listOf(
                    bralefenBalance, nobelBeanBalance, beikeBalance
                )
            }

            override fun onComplete(result: List<Long>) {
                super.onComplete(result)
                LogManagerLite.getInstance().info("giftsend", "initialize-----1")
                // PaymentMethod is initialized before updateNobleAccount, which reads
                // isBralefenEnabled and writes the current state.
                PaymentMethod.initialize()

                // The noble account is recomputed with the cached noble value before any count is
                // drawn. The arrow and the visible balance therefore match the cache.
                updateNobleAccount(result[1])

                // Refreshes the fields that refreshBalanceText and the arrow click's zero-balance
                // check read.
                loadBalances()
                showBralefenBalance(result[0])
                // For a cached noble value of 0, showNobleBalance runs updateNobleAccount(0) a
                // second time, which lands in the same bralefen branch.
                showNobleBalance(result[1])

                showBeikeBalance(result[2])
            }

        })
    }

    /**
     * Values of 0 or less show "0". A positive value is shortened by NumberUtils only while
     * DisplayUtils short numbers are on; otherwise it shows raw digits.
     */
    fun showBeikeBalance(beikeBalance:Long){
        if (beikeBalance <= 0) {
            beikeCountText?.text = "0"
        } else {
            beikeCountText?.text = if (DisplayUtils.isShortNumberEnabled()) NumberUtils.formatNumber(beikeBalance) else beikeBalance.toString()
        }
    }
    /**
     * Only negatives are caught here, so 0 takes the else branch and shows through NumberUtils or
     * toString.
     */
    fun showBralefenBalance(balance: Long) {
        if (balance < 0) {
            bralefenCountText?.text = "0"
        } else {
            bralefenCountText?.text = if (DisplayUtils.isShortNumberEnabled()) NumberUtils.formatNumber(balance) else balance.toString()
        }
    }

    /**
     * Returns before initView without recomputing the account, so early calls change neither text
     * nor PaymentMethod.
     */
    fun showNobleBalance(balance: Long) {
        if (nobleCountText == null) {
            return
        }
        // A balance of 0 or less shows "0" and also recomputes the account with 0, which drops
        // back to bralefen payment.
        if (balance <= 0) {
            nobleCountText?.text = "0"
            updateNobleAccount(0)
        } else {
            nobleCountText?.text = if (DisplayUtils.isShortNumberEnabled()) NumberUtils.formatNumber(balance) else balance.toString()
        }
    }

    /**
     * The listener hears of the change before any view is updated. The toggle icon is then
     * anchored to the right of whichever layout stays visible: the beike layout in the beike tab,
     * the noble layout otherwise.
     */
    fun setBeikeTab(isBeikeTab: Boolean) {
        this.isBeiKeTab = isBeikeTab
        LogManagerLite.getInstance().info("giftsend", "isBeiKeTab-----$isBeiKeTab")

        listener?.onBeikeTabChanged(isBeikeTab)

        var styleTab = isBeikeTab
        beikeLayout?.visibility = if (styleTab) VISIBLE else GONE
        bralefenBeanLayout?.visibility = if (styleTab) GONE else VISIBLE
        nobleBeanLayout?.visibility = if (styleTab) GONE else VISIBLE
        toggleIcon?.visibility = if (styleTab) INVISIBLE else VISIBLE

        // The constraint edits made below only take effect through setLayoutParams at the end of
        // the method.
        var lp = toggleIcon?.layoutParams as LayoutParams

        if (styleTab) {
            setArrowVisibility(GONE)
            setStoreIndicatorVisible(false)

            // Same gate as in updateNobleAccount: a notify happens only with short numbers off and
            // a style code other than 234.
            if (!DisplayUtils.isShortNumberEnabled()) {
                if (styleCode != 234) {
                    listener?.onPaymentStateChanged(this)
                }
            }
            // Both avatars are hidden in either tab, whatever setAvatarVisibility last did.
            beikeAvatar?.visibility = GONE
            normalAvatar?.visibility = GONE
            beikeLayout?.let {
                lp.leftToRight = it.id;
            }
        } else {
            setArrowVisibility(if (PaymentMethod.isPaymentEnabled()) VISIBLE else GONE)
            normalAvatar?.visibility = GONE
            beikeAvatar?.visibility = GONE
            nobleBeanLayout?.let {

                lp.leftToRight = it.id;
            }
            // Read here, before updateNobleAccount can overwrite it, so the choice made before the
            // beike tab can be restored.
            val paymentMethod = PaymentMethod.getCurrentState()

            // The noble account is recomputed from the cache, which may reset the state read above.
            updateNobleAccount(MyWalletCache.getNobleBalance())
            // The earlier 804 is written back and saved only while noble payment can still be
            // chosen; any other state is normalized to 517 when leaving the beike tab.
            if (paymentMethod == 804 && PaymentMethod.isPaymentEnabled()) {
                setBalanceVisibility(GONE)
                LogManagerLite.getInstance().info("giftsend", "setCurrentPaymentState-----11")
                PaymentMethod.setCurrentState(804);
            } else {
                setBalanceVisibility(VISIBLE)
                LogManagerLite.getInstance().info("giftsend", "setCurrentPaymentState-----12")
                PaymentMethod.setCurrentState(517);
            }
            // Persists whichever of 804 or 517 was just written, so leaving the beike tab always
            // saves a state.
            PaymentMethod.saveState()

        }
        toggleIcon?.setLayoutParams(lp)
    }

    /**
     * Uses no wallet data besides the given balance. A bean is built only when the user has a
     * token, and it gets a noble only when the noble id is non-empty. No token: 517, payment
     * unused, and an early return that skips the notify and the avatar hide. Token, balance 50,
     * noble badge and bralefen not enabled: noble shown, arrows per the listener, state 804. Badge
     * with bralefen enabled: 517 with payment used.
     */
    fun updateNobleAccount(noblebeanAccount: Long) {

        val author = if (!UserUtilsLite.hasToken()) {
            null
        } else {
            AuchorMeBean().apply {
                if (!TextUtils.isEmpty(UserUtils.getNobleId())) {
                    this.noble = NobleBean().apply {
                        this.id = UserUtils.getNobleId()
                        this.mystery_online = UserUtils.isMysteryMod()
                        this.mystery_id = UserUtils.getMysteryId()
                    }
                }

            }
        }

        // Every branch sets 16 dp, so the margin written at the end is the same in every case.
        var padding: Int
        var showArrows: Int
        if (author == null) {
            setBalanceVisibility(VISIBLE)
            setArrowVisibility(GONE)
            padding = DisplayUtils.dpToPx(16f)
            setViewMargins(normalAvatar, padding, 0, 0, 0)

            if (!isBeiKeTab) {
                LogManagerLite.getInstance().info("giftsend", "setCurrentPaymentState-----4")
                PaymentMethod.setCurrentState(517)
            }
            PaymentMethod.setPaymentUsed(false)
            return
        } else {
            //是否显示左右箭头
            showArrows = if (listener != null && !listener!!.isPaymentVisible(this)) {
                GONE
            } else {
                VISIBLE
            }
            // A noble balance of 0 or less always falls to the plain bralefen path with payment
            // switching off, even for a viewer with a noble badge.
            if (noblebeanAccount > 0.0) {
                if (!AuthorBeanHelper.hasNobleBadge(author)) {
                    //普通观众
                    setBalanceVisibility(VISIBLE)
                    // The non-noble branches hide the arrow outright and clear payment-used even
                    // in the beike tab. The noble branches clear nothing.
                    setArrowVisibility(GONE)
                    padding = DisplayUtils.dpToPx(16f)
                    if (!isBeiKeTab) {
                        LogManagerLite.getInstance().info("giftsend", "setCurrentPaymentState-----5")
                        PaymentMethod.setCurrentState(517)
                    }
                    PaymentMethod.setPaymentUsed(false)
                } else {
                    //贵族观众
                    if (PaymentMethod.isBralefenEnabled()) {
                        //显示箭头
                        setBalanceVisibility(VISIBLE)
                        setArrowVisibility(showArrows)
                        padding = DisplayUtils.dpToPx(16f)
                        if (!isBeiKeTab) {
                            LogManagerLite.getInstance().info("giftsend", "setCurrentPaymentState-----6")
                            PaymentMethod.setCurrentState(517)
                            PaymentMethod.setPaymentUsed(true)
                        }
                    } else {
                        setBalanceVisibility(GONE)
                        setArrowVisibility(showArrows)
                        padding = DisplayUtils.dpToPx(16f)
                        if (!isBeiKeTab) {
                            LogManagerLite.getInstance().info("giftsend", "setCurrentPaymentState-----7")
                            PaymentMethod.setCurrentState(804)
                            PaymentMethod.setPaymentUsed(true)
                        }
                    }
                }
            } else {
                //普通观众
                setBalanceVisibility(VISIBLE)
                setArrowVisibility(GONE)
                padding = DisplayUtils.dpToPx(16f)
                if (!isBeiKeTab) {
                    LogManagerLite.getInstance().info("giftsend", "setCurrentPaymentState-----8")
                    PaymentMethod.setCurrentState(517)
                }
                PaymentMethod.setPaymentUsed(false)
            }
        }
        // Reached by every token branch. The no-token branch applies the same margin itself before
        // returning.
        setViewMargins(normalAvatar, padding, 0, 0, 0)
        if (!DisplayUtils.isShortNumberEnabled()) {
            if (styleCode != 234) {
                listener?.onPaymentStateChanged(this)
            }
        }

        // The final hide also hides the store indicator in the normal tab, through
        // setAvatarVisibility.
        setAvatarVisibility(GONE)
    }

    /**
     * Margins are written, and params assigned back, only when one of them differs, so an
     * unchanged margin does not request a new layout. A null view or non-margin params leave
     * things as they are.
     */
    private fun setViewMargins(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
        if (view == null) {
            return
        }
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            if (left != params.leftMargin || top != params.topMargin || right != params.rightMargin || bottom != params.bottomMargin) {
                params.leftMargin = left
                params.rightMargin = right
                params.topMargin = top
                params.bottomMargin = bottom
                view.layoutParams = params
            }
        }
    }

    // 沿 ContextWrapper 链查找所在的 Activity
    private fun findActivity(context: Context?): Activity? {
        if (context == null) {
            return null
        }
        if (context is Activity) {
            return context
        }
        if (context is ContextWrapper) {
            return findActivity(context.baseContext)
        }
        // Reached when the chain ends in a base context that is neither an Activity nor a wrapper.
        return null
    }

    /**
     * Forwards to the helper. Calls made before initView are dropped.
     */
    fun setExtraTitle(data: GiftExtraTitleBean?) {
        storeIndicatorHelper?.setExtraTitle(data)
    }

    /**
     * Called with false whenever the arrow side is reset or the normal avatar is hidden.
     */
    fun setStoreIndicatorVisible(visible: Boolean) {
        storeIndicatorHelper?.setVisible(visible)
    }

    override fun getLayoutId(): Int = R.layout.c

    /**
     * Built in initView with findActivity's result, which may be null if the view's context chain
     * holds no Activity.
     */
    private var paymentPopup1: PaymentChangePopup?=null;
    /**
     * Both avatars must be found before the store indicator helper is built, because it receives
     * them. The popup needs the Activity found from the view's own context.
     */
    override fun initView() {
        bralefenBeanIcon = findViewById(R.id.e)
        nobleBeanIcon = findViewById(R.id.f)
        bralefenCountText = findViewById(R.id.l)
        nobleCountText = findViewById(R.id.m)
        paymentArrow = findViewById(R.id.d)
        normalAvatar = findViewById(R.id.g)
        beikeAvatar = findViewById(R.id.a)
        toggleIcon = findViewById(R.id.c)
        paymentPopup1 = PaymentChangePopup(findActivity(context))
        storeIndicatorHelper = StoreIndicatorChangeHelper(
            normalAvatar,
            beikeAvatar
        )
        bralefenBeanLayout = findViewById(R.id.h)
        nobleBeanLayout = findViewById(R.id.i)
        beikeLayout = findViewById(R.id.b)
        beikeCountText = findViewById(R.id.k)

        // Shared by both bean layouts and the toggle icon: without a token it asks for login,
        // otherwise it forwards a balance click.
        val balanceClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!UserUtilsLite.hasToken()) {
                    listener?.onLoginRequired()
                    return
                }
                listener?.onBalanceClick()
            }
        }

        bralefenBeanLayout?.setOnClickListener(balanceClickListener)
        nobleBeanLayout?.setOnClickListener(balanceClickListener)
        toggleIcon?.setOnClickListener(balanceClickListener)

        // Runs only with a token and a positive stored noble balance. Otherwise the state falls to
        // 517 without a popup, saving or a cache refresh.
        paymentArrow?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!UserUtilsLite.hasToken()) {
                    listener?.onLoginRequired()
                    return
                }

                // With no noble balance the payment stays on bralefen and no popup is shown.
                if (nobelBeanBalance <= 0.0) {
                    LogManagerLite.getInstance().info("giftsend", "setCurrentPaymentState-----1")
                    PaymentMethod.setCurrentState(517);
                    return
                }

                // Any popup still open is dismissed before a new one shows, so at most one is
                // shown.
                paymentPopup1?.dismiss()

                var target: ImageView? = null
                var title: String? = null

                // The branch uses the selection as it was when clicked: when bralefen is selected
                // the balance is shown, the state is set to 517 and the popup names bralefen. The
                // popup text describes the state being set.
                if (PaymentMethod.isBralefenSelected()) {
                    setBalanceVisibility(VISIBLE)
                    target = bralefenBeanIcon
                    title = StringUtilsLite.getString(R.string.b)
                    LogManagerLite.getInstance().info("giftsend", "setCurrentPaymentState-----2")
                    PaymentMethod.setCurrentState(517)
                } else {
                    setBalanceVisibility(GONE)
                    target = nobleBeanIcon
                    title = StringUtilsLite.getString(R.string.c)

                    LogManagerLite.getInstance().info("giftsend", "setCurrentPaymentState-----3")
                    PaymentMethod.setCurrentState(804)
                }

                // The icon is measured so its measured width can position the popup. With no
                // target, the width passed is 0.
                if(target!=null) {
                    target.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                }
                paymentPopup1?.showAt(
                    target,
                    target?.measuredWidth?:0,
                    StringUtilsLite.getString(R.string.a, title)
                )
                // The state just written is saved and the wallet cache refreshed only on the path
                // that showed a popup.
                PaymentMethod.saveState()
                MyWalletCache.getInstance().refresh()

            }
        })

        normalAvatar?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!UserUtilsLite.hasToken()) {
                    if (listener != null) {
                        listener!!.onLoginRequired()
                    }
                    return
                }
                // Checks the view's own context directly rather than walking wrappers like
                // findActivity, so a wrapped Activity context gets no callback.
                if (getContext() !is Activity) {
                    return
                }

                listener?.onNormalAvatarClick()
            }
        })


        beikeAvatar?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!UserUtilsLite.hasToken()) {
                    if (listener != null) {
                        listener!!.onLoginRequired()
                    }
                    return
                }
                if (getContext() !is Activity) {
                    return
                }

                listener?.onBeikeAvatarClick()
            }
        })
    }

    /**
     * Forwards the anchor and feed ids with this view's context. Calls made before initView do
     * nothing.
     */
    fun bindStoreIndicator(anchorUid: String, feedId: String) {
        storeIndicatorHelper?.bindIndicator(anchorUid, feedId, context)
    }

    /**
     * Bound in initView. The two icons and the arrow can be read from outside, but only this class
     * assigns them.
     */
    var bralefenBeanIcon: ImageView? = null
        private set
    var nobleBeanIcon: ImageView? = null
        private set
    private var bralefenCountText: TextView? = null
    private var nobleCountText: TextView? = null
    var paymentArrow: ImageView? = null
        private set
    private var normalAvatar: SimpleDraweeView? = null
    private var beikeAvatar: SimpleDraweeView? = null
    private var toggleIcon: ImageView? = null
    /**
     * Created in initView from the two avatars and used by every indicator method, all of which
     * skip it while it is null.
     */
    private var storeIndicatorHelper: StoreIndicatorChangeHelper? = null


    /**
     * The two bean layouts show together and the beike layout alone, as set by setBeikeTab.
     */
    private var bralefenBeanLayout: ConstraintLayout? = null
    private var nobleBeanLayout: ConstraintLayout? = null
    private var beikeLayout: ConstraintLayout? = null
    private var beikeCountText: TextView? = null

}
