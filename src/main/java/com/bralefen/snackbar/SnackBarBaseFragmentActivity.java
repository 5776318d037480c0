package com.bralefen.snackbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.fragment.app.FragmentActivity;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManagerLite;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.basecomponent.R;
import com.bralefen.bean.event.PlayWithEventBean;
import com.bralefen.bean.event.SwitchAccountEvent;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.immerse.ImmerseUtil;
import com.bralefen.immerse.PaddingWindowInsets;
import com.bralefen.manager.EventBusManager;
import com.bralefen.playwith.PlayWithDialogView;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.GlobalShareAwardsEventBean;
import com.bralefen.push.bean.PushPopWindowBean;
import com.bralefen.snackbar.bar.TSnackbar;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.ColorUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.RomUtil;
import com.bralefen.utils.StringUtilsLite;

import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SnackBarBaseFragmentActivity extends FragmentActivity {
    public static int MODE_GESTURE_BOOST = 100;
    public static int MODE_GESTURE_BOOST_ALT = 101;
    public static int MODE_INPUT_METHOD_FIX = 102;
    public ViewGroup contentContainer;
    public PlayWithDialogView playWithView;
    public ViewGroup snackbarParent;
    public BaseActivityManager activityManager;
    private TSnackbar snackbar;
    private boolean needRegister = true;
    private boolean hasDecorContent = false;
    public int exitMode = -1;
    private ImmerseConfig immerseConfig = ImmerseConfig.DEFAULT;

    private boolean pushEnabled;

    public SnackBarBaseFragmentActivity() {
        pushEnabled = SnackBarBaseActivity.pushConfig.isPushEnabled();
    }

    private static ViewGroup findContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Without scene filtering every scene is shown. With filtering, isSceneAllowed decides.
     */
    private boolean shouldShowSnackbar(int scene) {
        return !isFilterScene() || isSceneAllowed(scene);
    }

    private boolean isCurrentTopActivity() {
        // This compares the top task's activity with the canonical class name. Nested or anonymous
        // subclasses may have a canonical name that differs from the component class name.
        boolean isCurrent = isSameTopActivity(getTopTaskInfo(), getPackageName(), this.getClass().getCanonicalName());
        if (isCurrent) {
            LivingLog.logDebug("zs", getPackageName() + "  \n     SimpleName====" + (this.getClass().getSimpleName()) + "\n     name===" + this.getClass().getName());
        }
        return isCurrent;
    }

    protected void onSnackbarShown() {
    }

    protected void onSnackbarDismissed() {
    }



    /**
     * This does nothing until a content view has built the overlay. A new snackbar replaces the
     * field each time, so isSnackbarShowing and account-switch dismissal only see the latest one.
     */
    private void showPushSnackbar(final PushPopWindowBean bean) {
        if (bean == null || contentContainer == null || snackbarParent == null) {
            return;
        }

        snackbar = TSnackbar.make(getApplicationContext(), snackbarParent, bean.subTitle, bean.getDismissTimeout());
        TSnackbar.SnackbarLayout layout = (TSnackbar.SnackbarLayout) snackbar.getView();
        // The image URL wins over the resource id; the resource is used only when the URL is
        // empty.
        if (!TextUtils.isEmpty(bean.image)) {
            snackbar.setImageUrl(bean.image);
        } else {
            snackbar.setImageRes(bean.imageRes);
        }

        if (!TextUtils.isEmpty(bean.actionViewText)) {
            layout.getActionView().setVisibility(View.VISIBLE);
            layout.getActionView().setText(bean.actionViewText);
        } else {
            layout.getActionView().setVisibility(View.GONE);
        }

        snackbar.setTitle(bean.title);
        snackbar.setSubTitle(bean.subTitle);
        String scheme = bean.scheme;
        // The half scheme is used only when the subclass opts in and the bean supplies a non-empty
        // schemeHalf. Otherwise the full scheme is used.
        if (isUseHalfScheme()) {
            scheme = bean.schemeHalf;
            if (TextUtils.isEmpty(scheme)) {
                scheme = bean.scheme;
            }
        }
        final String jumpScheme = scheme;
        // Tapping the whole bar and tapping the action button do the same thing. With an empty
        // scheme both taps do nothing and the bar stays up.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(jumpScheme)) {
                    return;
                }
                JumpUtils.H5Inner inner = JumpUtils.H5Inner.with(jumpScheme);
                inner.setFullScreen(false);
                inner.setEnterAnim(ActivityUtils.ENTER_ANIM);
                inner.setExitAnim(ActivityUtils.EXIT_ANIM);
                inner.start(SnackBarBaseFragmentActivity.this);
                snackbar.dismiss();
                EventAgentWrapper.onEvent(getApplicationContext(), "topbar_push_click");
                // msgId 2 and 201 each report one extra click event on top of the general ones.
                if (bean.msgId == 2) {
                    EventAgentWrapper.onEvent(getApplicationContext(), "loveanchor_live_push_click");
                } else if (bean.msgId == 201) {
                    EventAgentWrapper.onEvent(getApplicationContext(), "RemindPopup_EnterBoxPage");
                }
                String pushType = getPushTypeName(bean);
                if (!TextUtils.isEmpty(pushType))
                    EventAgentWrapper.onEvent(getApplicationContext(), "zhanneihengfu_dianji", "type", pushType);
            }
        });
        layout.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(jumpScheme)) {
                    return;
                }
                JumpUtils.H5Inner inner = JumpUtils.H5Inner.with(jumpScheme);
                inner.setFullScreen(false);
                inner.setEnterAnim(ActivityUtils.ENTER_ANIM);
                inner.setExitAnim(ActivityUtils.EXIT_ANIM);
                inner.start(SnackBarBaseFragmentActivity.this);
                snackbar.dismiss();
                EventAgentWrapper.onEvent(getApplicationContext(), "topbar_push_click");
                if (bean.msgId == 2) {
                    EventAgentWrapper.onEvent(getApplicationContext(), "loveanchor_live_push_click");
                } else if (bean.msgId == 201) {
                    EventAgentWrapper.onEvent(getApplicationContext(), "RemindPopup_EnterBoxPage");
                }
                String pushType = getPushTypeName(bean);
                if (!TextUtils.isEmpty(pushType))
                    EventAgentWrapper.onEvent(getApplicationContext(), "zhanneihengfu_dianji", "type", pushType);
            }
         });
        snackbar.setCallback(new TSnackbar.Callback() {
            @Override
            public void onDismissed(TSnackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                onSnackbarDismissed();
            }

            @Override
            public void onShown(TSnackbar snackbar) {
                super.onShown(snackbar);
                onSnackbarShown();
            }
        });
        LivingLog.logDebug("PushNotification", "只有一个通知");
        EventAgentWrapper.onEvent(getApplicationContext(), "topbar_push_show");
        try {
            // Below API 16 only a flat start color is applied, with no gradient or corner radius.
            // -1 from parseColor means "no color".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                int bgStart = ColorUtil.parseColor(bean.getBgStartColor());
                if (((TSnackbar.SnackbarLayout) snackbar.getView()).getContentView() != null && bgStart != -1) {
                    ((TSnackbar.SnackbarLayout) snackbar.getView()).getContentView().setBackgroundColor(bgStart);
                }
                int actionViewStart = ColorUtil.parseColor(bean.getActionViewStartColor());
                if (((TSnackbar.SnackbarLayout) snackbar.getView()).getActionView() != null && actionViewStart != -1) {
                    ((TSnackbar.SnackbarLayout) snackbar.getView()).getActionView().setBackgroundColor(actionViewStart);
                }
            } else {
                // Background and action colors sit in separate try blocks, so a bad background
                // value does not stop the action button from being styled.
                try {
                    int bgStart = ColorUtil.parseColor(bean.getBgStartColor());
                    int bgEnd = ColorUtil.parseColor(bean.getBgEndColor());
                    // If only one end of the gradient is given, it is copied to the other, giving
                    // a solid fill. For example, start "#FF0000" with an empty end becomes {red,
                    // red}.
                    if (bgStart != -1 && bgEnd == -1) {
                        bgEnd = bgStart;
                    } else if (bgStart == -1 && bgEnd != -1) {
                        bgStart = bgEnd;
                    }
                    if (bgStart != -1 || bgEnd != -1) {
                        int[] bgColors = new int[]{bgStart, bgEnd};
                        GradientDrawable gd = new GradientDrawable();
                        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                        gd.setColors(bgColors);
                        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);// 设置渐变颜色渐变类型
                        gd.setCornerRadius(DisplayUtils.dip2px(10));
                        if (((TSnackbar.SnackbarLayout) snackbar.getView()).getContentView() != null) {
                            ((TSnackbar.SnackbarLayout) snackbar.getView()).getContentView().setBackground(gd);
                        }
                    }
                } catch (Exception e) {
                    LivingLog.logDebug("SnackBarBaseFragmentActivity", "---showSnackbar---error:" + e.getMessage());
                }

                try {
                    int actionViewStart = ColorUtil.parseColor(bean.getActionViewStartColor());
                    int actionViewEnd = ColorUtil.parseColor(bean.getActionViewEndColor());
                    if (actionViewStart != -1 && actionViewEnd == -1) {
                        actionViewEnd = actionViewStart;
                    } else if (actionViewStart == -1 && actionViewEnd != -1) {
                        actionViewStart = actionViewEnd;
                    }
                    if (actionViewStart != -1 || actionViewEnd != -1) {
                        int[] actionViewColors = new int[]{actionViewStart, actionViewEnd};
                        GradientDrawable actionViewDrawable = new GradientDrawable();
                        actionViewDrawable.setColors(actionViewColors);
                        actionViewDrawable.setCornerRadius(DisplayUtils.dip2px(15));
                        if (((TSnackbar.SnackbarLayout) snackbar.getView()).getActionView() != null) {
                            ((TSnackbar.SnackbarLayout) snackbar.getView()).getActionView().setBackground(actionViewDrawable);
                        }
                    }
                } catch (Exception e) {
                    LivingLog.logDebug("SnackBarBaseFragmentActivity", "---showSnackbar---error:" + e.getMessage());
                }
            }
            // The bitmap background is used only when neither background color string is set. The
            // load finishes asynchronously, so it can arrive after the bar is already shown.
            if (TextUtils.isEmpty(bean.getBgStartColor()) && TextUtils.isEmpty(bean.getBgEndColor()) && !TextUtils.isEmpty(bean.bgImage)) {
                FrescoImageLoader.getInstance().loadBitmap(bean.bgImage, SnackBarBaseFragmentActivity.this, new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable final Bitmap bitmap) {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != bitmap) {
                                    // The bitmap is copied before use because the pipeline may
                                    // recycle the delivered bitmap after this callback returns.
                                    Bitmap tmp = Bitmap.createBitmap(bitmap);

                                    if (bitmap != null && null != ((TSnackbar.SnackbarLayout) snackbar.getView()).getContentView()) {
                                        ((TSnackbar.SnackbarLayout) snackbar.getView()).getContentView().setBackgroundDrawable(new BitmapDrawable(tmp));
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                    }
                }, "other");
            }

            // Text colors are set only when the value parses to something other than -1, so the
            // layout defaults stay otherwise.
            int actionViewTextColor = ColorUtil.parseColor(bean.actionViewTextColor);
            if (((TSnackbar.SnackbarLayout) snackbar.getView()).getActionView() != null && actionViewTextColor != -1) {
                ((TSnackbar.SnackbarLayout) snackbar.getView()).getActionView().setTextColor(actionViewTextColor);
            }

            int titleColor = ColorUtil.parseColor(bean.titleColor);
            if (((TSnackbar.SnackbarLayout) snackbar.getView()).getTitleView() != null && titleColor != -1) {
                ((TSnackbar.SnackbarLayout) snackbar.getView()).getTitleView().setTextColor(titleColor);
            }

            int subTitleColor = ColorUtil.parseColor(bean.contentColor);
            if (((TSnackbar.SnackbarLayout) snackbar.getView()).getSubTitleView() != null && subTitleColor != -1) {
                ((TSnackbar.SnackbarLayout) snackbar.getView()).getSubTitleView().setTextColor(subTitleColor);
            }
        } catch (Exception e) {
            LivingLog.logDebug("SnackBarBaseFragmentActivity", "---showSnackbar---error:" + e.getMessage());
        }

        // The exposure event is sent only for known types; getPushTypeName returns "" for anything
        // else.
        String pushType = getPushTypeName(bean);
        if (!TextUtils.isEmpty(pushType))
            EventAgentWrapper.onEvent(getApplicationContext(), "zhanneihengfu_baoguang", "type", pushType);
        snackbar.show();
    }

    /**
     * This maps type 0 to 4 onto fixed analytics labels. Any other type returns the empty string,
     * and callers then skip the event.
     */
    private String getPushTypeName(PushPopWindowBean bean) {
        String pushType = "";
        if (bean.type == 0) {
            pushType = "others";
        } else if (bean.type == 1) {
            pushType = "wgzdr";
        } else if (bean.type == 2) {
            pushType = "jxwgzr";
        } else if (bean.type == 3) {
            pushType = "activity";
        } else if (bean.type == 4) {
            pushType = "messagegift";
        }
        return pushType;
    }

    // 通过反射清除 InputMethodManager 中仍指向该 Context 的 View 引用，避免泄漏
    public static void clearInputMethodLeak(Context destContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (destContext == null) {
                return;
            }

            InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }

            String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
            Field f;
            Object obj_get;
            // Each field sits in its own try, so one failing name does not stop the rest from
            // being cleared.
            for (int i = 0; i < arr.length; i++) {
                String param = arr[i];
                try {
                    f = imm.getClass().getDeclaredField(param);
                    if (f.isAccessible() == false) {
                        f.setAccessible(true);
                    }
                    obj_get = f.get(imm);
                    if (obj_get != null && obj_get instanceof View) {
                        View v_get = (View) obj_get;
                        if (v_get.getContext() == destContext) {
                            f.set(imm, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 将 GestureBoostManager 单例持有的 Context 替换为传入的 Context
    private static void resetGestureBoostContext(Context appContext) {
        if (!RomUtil.isEmui()) {
            return;
        }
        try {
            Class<?> clazz = Class.forName("android.gestureboost.GestureBoostManager");
            Field field = clazz.getDeclaredField("sGestureBoostManager");
            field.setAccessible(true);
            Field fieldContext = clazz.getDeclaredField("mContext");
            fieldContext.setAccessible(true);
            Object object = field.get(null);
            if (object != null) {
                fieldContext.set(object, appContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This asks only for the newest task. It returns null when the list is null or empty, and
     * isSameTopActivity treats null as not on top.
     */
    public ActivityManager.RunningTaskInfo getTopTaskInfo() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTask = activityManager.getRunningTasks(1);
        if (runningTask != null && !runningTask.isEmpty()) {
            return runningTask.get(0);
        } else {
            return null;
        }
    }

    public boolean isSnackbarShowing() {
        // This is false before any push has been shown.
        return (snackbar == null) ? false : snackbar.isShown();
    }

    @SuppressLint("NewApi")
    public boolean isSameTopActivity(ActivityManager.RunningTaskInfo info, String mPackageName, String mRunningActivity) {
        if (info != null) {
            ComponentName componentName = info.topActivity;
            // info.topActivity is assumed non-null once info is non-null.
            if (componentName.getPackageName().equals(mPackageName) && componentName.getClassName().equals(mRunningActivity)) {
                return true;
            }
        }
        return false;
    }

    protected boolean shouldShowFocusDialog() {
        return true;
    }

    protected void applyFitsSystemWindows() {
        // This needs API 20 or newer. It is a no-op until a content view has created
        // contentContainer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (this.contentContainer != null) {
                contentContainer.setFitsSystemWindows(true);
                ViewCompat.setOnApplyWindowInsetsListener(contentContainer, new PaddingWindowInsets());
            }
        }
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public ImmerseConfig getImmerseConfig() {
        return ImmerseConfig.DEFAULT;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (activityManager != null) {
            activityManager.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The subclass config is only applied on Lollipop and newer; older devices keep DEFAULT. A
        // null config also keeps DEFAULT.
        ImmerseConfig config = getImmerseConfig();
        if (config != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            immerseConfig = config;
        }
        // On Android 8.0 a translucent or floating activity gets its orientation fixed before
        // super.onCreate. The result is logged for diagnosis.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && ActivityUtils.isTranslucentOrFloating(this)) {
            boolean result = ActivityUtils.fixOrientation(this);
            LogManagerLite.getInstance().logEvent(toString(), "fixOrientation", 59, Build.VERSION.CODENAME, String.valueOf(result));
        }
        // Status bar immersion is applied before super.onCreate, so the window flags are set
        // before any content view is created.
        if (immerseConfig.immerse) {
            ImmerseUtil.immerseStatusBar(getWindow(), immerseConfig.transparentStatus, immerseConfig.statusBarColor);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On the same 8.0 translucent or floating case, orientation requests are dropped silently.
        // This keeps them consistent with the fix applied in onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && ActivityUtils.isTranslucentOrFloating(this)) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onDestroy() {
        // Unregistering is guarded because registration only happens after first focus. An
        // activity destroyed before gaining focus was never registered.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        // This runs for every activity, before super.onDestroy, while this context can still be
        // matched against the views held by the input method manager.
        clearInputMethodLeak(this);
        // Only these two exit modes reset the singleton's context. It is pointed at the
        // application context, which lives as long as the process.
        if (exitMode == MODE_GESTURE_BOOST || exitMode == MODE_GESTURE_BOOST_ALT) {
            resetGestureBoostContext(AppEnvLite.getContext());
        }
        // The manager is told about destruction after the framework has torn the activity down.
        super.onDestroy();
        if (activityManager != null) {
            activityManager.onDestroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SnackBarBean bean) {
        // With push disabled, both snackbar pushes and the focus dialog are ignored.
        if (!pushEnabled) {
            return;
        }
        LivingLog.logDebug("PushNotification", "SnackBarBaseActivity--onEventMainThread------收到通知");
        // Only the activity at the top of the task reacts, so the same broadcast event is not
        // shown by several live activities at once.
        if (bean != null && isCurrentTopActivity()) {
            LogManagerLite.getInstance().log("SnackBarBaseFragmentActivity:" + getLocalClassName());
            // Only the first message in the list is shown; the rest are dropped. The focus dialog
            // is considered only when the snackbar list is null or empty.
            if (bean.snackbar != null && bean.snackbar.size() > 0) {
                LivingLog.logDebug("PushNotification", "bean.snackbar.size()===" + bean.snackbar.size());
                BasePushMessage basePushMessage = bean.snackbar.get(0);
                if (basePushMessage == null) {
                    return;
                }
                // A non-null first message of any other type is ignored.
                if (basePushMessage instanceof PushPopWindowBean) {
                    LivingLog.logDebug("PushNotification", "bean.snackbar.size()===" + bean.snackbar.size());
                    PushPopWindowBean rb = (PushPopWindowBean) basePushMessage;
                    if (shouldShowSnackbar(rb.scene)) {
                        showPushSnackbar(rb);
                    }
                }
            } else {
                // Subclasses can turn this dialog off through shouldShowFocusDialog.
                if (bean.focusDialogBean != null && shouldShowFocusDialog()) {
                    final CustomDialogNew cdn = new CustomDialogNew(this);
                    cdn.setTitleText(bean.focusDialogBean.msgTitle);
                    cdn.setContentText(bean.focusDialogBean.msg);
                    cdn.setCanceledOnTouchOutside(true);
                    cdn.setPositiveText(StringUtilsLite.getString(R.string.focus_dialog_confirm));
                    cdn.setNegativeText(StringUtilsLite.getString(R.string.focus_dialog_cancel));
                    cdn.setDismissListener(new CustomDialogNew.DismissListener() {

                        @Override
                        public void Trigger(Object obj) {
                        }

                        @Override
                        public void onCLickOk() {
                            SnackBarBaseActivity.pushConfig.onFocusDialogConfirm(SnackBarBaseFragmentActivity.this);
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });
                    cdn.show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (activityManager != null) {
            activityManager.onResume(pushEnabled, hasDecorContent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Registration waits for the first window focus, not onCreate, so events arriving before
        // the window is shown are not delivered to this activity. The flag makes this run once per
        // instance even though focus changes many times.
        if (needRegister) {
            needRegister = false;
            if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().register(this);
            }
        }
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        // The overlay is inflated again on every setContentView call. contentContainer,
        // playWithView and snackbarParent are then repointed to the newest copy, while
        // activityManager keeps the container it was first built with.
        contentContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.snackbar_base_overlay, null);
        playWithView = contentContainer.findViewById(R.id.play_with_dialog_view);
        snackbarParent = contentContainer.findViewById(R.id.snackbar_container);
        if (findContentView(this) != null) {
            // The overlay goes in at index equal to the current child count, so it is the last
            // child of the content frame and draws above the layout just set. This only works
            // after super.setContentView has attached that layout.
            final int count = findContentView(this).getChildCount();
            findContentView(this).addView(contentContainer, count);
            hasDecorContent = true;
        }
        // Only the first content view creates the manager; later calls reuse it, so it is not
        // rebuilt when the layout is replaced.
        if (activityManager == null && contentContainer != null) {
            activityManager = new BaseActivityManager(this, contentContainer);
        }
        // Insets padding is applied only when transparentStatus is set, so content is not drawn
        // under a transparent status bar.
        if (immerseConfig.transparentStatus) {
            applyFitsSystemWindows();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(ActivityUtils.checkIntent(intent));
    }

    /**
     * This mirrors setContentView(int). A change to either overload must be copied to the other,
     * or layouts set by view and by resource id will get different overlays.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        contentContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.snackbar_base_overlay, null);
        playWithView = contentContainer.findViewById(R.id.play_with_dialog_view);
        snackbarParent = contentContainer.findViewById(R.id.snackbar_container);
        if (findContentView(this) != null) {
            final int count = findContentView(this).getChildCount();
            findContentView(this).addView(contentContainer, count);
            hasDecorContent = true;
        }
        if (activityManager == null && contentContainer != null) {
            activityManager = new BaseActivityManager(this, contentContainer);
        }
        if (immerseConfig.transparentStatus) {
            applyFitsSystemWindows();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SwitchAccountEvent e) {
        // The latest snackbar is hidden on account switch, so content meant for the old account
        // does not stay on screen.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final PlayWithEventBean event) {
        if (!pushEnabled) {
            return;
        }
        // Showing animates the view down from its own height above and wires the click. A view
        // that is already visible only gets new data. Hiding clears the click listener.
        if (event != null) {
            if (event.isShow) {
                if (playWithView != null) {
                    if (playWithView.getVisibility() != View.VISIBLE) {
                        // The height is 0 before first layout, so then the view just appears with
                        // no visible slide.
                        ViewCompat.setTranslationY(playWithView, -playWithView.getHeight());
                        ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(playWithView);
                        viewPropertyAnimatorCompat.translationY(0.0f);
                        viewPropertyAnimatorCompat.setInterpolator(new DecelerateInterpolator());
                        viewPropertyAnimatorCompat.setDuration(250);
                        viewPropertyAnimatorCompat.setListener(new ViewPropertyAnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(View view) {
                            }

                            @Override
                            public void onAnimationCancel(View view) {
                            }
                        });
                        viewPropertyAnimatorCompat.start();
                        playWithView.setVisibility(View.VISIBLE);
                        playWithView.setOnPlayWithDialogOnClick(new PlayWithDialogView.OnPlayWithDialogOnClick() {
                            @Override
                            public void onClick() {
                                SnackBarBaseFragmentActivity.this.onPlayWithClick();
                            }
                        });
                    }
                    playWithView.bindData(event, isPlayWithCloseable(), getPlayWithSubtitle(), getPlayWithExtra());
                }
            } else {
                if (playWithView != null) {
                    playWithView.setVisibility(View.GONE);
                    playWithView.setOnPlayWithDialogOnClick(null);
                }
            }
        }
    }

    public boolean isPlayWithCloseable() {
        return false;
    }

    public String getPlayWithSubtitle() {
        return null;
    }

    public String getPlayWithExtra() {
        return null;
    }

    public void onPlayWithClick() {

    }

    /**
     * 为 true 时，若推送带有 schemeHalf 则优先使用它跳转
     */
    public boolean isUseHalfScheme() {
        return false;
    }

    /**
     * 为 true 时，推送通知需经 isSceneAllowed 按场景过滤
     */
    public boolean isFilterScene() {
        return false;
    }

    /**
     * 此场景是否允许展示通知
     */
    public boolean isSceneAllowed(int scene) {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeepLinkEventBusBean bean) {
        // This is ignored until a content view has created the manager.
        if (activityManager != null) {
            activityManager.onEventMainThread(bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalShareAwardsEventBean bean) {
        if (null != activityManager) {
            // Whether this activity is on top is passed through, so the manager can decide whether
            // to show the award.
            activityManager.onGlobalShareAwards(bean, isCurrentTopActivity(), pushEnabled);
        }
    }

    /**
     * immerse controls status bar immersion in onCreate. transparentStatus also turns on
     * fitsSystemWindows padding for the overlay. DEFAULT does neither.
     */
    public static class ImmerseConfig {
        private boolean immerse;
        private boolean transparentStatus;
        private int statusBarColor;

        public static final ImmerseConfig DEFAULT = new ImmerseConfig(false, false, 0);
        public static final ImmerseConfig IMMERSE = new ImmerseConfig(true, true, 0);

        public ImmerseConfig(boolean immerse, boolean transparentStatus, int statusBarColor) {
            this.immerse = immerse;
            this.transparentStatus = transparentStatus;
            this.statusBarColor = statusBarColor;
        }
    }
}
