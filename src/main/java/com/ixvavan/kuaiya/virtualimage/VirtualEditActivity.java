/*
 * Runs the avatar dressing screen. It loads the user's hall image and owned goods, then renders
 * either the user's avatar alone or the user beside an anchor, through an Ogre3DVirtualImage bound
 * to a texture view. The user can try on mall goods, collect unowned ones in a cart and save the
 * result. The screen moves between a hall view, a mall view and a checkout view, tracked by
 * pageState, while editMode decides whose avatar a mall click dresses. Saving is chained:
 * clearUnownedWears strips unowned wears and arms screenshotPending, onActionStart then calls
 * takeScreenshot, and saveAvatar uploads the image and reloads the hall data. On entry, hall data
 * is requested only after resource preloading finishes, and a WeakHandler polls the remaining
 * count once a second until then.
 */
package com.ixvavan.kuaiya.virtualimage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.giftnew.manager.virtual.LiveVirtualImageView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.ogre.Ogre3DVirtualImage;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.virtualpreload.preload.VirtualPreLoadStateMachine;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.bean.WalletBean;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.ixvavan.kuaiya.payment.FufeibanpingActivity;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.info.VirtualGoodsInfo;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;
import com.bralefen.virtualimage.info.VirtualMallItemInfo;
import com.bralefen.virtualimage.info.VirtualNoExpireInfo;
import com.bralefen.virtualimage.info.VirtualPersonInfo;
import com.bralefen.virtualimage.info.VirtualPropertyInfo;
import com.bralefen.virtualimage.info.VirtualStateBean;
import com.ixvavan.kuaiya.virtualimage.info.VirtualTransfromInfo;
import com.bralefen.virtualimage.listener.IDataHandleListener;
import com.bralefen.virtualimage.listener.IOgreScreeanShotListener;
import com.bralefen.virtualimage.listener.IVirtualMallOnClickListener;
import com.bralefen.virtualimage.listener.IVirtualSaveStateListener;
import com.bralefen.virtualimage.listener.IVirtualUpdataStateListener;
import com.bralefen.virtualimage.manager.VirtualCommonManager;
import com.ixvavan.kuaiya.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualimage.manager.VirtualGiftManager;
import com.ixvavan.kuaiya.virtualimage.manager.VirtualGoodsListManager;
import com.ixvavan.kuaiya.virtualimage.manager.VirtualHallDataManager;
import com.bralefen.virtualimage.manager.VirtualMineListManager;
import com.bralefen.virtualimage.manager.VirtualSaveManager;
import com.bralefen.virtualimage.manager.VirtualShoppingCartManager;
import com.bralefen.virtualimage.view.VirtualMallView;
import com.bralefen.virtualimage.view.VirtualPreloadView;
import com.ixvavan.kuaiya.virtualimage.view.VirtualShoppingCartView;
import com.bralefen.virtualimage.view.VirtualTipsView;
import com.bralefen.virtualimage.view.VirtualTouchView;
import com.bralefen.virtualimage.virtualmine.PaymentPopup;
import com.ixvavan.kuaiya.virtualimage.virtualmine.WodexunixingxiangActivity;
import com.ixvavan.kuaiya.virtualimage.virtualmine.views.VirtualLoadingView;
import com.qihoo.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//编辑虚拟形象界面
public class VirtualEditActivity extends BaseFragmentActivity implements View.OnClickListener, IVirtualMallOnClickListener, MyWalletCache.GetMyWalletListener, WeakHandler.IHandler {
    private static final String TAG = VirtualEditActivity.class.getSimpleName();
    private LinearLayout mallContainer;
    /**
     * Set by applySceneState from the self avatar's gender. The stand, idle, try-on and
     * save-success actions used for the user's avatar are all looked up from it.
     */
    private VirtualCommonBean.GenderBean currentGenderBean;//当前的性别bean
    private TextView walletText;

    /**
     * Both beans are filled only in parseIntent, and only when two-person mode passes validation.
     * applySceneState and saveAvatar read the shared scene's stand action from anchorSceneBean.
     */
    private VirtualCommonBean.GenderBean anchorSceneBean;//主播装扮的场景Bean
    private VirtualCommonBean.GenderBean anchorActionBean;//主播装扮的动作Bean
    private LinearLayout mineButton;

    /**
     * Holds the saved image's wears that are owned or free, as gathered by loadAnchorWears.
     * applySceneState appends them after the gender's default wears. The list stays null until the
     * first wear is kept, and it is cleared on a gender switch.
     */
    private List<String> extraWears;
    private LinearLayout mallButton;
    private View maskView;
    private LinearLayout rechargeButton;
    private TextView cartEmptyHint;
    private TextView cartLimitHint;
    private ImageView backButton;
    private LinearLayout cartContainer;
    private TextView cartCountText;
    private TextView cartSaveHint;
    private ImageView closeButton;
    private SimpleDraweeView backgroundImage;
    private VirtualHallImageInfo hallInfo;
    private VideoRenderSurfaceViewPlugin videoRenderPlugin;
    private TextureView textureView;
    private VirtualTouchView touchView;
    private ImageView maleButton;
    private ImageView femaleButton;
    private VirtualMallView mallView;
    private LinearLayout editPanel;
    private LinearLayout hallPanel;
    private ImageView coinIcon;
    private ImageView coinImage;
    private LinearLayout anchorMallButton;

    /**
     * Which screen is showing: 0 is the hall, 1 the mall, 2 means the mine page was opened, and 3
     * is shopping-cart checkout. Back handling and cart visibility branch on this value.
     */
    private int pageState = 0;
    /**
     * 1 dresses the user's own avatar; 3 is the two-person mode, where mall clicks dress the
     * anchor. It becomes 3 in parseIntent, on entering the anchor mall, and on back or save
     * whenever twoPersonMode holds.
     */
    private int editMode = 1;
    /**
     * True only when the launching intent asked for two-person mode with anchor data that
     * parseIntent could validate. Unlike editMode, it is set only in parseIntent.
     */
    private boolean twoPersonMode = false;
    private String anchorPropertyJson = null;
    private String anchorId = null;
    /**
     * Read from the intent. When false, the anchor mall button shows a warning dialog instead of
     * opening the mall.
     */
    private boolean anchorAllowGift = true;
    /**
     * The anchor's wears as received. They are kept so applySceneState can put them back on the
     * anchor each time the two-person scene is rebuilt.
     */
    private List<String> anchorWears = new ArrayList<>();

    private VirtualPersonInfo anchorPerson = null;

    private VirtualCommonBean.GenderBean anchorGenderBean = null;
    private VirtualTipsView tipsView = null;
    private PaymentPopup paymentPopup;
    /**
     * Every avatar command goes through this renderer: scene loads, wear updates, actions,
     * viewport changes and screenshots. initView binds it to the render plugin.
     */
    private Ogre3DVirtualImage ogreImage = new Ogre3DVirtualImage();
    /**
     * Reused transform payload. applyRotation and applyTransform send its JSON to the avatars as
     * data type 8.
     */
    private VirtualTransfromInfo transformInfo = new VirtualTransfromInfo();
    /**
     * The user's own avatar. initView attaches its data listener and releaseListeners detaches it.
     */
    private VirtualPersonInfo selfPerson = new VirtualPersonInfo();
    private VirtualShoppingCartManager cartManager;
    /**
     * False while the hall data and owned list are loading; refreshMallState sets it to true.
     * Until then, touch gestures and every click except back and close are ignored.
     */
    private boolean dataReady = false;
    /**
     * Records whether the cart held goods at the last refreshCartUi. The cart button either opens
     * checkout or saves directly, depending on it.
     */
    private boolean hasCartItems = false;
    /**
     * Set when the mine page is launched, so that onStart reloads hall data once on return.
     */
    private boolean openedMinePage = false;
    /**
     * The number of resources still preloading when the screen opened. Progress is (preloadTotal −
     * remaining) × 100 / preloadTotal; for example, 10 total with 4 remaining gives 60.
     */
    private int preloadTotal = 0;
    private VirtualMineListManager mineListManager = null;
    private CustomDialogNew dialog;
    private VirtualShoppingCartView shoppingCartView;
    private VirtualLoadingView loadingView;
    private VirtualPreloadView preloadView;
    private View rootView;
    /**
     * Routes delayed messages back to handleMessage. Every message posted through it is
     * MESSAGE_ID_RELOAD, the preload poll.
     */
    private WeakHandler handler = new WeakHandler(this);
    private TextView dressTitle;
    /**
     * False while applySceneState rebuilds the scene. The layout listener pushes a new viewport
     * only when this is true.
     */
    private boolean sceneLoaded = false;
    /**
     * Start times for the stay-duration statistics events, which are reported in whole seconds.
     */
    private long hallEnterTime = 0;
    private long modeEnterTime = 0;

    /**
     * Forwards image data changes of the user's avatar to the renderer as data type 1. When a wear
     * comes off the avatar, it removes that wear from the cart.
     */
    private IDataHandleListener selfDataListener = new IDataHandleListener() {
        @Override
        public void onImageDataChanged(String anchorID, String imageJsonStr) {
            if (null != ogreImage)
                ogreImage.sendData(selfPerson, 1, imageJsonStr);
        }

        @Override
        public void onWearRemoved(String unitID) {
            onCartUpdated(unitID);
        }
    };
    /**
     * Does the same as selfDataListener, but for the anchor avatar; parseIntent attaches it.
     */
    private IDataHandleListener anchorDataListener = new IDataHandleListener() {
        @Override
        public void onImageDataChanged(String anchorID, String imageJsonStr) {
            if (null != ogreImage)
                ogreImage.sendData(anchorPerson, 1, imageJsonStr);
        }

        @Override
        public void onWearRemoved(String unitID) {
            onCartUpdated(unitID);
        }
    };

    /**
     * The only message kind the handler carries: one preload poll.
     */
    private static final int MESSAGE_ID_RELOAD = 1;
    /**
     * layoutWidth and layoutHeight hold the root view's last seen size. savedWidth and savedHeight
     * are the size the avatar viewport is built from at scale 1. textureWidth and textureHeight
     * are the texture view's size, used to turn the top-based Y offset into textureHeight − height
     * − y before it reaches setViewport.
     */
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    private int savedWidth = 0;
    private int savedHeight = 0;
    private int textureWidth;
    private int textureHeight = 0;

    /**
     * rotation and scale keep the last gesture values. scale starts at 1 and is reset to 1 on
     * entering the hall, switching gender or opening the cart.
     */
    private double rotation;
    private double scale = 1.0f;

    /**
     * The unit of the stand action last chosen. onActionStart takes the pending save screenshot
     * only when this action starts.
     */
    private String currentAction = null;
    /**
     * screenshotPending is set by clearUnownedWears and cleared once the screenshot succeeds or
     * fails. suppressToast hides the failure toast and skips the save-success action for
     * background saves.
     */
    private boolean screenshotPending = false;
    private boolean suppressToast = false;

    //仍有资源在预加载时显示进度并定时刷新，返回是否已加载完成
    private boolean isPreloadDone() {
        if (0 != preloadTotal) {
            handler.removeMessages(MESSAGE_ID_RELOAD);
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "PreloadPopup_Appear_Number");
            preloadView.setVisibility(View.VISIBLE);
            preloadView.setProgress((preloadTotal - VirtualGlobal.getRemainingCount()) * 100 / preloadTotal);
            handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_ID_RELOAD), 1000);
            return false;
        } else {
            return true;
        }

    }

    /**
     * 刷新购物车
     */
    private void refreshCartUi() {
        if (editMode == 3) {//双人形象
            if (pageState == 1) {
                if (cartManager != null && cartManager.getCount() > 0) {
                    if (cartContainer != null) {
                        cartContainer.setVisibility(View.VISIBLE);
                    }
                    if (cartCountText != null) {
                        cartCountText.setVisibility(View.VISIBLE);
                        cartCountText.setText(String.valueOf(cartManager.getCount()));
                        cartLimitHint.setVisibility(View.GONE);
                        cartEmptyHint.setVisibility(View.GONE);
                        cartSaveHint.setVisibility(View.VISIBLE);

                    }
                    hasCartItems = true;
                } else {
                    if (cartContainer != null) {
                        cartContainer.setVisibility(View.GONE);
                    }
                    if (cartCountText != null) {
                        cartCountText.setVisibility(View.GONE);
                        cartLimitHint.setVisibility(View.GONE);
                        cartEmptyHint.setVisibility(View.GONE);
                        cartSaveHint.setVisibility(View.GONE);
                    }
                    hasCartItems = false;
                }
            } else {
                if (cartContainer != null) {
                    cartContainer.setVisibility(View.GONE);
                }
            }
        } else {//单人形象
            if (pageState == 1) {
                if (cartContainer != null) {
                    cartContainer.setVisibility(View.VISIBLE);
                }
                if (cartManager != null && cartManager.getCount() > 0) {
                    if (cartCountText != null) {
                        cartCountText.setVisibility(View.VISIBLE);
                        cartCountText.setText(String.valueOf(cartManager.getCount()));
                        cartLimitHint.setVisibility(View.VISIBLE);
                        cartEmptyHint.setVisibility(View.GONE);
                        cartSaveHint.setVisibility(View.GONE);
                    }
                    hasCartItems = true;
                } else {
                    if (cartCountText != null) {
                        cartCountText.setVisibility(View.GONE);
                        cartLimitHint.setVisibility(View.GONE);
                        cartEmptyHint.setVisibility(View.VISIBLE);
                        cartSaveHint.setVisibility(View.GONE);
                    }
                    hasCartItems = false;
                }
            } else {
                if (cartContainer != null) {
                    cartContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 加载数据失败
     */
    private void handleLoadError() {
        if (null != loadingView)
            loadingView.setVisibility(View.GONE);
        if (NetworkUtils.isNetworkConnected(this)) {
            showDialog(DIALOG_TYPE_UNLOAD_RES, 0);
        } else {
            showDialog(DIALOG_TYPE_NET_ERROR, 0);
        }
    }

    /**
     * 点击返回按钮事件
     */
    private void handleBackNavigation() {
        if (pageState == 1) { //换装页面点返回
            // Leaving the user's own mall in two-person mode restores mode 3, so applySceneState
            // rebuilds the two-person scene with the anchor.
            if (twoPersonMode) {
                editMode = 3;
            }
            if (hallInfo != null && hallInfo.getCurrent() != null) {
                // Captured before loadAnchorWears, which overwrites the avatar's gender with the
                // saved image's gender. The comparison below therefore tells whether the user
                // switched gender while in the mall.
                String currentGender = selfPerson.getGender();
                boolean wearAdded = loadAnchorWears();
                if (TextUtils.equals(hallInfo.getCurrent().getCurrentGender(), currentGender)) {
                    applySceneState(true);
                } else {
                    applySceneState(false);
                }

                // Only single mode resaves here. The screenshot is taken in onActionStart once the
                // stand action played by applyTransform starts.
                if (wearAdded && editMode == 1) {
                    clearUnownedWears(true);
                }
            }
            enterHallView(true);
            if (twoPersonMode) {
                // Time spent in the mall in seconds; for example, 95000 ms reports "95".
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "AnchorMallPage_BackBtn_Time", "AnchorMallPage_BackBtn_Time", String.valueOf((System.currentTimeMillis() - modeEnterTime) / 1000));
            } else {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "MallPage_BackBtn_Time", "MallPage_BackBtn_Time", String.valueOf((System.currentTimeMillis() - modeEnterTime) / 1000));
            }
        } else if (pageState == 3) {//结算页面点返回

            if (twoPersonMode) {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "AnchorShoppingCarPage_BackBtn_Click");
            } else {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "ShoppingCarPage_BackBtn_Click");
            }
            // After the cart view closes, applyTransform clears any drag or rotation left over and
            // replays the stand action in single mode.
            returnToMall();
            applyTransform();
        } else {//大厅页面点返回
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "HallPage_BackBtn_Time", "HallPage_BackBtn_Time", String.valueOf((System.currentTimeMillis() - hallEnterTime) / 1000));
            finish();
        }
    }

    /**
     * 跳转到我的形象页面
     */
    private void openMinePage() {
        // pageState 2 marks the hall as left. openedMinePage makes onStart reload hall data when
        // this screen comes back to the front.
        pageState = 2;
        startActivity(new Intent(this, WodexunixingxiangActivity.class));
        this.openedMinePage = true;
    }

    /**
     * 跳转到商城
     */
    private void returnToMall() {
        // Shows the mall again after checkout. pageState returns to 1 and touch is re-enabled only
        // when the cart view exists. The mall view is shown, the edit panel is shown only in
        // single mode, and the cart bar is refreshed for the new state.
        if (shoppingCartView != null) {
            pageState = 1;
            if (touchView != null) {
                touchView.reset();
                touchView.setTouchEnabled(true);
            }
            shoppingCartView.setVisibility(View.GONE);
        }
        if (this.mallView != null) {
            this.mallView.setVisibility(View.VISIBLE);
        }
        if (editMode == 1) {//编辑模式
            if (editPanel != null) {
                editPanel.setVisibility(View.VISIBLE);
            }
        }
        refreshCartUi();
    }

    /**
     * 读取当前形象中已拥有的服饰，返回是否有需要重新保存的服饰
     */
    private boolean loadAnchorWears() {
        boolean wearAdded = VirtualMineListManager.getInstance().removeExpired();
        selfPerson.setGender(hallInfo.getCurrent().getCurrentGender());
        selfPerson.initGoodsList(VirtualMineListManager.getInstance().getMallItems(), true);

        if (hallInfo != null && hallInfo.getCurrent() != null) {
            if (extraWears != null) {
                extraWears.clear();
            }
            if (!TextUtils.isEmpty(hallInfo.getCurrent().getProperty())) {
                try {
                    VirtualPropertyInfo propertyInfo = VirtualPropertyInfo.getVirtualPropertyInfo(hallInfo.getCurrent().getProperty(), true);
                    // A null parse result returns at once, leaving extraWears empty and the result
                    // as set by removeExpired.
                    if (propertyInfo == null) {
                        return wearAdded;
                    }
                    //形象属于当前用户时，只保留已拥有或免费的服饰
                    if (!TextUtils.equals(UserUtilsLite.getUid(), propertyInfo.getUid())) {
                        // An image saved under another uid keeps no extra wears and always reports
                        // that a resave is needed.
                        wearAdded = true;
                        return wearAdded;
                    }
                    if (propertyInfo.getWears() != null) {
                        for (int i = 0; i < propertyInfo.getWears().size(); i++) {
                            if (mineListManager.containsUnit(propertyInfo.getWears().get(i)) || VirtualGoodsListManager.getInstance().isUnitFree(propertyInfo.getWears().get(i))) {
                                if (extraWears == null) {
                                    extraWears = new ArrayList<>();
                                }
                                extraWears.add(propertyInfo.getWears().get(i));
                            } else {
                                wearAdded = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while parsing or checking wears is treated as needing a resave.
                    wearAdded = true;
                }
            }
        }
        return wearAdded;
    }

    /**
     * 加载背景
     */
    private void loadBackground() {
        File backgroundFile = new File(VirtualConfig.getBackgroundPath());
        if (backgroundFile.exists()) {
            FrescoImageLoader.getInstance().loadImage(backgroundImage, VirtualConfig.getBackgroundPath());
        }
    }

    /**
     * 设置监听
     */
    private void bindCallbacks() {
        touchView.setTouchCallback(new VirtualTouchView.TouchCallback() {
            @Override
            public void onScale(double scale_v) {
                if (!dataReady || editMode == 3) {//没有加载完成 || 如果是双人模式则返回
                    return;
                }
                applyScale(scale_v);
                scale = scale_v;
            }

            @Override
            public void onRotate(double v) {
                if (!dataReady) {
                    return;
                }
                applyRotation(v);
                rotation = v;

            }

            @Override
            public void onMove(float v, float v1, float v2, float v3) {

                if (!dataReady) {
                    return;
                }
                if (null != ogreImage && editMode == 1)
                    ogreImage.dragPerson(selfPerson, v2, v3);
            }

        });
        ogreImage.setCallBack(new Ogre3DVirtualImage.VirtualImageCallBack() {

            @Override
            public void onIdle() {
                if (null != ogreImage && editMode == 1) {
                    VirtualCommonBean.GenderBean.ActionBeans.ActionBean action = VirtualConfig.getIdleAction(currentGenderBean);
                    if (action != null) {
                        ogreImage.playAction(selfPerson, action.getUnit(), action.getDuration());
                    }
                }
            }

            @Override
            public void onActionEnd() {
                if (null != ogreImage) {
                    VirtualCommonBean.GenderBean.ActionBeans.ActionBean action = VirtualConfig.getStandAction(currentGenderBean);
                    if (action == null) return;
                    if (editMode == 1)
                        ogreImage.playAction(selfPerson, action.getUnit(), action.getDuration());
                }
            }

            @Override
            public void onActionStart(String unit) {
                // currentAction is set by applyTransform's stand action, so the screenshot is
                // taken once the avatar enters that pose after clearUnownedWears has run.
                if (screenshotPending && TextUtils.equals(currentAction, unit)) {
                    takeScreenshot();
                }
            }
        });
    }

    /**
     * Registers for wallet updates and EventBus events (skipping registration if already
     * registered) and creates a fresh, empty cart. Both managers must exist before hall data
     * arrives, because refreshMallState and applySceneState use them.
     */
    private void initManagers() {
        MyWalletCache.getInstance().addListener(this);
        cartManager = new VirtualShoppingCartManager();
        mineListManager = VirtualMineListManager.getInstance();
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
    }


    /**
     * 界面跳转传值 intent
     */
    private void parseIntent() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                twoPersonMode = intent.getBooleanExtra("intent_type_two_person", false);
                anchorPropertyJson = intent.getStringExtra("intent_type_anchor_property");
                anchorId = intent.getStringExtra("intent_type_anchor_id");
                anchorAllowGift = intent.getBooleanExtra("intent_type_anchor_allow", true);
                if (!twoPersonMode || TextUtils.isEmpty(anchorPropertyJson)) {
                    twoPersonMode = false;
                    anchorPropertyJson = null;
                    anchorPerson = null;
                    return;
                }
            } else {
                return;
            }
            anchorPerson = VirtualGiftManager.getInstance().getSenderImage(anchorPropertyJson, false);
            if (anchorPerson == null || TextUtils.isEmpty(anchorId) || TextUtils.isEmpty(anchorPerson.uid) || !anchorId.equals(anchorPerson.uid) || anchorId.equals(UserUtilsLite.getUid())) {
                anchorPerson = null;
                twoPersonMode = false;
                anchorPropertyJson = null;
                return;
            }

            anchorPerson.setDataHandleListener(anchorDataListener);
            anchorPerson.setIsGive(true);
            if (anchorPerson.listWears != null) {
                anchorWears.addAll(anchorPerson.listWears);
            }
            if (TextUtils.equals(anchorPerson.getGender(), "F")) {
                anchorGenderBean = VirtualCommonManager.getInstance().getFemaleBean();
            } else {
                anchorGenderBean = VirtualCommonManager.getInstance().getMaleBean();
            }
            anchorSceneBean = VirtualCommonManager.getInstance().getTwoPersonBean();
            anchorActionBean = VirtualCommonManager.getInstance().getAnchorBean();
            // If no stand action exists, the next line throws; the catch below handles it by
            // reverting to single mode.
            VirtualCommonBean.GenderBean.ActionBeans.ActionBean currentAction = VirtualConfig.getStandAction(anchorActionBean);
            anchorPerson.imageAction = currentAction.getUnit();
            requestNoExpireGoods(anchorId);//请求主播的永久物品id
            anchorPerson.initGoodsList(null, true);
            editMode = 3;
        } catch (Exception e) {
            anchorPerson = null;
            twoPersonMode = false;
            anchorPropertyJson = null;
            e.printStackTrace();
        }
    }


    /**
     * 更新金币-余额
     */
    private void updateCoinDisplay() {
        if (VirtualConfig.isUseMainCoin()) {
            if (null != walletText)
                walletText.setText(String.valueOf(MyWalletCache.getCoinBalance()));
            if (null != coinImage)
                coinImage.setImageResource(R.drawable.b4b);
        } else {
            if (null != walletText)
                walletText.setText(String.valueOf(MyWalletCache.getNobleBalance()));
            if (null != coinImage)
                coinImage.setImageResource(R.drawable.axh);
        }
    }

    /**
     * Runs on every layout pass. It always reads the texture size. When the root size is non-zero
     * and has changed, it stores that size as both the layout size and the base viewport size, and
     * reapplies the viewport if a scene is loaded. Since the saved size equals the layout size at
     * that moment, both offsets come out as 0 and the Y passed is textureHeight − savedHeight; for
     * example, a 1920-tall texture with an 1800-tall root gives 120.
     */
    private void setupLayoutListener() {
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (rootView != null) {
                        int currentWidth = rootView.getWidth();
                        int currentHeight = rootView.getHeight();
                        textureWidth = textureView.getWidth();
                        textureHeight = textureView.getHeight();
                        if (currentWidth != 0 && currentHeight != 0) {
                            if (currentWidth != layoutWidth || currentHeight != layoutHeight) {
                                layoutWidth = currentWidth;
                                layoutHeight = currentHeight;
                                savedHeight = layoutHeight;
                                savedWidth = layoutWidth;
                                if (null != ogreImage && sceneLoaded) {
                                    int virtualX = (layoutWidth - savedWidth) / 2;
                                    int virtualY = (layoutHeight - savedHeight) / 2;
                                    if (virtualY < 0) {
                                        virtualY = 0;
                                    }
                                    virtualY = textureHeight - savedHeight - virtualY;
                                    ogreImage.setViewport(virtualX, virtualY, savedWidth, savedHeight, true);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Deletes the previous temporary file, then asks the renderer to write a screenshot there. On
     * success, the image is cropped to the screen and passed to saveAvatar. On failure, or with no
     * renderer, the pending flag is cleared, the loading view is hidden and a toast is shown
     * unless suppressed. A failure during checkout also calls refreshMallState(true) to reload the
     * owned list.
     */
    private void takeScreenshot() {
        if (null != ogreImage) {
            final String tmpScreenShot = VirtualConfig.getVirtualDir() + "tmp.png";
            FileUtilsLite.deleteFile(tmpScreenShot);
            ogreImage.screenShot(tmpScreenShot, new IOgreScreeanShotListener() {
                @Override
                public void onSuccess(String path) {
                    VirtualConfig.cropBitmapToScreen(path);
                    saveAvatar(path);
                    screenshotPending = false;
                }

                @Override
                public void onFailed() {
                    if (!suppressToast)
                        ToastUtils.show(VirtualEditActivity.this, "形象保存失败，请重试～");
                    if (pageState == 3) {
                        refreshMallState(true);
                    }
                    if (null != loadingView)
                        loadingView.setVisibility(View.GONE);
                    screenshotPending = false;
                }
            });
        } else {
            screenshotPending = false;
            if (!suppressToast)
                ToastUtils.show(VirtualEditActivity.this, "形象保存失败，请重试～");
            if (null != loadingView)
                loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the click and opens the recharge screen for either currency.
     */
    private void openRecharge() {
        EventAgentWrapper.onEvent(BaseApplication.getContext(), "RechargeBtn_Click");
        if (VirtualConfig.isUseMainCoin()) {
            FufeibanpingActivity.start2(this);
        } else {
            FufeibanpingActivity.start2(this);
        }
    }

    /**
     * Detaches both avatars' data listeners and the wallet listener, so their callbacks stop
     * reaching this screen after it is destroyed.
     */
    private void releaseListeners() {
        if (null != anchorPerson) {
            anchorPerson.setDataHandleListener(null);
        }
        if (null != selfPerson) {
            selfPerson.setDataHandleListener(null);
        }
        if (null != anchorPerson) {
            anchorPerson.setDataHandleListener(null);
        }
        MyWalletCache.getInstance().removeListener(this);
    }

    /**
     * 应用产出拖动旋转捏合等操作并且重置为原始状态
     */
    private void applyTransform() {
        if (transformInfo != null && transformInfo.getTransformEuler() != null) {
            // The reset flag is set for this one message only and cleared afterwards, so later
            // rotation messages from applyRotation do not carry it.
            transformInfo.setIsReset(1);
            String jsontext = transformInfo.getJsonString();
            if (null != ogreImage && !TextUtils.isEmpty(jsontext)) {
                ogreImage.sendData(selfPerson, 8, jsontext);
                if (editMode == 3) {
                    ogreImage.sendData(anchorPerson, 8, jsontext);
                }
            }
            transformInfo.setIsReset(0);
        }
        // Replaying the stand action also records it in currentAction. That is the action
        // onActionStart waits for before taking a pending save screenshot.
        if (null != ogreImage && editMode == 1) {//编辑模式
            VirtualCommonBean.GenderBean.ActionBeans.ActionBean action = VirtualConfig.getStandAction(currentGenderBean);
            if (action != null) {
                currentAction = action.getUnit();
                ogreImage.playAction(selfPerson, action.getUnit(), action.getDuration());
            }
        }
    }

    /**
     * Dialog kinds for showDialog. The value selects the text, what OK does and whether the back
     * key is consumed.
     */
    private static final int DIALOG_TYPE_UNLOAD_RES = 1;
    private static final int DIALOG_TYPE_NET_ERROR = 2;
    private static final int DIALOG_TYPE_MALL_PRELOAD_TIPS = 3;
    private static final int DIALOG_TYPE_MALE_TIPS = 4;
    private static final int DIALOG_TYPE_FEMALE_TIPS = 5;
    private static final int DIALOG_TYPE_HUADAN_SHORTAGE = 6;
    private static final int DIALOG_TYPE_TOTAL_SHORTAGE = 7;
    private static final int DIALOG_TYPE_LOWER_VERSION = 8;
    private static final int DIALOG_TYPE_ANCHOR_MALL_WARNING = 9;

    /**
     * Finds and wires the views, binds the renderer to the texture view, and starts with touch
     * disabled until the mall is entered. The anchor mall button and the dress title depend on
     * twoPersonMode, so parseIntent must run first. It then records the preload count and requests
     * hall data at once only when nothing is still preloading; otherwise the preload poll requests
     * it later.
     */
    private void initView() {
        tipsView = (VirtualTipsView) findViewById(R.id.dt0);
        paymentPopup = new PaymentPopup(this);
        maskView = findViewById(R.id.dos);
        rootView = findViewById(R.id.do6);
        videoRenderPlugin = (VideoRenderSurfaceViewPlugin) findViewById(R.id.dm7);
        videoRenderPlugin.setViewBackgroundColor(-1, 0.0f, 0.0f, 0.0f, 0.0f);
        textureView = (TextureView) findViewById(R.id.d1s);
        videoRenderPlugin.enableTopRenderView(textureView);
        ogreImage.setRenderPlugin(videoRenderPlugin);
        touchView = (VirtualTouchView) findViewById(R.id.d6v);
        mallView = (VirtualMallView) findViewById(R.id.dro);
        backgroundImage = (SimpleDraweeView) findViewById(R.id.avg);
        mallContainer = (LinearLayout) findViewById(R.id.bcc);
        rechargeButton = (LinearLayout) findViewById(R.id.bbw);
        rechargeButton.setOnClickListener(this);
        coinIcon = (ImageView) findViewById(R.id.po);
        coinIcon.setOnClickListener(this);
        coinImage = (ImageView) findViewById(R.id.awr);
        editPanel = (LinearLayout) findViewById(R.id.bbz);
        hallPanel = (LinearLayout) findViewById(R.id.bc3);
        maleButton = (ImageView) findViewById(R.id.avh);
        femaleButton = (ImageView) findViewById(R.id.avq);
        backButton = (ImageView) findViewById(R.id.ld);
        backButton.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.lc);
        closeButton.setOnClickListener(this);
        mallButton = (LinearLayout) findViewById(R.id.n7);
        mallButton.setOnClickListener(this);
        mineButton = (LinearLayout) findViewById(R.id.n8);
        mineButton.setOnClickListener(this);
        mallView.setListener(this);
        touchView.reset();
        touchView.setTouchEnabled(false);
        anchorMallButton = (LinearLayout) findViewById(R.id.l_);
        if (twoPersonMode) {
            anchorMallButton.setVisibility(View.VISIBLE);
            anchorMallButton.setOnClickListener(this);
        } else {
            anchorMallButton.setVisibility(View.GONE);
        }
        walletText = (TextView) findViewById(R.id.d1c);
        cartContainer = (LinearLayout) findViewById(R.id.bbv);
        cartContainer.setOnClickListener(this);
        cartCountText = (TextView) findViewById(R.id.cz4);
        cartLimitHint = (TextView) findViewById(R.id.cz3);
        cartEmptyHint = (TextView) findViewById(R.id.d0q);
        cartSaveHint = (TextView) findViewById(R.id.czt);
        loadingView = (VirtualLoadingView) findViewById(R.id.bjl);
        shoppingCartView = (VirtualShoppingCartView) findViewById(R.id.dsx);
        shoppingCartView.setListener(this);
        dressTitle = (TextView) findViewById(R.id.d0d);
        if (twoPersonMode) {
            dressTitle.setText("装扮自己");
        } else {
            dressTitle.setText("装扮");
        }
        preloadView = (VirtualPreloadView) findViewById(R.id.dst);
        selfPerson.setDataHandleListener(selfDataListener);
        loadBackground();
        bindCallbacks();
        updateCoinDisplay();
        setupLayoutListener();
        // Recorded once here; later polls measure progress against this count.
        preloadTotal = VirtualGlobal.getRemainingCount();
        if (isPreloadDone()) {
            preloadView.setVisibility(View.GONE);
            refreshHallData(false);
        }
        if (VirtualConfig.hasNewGoods()) {
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackRequested() {
        EventAgentWrapper.onEvent(BaseApplication.getContext(), "HallPage_BackBtn_Time", "HallPage_BackBtn_Time", String.valueOf((System.currentTimeMillis() - hallEnterTime) / 1000));
        finish();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MESSAGE_ID_RELOAD) {
            handler.removeMessages(MESSAGE_ID_RELOAD);
            if (0 == (VirtualGlobal.getRemainingCount())) {
                if (null != preloadView)
                    preloadView.setVisibility(View.GONE);
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "PreloadPopup_Click", "action", "1");
                refreshHallData(false);
            } else {
                if (null != preloadView)
                    preloadView.setProgress((preloadTotal - VirtualGlobal.getRemainingCount()) * 100 / preloadTotal);
                handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_ID_RELOAD), 1000);
            }
        }
    }

    @Override
    public void onMallReset() {
        returnToMall();
        applySceneState(true);
        enterHallView(true);
    }

    @Override
    public void onBackPressed() {
        if ((null != loadingView && loadingView.getVisibility() == View.GONE) || pageState == 0) {
            handleBackNavigation();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lc || view.getId() == R.id.ld || dataReady) {
            switch (view.getId()) {
                case R.id.lc:
                case R.id.ld:
                    handleBackNavigation();
                    break;
                case R.id.n7:
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "HallPage_MallBtn_Click");
                    enterMallMode(false);
                    break;
                case R.id.n8:
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "HallPage_MineBtn_Click");
                    openMinePage();
                    break;
                // Toggles the paying currency. The tip names the currency being switched to,
                // chosen from the value before the toggle: main coin in use means the tip names
                // the noble currency.
                case R.id.po:
                    if (VirtualConfig.isUseMainCoin()) {
                        paymentPopup.hide();
                        paymentPopup.showTips(rechargeButton, "当前消费贵族豆余额");
                    } else {
                        paymentPopup.hide();
                        paymentPopup.showTips(rechargeButton, "当前消费快呀豆余额");
                    }
                    boolean target = !VirtualConfig.isUseMainCoin();
                    VirtualConfig.setUseMainCoin(target);
                    updateCoinDisplay();
                    break;
                // Each gender button asks for confirmation only when the chosen gender differs
                // from the current one; switchGender runs from the dialog's OK.
                case R.id.avh:
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "MallPage_GenderSwitchingBtn_Click");
                    if (!TextUtils.equals(selfPerson.getGender(), "M")) {
                        showDialog(DIALOG_TYPE_MALE_TIPS, 0);
                    }
                    break;
                case R.id.avq:
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "MallPage_GenderSwitchingBtn_Click");
                    if (!TextUtils.equals(selfPerson.getGender(), "F")) {
                        showDialog(DIALOG_TYPE_FEMALE_TIPS, 0);
                    }
                    break;
                // In single mode, a non-empty cart opens checkout at scale 1. An empty cart saves
                // directly: expired items are dropped, unowned wears are stripped, a screenshot is
                // armed, and each worn unit is reported. In two-person mode, an empty cart does
                // nothing.
                case R.id.bbv:
                    if (editMode == 1) {
                        if (hasCartItems) {
                            scale = 1.f;
                            applyScale(scale);
                            openShoppingCart();
                        } else {
                            //保存形象
                            EventAgentWrapper.onEvent(BaseApplication.getContext(), "MallPage_SaveBtn_Click");
                            VirtualMineListManager.getInstance().removeExpired();
                            clearUnownedWears(false);
                            List<String> allWears = selfPerson.getAllWears();
                            if (allWears != null) {
                                for (int i = 0; i < allWears.size(); i++) {
                                    VirtualGoodsListManager.getInstance().reportCommodityEvent(allWears.get(i), true);
                                }
                            }
                        }
                    } else {
                        if (hasCartItems) {
                            EventAgentWrapper.onEvent(BaseApplication.getContext(), "AnchorMallPage_Commodity_ShoppingCart");
                            scale = 1.f;
                            applyScale(scale);
                            openShoppingCart();
                        }
                    }
                    break;
                case R.id.l_:
                    // The anchor mall opens only when the anchor allows gifts. The event's action
                    // is 0 when the mall opens and 1 when it is refused.
                    if (anchorAllowGift) {
                        EventAgentWrapper.onEvent(BaseApplication.getContext(), "HallPage_AnchorMallBtn_Click", "action", "0");
                        enterMallMode(true);
                    } else {
                        EventAgentWrapper.onEvent(BaseApplication.getContext(), "HallPage_AnchorMallBtn_Click", "action", "1");
                        showDialog(DIALOG_TYPE_ANCHOR_MALL_WARNING, 0);
                    }
                    break;
                case R.id.bbw:
                    openRecharge();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_);
        parseIntent();
        initManagers();
        initView();
        MyWalletCache.getInstance().refresh();
        VirtualPreLoadStateMachine.getInstance().setInEditPage(true);
        hallEnterTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        super.onDestroy();
        this.releaseListeners();
        VirtualPreLoadStateMachine.getInstance().setInEditPage(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VirtualStateBean noticeEvent) {
        if (null != noticeEvent && noticeEvent.isClose) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyWalletCache.getInstance().refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (openedMinePage) {
            refreshHallData(false);
            openedMinePage = false;
        }

    }

    /**
     * 应用切换后状态
     *
     * @param flag = true 性别未变，只更新服饰 , false 重新加载场景
     */
    private void applySceneState(boolean flag) {
        // sceneLoaded stays false during the rebuild, so the layout listener leaves the viewport
        // alone. It is set back only when the rebuild finishes, not on the early version-check
        // returns.
        sceneLoaded = false;
        if (hallInfo != null && hallInfo.getCurrent() != null) {
            selfPerson.imageId = String.valueOf(hallInfo.getCurrent().getId());
            if (TextUtils.equals(selfPerson.getGender(), "F")) {
                femaleButton.setSelected(true);
                maleButton.setSelected(false);
                currentGenderBean = VirtualCommonManager.getInstance().getFemaleBean();
            } else {
                femaleButton.setSelected(false);
                maleButton.setSelected(true);
                currentGenderBean = VirtualCommonManager.getInstance().getMaleBean();
            }

            VirtualCommonBean.GenderBean.ActionBeans.ActionBean action = VirtualConfig.getStandAction(currentGenderBean);
            long duration = 0;
            if (action != null) {
                currentAction = action.getUnit();
                selfPerson.imageAction = action.getUnit();
                duration = action.getDuration();
            }
            selfPerson.imageStandard = currentGenderBean.getDollID();
            femaleButton.setOnClickListener(this);
            maleButton.setOnClickListener(this);
            // Wears are the gender defaults followed by the owned extras; for example, defaults
            // [a, b] with extras [c] give [a, b, c]. Without extras, the defaults list itself is
            // assigned.
            if (extraWears == null || extraWears.size() == 0) {
                selfPerson.listWears = currentGenderBean.getDefaultWears();
            } else {
                selfPerson.listWears = new ArrayList<>();
                selfPerson.listWears.addAll(currentGenderBean.getDefaultWears());
                selfPerson.listWears.addAll(extraWears);
            }
            // The avatar's worn set and the cart are emptied before the list is worn again, so
            // nothing tried on in the mall carries over.
            selfPerson.clearWears();
            cartManager.clear();
            if (selfPerson.listWears != null && selfPerson.listWears.size() > 0) {
                for (int i = 0; i < selfPerson.listWears.size(); i++) {
                    String unit = selfPerson.listWears.get(i);
                    // A wear passes only when the client supports its unit and the version level
                    // is at most 1. Otherwise the low-version dialog, whose OK closes the screen,
                    // stops the rebuild with dataReady false and the hall panel hidden.
                    if (VirtualGoodsListManager.getInstance().isSmallClientUnit(unit)) {
                        if (VirtualGlobal.getVersionLevel() > 1) {
                            showDialog(DIALOG_TYPE_LOWER_VERSION, 0);
                            dataReady = false;
                            if (hallPanel != null)
                                hallPanel.setVisibility(View.GONE);
                            return;
                        } else {
                            selfPerson.putOn(null, unit, false);
                        }
                    } else {
                        showDialog(DIALOG_TYPE_LOWER_VERSION, 0);
                        dataReady = false;
                        if (hallPanel != null)
                            hallPanel.setVisibility(View.GONE);
                        return;
                    }
                }
                // Rereads the list from the avatar so that it matches the worn set that putOn
                // produced.
                selfPerson.listWears = selfPerson.getAllWears();
            }

            // Two-person scenes use the shared scene's stand action for the user. They strip all
            // of the anchor's current wears, put the original anchorWears back, then load both
            // avatars in one scene.
            if (editMode == 3) {//双人模式，使用双人场景的动作
                VirtualCommonBean.GenderBean.ActionBeans.ActionBean mainAction = VirtualConfig.getStandAction(anchorSceneBean);
                if (mainAction != null) {
                    selfPerson.imageAction = mainAction.getUnit();
                    duration = mainAction.getDuration();
                }
                if (anchorPerson != null) {
                    if (anchorPerson.listWears == null) {
                        anchorPerson.listWears = new ArrayList<>();
                    } else {
                        anchorPerson.listWears.clear();
                        List<String> allWears = anchorPerson.getAllWears();
                        if (allWears != null && allWears.size() > 0) {
                            for (int i = 0; i < allWears.size(); i++) {
                                String unit = allWears.get(i);
                                anchorPerson.takeOff(null, unit, false);
                            }
                        }
                    }
                    if (anchorWears != null && anchorWears.size() > 0) {
                        for (int i = 0; i < anchorWears.size(); i++) {
                            String unit = anchorWears.get(i);
                            anchorPerson.putOn(null, unit, false);
                        }
                        anchorPerson.listWears = anchorPerson.getAllWears();
                    }
                }
                ogreImage.loadTwoPersonScene(selfPerson, anchorPerson, currentGenderBean.getSenceID(), duration);
            } else {
                // With the same gender, only the wears are swapped and the stand action is
                // replayed on the existing scene; otherwise the whole scene is loaded for the
                // gender.
                if (flag) {
                    ogreImage.updateWears(selfPerson, selfPerson.listWears);
                    if (action != null) {
                        ogreImage.playAction(selfPerson, action.getUnit(), action.getDuration());
                    }
                } else {
                    ogreImage.loadScene(selfPerson, currentGenderBean.getSenceID(), duration);
                }
            }
            sceneLoaded = true;
            // Reapplies the current scale so that the new scene gets the same viewport as before.
            applyScale(scale);
        }
    }

    /**
     * 应用进入大厅
     */
    private void enterHallView(boolean clearWears) {
        pageState = 0;
        if (null != paymentPopup) {
            paymentPopup.hide();
        }
        if (VirtualConfig.hasNewGoods()) {
            tipsView.setVisibility(View.VISIBLE);
        }
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
        }
        cartManager.clear();
        applyTransform();
        if (touchView != null) {
            touchView.reset();
            touchView.setTouchEnabled(false);
        }
        if (null != ogreImage) {
            // Offsets are computed from the layout and base sizes, which are equal after
            // setupLayoutListener runs, so both are 0. The final argument is false here, unlike in
            // applyScale.
            int virtualX = (layoutWidth - savedWidth) / 2;
            int virtualY = (layoutHeight - savedHeight) / 2;
            scale = 1f;
            ogreImage.setViewport(virtualX, virtualY, savedWidth, savedHeight, false);
        }
        if (mallView != null) {
            mallView.setVisibility(View.GONE);
        }
        if (mallContainer != null) {
            mallContainer.setVisibility(View.GONE);
        }
        if (editPanel != null) {
            editPanel.setVisibility(View.GONE);
        }
        if (hallPanel != null) {
            hallPanel.setVisibility(View.VISIBLE);
        }
        if (maskView != null) {
            maskView.setVisibility(View.INVISIBLE);
        }
        if (cartContainer != null) {
            cartContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Opens the screen in single mode, but only when the feature is both enabled and supported. A
     * context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void launch(Context context) {
        if (!PreferenceManager.isVirtualImageEnabled() || !PreferenceManager.isVirtualImageSupported()) {
            return;
        }
        Intent virtualIntent = new Intent(context, VirtualEditActivity.class);
        if (!(context instanceof Activity)) {
            virtualIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        virtualIntent.putExtra("intent_type_two_person", false);
        context.startActivity(virtualIntent);
    }

    /**
     * Downloads the background without cache, then replaces the stored background file and records
     * the URL. Failure and progress callbacks do nothing, so the old background stays in place.
     */
    private void downloadBackground(final String url) {
        HttpRequest file = new DownloadFileRequest(url, new HttpListener<File>() {
            @Override
            public void onResponse(File tmpFile) {
                if (null != tmpFile && tmpFile.exists()) {
                    FileUtilsLite.deleteFile(VirtualConfig.getBackgroundPath());
                    File toFile = new File(VirtualConfig.getBackgroundPath());
                    tmpFile.renameTo(toFile);
                    // The URL is stored only after the file is in place, so a failed download is
                    // tried again on the next hall load, because needDownloadBackground still sees
                    // a different URL.
                    PreferenceManagerLite.setString("virtual_mall_background", url);
                }

            }


            @Override
            public void onFailure(HttpError error) {

            }
        }) {
            @Override
            public File getFile() {
                // Downloads to a separate _tmp file, so the file in use is replaced only after a
                // complete download.
                return new File(VirtualConfig.getBackgroundPath() + "_tmp");
            }

            @Override
            public void onDownloadProgress(long finish, long total, boolean done) {
            }
        };
        file.setNoCache(true);
        HttpClient.addDownload(file, false);
    }

    /**
     * Requests two-person mode only when anchor property JSON is present. parseIntent still
     * validates the anchor id and data, and may fall back to single mode.
     */
    public static void launchForAnchor(Context context, String anchorPropertyJson, String anchorId, boolean allowGift) {
        if (!PreferenceManager.isVirtualImageEnabled() || !PreferenceManager.isVirtualImageSupported()) {
            return;
        }
        Intent virtualIntent = new Intent(context, VirtualEditActivity.class);
        if (!(context instanceof Activity)) {
            virtualIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!TextUtils.isEmpty(anchorPropertyJson)) {
            virtualIntent.putExtra("intent_type_two_person", true);
            virtualIntent.putExtra("intent_type_anchor_property", anchorPropertyJson);
            virtualIntent.putExtra("intent_type_anchor_id", anchorId);
            virtualIntent.putExtra("intent_type_anchor_allow", allowGift);
        } else {
            virtualIntent.putExtra("intent_type_two_person", false);
        }
        context.startActivity(virtualIntent);
    }

    /**
     * Scales the base viewport around the layout centre. Example: base and layout 1080×1920 at
     * scale 1.2 give a 1296×2304 viewport with X = (1080 − 1296) / 2 = −108. Y = (1920 − 2304) / 2
     * = −192 is clamped to 0, and with a 1920-tall texture it becomes 1920 − 2304 − 0 = −384.
     */
    private void applyScale(double scale_v) {
        if (null != ogreImage) {
            double desiredWidth = savedWidth * scale_v;
            double desiredHeight = savedHeight * scale_v;
            int virtualX = (int) ((layoutWidth - desiredWidth) / 2.f);
            int virtualY = (int) ((layoutHeight - desiredHeight) / 2.f);
            if (virtualY < 0) virtualY = 0;
            virtualY = (int) (textureHeight - desiredHeight - virtualY);
            ogreImage.setViewport(virtualX, virtualY, (int) desiredWidth, (int) desiredHeight, true);
        }
    }

    /**
     * Shows loading, marks data not ready and requests hall data. On failure, it shows the
     * load-error dialog. On success, it refreshes the background if needed, stores hallInfo and
     * continues to refreshMallState. A response without a current image is ignored, leaving
     * loading visible and dataReady false.
     */
    public void refreshHallData(final boolean needToSave) {
        if (null != loadingView)
            loadingView.setVisibility(View.VISIBLE);
        dataReady = false;
        // A save in two-person mode removes the user's avatar here and passes false on, so
        // refreshMallState rebuilds the whole scene instead of only hiding the loading view.
        if (needToSave && editMode == 3) {
            ogreImage.removePerson(selfPerson);
        }
        VirtualHallDataManager.getInstance().requestHallData(new VirtualHallDataManager.IVirtualHallDataListener() {
            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "onFailure: " + msg);
                handleLoadError();
            }

            @Override
            public void onLoaded(VirtualHallImageInfo virtualHallImageInfo) {
                if (virtualHallImageInfo != null && virtualHallImageInfo.getCurrent() != null) {
                    if (!TextUtils.isEmpty(virtualHallImageInfo.getBackGroundImg()) && needDownloadBackground(virtualHallImageInfo.getBackGroundImg())) {
                        // Loads straight from the URL only when the local file is missing;
                        // otherwise the cached file from loadBackground keeps showing.
                        FrescoImageLoader.getInstance().loadImageWithTag(backgroundImage, virtualHallImageInfo.getBackGroundImg(), "xunixingxiang");
                    }
                    hallInfo = virtualHallImageInfo;
                    if (needToSave && editMode == 3) {
                        refreshMallState(false);
                    } else {
                        refreshMallState(needToSave);
                    }
                }
            }
        });
    }

    /**
     * Starts a download when the URL differs from the stored one, and also when no local file
     * exists. It returns true only when the file is missing, telling the caller to load the image
     * from the URL meanwhile. With a changed URL and the old file present, it returns false and
     * the old file shows until the download replaces it.
     */
    private boolean needDownloadBackground(String backgroundUrl) {
        String oldBackgroundUrl = PreferenceManagerLite.getString("virtual_mall_background");
        if (!TextUtils.equals(backgroundUrl, oldBackgroundUrl)) {
            downloadBackground(backgroundUrl);
        }
        File backgroundFile = new File(VirtualConfig.getBackgroundPath());
        if (!backgroundFile.exists()) {
            downloadBackground(backgroundUrl);
            return true;
        }
        return false;
    }

    /**
     * Acts only on a real change. It clears extra wears so the new gender starts from its
     * defaults, rebuilds the scene, and resets touch and scale. It then rebinds the mall to the
     * avatar and refreshes the cart, which applySceneState emptied.
     */
    private void switchGender(String gender) {
        if (!TextUtils.equals(gender, selfPerson.getGender())) {
            if (cartContainer != null)
                cartContainer.setVisibility(View.VISIBLE);
            selfPerson.setGender(gender);
            if (extraWears != null)
                extraWears.clear();
            applySceneState(false);
            if (null != touchView)
                touchView.reset();
            scale = 1.f;
            applyScale(scale);
            this.mallView.setPerson(selfPerson, false);
            refreshCartUi();//刷新购物车
        }
    }

    /**
     * Called when a wear comes off an avatar, from either data listener or a mall deselect, so the
     * cart does not keep goods that are no longer worn.
     */
    private void onCartUpdated(String unit) {
        if (cartManager != null) {
            cartManager.removeGoodsByUnit(unit);
        }
        refreshCartUi();
    }

    /**
     * Starts a save. It shows loading and walks the worn units from the end, taking off each one
     * that is neither owned nor free. It then resets the pose through applyTransform and arms the
     * screenshot that onActionStart takes. A true silent argument suppresses the failure toast and
     * the save-success action.
     */
    private void clearUnownedWears(boolean silent) {
        if (null != loadingView)
            loadingView.setVisibility(View.VISIBLE);
        List<String> allWears = selfPerson.getAllWears();
        for (int i = allWears.size() - 1; i >= 0; i--) {
            if (mineListManager.containsUnit(allWears.get(i)) || VirtualGoodsListManager.getInstance().isUnitFree(allWears.get(i)))
                continue;
            selfPerson.takeOff(null, allWears.get(i), true);
        }
        applyTransform();
        suppressToast = silent;
        screenshotPending = true;
    }

    /**
     * Builds the property record from the worn units, image id, gender and current uid, then
     * uploads it with the screenshot. On success, it clears the upload-needed flag and restores
     * mode 3 in two-person mode. It then reloads hall data as a save, returns to the hall, plays
     * the shared scene's stand action or, for non-silent single saves, the save-success action,
     * and posts an update event for the live avatar view.
     */
    private void saveAvatar(String path) {
        VirtualPropertyInfo virtualPropertyInfo = new VirtualPropertyInfo();
        virtualPropertyInfo.setWears(selfPerson.getAllWears());
        virtualPropertyInfo.setId(selfPerson.imageId);
        virtualPropertyInfo.setGender(selfPerson.getGender());
        virtualPropertyInfo.setUid(UserUtilsLite.getUid());
        VirtualSaveManager.uploadScreenshot(virtualPropertyInfo.getJsonString(true), path, selfPerson.getGender(), selfPerson.imageId, new IVirtualSaveStateListener() {

            @Override
            public void onFailed(int i) {
                // A failed upload during checkout reloads the owned list through refreshMallState
                // before loading is hidden.
                if (pageState == 3) {
                    refreshMallState(true);
                }
                if (!suppressToast)
                    ToastUtils.show(VirtualEditActivity.this, "形象保存失败，请重试～");
                if (null != loadingView)
                    loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess() {
                VirtualConfig.setNeedUpload(false);
                if (twoPersonMode) {
                    editMode = 3;
                }
                refreshHallData(true);
                returnToMall();
                enterHallView(false);
                if (twoPersonMode) {
                    VirtualCommonBean.GenderBean.ActionBeans.ActionBean action = VirtualConfig.getStandAction(anchorSceneBean);
                    if (action != null) {
                        ogreImage.playAction(selfPerson, action.getUnit(), action.getDuration());
                    }
                } else {
                    if (null != ogreImage && !suppressToast) {
                        VirtualCommonBean.GenderBean.ActionBeans.ActionBean action = VirtualConfig.getSaveSuccessAction(currentGenderBean);
                        if (action != null) {
                            ogreImage.playAction(selfPerson, action.getUnit(), action.getDuration());
                        }
                    }
                }
                if (null != loadingView)
                    loadingView.setVisibility(View.GONE);
                EventBusManager.getInstance().getBus().post(new LiveVirtualImageView.LiveVirtualImageViewUpdateBean(true));
            }
        });
    }

    /**
     * A true anchor argument dresses the anchor: editMode becomes 3 and the anchor is reset to its
     * gender defaults. False dresses the user: new goods are marked as seen, the anchor leaves the
     * scene, the stand action replays and the edit panel shows. Both then record the entry time,
     * set pageState 1, enable touch, hide back, reset transforms, bind and load the mall, show the
     * mall and mask, hide the hall and refresh the wallet.
     */
    private void enterMallMode(boolean anchor) {
        if (anchor) {
            editMode = 3;
            applyDefaultWears(anchorPerson, anchorGenderBean);
        } else {
            VirtualConfig.markNewGoodsVersionShown();
            editMode = 1;
            ogreImage.removePerson(anchorPerson);
            VirtualCommonBean.GenderBean.ActionBeans.ActionBean action = VirtualConfig.getStandAction(currentGenderBean);

            if (action != null) {
                ogreImage.playAction(selfPerson, action.getUnit(), action.getDuration());
            }
            if (editPanel != null) {
                editPanel.setVisibility(View.VISIBLE);
            }
        }
        if (tipsView != null) {
            tipsView.setVisibility(View.GONE);
        }
        modeEnterTime = System.currentTimeMillis();
        pageState = 1;
        if (touchView != null) {
            touchView.reset();
            touchView.setTouchEnabled(true);
        }
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
        applyTransform();
        if (mallView != null) {
            if (anchor) {
                mallView.setPerson(anchorPerson, anchor);
            } else {
                mallView.setPerson(selfPerson, anchor);
            }
            mallView.setVisibility(View.VISIBLE);
            mallView.loadData();
        }
        if (mallContainer != null) {
            mallContainer.setVisibility(View.VISIBLE);
        }
        if (hallPanel != null) {
            hallPanel.setVisibility(View.GONE);
        }
        if (maskView != null) {
            maskView.setVisibility(View.VISIBLE);
        }
        MyWalletCache.getInstance().refresh();
    }


    @Override
    public void resetAvatar() {
        VirtualMineListManager.getInstance().removeExpired();
        clearUnownedWears(false);
    }

    /**
     * Posts the anchor id and stores the returned id list on the anchor; updateCartItem uses that
     * list to flag goods the anchor already owns permanently. The response is dropped when no
     * anchor exists, and failures change nothing.
     */
    public void requestNoExpireGoods(String uid) {
        ModelRequestListener<VirtualNoExpireInfo> noExpireGoods = new ModelRequestListener<VirtualNoExpireInfo>() {

            @Override
            public void onResponse(VirtualNoExpireInfo virtualNoExpireInfo) {
                if (virtualNoExpireInfo != null) {
                    if (anchorPerson != null) {
                        if (virtualNoExpireInfo.getIdList() != null)
                            anchorPerson.setAuthorNoExpireGoods(virtualNoExpireInfo.getIdList());
                    }
                }
            }

            @Override
            public void onAsyncResponse(VirtualNoExpireInfo virtualNoExpireInfo) {

            }

            @Override
            public void onFailure(HttpError e, int errno, String errmsg, VirtualNoExpireInfo resultbean) {

            }


        };
        HttpRequest request = new ModelRequest<VirtualNoExpireInfo>(1, HttpConstant.VirtualImage.AUTHOR_NO_EXPIRE_GOODS, noExpireGoods);
        request.addPostParameter("authorId", uid);
        HttpClient.addRequest(request);
    }

    @Override
    public void showLoading(boolean b) {
        if (null != loadingView)
            loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the gesture's rotation as a transform to the user's avatar and, in two-person mode, to
     * the anchor. It then zeroes the stored angle so the shared payload carries no rotation into
     * the next message.
     */
    private void applyRotation(double euler) {
        if (transformInfo != null && transformInfo.getTransformEuler() != null) {
            transformInfo.getTransformEuler().setRy(euler);
            String jsontext = transformInfo.getJsonString();
            if (null != ogreImage && !TextUtils.isEmpty(jsontext)) {
                ogreImage.sendData(selfPerson, 8, jsontext);
                if (editMode == 3) {
                    ogreImage.sendData(anchorPerson, 8, jsontext);
                }
            }
            transformInfo.getTransformEuler().setRy(0.);
        }
    }

    /**
     * Takes off all of the anchor's wears. When the anchor had a non-empty wears list and a gender
     * bean exists, it puts on only that gender's defaults. The resulting list is then pushed to
     * the renderer. With an empty or null wears list, the re-dress is skipped and updateWears
     * receives that list unchanged.
     */
    private void applyDefaultWears(VirtualPersonInfo anchorPerson, VirtualCommonBean.GenderBean anchorGenderBean) {
        if (anchorPerson == null) {
            return;
        }
        if (anchorPerson != null) {
            List<String> allWears = anchorPerson.getAllWears();
            if (allWears != null && allWears.size() > 0) {
                for (int i = 0; i < allWears.size(); i++) {
                    anchorPerson.takeOff(null, allWears.get(i), false);
                }
            }
        }

        List<String> list = new ArrayList<>();
        if (anchorPerson.listWears != null && anchorPerson.listWears.size() > 0) {
            if (anchorGenderBean != null) {
                anchorPerson.listWears.clear();
                anchorPerson.listWears.addAll(anchorGenderBean.getDefaultWears());
                anchorPerson.listWears.addAll(list);
                for (int i = 0; i < anchorPerson.listWears.size(); i++) {
                    anchorPerson.putOn(null, anchorPerson.listWears.get(i), false);
                }
                anchorPerson.listWears = anchorPerson.getAllWears();
            }
        }
        ogreImage.updateWears(anchorPerson, anchorPerson.listWears);
    }

    @Override
    public void onMallItemClick(VirtualMallItemInfo itemBean, boolean hasSelected) {
        if (itemBean == null || ogreImage == null || itemBean.getGoods() == null) return;
        if (hasSelected) {//选中
            HashMap<String, String> extraEvent = new HashMap<>();
            if (itemBean.getGoods().size() == 1) {
                extraEvent.put("ispackage", "0");
                extraEvent.put("id", String.valueOf(itemBean.getGoods().get(0).getGoodsId()));
            } else {
                extraEvent.put("ispackage", "1");
                extraEvent.put("id", String.valueOf(itemBean.getGroupId()));
            }
            extraEvent.put("name", itemBean.getName());
            if (twoPersonMode) {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "AnchorMallPage_Commodity_Click", extraEvent);
            } else {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "MallPage_Commodity_Click", extraEvent);
            }
        }
        for (int i = 0; i < itemBean.getGoods().size(); i++) {
            if (hasSelected) {
                String unit = itemBean.getGoods().get(i).getUnit();
                if (VirtualGoodsListManager.getInstance().isSmallClientUnit(unit)) {
                    if (editMode == 3) {
                        anchorPerson.putOn(itemBean.getGoods().get(i).getTabId(), unit, true);
                    } else {
                        selfPerson.putOn(itemBean.getGoods().get(i).getTabId(), unit, true);
                    }
                    updateCartItem(itemBean.getGoods().get(i));
                } else {
                    ToastUtils.showTip(this, "当前版本不支持试穿该服饰，请升级版本后再来试穿");
                    return;
                }

            } else {
                if (editMode == 3) {
                    anchorPerson.takeOff(itemBean.getGoods().get(i).getTabId(), itemBean.getGoods().get(i).getUnit(), true);
                } else {
                    selfPerson.takeOff(itemBean.getGoods().get(i).getTabId(), itemBean.getGoods().get(i).getUnit(), true);
                }
                onCartUpdated(itemBean.getGoods().get(i).getUnit());
            }
        }
        if (mallView != null) {
            mallView.notifyDataChanged();
        }
        if (null != ogreImage && editMode == 1) {//编辑模式
            VirtualCommonBean.GenderBean.ActionBeans.ActionBean action = VirtualConfig.getTryOnAction(currentGenderBean);
            if (action != null) {
                ogreImage.playAction(selfPerson, action.getUnit(), action.getDuration());
            }
        }
    }

    @Override
    public void onGoodsClick(VirtualGoodsInfo goodsBean, boolean hasSelected) {
        if (hasSelected) {//选中
            HashMap<String, String> extraData = new HashMap<>();
            extraData.put("ispackage", "0");
            extraData.put("id", goodsBean.getGoodsId());
            extraData.put("name", goodsBean.getGoodsName());
            if (twoPersonMode) {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "AnchorMallPage_Commodity_Click", extraData);
            } else {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "MallPage_Commodity_Click", extraData);
            }
            String unit = goodsBean.getUnit();
            if (VirtualGoodsListManager.getInstance().isSmallClientUnit(unit)) {
                if (editMode == 3) {
                    anchorPerson.putOn(goodsBean.getTabId(), unit, true);
                } else {
                    selfPerson.putOn(goodsBean.getTabId(), unit, true);
                }
                updateCartItem(goodsBean);
            } else {
                ToastUtils.showTip(this, "当前版本不支持试穿该服饰，请升级版本后再来试穿");
                return;
            }
        } else {
            if (editMode == 3) {
                anchorPerson.takeOff(goodsBean.getTabId(), goodsBean.getUnit(), true);
            } else {
                selfPerson.takeOff(goodsBean.getTabId(), goodsBean.getUnit(), true);
            }
            onCartUpdated(goodsBean.getUnit());
        }
        if (mallView != null) {
            mallView.notifyDataChanged();
        }
        if (null != ogreImage && editMode == 1) {//编辑模式
            VirtualCommonBean.GenderBean.ActionBeans.ActionBean action = VirtualConfig.getTryOnAction(currentGenderBean);
            if (action != null) {
                ogreImage.playAction(selfPerson, action.getUnit(), action.getDuration());
            }
        }
    }

    @Override
    public void onPurchaseFailed(boolean refingAvatar, int retCode, String errMsg) {
        if (null != loadingView)
            loadingView.setVisibility(View.GONE);
        if (retCode == 2202) {
            if (VirtualConfig.isUseMainCoin()) {
                //余额不足,弹框,确定前往充值
                showDialog(DIALOG_TYPE_TOTAL_SHORTAGE, 0);
            } else {
                //余额不足, 弹框
                showDialog(DIALOG_TYPE_HUADAN_SHORTAGE, 0);
            }
        } else {
            if (TextUtils.isEmpty(errMsg)) {
                ToastUtils.showMessage(BaseApplication.getContext(), "网络不好，请稍后重试~", true);
            } else {
                ToastUtils.showMessage(BaseApplication.getContext(), errMsg, true);
            }
        }
    }

    /**
     * Only chargeable goods enter the cart. In two-person mode, every good that is not free is
     * added and flagged when the anchor owns it permanently. In single mode, goods the user owns
     * or that are free are skipped. The cart bar is refreshed in every case, including for null or
     * unit-less goods.
     */
    private void updateCartItem(VirtualGoodsInfo goods) {
        if (goods == null || TextUtils.isEmpty(goods.getUnit())) {
            refreshCartUi();
            return;
        }
        if (editMode == 3) {
            if (anchorPerson != null && !VirtualGoodsListManager.getInstance().isUnitFree(goods.getUnit())) {
                goods.setAnchorHas(anchorPerson.isAuthorNoExpireGoods(goods.getUnit()));
                cartManager.addGoods(goods);
            }
        } else {
            if (!mineListManager.containsUnit(goods.getUnit()) && !VirtualGoodsListManager.getInstance().isUnitFree(goods.getUnit())) {
                cartManager.addGoods(goods);
            }
        }
        refreshCartUi();//刷新购物车
    }

    @Override
    public void onWalletLoaded(WalletBean walletBean) {
        if (VirtualConfig.isNobility()) {
            if (null != coinIcon) {
                coinIcon.setVisibility(View.VISIBLE);
            }
        } else {
            VirtualConfig.setUseMainCoin(true);
            if (null != coinIcon) {
                coinIcon.setVisibility(View.GONE);
            }
        }
        updateCoinDisplay();
    }


    @Override
    public void onCoinChanged(int coin, String str) {
        updateCoinDisplay();
    }

    @Override
    public void onWalletRefreshed(boolean ifNeedSomething) {
        MyWalletCache.getInstance().refresh();

        if (null != loadingView)
            loadingView.setVisibility(View.GONE);
        if (ifNeedSomething) {
            requestNoExpireGoods(anchorId);
        }
    }

    /**
     * Reloads the owned list, then rereads the saved image's wears. After a single-mode save, it
     * only hides loading. Otherwise it rebuilds the scene and, in single mode, resaves silently if
     * something had to be removed or an upload is still flagged as needed. dataReady is set on
     * success in either branch; a failure shows the load-error dialog.
     */
    private void refreshMallState(final boolean needToSave) {
        if (needToSave && editMode == 3) {
            ogreImage.removePerson(selfPerson);
        }
        mineListManager.requestMineList(new IVirtualUpdataStateListener() {
            @Override
            public void onUpdated(List<VirtualMallItemInfo> list) {
                boolean wearAdded = loadAnchorWears();
                if (needToSave && editMode != 3) {
                    if (null != loadingView)
                        loadingView.setVisibility(View.GONE);
                } else {
                    applySceneState(false);
                    // && binds tighter than ||, so this reads as (wearAdded and mode 1) or (upload
                    // needed and mode 1).
                    if (wearAdded && editMode == 1 || VirtualConfig.isNeedUpload() && editMode == 1) {
                        clearUnownedWears(true);
                    } else if (null != loadingView) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
                dataReady = true;
            }

            @Override
            public void onFailed() {
                handleLoadError();
            }
        }, false);
    }

    /**
     * Switches to checkout (pageState 3). Touch is turned off and transforms are reset. The cart
     * view receives the goods and, in two-person mode, the anchor id and gender. The mall, the
     * cart bar and the edit panel are then hidden.
     */
    private void openShoppingCart() {
        if (null != touchView) {
            touchView.reset();
            touchView.setTouchEnabled(false);
        }
        applyTransform();
        if (null != shoppingCartView) {
            pageState = 3;
            shoppingCartView.setVisibility(View.VISIBLE);
            if (editMode == 1) {
                shoppingCartView.setData(cartManager.getGoods(), null, null);
            } else {
                shoppingCartView.setData(cartManager.getGoods(), anchorId, anchorPerson.getGender());
            }
        }
        if (mallView != null) {
            mallView.setVisibility(View.INVISIBLE);
        }
        if (cartContainer != null) {
            cartContainer.setVisibility(View.GONE);
        }
        if (editPanel != null) {
            editPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps one dialog while it lives: a new one is built only when none exists, and the dismiss
     * listener clears the field so the next call builds a fresh one. Each call replaces the key
     * and dismiss listeners with ones bound to the new flag and count, so a dialog already showing
     * takes on the latest text and actions.
     */
    private void showDialog(final int flag, final int count) {
        if (null == dialog) {
            dialog = new CustomDialogNew(this);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean consumed = false;
                // The back key is consumed for kinds 1, 2, 3, 8 and 9, which set consumed and fall
                // through to the break. The gender and balance kinds (4 to 7) return false,
                // leaving the back key to the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    switch (flag) {

                        case DIALOG_TYPE_UNLOAD_RES:    //加载失败
                        case DIALOG_TYPE_NET_ERROR:    //网络异常
                        case 3:
                        case DIALOG_TYPE_LOWER_VERSION:    //版本过低
                        case DIALOG_TYPE_ANCHOR_MALL_WARNING:    //主播没开开关
                            consumed = true;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            break;
                    }
                }

                return consumed;
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
        switch (flag) {
            case DIALOG_TYPE_UNLOAD_RES:// 加载失败
                dialog.setTitleText("提示");
                dialog.setOkText("确定");
                dialog.setContentText("资源获取失败了，请退出此页面后，再重新进入试试～");
                dialog.setCancelVisible(false);
                break;

            case DIALOG_TYPE_NET_ERROR:// 网络异常
                dialog.setTitleText("提示");
                dialog.setOkText("确定");
                dialog.setContentText("网络异常，请稍后重试");
                dialog.setCancelVisible(false);
                break;

            case DIALOG_TYPE_MALL_PRELOAD_TIPS:// 预加载通知
                dialog.setTitleText("提示");
                dialog.setCancelVisible(false);
                // A count of 0 means preloading is done. Any other count keeps polling every
                // second, and a positive count is also shown in the text.
                if (count == 0) {
                    dialog.setContentText("资源已全部加载完成！");
                    dialog.setOkText("立即进入");
                } else if (count < 0) {
                    dialog.setContentText("您的酷炫虚拟形象正在加载中...");
                    dialog.setOkText("稍后再试");
                    handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_ID_RELOAD), 1000);
                } else {
                    dialog.setContentText("您的酷炫虚拟形象正在加载中...\n剩余加载资源数：" + count + "个");
                    dialog.setOkText("稍后再试");
                    handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_ID_RELOAD), 1000);
                }
                break;

            case DIALOG_TYPE_MALE_TIPS:// 切换性别(男生)
                dialog.setTitleText("要切换性别吗？");
                dialog.setOkText("好的");
                dialog.setCancelText("取消");
                dialog.setContentText("切换性别后商城的商品优先展示男性专属");
                dialog.setCancelVisible(true);
                break;
            case DIALOG_TYPE_FEMALE_TIPS:// 切换性别(女生)
                dialog.setTitleText("要切换性别吗？");
                dialog.setOkText("好的");
                dialog.setCancelText("取消");
                dialog.setContentText("切换性别后商城的商品优先展示女性专属");
                dialog.setCancelVisible(true);
                break;
            case DIALOG_TYPE_HUADAN_SHORTAGE:// 贵族豆余额不足
                dialog.setTitleText("余额不足");
                dialog.setOkText("确定");
                dialog.setCancelText("取消");
                dialog.setContentText("当前贵族豆余额不足，是否切换成快呀豆购买");
                dialog.setCancelVisible(true);
                break;
            case DIALOG_TYPE_TOTAL_SHORTAGE:// 总余额不足
                dialog.setTitleText("余额不足");
                dialog.setOkText("确定");
                dialog.setCancelText("取消");
                dialog.setContentText("当前余额不足，充值才能继续购买，是否去充值");
                dialog.setCancelVisible(true);
                break;
            case DIALOG_TYPE_LOWER_VERSION:// 版本过低
                dialog.setTitleText("提示");
                dialog.setOkText("好的");
                dialog.setContentText("当前客户端版本过低，请更新版本后重新进入～");
                dialog.setCancelVisible(false);
                break;
            case DIALOG_TYPE_ANCHOR_MALL_WARNING:// 主播关闭了赠送开关
                dialog.setTitleText("提示");
                dialog.setOkText("好的");
                dialog.setContentText("主播关闭了允许他人赠送的开关，暂时不支持别人装扮哦，快去提醒她打开开关吧");
                dialog.setCancelVisible(false);
                break;
        }
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object object) {
                dialog = null;
            }

            @Override
            public void onCLickOk() {
                // OK on the load-failure, network and low-version dialogs closes the screen. On
                // the preload tip, it stops polling and either loads hall data or closes. The
                // gender dialogs switch gender, the noble shortage switches to the main coin with
                // a tip, and the total shortage opens recharge.
                switch (flag) {
                    case DIALOG_TYPE_UNLOAD_RES:
                    case DIALOG_TYPE_NET_ERROR:
                    case DIALOG_TYPE_LOWER_VERSION:
                        dialog.dismiss();
                        VirtualEditActivity.this.finish();
                        break;
                    case DIALOG_TYPE_MALL_PRELOAD_TIPS:
                        handler.removeMessages(MESSAGE_ID_RELOAD);
                        if (count == 0) {
                            EventAgentWrapper.onEvent(BaseApplication.getContext(), "PreloadPopup_Click", "action", "1");
                            refreshHallData(false);
                        } else {
                            EventAgentWrapper.onEvent(BaseApplication.getContext(), "PreloadPopup_Click", "action", "0");
                            dialog.dismiss();
                            VirtualEditActivity.this.finish();
                        }
                        break;
                    case DIALOG_TYPE_MALE_TIPS:
                         EventAgentWrapper.onEvent(BaseApplication.getContext(),"MallPage_GenderPopupOkBtn_Click","gender","0");
                        switchGender("M");
                        break;
                    case DIALOG_TYPE_FEMALE_TIPS:
                         EventAgentWrapper.onEvent(BaseApplication.getContext(),"MallPage_GenderPopupOkBtn_Click","gender","1");
                        switchGender("F");
                        break;

                    case DIALOG_TYPE_HUADAN_SHORTAGE:
                        VirtualConfig.setUseMainCoin(true);
                        if (paymentPopup != null && rechargeButton != null) {
                            paymentPopup.hide();
                            paymentPopup.showTips(rechargeButton, "当前消费快呀豆余额");
                        }
                        updateCoinDisplay();
                        break;
                    case DIALOG_TYPE_TOTAL_SHORTAGE:
                        openRecharge();
                        break;
                    case DIALOG_TYPE_ANCHOR_MALL_WARNING:
                        dialog.dismiss();
                        break;
                }
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }
        });
    }

}
