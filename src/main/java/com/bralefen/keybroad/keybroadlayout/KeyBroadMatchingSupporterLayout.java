/*
 * Keeps a custom input panel (a KeyBroadLayout found among the descendants) in step with the
 * system soft keyboard, which it detects only from changes in its own measured height. bindModules
 * ties each module's click view to a panel, and clicks flow through showKeyBroadForIndex, which
 * switches state, and then notifyClick, which reports to the KeyBroadListener. onMeasure compares
 * each new height with the oldHeight baseline: a shrink means the system keyboard rose and the
 * panel is hidden, and a growth means it dropped. The fields systemKeyboardShowing, oldHeight,
 * fullHeight, screenHeight and the cached keyBroadLayout are shared by the click, measure and hide
 * paths, so each path must leave them consistent for the others.
 */
package com.bralefen.keybroad.keybroadlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.keybroad.KeyBroadGlobal;
import com.bralefen.keybroad.KeyBroadLayoutGlobal;
import com.bralefen.keybroad.KeyBroadModuleSuitBean;
import com.bralefen.keybroad.keybroaddriver.KeyBroadListener;
import com.bralefen.keybroad.view.BackEditText;
import com.bralefen.keybroad.view.OnBackPressedListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 对自定义键盘作一个管理，做一些适配逻辑
 */
public class KeyBroadMatchingSupporterLayout extends RelativeLayout {


    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow; on each global layout
     * pass it only logs and clears layoutChanged.
     */
    private class KeyboardOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
        @TargetApi(13)
        @Override
        public void onGlobalLayout() {
            LivingLog.debug("supporterlayout", "onGlobalLayout" );
            layoutChanged = false;
        }
    }

    private boolean layoutChanged;//整个屏幕布局是否改变

    /**
     * Height seen when the baseline was last seeded; onMeasure uses it on Android 11+ to decide
     * whether oldHeight may move.
     */
    private int fullHeight = -1;
    /**
     * Height from the previous accepted measure pass, with -1 meaning "not seeded yet";
     * setKeyBroadHidden puts it back to -1 so the next pass re-seeds instead of comparing against
     * a stale height.
     */
    private int oldHeight = -1;
    /**
     * Set true in onMeasure when the height shrinks by at least the minimum keyboard height, and
     * cleared when it grows back or when the panel is closed.
     */
    private boolean systemKeyboardShowing = false;//系统键盘是否显示
    /**
     * Panel index captured in showKeyBroadForIndex before any switch, so notifyClick can tell
     * whether the click changed the current panel.
     */
    private int lastIndex =  -1;//上一个按钮的index
    private KeyBroadListener listener = null;//面板事件的回调监听
    /**
     * Accumulates across bindModules calls, because modules are appended and never replaced.
     */
    private List<KeyBroadModuleSuitBean> moduleSuits = new ArrayList<>();//多个模块的集合

    private KeyboardOnGlobalLayoutListener globalLayoutListener = null;
    /**
     * Screen-height baseline; onMeasure treats any difference from the live value as a window or
     * screen resize rather than a keyboard change.
     */
    private int screenHeight = 0;//保存屏幕尺寸的高
    private boolean lastDisplayState= false;//ActionBar显示状态
    /**
     * Cache filled by the first successful findKeyBroadLayout; notifyClick reads it directly and
     * relies on that earlier lookup.
     */
    private KeyBroadLayout keyBroadLayout;
    /**
     * While false, dispatchTouchEvent consumes every event so nothing inside this layout receives
     * touches.
     */
    private boolean touchEnabled = true;

    /**
     * Both constructors run initLayout so the baselines exist before the first measure pass.
     */
    public KeyBroadMatchingSupporterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public KeyBroadMatchingSupporterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Only ever raises the panel's maximum height, so after binding it is at least the tallest
     * module's height.
     */
    private void updateLayoutHeight(int height) {
        KeyBroadLayout layout = findKeyBroadLayout(this);
        if (layout != null && height > layout.getMaxHeight()) {
            layout.setMaxHeight(height);
        }
    }

    //应用背景状态，指定index对应的按钮使用切换后的背景，其余的恢复原始背景
    private void applyBackgroundState(int activeIndex){
        // An empty module list or an index outside 0..moduleSuits.size()-1 leaves every background
        // untouched.
        if(moduleSuits==null||moduleSuits.size()<=0){
            return;
        }

        if(activeIndex < 0 || activeIndex >= moduleSuits.size()){
            return;
        }

        for (int i = 0; i < moduleSuits.size(); i++) {
            KeyBroadModuleSuitBean moduleSuit = moduleSuits.get(i);
            // Matches a module by the position of its panel view inside its parent, not by its
            // position in the list. Example: with three modules and activeIndex 1, the module
            // whose panel is child 1 gets changeBackground and the other two get originBackground.
            int childIndex = indexOfChildView(moduleSuit.keyBroadChildrenLayout);
            View clickView = moduleSuit.onclickView;

            if(childIndex==activeIndex){
                // A resource id of 0 or less means "no background", so that view keeps whatever it
                // shows.
                if(moduleSuit.changeBackground>0){
                    // SimpleDraweeView is tested before ImageView because it is itself an
                    // ImageView, and Fresco images must be loaded through the Fresco loader.
                    if(clickView instanceof SimpleDraweeView){
                        FrescoImageLoader.getInstance().loadResource((SimpleDraweeView) clickView, moduleSuit.changeBackground);
                    }else if(clickView instanceof ImageView){
                        ((ImageView) clickView).setImageResource(moduleSuit.changeBackground);
                    }else{
                        clickView.setBackgroundResource(moduleSuit.changeBackground);
                    }
                }
            }else{
                if(moduleSuit.originBackground>0){
                    if(clickView instanceof SimpleDraweeView){
                        FrescoImageLoader.getInstance().loadResource((SimpleDraweeView)clickView, moduleSuit.originBackground);
                    }else if(clickView instanceof ImageView){
                        ((ImageView) clickView).setImageResource(moduleSuit.originBackground);
                    }else{
                        clickView.setBackgroundResource(moduleSuit.originBackground);
                    }
                }
            }
        }
    }

    //检查childView的信息
    private void checkChildView(View childView){
        // Each failed check is only printed, so binding continues even when the panel view is not
        // a direct child of a KeyBroadLayout.
        try {
            if(childView==null){
                throw new KeyBroadLayoutCheckChildenViewException("view is null");
            }

            if(childView.getParent()==null){
                throw new KeyBroadLayoutCheckChildenViewException("The parent of the view is null,the view has to be in the XML");
            }

            if (!(childView.getParent() instanceof KeyBroadLayout)){
                throw new KeyBroadLayoutCheckChildenViewException("The parent of the view has to be a KeyBroadLayout");
            }
        } catch (KeyBroadLayoutCheckChildenViewException e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first search that returns the first KeyBroadLayout found; once found, it is cached and
     * the argument is ignored on every later call.
     */
    private KeyBroadLayout findKeyBroadLayout(View childView){
        if(keyBroadLayout!=null){
            return keyBroadLayout;
        }
        if(childView instanceof KeyBroadLayout){
            keyBroadLayout = (KeyBroadLayout)childView;
            return keyBroadLayout;
        }else if(childView instanceof ViewGroup){
            // Children are tried in order and the first match wins, so with two panels only the
            // earlier one in tree order is used.
            for (int i = 0; i < ((ViewGroup) childView).getChildCount(); i++) {
                KeyBroadLayout result = findKeyBroadLayout(((ViewGroup) childView).getChildAt(i));
                if(result!=null){
                    keyBroadLayout = result;
                    return keyBroadLayout;
                }
            }
        }
        // A miss is not cached, so every caller repeats the full search until a panel exists.
        return null;
    }

    /**
     * Reads the live display height from the application context so it reflects rotation or window
     * resizing; onMeasure compares it with screenHeight.
     */
    public static int getScreenHeight(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        return AppEnvLite.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    //获得子View的下标
    private int indexOfChildView(View childrenLayout){
        // -1 for a null or detached view; otherwise the parent is assumed to be a ViewGroup.
        if(childrenLayout==null||childrenLayout.getParent()==null){
            return -1;
        }else{
            return ((ViewGroup)childrenLayout.getParent()).indexOfChild(childrenLayout);
        }
    }

    /**
     * Snapshots the ActionBar visibility and the screen height so onMeasure can spot later changes
     * to either.
     */
    private void initLayout(){
        KeyBroadGlobal.init(getContext());

        globalLayoutListener = new KeyboardOnGlobalLayoutListener();//全局监听类的初始化

        lastDisplayState = DisplayUtils.isActionBarShowing();

        screenHeight = getScreenHeight();
    }

    private boolean isScreenHeightUnchanged() {

        // False after rotation or a window resize, which onMeasure treats as a reason to drop the
        // keyboard state and re-seed its baselines.
        return screenHeight - getScreenHeight() == 0;
    }

    private boolean isLayoutReady(){
        // True only when a panel exists and its hidden flag is clear, that is, when the custom
        // panel is on screen.
        return findKeyBroadLayout(this) != null && !findKeyBroadLayout(this).isPanelHidden();}

    //事件的统一回调
    private void notifyClick(int index, View view, boolean isChange) {
        // Runs after showKeyBroadForIndex has already changed the state, so keyBroadPreOnClick may
        // be asked a second time, now with the post-switch state, unless the view carries a true
        // Boolean tag.
        if (listener == null) {
            return;
        }

        if(isChange){ //当前按钮{@link KeyBroadModuleSuitBean#isChange}==true的调用逻辑
            // The system keyboard was up, so the click swaps it for the panel; the listener hears
            // the keyboard closing before the click itself.
            if(systemKeyboardShowing){
                listener.OnSoftKeyboardStateChangedForViewMeasure(false, keyBroadLayout.getPanelHeight());//关闭系统键盘回调
                if(isViewTagged(view) || listener.keyBroadPreOnClick(view, index, keyBroadLayout.getPanelHeight(), false)){
                    listener.keyBroadOnClick(view, index, keyBroadLayout.getPanelHeight(), false);//切换逻辑的回调
                }
            }else if(lastIndex == keyBroadLayout.getCurrentIndex() ){
                if(isViewTagged(view) || listener.keyBroadPreOnClick(view, index, keyBroadLayout.getPanelHeight(), true)){
                    listener.keyBroadOnClick(view, index, keyBroadLayout.getPanelHeight(), true);//打开/关闭逻辑的回调
                }
            }else{
                // A different panel was selected from the shown or hidden panel state.
                listener.OnSoftKeyboardStateChangedForViewMeasure(false, keyBroadLayout.getPanelHeight());//切换面板回调
                if(isViewTagged(view) || listener.keyBroadPreOnClick(view, index, keyBroadLayout.getPanelHeight(), false)){
                    listener.keyBroadOnClick(view, index, keyBroadLayout.getPanelHeight(), false);//切换逻辑的回调
                }
            }
        }
        else{ //当前按钮{@link KeyBroadModuleSuitBean#isChange}==false的调用逻辑
            // Modules with isChange false are always reported as a plain click with false,
            // whatever the keyboard state.
            listener.OnSoftKeyboardStateChangedForViewMeasure(false, keyBroadLayout.getPanelHeight());//关闭系统键盘回调
            if(isViewTagged(view) || listener.keyBroadPreOnClick(view, index, keyBroadLayout.getPanelHeight(), false)){
                listener.keyBroadOnClick(view, index, keyBroadLayout.getPanelHeight(), false);//无操作的回调
            }
        }
    }

    /**
     * Picks one of three transitions from the current state: system keyboard up, panel hidden, or
     * panel shown.
     */
    private void showKeyBroadForIndex(int index,EditText editText,boolean isChange){
        KeyBroadLayout layout = findKeyBroadLayout(this);
        if(layout == null) {
            return;
        }

        // Saved before showPanel so notifyClick can compare the old and new index.
        lastIndex = layout.getCurrentIndex();

        if(systemKeyboardShowing){ //系统键盘遮挡的时候，只用切换面板
            // The panel is not made visible here; onMeasure shows it once the height grows back
            // and it sees this flag, which avoids drawing the panel under the closing system
            // keyboard.
            layout.setShowImmediately(true);//立刻显示自定义键盘的标识，不涉及到关闭系统键盘

            layout.showPanel(index);//显示index对应的面板
            applyBackgroundState(index);//应用背景状态
            hideSoftInput(editText);//隐藏系统键盘
        }
        else if(layout.isPanelHidden()){ //自定义键盘隐藏了
            // No keyboard is on screen, so the panel can be shown at once without waiting for a
            // measure pass.
            layout.showPanel(index);//显示index对应的面板
            layout.setHandledBySystem(false);//标识已经被系统键盘处理过，否则，ViewMeasure会继续将面板设置隐藏
            layout.setPanelHidden(false);//内部面板立刻显示出来
            layout.setVisibility(View.VISIBLE);//View立刻显示出来

            applyBackgroundState(index);//应用背景状态

            if (listener != null) {
                listener.OnSoftKeyboardStateChangedForOther(systemKeyboardShowing, layout.getPanelHeight());
            }
        }else{ //自定义键盘正常显示

            // Pressing a different button while the panel is shown just swaps panels.
            if(layout.getCurrentIndex() != index){ //切换不同的按钮的时候，显示按钮对应的面板
                layout.showPanel(index);//显示index对应的面板
                layout.setVisibility(View.VISIBLE);//View立刻显示出来

                applyBackgroundState(index);//应用背景状态
            }
            else if(isChange){
                // Pressing the active button of an isChange module toggles back to the system
                // keyboard; onMeasure then hides the panel when the height shrinks.
                showSoftInput2(editText);//显示系统键盘
            }
        }
    }

    /**
     * Restores every module's origin background; called whenever neither custom panel is active,
     * such as when the system keyboard rises or the panel closes.
     */
    private void resetOriginBackgrounds(){
        if(moduleSuits==null||moduleSuits.size()<=0){
            return ;
        }
        for (KeyBroadModuleSuitBean itemModuleSuit : moduleSuits) {
            View clickView = itemModuleSuit.onclickView;
            if(itemModuleSuit.originBackground>0){
                if(clickView instanceof SimpleDraweeView){
                    FrescoImageLoader.getInstance().loadResource((SimpleDraweeView) clickView, itemModuleSuit.originBackground);
                }else if(clickView instanceof ImageView){
                    ((ImageView) clickView).setImageResource(itemModuleSuit.originBackground);
                }else{
                    clickView.setBackgroundResource(itemModuleSuit.originBackground);
                }
            }
        }
    }

    /**
     * Read at event time by every path, so a listener set later also takes effect for clicks that
     * are already bound.
     */
    public void setListener(KeyBroadListener listener){
        this.listener = listener; }

    /**
     * With changeToSysKeyBroad true, only the soft input is requested; hiding the panel is left to
     * onMeasure when the height shrinks.
     */
    public void switchToLayout(EditText editText, boolean changeToSysKeyBroad, int index){
        if (changeToSysKeyBroad){
            showSoftInput2(editText);
            resetOriginBackgrounds();
        }
        else {
            // The panel branch shows the panel directly and changes neither the system keyboard
            // nor systemKeyboardShowing.
            KeyBroadLayout layout = findKeyBroadLayout(this);
            if (layout == null) {
                return;
            }
            layout.setVisibility(View.VISIBLE);
            layout.setPanelHidden(false);
            layout.showPanel(index);
            applyBackgroundState(index);
            if (listener != null) {
                listener.OnSoftKeyboardStateChangedForOther(systemKeyboardShowing, layout.getPanelHeight());
            }
        }
    }

    public void showSoftInput2(EditText editText) {

        if (null != editText) {
            // Focus is requested first because InputMethodManager only shows the soft keyboard for
            // the view that has input focus.
            editText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }

    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception thrown by child dispatch is printed and the event is reported as consumed
        // instead of crashing.
        if(touchEnabled){
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
            }
        }else{
            // Disabled touch swallows the whole gesture, including for children.
            return true;
        }
    }

    //绑定模块的方法
    public void bindModules(final EditText editText, KeyBroadListener listener, ArrayList<KeyBroadModuleSuitBean> moduleSuits){
        // Without an EditText nothing is bound, not even the listener.
        if (editText == null) {
            return;
        }
        setListener(listener);
        // The modules are stored before the panel lookup, so even when no panel is found they
        // still take part in background resets.
        this.moduleSuits.addAll(moduleSuits);
        // With no panel, binding stops before any click listener is attached, which is why the
        // click paths can rely on the cached keyBroadLayout.
        final KeyBroadLayout layout = findKeyBroadLayout(this);
        if (layout == null)
            return;

        for (int i = 0; i < moduleSuits.size(); i++) {
            final KeyBroadModuleSuitBean moduleSuit = moduleSuits.get(i);
            final View clickView = moduleSuit.onclickView;
            if(moduleSuit.originBackground>0){
                if(clickView instanceof SimpleDraweeView){
                    FrescoImageLoader.getInstance().loadResource((SimpleDraweeView) clickView, moduleSuit.originBackground);
                }else if(clickView instanceof ImageView){
                    ((ImageView) clickView).setImageResource(moduleSuit.originBackground);
                }else{
                    clickView.setBackgroundResource(moduleSuit.originBackground);
                }
            }

            // Stored under the view's own id as the key; shouldShowFor reads the module back from
            // this keyed tag, while isViewTagged reads the separate unkeyed tag.
            clickView.setTag(clickView.getId(),moduleSuit);

            View childView = moduleSuit.keyBroadChildrenLayout;
            checkChildView(childView);

            // The panel's child position is fixed here and captured by the click listener, so
            // reordering panels after binding leaves the clicks pointing at the old positions.
            final int childIndex = indexOfChildView(childView);

            final boolean isChange = moduleSuit.isChange;

            layout.addModule(childIndex, moduleSuit);
            // Grows the panel's maximum height to fit this module.
            updateLayoutHeight(layout.getModuleHeight(moduleSuit));
            clickView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isChange modules tell keyBroadPreOnClick whether the system keyboard is up;
                    // the others always pass false.
                    if (isChange) {
                        // The listener field is read at click time, so a listener set later
                        // through setListener is used. If no listener has been set, the click
                        // proceeds without the pre-click veto.
                        if (isViewTagged(v) || KeyBroadMatchingSupporterLayout.this.listener == null || KeyBroadMatchingSupporterLayout.this.listener.keyBroadPreOnClick(clickView, childIndex, layout.getPanelHeight(), systemKeyboardShowing)) {
                            showKeyBroadForIndex(childIndex, editText, isChange);//真正的切换键盘处理逻辑
                            notifyClick(childIndex, clickView, isChange);//后续的回调逻辑
                        }
                    } else {
                        // A true Boolean tag on the clicked view bypasses the pre-click veto on
                        // both paths.
                        if (isViewTagged(v) || KeyBroadMatchingSupporterLayout.this.listener == null || KeyBroadMatchingSupporterLayout.this.listener.keyBroadPreOnClick(clickView, childIndex, layout.getPanelHeight(), false)) {
                            showKeyBroadForIndex(childIndex, editText, isChange);//真正的切换键盘处理逻辑
                            notifyClick(childIndex, clickView, isChange);//后续的回调逻辑
                        }
                    }
                }
            });
        }
    }

    //关闭处理逻辑
    public void closeKeyBroad(EditText editText, boolean isTriggerListener){
        // The system keyboard is dismissed before the panel state is reset.
        hideSoftInput(editText);
        setKeyBroadHidden(isTriggerListener);
    }

    /**
     * Reads the unkeyed tag: only a Boolean true counts, and anything else, including a missing
     * tag, gives false.
     */
    public boolean isViewTagged(View view) {
        if (view == null) {
            return false;
        }

        Object tag = view.getTag();
        if (tag != null && tag instanceof Boolean) {
            return ((Boolean) tag).booleanValue();
        }

        return false;
    }

    //绑定返回键监听
    public void bindBackListener(final EditText editText){
        // Only a BackEditText gets the back hook; any EditText loses focus.
        if (editText != null) {
            if (editText instanceof BackEditText) {
                ((BackEditText) editText).setOnBackPressedListener(new OnBackPressedListener() {
                    @Override
                    public boolean interceptBackPressed() {
                        // Never intercepts, so back presses reach onBackPressed.
                        return false;
                    }

                        @Override
                        public boolean onBackPressed() {
                            // The result tells BackEditText whether the back press was consumed,
                            // which is true only when the system keyboard was showing.
                            boolean isBack = handleBackPressed(editText);
                            LivingLog.debug("onBackPressed", "isBack===" + isBack);
                            return isBack;
                        }
                    });
                }
            editText.clearFocus();
            }
        }

    //面板显示时将其隐藏
    public boolean dismissIfShowing() {
        // Returns true after hiding, so a caller can consume a back press only when the panel was
        // actually on screen.
        if (isLayoutReady()) {
            setKeyBroadHidden(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LivingLog.debug("supporterlayout", "onAttachedToWindow");
        // Paired with the removal in onDetachedFromWindow so the listener is not left on the tree
        // observer.
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LivingLog.debug("supporterlayout", "onDetachedFromWindow");
        // API 16 introduced removeOnGlobalLayoutListener; older platforms only have the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev); }

    /**
     * Only adds logging; keyboard detection happens in onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LivingLog.debug("supporterlayout", "onLayout");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LivingLog.debug("supporterlayout", "onMeasure");

        // Without a panel, measuring is the plain RelativeLayout behaviour.
        KeyBroadLayout layout = findKeyBroadLayout(this);
        if (layout == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int height = MeasureSpec.getSize(heightMeasureSpec); //当前屏幕尺寸的Height

        LivingLog.debug("supporterlayout", "height====" + height +
                "   Bottom===" + getBottom());
        // The first valid height seeds both baselines; the offset is then 0, so this pass returns
        // without touching state.
        if(oldHeight<0){   //参数初始化
            if (height > 0) {
                oldHeight = height;
                fullHeight = height;
            }
        }

        // A zero height, as from an unspecified spec, is ignored so the baselines never hold an
        // invalid height.
        if(height<=0){  //当前高度无效
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;}
        boolean isActionBarEnable=DisplayUtils.isActionBarShowing();

        LivingLog.debug("supporterlayout", "mOldHeight====" +  oldHeight);
        // An ActionBar toggle changes the height without any keyboard, so the baselines are
        // re-seeded; the offset then works out to 0 and the pass returns early.
        if(isActionBarEnable!=lastDisplayState){
            lastDisplayState = isActionBarEnable;
            oldHeight = height;
            fullHeight = height;
            screenHeight = getScreenHeight();
        }else if(!isScreenHeightUnchanged()
                && (systemKeyboardShowing || !layout.isPanelHidden())){
            // The screen height changed while the system keyboard or the panel was showing, so
            // everything is treated as closed and all baselines are re-seeded from this pass.
            if (listener != null) {
                listener.OnSoftKeyboardStateChangedForViewMeasure(
                        systemKeyboardShowing, 0);
            }
            systemKeyboardShowing = false;//当前逻辑确定系统键盘已经隐藏
            layout.setPanelHidden(true);//控制自定义键盘的显示标识
            layout.setHandledBySystem(true);//标识已近被处理过了，否则，切换面板不会生效
            layout.setVisibility(View.GONE); //外壳隐藏
            resetOriginBackgrounds();  //恢复背景
            screenHeight = getScreenHeight();
            oldHeight = height;
            fullHeight = height;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            return;
        }
        LivingLog.debug("supporterlayout", "mOldHeight===" + oldHeight 
                +"     height=="+height
                +"    screenHight==="+screenHeight);
        // Example: oldHeight 2000 and height 1200 give an offset of 800, so the system keyboard
        // rose; going from 1200 back to 2000 gives -800, so it dropped.
        int offset = oldHeight - height;//减少的高度   大于0，系统键盘弹起,负值,系统键盘隐藏

        if (offset == 0) {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            return;
        } else {
            // Small changes are absorbed into the baseline. For example, if the minimum keyboard
            // height were 300, an offset of 120 would move oldHeight but leave the keyboard state
            // unchanged.
            if(Math.abs(offset)<KeyBroadLayoutGlobal.getMinKeyBroadHeight()){//小于最小键盘高度的变化视为误差

                oldHeight = height;
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
        }

        LivingLog.debug("supporterlayout", "childrenLayout.getKeyBroadHeight()==" + layout.getKeyBroadHeight());
        // API 30 and above: the baseline only moves when the recorded keyboard height equals the
        // global system keyboard height, or when the total drop from fullHeight is within that
        // height.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){ // Android 11及以上版本
            LivingLog.debug("supporterlayout", ">=11版本");
            if (layout.getKeyBroadHeight()
                    == KeyBroadLayoutGlobal.getSystemKeyBroadHeight()) {// 和系统高度一样
                oldHeight = height;
            } else {
                if (layout.getKeyBroadHeight() != KeyBroadLayoutGlobal.getSystemKeyBroadHeight()) {// 和系统高度不一样
                    // Example: fullHeight 2000, height 1100 and keyboard height 800 give a drop of
                    // 900, which is larger than 800, so oldHeight stays and the next pass measures
                    // against the older baseline.
                    if (Math.abs(fullHeight - height) <= layout.getKeyBroadHeight()) {// 高度变化不超过键盘高度
                        oldHeight = height;
                    }
                }
            }
        }else{
            LivingLog.debug("supporterlayout", "<11版本");
            oldHeight = height;
        }
        LivingLog.debug("supporterlayout", "offset==" + offset
                + "   isSystemKeyBroadShowing=" + systemKeyboardShowing);

        // A real shrink: the system keyboard owns the bottom area, so the panel is hidden and the
        // shrink is recorded as the system keyboard height.
        if (offset > 0) { // 说明键盘弹起
            LivingLog.debug("supporterlayout", "aaaaa");
            systemKeyboardShowing = true;//当前逻辑确定系统键盘已经弹起
            layout.setPanelHidden(true);//控制自定义键盘的显示标识
            layout.setHandledBySystem(true);//标识已近被处理过了，否则，切换面板不会生效
            layout.setSystemKeyBroadHeight(offset);//应用底部高度(系统键盘的高度)
            layout.setVisibility(View.GONE); //外壳隐藏
            resetOriginBackgrounds();  //恢复背景
            if (listener != null) {
                listener.OnSoftKeyboardStateChangedForViewMeasure(
                        systemKeyboardShowing, offset);
            }

        } else if (systemKeyboardShowing) {
            // A growth while the system keyboard was up means it has just closed.
            LivingLog.debug("supporterlayout", "bbbbb");
            systemKeyboardShowing = false;
            layout.setHandledBySystem(false);
            // Set by showKeyBroadForIndex when a button replaced the system keyboard, so the panel
            // appears now that there is room.
            if (layout.isShowImmediately()) { //主动调用
                LivingLog.debug("supporterlayout", "ccccc");
                layout.setShowImmediately(false);//立刻关闭自定义键盘的标识
                layout.setPanelHidden(false);//控制自定义键盘的显示标识
                layout.setVisibility(View.VISIBLE); //外壳显示
                if (listener != null) {
                    // The hidden flag was cleared just above, so this reports the panel height
                    // rather than 0.
                    listener.OnSoftKeyboardStateChangedForViewMeasure(systemKeyboardShowing,
                            layout.isPanelHidden() ? 0
                                    : layout.getPanelHeight());

                }

            } else { //被动调用，主动隐藏

                // The keyboard closed on its own, for example by back or IME dismissal, so the
                // panel stays hidden.
                LivingLog.debug("supporterlayout", "ddddd");
                layout.setPanelHidden(true);//控制自定义键盘的显示标识
                // 不显示我们的键盘,处于隐藏状态
                if (listener != null) {
                    listener.OnSoftKeyboardStateChangedForViewMeasure(systemKeyboardShowing, 0);
                }
                layout.requestLayout();
            }
        } else {
            // A growth without a tracked system keyboard leaves the panel hidden and reports a
            // closed state.
            LivingLog.debug("supporterlayout", "eeeee");
            // 不显示我们的键盘
            layout.setPanelHidden(true);//控制自定义键盘的显示标识
            if (listener != null) {
                listener.OnSoftKeyboardStateChangedForViewMeasure(false, 0);
            }
            layout.requestLayout();
        }

        LivingLog.debug("supporterlayout", "offset==" + offset
                + "   isSystemKeyBroadShowing=" + systemKeyboardShowing);

        // Every path ends in the parent's measure, so children are always measured at the new
        // height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Passes through unchanged; touch blocking happens earlier in dispatchTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    //隐藏键盘面板的逻辑
    public void setKeyBroadHidden(boolean isTriggerListener) {
        KeyBroadLayout layout = findKeyBroadLayout(this);
        // True hides the panel (GONE and hidden flag set); false leaves it visible with the hidden
        // flag cleared.
        if (isTriggerListener) {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        } else {
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        }

        systemKeyboardShowing = false;//当前逻辑确定系统键盘已经隐藏
        // Forces the next onMeasure to re-seed the baseline, so the height change from this close
        // is not read as a keyboard event.
        oldHeight = -1;//调整参数
        if (layout != null) {
            layout.setPanelHidden(isTriggerListener);//控制自定义键盘的显示标识
            layout.setHandledBySystem(false);//标识已近被处理过了，否则，切换面板不会生效
        }
        if (listener != null) {
            // Always reports a height of 0, even when the panel was left visible.
            listener.OnSoftKeyboardStateChangedForOther(systemKeyboardShowing, 0);
        }
        // Backgrounds are restored in both modes, including when the panel stays visible.
        resetOriginBackgrounds();
    }

    //隐藏系统键盘
    public void hideSoftInput(EditText editText) {
        // The window token is needed so the IME hides the keyboard for this EditText's window;
        // focus is then cleared.
        if(editText!=null){
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.clearFocus();
        }
    }


    //处理返回逻辑
    public boolean handleBackPressed(EditText editText){ //系统键盘显示
        // Consumes back only while the system keyboard is tracked as showing, and then closes both
        // the system keyboard and the panel.
        if(systemKeyboardShowing){
            closeKeyBroad(editText,true);
            return true;
        }else {
            return  false;
        }
    }

    //外层逻辑，判断return false 时，正常逻辑
    public boolean shouldShowFor(View view) {
        // Returns false for a null view, a missing panel, or a view without a module stored under
        // its own id by bindModules.
        if (view == null) {
            return false;
        }
        KeyBroadLayout layout = findKeyBroadLayout(this);
        if (layout == null) {
            return false;
        }
        if(view.getTag(view.getId())!=null
                && view.getTag(view.getId()) instanceof KeyBroadModuleSuitBean ){
           KeyBroadModuleSuitBean suit = (KeyBroadModuleSuitBean) view.getTag(view.getId());
            if (suit != null) {
                // isChange modules are worth handling unless their own panel is already the shown
                // one.
                if(suit.isChange){
                    if(systemKeyboardShowing){
                        return true;
                    }else if(layout.isPanelHidden()){
                        return true;
                    }else{
                        return  layout.getCurrentIndex()!=suit.getIndex();
                    }
                }else{
                    if(systemKeyboardShowing){
                     //正常流程
                    }
                }
                // Modules with isChange false always report true.
                return true;
            }
        }
        return false;

    }

    /**
     *  设置keyborad面板布局是否可以接收点击事件
     * @param touchEnabled
     */
    public void setTouchEnabled(boolean touchEnabled){
        // Takes effect on the next dispatched event; a gesture already in progress is cut off for
        // children once this is false.
        this.touchEnabled = touchEnabled;
    }
}
