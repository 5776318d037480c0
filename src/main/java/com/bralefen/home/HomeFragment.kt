/*
 * Hosts the home feed screen and wires a view manager and a presenter to the fragment lifecycle,
 * the swipe-to-load callbacks and EventBus events. Both collaborators are injected in onAttach,
 * after which most callbacks simply forward to the view manager, while category and city-icon
 * changes go to the presenter. The fragment registers with EventBus when its view is created and
 * unregisters when the view is destroyed. A watch-history tip is scheduled twenty seconds after
 * creation and delivered through a LiveData that is observed only while the fragment is visible.
 * The app bar's offset shifts the inset helper and counter-shifts the fixed top layout.
 */
package com.bralefen.home

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean
import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.aspsine.swipetoloadlayout.SwipeTrigger
import com.google.android.material.appbar.AppBarLayout
import com.bralefen.base.BaseFragment
import com.bralefen.childmode.ChildModeChange
import com.bralefen.childmode.ChildModeDialogHelper
import com.bralefen.main.explore.activity.LocationPermissionRequestView
import com.bralefen.home.classify.ExploreClassifyFeedFragment
import com.bralefen.home.channels.hot.livewindow.OutLiveWindowViewModelStoreOwner
import com.bralefen.immerse.HeightWindowInsets
import com.bralefen.immerse.PaddingWindowInsets
import com.bralefen.main.explore.activity.CityIconManager
import com.bralefen.main.message.ChatUnReadDotAndNumBean
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.staggeredfeed.RequestCheckOverlap
import com.bralefen.staggeredfeed.sub.feed.AppBarOffsetAware
import com.bralefen.staggeredfeed.sub.feed.AppbaroffsetListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.utils.StringUtilsLite
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment(), SwipeToLoadLayout.OnScrollOffset, SwipeTrigger,
    SwipeRefreshTrigger, LocationPermissionRequestView.Listener, AppBarOffsetAware,
    OutLiveWindowViewModelStoreOwner {
    /**
     * Assigned by InjectHelper.inject in onAttach; both must be set before any lifecycle method
     * uses them, or access throws.
     */
    lateinit var viewManager: Contract.ViewManager
    lateinit var presenter: Contract.Presenter
    /**
     * Read from the arguments in onCreate, defaulting to 0 when the key or the bundle is absent,
     * and handed to setupPage.
     */
    private var viewPagerMarginBottom: Int = 0
    /**
     * Run once at the end of onViewCreated, after initViews, and then cleared so it never runs
     * again for a later view.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * Delayed tip checks go through this handler so onDestroy can drop them all at once.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * True means the tip should show now; it is reset to null after showing, so re-observing in
     * onHiddenChanged does not redeliver true and show it twice.
     */
    val watchHistoryTipLiveData = MutableLiveData<Boolean?>()
    /**
     * Ignores false and null. If showing throws, the value stays true, so the tip is retried on
     * the next re-observe.
     */
    private val watchHistoryObserver: Observer<Boolean?> = object :Observer<Boolean?> {
        override fun onChanged(value: Boolean?) {
            if(value != true){
                return
            }
            try {
                WatchHistoryTip(requireContext()).show(view?.findViewById<View>(R.id.watch_history_anchor))
                watchHistoryTipLiveData.value = null
            } catch (ignore: Exception) {
            }
        }

    }

    /**
     * Passed to setupPage only when the host activity implements it; otherwise setupPage gets
     * null.
     */
    interface OnSecondFloorScrollListener{
        fun onScrollToSecondFloor()
        fun onScrollBackFromSecondFloor()
    }
    
    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle?): HomeFragment {
            val fragment = HomeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * Does nothing unless child mode is on. The stub is inflated and gets padding insets, and the
     * uid label is filled only for a logged-in user, falling back to getUid when the display uid
     * is empty.
     */
    private fun initChildModeView(view: View) {
        if (PreferenceManagerLite.isChildModeOn()){
            val childModeStub: ViewStub = view.findViewById(R.id.child_mode_stub)
            val inflateView = childModeStub.inflate()
            ViewCompat.setOnApplyWindowInsetsListener(inflateView, PaddingWindowInsets())
            ViewCompat.requestApplyInsets(inflateView)
            if(UserUtilsLite.hasToken()){
                var displayUid: String = UserUtilsLite.getDisplayUid()
                if(TextUtils.isEmpty(displayUid)){
                    displayUid = UserUtilsLite.getUid()
                }
                val uid: TextView = view.findViewById(R.id.child_mode_uid)
                uid.text = StringUtilsLite.getString(R.string.child_mode_uid_format, displayUid)
            }
            view.findViewById<View>(R.id.child_mode_exit)
                .setOnClickListener {
                    // Turns child mode off without animation.
                    ChildModeDialogHelper.getInstance(activity!!).changeChildMode(ChildModeChange(state = false, isAnim = false))
                }
            val category = TitleCategoryBean()
            category.rank_name="tag_青少年"
            // The feed page is added only when the container is empty, so a fragment restored by
            // the fragment manager is not duplicated.
            if (childFragmentManager.findFragmentById(R.id.child_mode_container) == null) {
                val fragment = ExploreClassifyFeedFragment.createWithArguments(category, 0)
                childFragmentManager.beginTransaction()
                    .add(R.id.child_mode_container, fragment, "BaseFragment")
                    .commit()
            }

        }
    }

    override fun onRelease() {
        viewManager.onRelease()
    }

    override fun onMove(yScrolled: Int, isComplete: Boolean, automatic: Boolean) {
        viewManager.onMove(yScrolled, isComplete, automatic)
    }

    /**
     * Forwards its three arguments unchanged, like onMove.
     */
    override fun S1(yScrolled: Int, isComplete: Boolean, automatic: Boolean) {
        viewManager.S1(yScrolled, isComplete, automatic)
    }

    /**
     * Intentionally left empty; nothing is forwarded.
     */
    override fun U2() {

    }

    override fun W2() {
        viewManager.W2()
    }

    /**
     * Only a successful resolution with a non-null bean updates the icon, wrapped the same way as
     * the event path below.
     */
    override fun onCityResolved(cityBean: CityIconManager.CityIconBean?, isSuccess: Boolean) {
        //定位之后，替换市icon文案
        if (isSuccess && cityBean != null) {
            presenter.updateCityIcon(CityIconManager.ChangeCityIconBean(cityBean))
        }
    }


    override fun onRefresh() {
        viewManager.onRefresh()
    }

    fun setPageVisible(visible: Boolean) {
        viewManager.setPageVisible(visible)
    }

    /**
     * Returns 0 when no behavior was found, or before onViewCreated sets one; the tip check treats
     * 0 as scrolled to the top.
     */
    override fun getScrollOffset(): Int {
        return appBarBehavior?.getOffset() ?: 0
    }

    private var appBarBehavior: AppBarOffsetAwareBehavior? = null


    /**
     * Injection runs before super.onAttach so both fields exist; the presenter is given to the
     * view manager before its own onAttach.
     */
    override fun onAttach(context: Context) {
        InjectHelper.inject(this)
        super.onAttach(context)
        viewManager.setPresenter(presenter)
        viewManager.onAttach(context)
    }

    override fun onComplete() {
        viewManager.onComplete()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            viewPagerMarginBottom = it.getInt("key_view_pager_margin_bottom",0)
        }
        // The presenter starts before setupPage, which receives the margin and the optionally
        // implemented activity callbacks.
        presenter.start()
        viewManager.setupPage(viewPagerMarginBottom,activity as? OnSecondFloorScrollListener, activity as? RequestCheckOverlap)
        // The runnable checks everything again when it fires, since in 20000 ms the tip may
        // already have shown or the list may have scrolled.
        if (!WatchHistoryTip.isShown()) {
            // 20秒后，如果还没有显示过tip、滑动位置还在顶部且宿主允许，则显示观看历史引导tip
            Runnable {
                if (!WatchHistoryTip.isShown() && getScrollOffset() == 0 && checkWatchHistoryTipAllowed()) {
                    watchHistoryTipLiveData.value = true
                }
            }.also { mainHandler.postDelayed(it, 20000) }
        }
        watchHistoryTipLiveData.observe(this,watchHistoryObserver)
    }

    private fun checkWatchHistoryTipAllowed(): Boolean {
        // Defaults to allowed when the activity does not implement WatchHistoryTipHelper.
        return (activity as? WatchHistoryTipHelper)?.isWatchHistoryTipAllowed() ?: true
    }

    interface WatchHistoryTipHelper {
        fun isWatchHistoryTipAllowed(): Boolean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The isRegistered guard matters because EventBus throws on a second register, and
        // onCreateView can run again after onDestroyView.
        if (!EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.register(this)
        }
        return inflater.inflate(viewManager.getLayoutResId(), container, false)
    }

    override fun onDestroy() {
        // Removes the pending tip runnable so it cannot fire after the fragment is destroyed.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(changeCityIconBean: CityIconManager.ChangeCityIconBean) {
        presenter.updateCityIcon(changeCityIconBean)
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Guarded because this can be called when injection has not happened yet.
        if (this::viewManager.isInitialized) {
            viewManager.onHiddenChanged(hidden)
        }
        // While hidden the tip cannot appear; on showing again the observer receives the current
        // value at once and shows the tip if it is still true.
        if(hidden){
            watchHistoryTipLiveData.removeObserver(watchHistoryObserver)
        }else{
            watchHistoryTipLiveData.observe(this,watchHistoryObserver)
        }

    }

    override fun onPause() {
        super.onPause()
        viewManager.onPause()
    }

    override fun onPrepare() {
        viewManager.onPrepare()
    }

    override fun onReset() {
        viewManager.onReset()
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume; missing keys give null for either value.
        val category = arguments?.getString("category")
        val subCategory = arguments?.getString("key_sub_category")
        presenter.onCategoryChanged(category, subCategory)
        viewManager.onResume()
    }

    override fun onStart() {
        super.onStart()
        viewManager.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val statusBg = view.findViewById<View>(R.id.status_bar_bg)
        val immerseHelper = view.findViewById<View>(R.id.immerse_helper)

        // requestApplyInsets exists on View only from API 20, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            immerseHelper.requestApplyInsets()
        }

        val context = immerseHelper.context
        val res = context.resources
        // Extra height is the sum of the two top bar dimensions, passed with the status bar
        // background to the inset listener.
        val extralOffset = res.getDimensionPixelOffset(R.dimen.top_bar_height) + res.getDimensionPixelOffset(R.dimen.top_bar_extra_height)

        ViewCompat.setOnApplyWindowInsetsListener(immerseHelper, HeightWindowInsets(extralOffset, statusBg))

        viewManager.initViews(view, childFragmentManager)

        pendingAction?.invoke()
        pendingAction = null
        initChildModeView(view)
        view.findViewById<AppBarLayout>(R.id.main_home_top_app_bar).let {
            // Null when the app bar's layout params carry another behavior; then no listener is
            // set and getScrollOffset stays 0.
            appBarBehavior = (it.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AppBarOffsetAwareBehavior
            // For an offset of -120, the immerse helper moves up 120 px and top_fixed_layout moves
            // down 120 px, so the fixed layout keeps its place on screen. The current page is told
            // only if it implements AppbaroffsetListener.
            appBarBehavior?.setOffsetListener { offset ->
                LivingLog.logFormat("onSetTopAndBottomOffset", offset)
                immerseHelper.translationY = offset.toFloat()
                (viewManager.getCurrentFragment() as? AppbaroffsetListener)?.run {
                    onAppBarOffsetChanged(offset)
                }
                // 反向平移，使其保持在原位置
                view.findViewById<View?>(R.id.top_fixed_layout)?.translationY = (0 - offset).toFloat()
            }
        }
    }

    /**
     * Selects a top-level tab with no subcategory.
     */
    fun selectTab(tab: String) {
        presenter.showCategory(tab, null)
    }

    /**
     * A null category is ignored; the subcategory may be null.
     */
    fun selectCategory(categoryRankName: String?, subcategoryRankName: String?) {
        categoryRankName?.let {
            presenter.showCategory(it, subcategoryRankName)
        }
    }

    fun loadData() {
        // Loads the presenter's current category with no subcategory.
        viewManager.loadFeed(presenter.getCategory(), null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(cityIconBean: CityIconManager.CityIconBean) {
        //如果用户没有没有停留在某个城市下，并且之前也没有选中过某个城市，则直接替换icon文案
        if (!PreferenceManagerLite.isLocationSelected()
                && !TextUtils.equals(cityIconBean.title, PreferenceManagerLite.getSelectedCity())
                && TextUtils.isEmpty(PreferenceManagerLite.getPreferenceString("select_city_preference_key"))) {
            presenter.updateCityIcon(CityIconManager.ChangeCityIconBean(cityIconBean))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(pushMessage: BasePushMessage) {
        // Push messages and unread counts arrive on the main thread and go straight to the view
        // manager.
        viewManager.onPushMessage(pushMessage)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: ChatUnReadDotAndNumBean) {
        viewManager.onUnreadChanged(bean)
    }
}
