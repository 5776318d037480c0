/*
 * Runs the avatar dressing screen: an Ogre3DVirtualImage draws one or two roles into a
 * RenderTextureView. pageState tracks whether the hall, mall or cart page is shown, and editMode
 * tracks dressing oneself (1) or an anchor (3). Start-up reads the intent and waits for preloaded
 * resources through a once-a-second handler tick. It then chains loadHallData, reloadGoodsList,
 * checkPropertyWears and setupPerson to build the scene. Mall clicks put goods on a role and into
 * the cart. Saving takes off unowned wears, waits for the renderer to report the idle action, then
 * screenshots and uploads. interactionReady holds back touches and most clicks until loading ends.
 */
package com.bralefen.virtualimage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.giftnew.manager.virtual.LiveVirtualImageView;
import com.bralefen.guard.MyVirtualPKActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.ogre.Ogre3DVirtualImage;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.views.RenderTextureView;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.info.VirtualGoodsInfo;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;
import com.bralefen.virtualimage.info.VirtualMallItemInfo;
import com.bralefen.virtualimage.info.VirtualNoExpireInfo;
import com.bralefen.virtualimage.info.VirtualPersonInfo;
import com.bralefen.virtualimage.info.VirtualPropertyInfo;
import com.bralefen.virtualimage.info.VirtualStateBean;
import com.bralefen.virtualimage.info.VirtualTransfromInfo;
import com.bralefen.virtualimage.listener.IDataHandleListener;
import com.bralefen.virtualimage.listener.IOgreScreeanShotListener;
import com.bralefen.virtualimage.listener.IVirtualMallOnClickListener;
import com.bralefen.virtualimage.listener.IVirtualSaveStateListener;
import com.bralefen.virtualimage.listener.IVirtualUpdataStateListener;
import com.bralefen.virtualimage.manager.VirtualCommonManager;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualimage.manager.VirtualGiftManager;
import com.bralefen.virtualimage.manager.VirtualGoodsListManager;
import com.bralefen.virtualimage.manager.VirtualHallDataManager;
import com.bralefen.virtualimage.manager.VirtualMineListManager;
import com.bralefen.virtualimage.manager.VirtualSaveManager;
import com.bralefen.virtualimage.manager.VirtualShoppingCartManager;
import com.bralefen.virtualimage.view.VirtualMallView;
import com.bralefen.virtualimage.view.VirtualPreloadView;
import com.bralefen.virtualimage.view.VirtualShoppingCartView;
import com.bralefen.virtualimage.view.VirtualTipsView;
import com.bralefen.virtualimage.view.VirtualTouchView;
import com.bralefen.virtualimage.virtualmine.MineVirtualActivity;
import com.bralefen.virtualimage.virtualmine.PaymentPopup;
import com.bralefen.virtualimage.virtualmine.views.VirtualLoadingView;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.virtualpreload.preload.VirtualPreLoadStateMachine;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.bean.WalletBean;
import com.qihoo.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles view clicks, mall callbacks, wallet callbacks and WeakHandler messages itself, so each
 * callback below runs on this one instance and shares its page and mode fields.
 */
public class VirtualEditActivity extends BaseFragmentActivity implements
		View.OnClickListener, IVirtualMallOnClickListener,
		MyWalletCache.GetMyWalletListener,
		WeakHandler.IHandler {

	private static final String TAG = VirtualEditActivity.class.getSimpleName();

	private RenderTextureView renderView;
	private VirtualTouchView touchView;
	private VirtualMallView mallView;
	private SimpleDraweeView backgroundImage;
	private LinearLayout mallPanel;
	private LinearLayout editPanel;
	private ImageView maleButton;
	private ImageView femaleButton;
	private LinearLayout cartLayout;
	private TextView cartCountText;
	private TextView cartHintText;
	private TextView emptyHintText;
	private TextView cartTipText;
	private TextView cartButtonText;
	private VirtualPreloadView preloadView;
	private LinearLayout returnPanel;
	private LinearLayout mallEntry;
	private LinearLayout mineEntry;
	private LinearLayout anchorMallEntry;
	private LinearLayout pkEntry;
	/**
	 * Shown while the mall is open and set INVISIBLE on the hall page, so it keeps its layout
	 * space in both.
	 */
	private View maskView;
	/**
	 * Its measured size, read on every global layout pass, becomes containerWidth and
	 * containerHeight and therefore the render widget's size.
	 */
	private View layoutRoot;
	/**
	 * Visible during hall loads, saves and purchases; onBackPressed does nothing on the mall and
	 * cart pages while it is visible.
	 */
	private VirtualLoadingView loadingView;

	private int renderWidth;
	private int renderHeight;
	/**
	 * Hidden in the mall and shown again on the hall page; a click on it, like one on
	 * rotateRightButton, runs handleBack and is accepted even before interactionReady.
	 */
	private ImageView rotateLeftButton;
	private ImageView rotateRightButton;
	private double lastRotation;

	private VirtualShoppingCartView cartView;
	// 0: hall, 1: mall, 2: own items page, 3: shopping cart
	private int pageState = 0;
	// 1: dressing oneself, 3: dressing the anchor together with oneself
	private int editMode = 1;
	/**
	 * True only after readIntentExtras has validated the anchor; every return from the mall then
	 * puts editMode back to 3.
	 */
	private boolean isTwoPerson = false;
	private String anchorProperty = null;
	private String anchorId = null;
	private boolean anchorAllowGift = true;
	/**
	 * Copy of the anchor's wears taken from the intent; setupPerson re-dresses partnerPerson from
	 * this list each time the two-role scene is rebuilt, so mall try-ons on the anchor do not
	 * survive a rebuild.
	 */
	private List<String> partnerWears = new ArrayList<String>();
	/**
	 * Non-null only in two-person mode; its data callbacks go through partnerDataListener.
	 */
	private VirtualPersonInfo partnerPerson = null;
	/**
	 * Chosen from the partner's gender; applyWears takes its default wears when the anchor mall is
	 * entered.
	 */
	private VirtualCommonBean.GenderBean partnerBean = null;
	private VirtualTipsView tipsView = null;

	/**
	 * Set to null in onDestroy, which is why callbacks arriving later check it before use.
	 */
	private Ogre3DVirtualImage ogreImage = new Ogre3DVirtualImage();
	/**
	 * Reused carrier for role transforms sent as role data type 8; applyRotation and
	 * syncTransformToRole set Ry or the reset flag, send, then put the field back to 0 so the next
	 * message starts neutral.
	 */
	private VirtualTransfromInfo transformInfo = new VirtualTransfromInfo();
	private VirtualPersonInfo selfPerson = new VirtualPersonInfo();
	/**
	 * Cleared when loadHallData starts or when setupPerson hits an unusable unit, and set again
	 * only when the mine list update succeeds in reloadGoodsList.
	 */
	private boolean interactionReady = false;

	/**
	 * rareBean and optionalBean are loaded only in two-person mode: rareBean supplies the
	 * partner's first daiji action, and optionalBean's daiji action becomes the self role's action
	 * while editMode is 3.
	 */
	private VirtualCommonBean.GenderBean rareBean;
	private VirtualCommonBean.GenderBean optionalBean;

	/**
	 * Latest hall response; its current entry provides the saved id, gender and property read by
	 * checkPropertyWears and setupPerson.
	 */
	private VirtualHallImageInfo hallInfo;
	/**
	 * Set only by setupPerson from the role's gender; it supplies the scene ID, doll ID, default
	 * wears and the action beans played for the self role in editMode 1.
	 */
	private VirtualCommonBean.GenderBean currentGenderBean;
	/**
	 * Saved wears the user owns or that are free, filled by checkPropertyWears and appended to the
	 * gender defaults in setupPerson; switchGender clears it so the other gender starts from
	 * defaults.
	 */
	private List<String> propertyWears;

	private VirtualShoppingCartManager cartManager;
	/**
	 * Mirrors cartManager.getCount() > 0 as last computed by updateCartUi; the cart button opens
	 * the cart when true and otherwise starts a save.
	 */
	private boolean cartHasItems = false;
	/**
	 * Set when MineVirtualActivity is started, so onStart reloads hall data once on return.
	 */
	private boolean returnFromMine = false;
	/**
	 * Remaining preload count at creation; it is the denominator of the progress percentage, and 0
	 * means there is nothing to wait for.
	 */
	private int preloadTotal = 0;
	private VirtualMineListManager mineListManager = null;

	/**
	 * Weak-reference handler that delivers MSG_PRELOAD_REFRESH to handleMessage on this activity.
	 */
	private WeakHandler handler = new WeakHandler(this);

	/**
	 * False from the start of setupPerson until a scene call completes; the layout listener
	 * resizes the widget only while it is true.
	 */
	private boolean sceneReady = false;
	/**
	 * Both times are in milliseconds; the back and refresh handlers report the time spent divided
	 * by 1000, that is in seconds.
	 */
	private long hallEnterTime = 0;
	private long mallEnterTime = 0;

	private ImageView currencySwitch;
	private LinearLayout rechargeView;
	private PaymentPopup paymentPopup;
	private TextView balanceText;
	private ImageView coinIcon;

	/**
	 * One dialog reused across showDialog calls; its dismiss listener sets this field to null so
	 * the next call builds a fresh dialog.
	 */
	private CustomDialogNew dialog;

	/**
	 * Receives data callbacks for the self role: extra data is passed to the renderer as role data
	 * type 1, and a handled unit is dropped from the cart.
	 */
	private IDataHandleListener selfDataListener = new IDataHandleListener() {
		@Override
		public void onDataHandledWithExtra(String unit, String data) {
			ogreImage.sendRoleData(selfPerson, 1, data);
		}

		@Override
		public void onDataHandled(String unit) {
			removeFromCart(unit);
		}
	};

	/**
	 * Same as selfDataListener, but the extra data goes to partnerPerson.
	 */
	private IDataHandleListener partnerDataListener = new IDataHandleListener() {
		@Override
		public void onDataHandledWithExtra(String unit, String data) {
			ogreImage.sendRoleData(partnerPerson, 1, data);
		}

		@Override
		public void onDataHandled(String unit) {
			removeFromCart(unit);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g1);
		// Runs first because initView reads isTwoPerson to show the anchor-mall entry, hide the PK
		// entry and label the cart button.
		readIntentExtras();
		// Creates cartManager and mineListManager before initView can start hall loading, whose
		// callbacks use them.
		initManagers();
		initView();
		MyWalletCache.getInstance().requestWallet();
		// Cleared again in onDestroy.
		VirtualPreLoadStateMachine.getInstance().setInEditPage(true);
		hallEnterTime = System.currentTimeMillis();
	}

	private void readIntentExtras() {
		// Two-person mode survives only when the anchor property yields a person whose uid equals
		// the anchor id and differs from the current user; any other outcome, including an
		// exception, resets partnerPerson, isTwoPerson and anchorProperty so the activity runs
		// with one role.
		try {
			Intent it = getIntent();
			if (it != null) {
				isTwoPerson = it.getBooleanExtra(
						"intent_type_two_person", false);
				anchorProperty = it
						.getStringExtra("intent_type_anchor_property");
				anchorId = it.getStringExtra("intent_type_anchor_id");
				anchorAllowGift = it.getBooleanExtra(
						"intent_type_anchor_allow", true);
				if (isTwoPerson && !TextUtils.isEmpty(anchorProperty)) {
					// Builds the anchor's role from the property string; its uid is then checked
					// against the anchor id.
					partnerPerson = VirtualGiftManager.getInstance().getSenderImage(
							anchorProperty, false);
					if (partnerPerson != null && !TextUtils.isEmpty(anchorId)
							&& !TextUtils.isEmpty(partnerPerson.uid)
							&& anchorId.equals(partnerPerson.uid)
							&& !anchorId.equals(UserUtilsLite.getUid())) {
						partnerPerson.setDataHandleListener(partnerDataListener);
						partnerPerson.setIsGive(true);
						List<String> listWears = partnerPerson.listWears;
						if (listWears != null) {
							// Copied before the role is re-dressed, since setupPerson later clears
							// partnerPerson.listWears and puts these units back on.
							partnerWears.addAll(listWears);
						}
						// Gender "F" picks the female bean; any other value, including null, picks
						// the male one.
						if (TextUtils.equals(partnerPerson.getGender(), "F")) {
							partnerBean = VirtualCommonManager.getInstance()
									.getFemaleBean();
						} else {
							partnerBean = VirtualCommonManager.getInstance()
									.getMaleBean();
						}
						optionalBean = VirtualCommonManager.getInstance()
								.getOptionalBean();
						rareBean = VirtualCommonManager.getInstance()
								.getRareBean();
						// If getDaijiAction returns null, the next line throws and the catch below
						// falls back to single-role mode.
						VirtualCommonBean.GenderBean.ActionBeans.ActionBean daijiBean = VirtualConfig
								.getDaijiAction(rareBean);
						partnerPerson.imageAction = daijiBean.getUnit();
						// Asynchronous: the anchor's no-expire goods reach partnerPerson later,
						// when the response arrives.
						loadNoExpireGoods(anchorId);
						partnerPerson.initGoodsList(null, true);
						editMode = 3;
					} else {
						partnerPerson = null;
						isTwoPerson = false;
						anchorProperty = null;
					}
				} else {
					partnerPerson = null;
					isTwoPerson = false;
					anchorProperty = null;
				}
			}
		} catch (Exception e) {
			partnerPerson = null;
			isTwoPerson = false;
			anchorProperty = null;
			e.printStackTrace();
		}
	}

	private void initManagers() {
		MyWalletCache.getInstance().addListener(this);
		cartManager = new VirtualShoppingCartManager();
		mineListManager = VirtualMineListManager.getInstance();

		// The wallet listener is removed in releaseListeners and the EventBus registration is
		// undone in onDestroy; the isRegistered check avoids registering this instance twice.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
	}

	/**
	 * Last nonzero size of layoutRoot; fitWidth and fitHeight are set to the same values, so the
	 * unscaled widget fills the container.
	 */
	private int containerWidth = 0;
	private int containerHeight = 0;
	private int fitWidth = 0;
	private int fitHeight = 0;
	/**
	 * Zoom last applied by onScale; setupPerson re-applies it after rebuilding a scene, and it
	 * goes back to 1.0 on gender switch, cart opening and return to the hall.
	 */
	private double scaleFactor = 1.0;
	/**
	 * Unit of the idle action last started by setupPerson or syncTransformToRole; onInfo compares
	 * the renderer's report against it.
	 */
	private String currentActionUnit = null;
	/**
	 * Set by clearUnavailableWears and cleared by every saveScreenshot outcome, so later action
	 * reports do not start another save once it has finished.
	 */
	private boolean screenshotPending = false;
	/**
	 * When true, save failures show no toast and a successful save plays no xuanyao action;
	 * automatic saves set it, while the save button and cart cancel clear it.
	 */
	private boolean silentFailure = false;

	private void initView() {
		tipsView = (VirtualTipsView) findViewById(R.id.evz);

		paymentPopup = new PaymentPopup(this);

		maskView = findViewById(R.id.eql);
		layoutRoot = findViewById(R.id.epu);
		renderView = (RenderTextureView) findViewById(R.id.dul);
		// Binds the renderer to the texture view's target before any scene is shown; onDestroy
		// unbinds it.
		ogreImage.setRenderTarget(renderView.getRenderTarget(), null);

		touchView = (VirtualTouchView) findViewById(com.qihoo.qchatkit.R.id.touch_view);
		mallView = (VirtualMallView) findViewById(R.id.eub);
		backgroundImage = (SimpleDraweeView) findViewById(com.qihoo.qchatkit.R.id.image_bg);
		mallPanel = (LinearLayout) findViewById(R.id.bsz);

		rechargeView = (LinearLayout) findViewById(R.id.bsa);
		rechargeView.setOnClickListener(this);
		currencySwitch = (ImageView) findViewById(R.id.uo);
		currencySwitch.setOnClickListener(this);
		coinIcon = (ImageView) findViewById(R.id.b7p);
		editPanel = (LinearLayout) findViewById(R.id.bse);
		returnPanel = (LinearLayout) findViewById(R.id.bsm);
		maleButton = (ImageView) findViewById(R.id.b6d);
		femaleButton = (ImageView) findViewById(R.id.b6m);
		rotateLeftButton = (ImageView) findViewById(R.id.pi);
		rotateLeftButton.setOnClickListener(this);
		rotateRightButton = (ImageView) findViewById(R.id.ph);
		rotateRightButton.setOnClickListener(this);
		mallEntry = (LinearLayout) findViewById(R.id.rt);
		mallEntry.setOnClickListener(this);
		mineEntry = (LinearLayout) findViewById(R.id.ru);
		mineEntry.setOnClickListener(this);
		pkEntry = (LinearLayout) findViewById(R.id.pe);
		pkEntry.setOnClickListener(this);

		mallView.setListener(this);
		// The hall page starts with zoom off; enterMall and showMallView turn it on.
		touchView.resetScale();
		touchView.setScaleEnabled(false);

		anchorMallEntry = (LinearLayout) findViewById(R.id.pc);
		if (isTwoPerson) {
			anchorMallEntry.setVisibility(View.VISIBLE);
			anchorMallEntry.setOnClickListener(this);
		} else {
			anchorMallEntry.setVisibility(View.GONE);
		}

		balanceText = (TextView) findViewById(R.id.du8);
		cartLayout = (LinearLayout) findViewById(R.id.bs_);
		cartLayout.setOnClickListener(this);
		cartCountText = (TextView) findViewById(R.id.drl);
		cartHintText = (TextView) findViewById(R.id.drk);
		emptyHintText = (TextView) findViewById(R.id.dtl);
		cartTipText = (TextView) findViewById(R.id.dsh);
		loadingView = (VirtualLoadingView) findViewById(com.qihoo.qchatkit.R.id.loading_view);

		cartView = (VirtualShoppingCartView) findViewById(R.id.evw);
		cartView.setOnMallClickListener(this);

		cartButtonText = (TextView) findViewById(R.id.dt4);
		if (isTwoPerson) {
			cartButtonText.setText("装扮自己");
			pkEntry.setVisibility(View.GONE);
		} else {
			cartButtonText.setText("装扮");
			pkEntry.setVisibility(View.VISIBLE);
		}

		preloadView = (VirtualPreloadView) findViewById(R.id.evr);

		// Attached here and detached in releaseListeners.
		selfPerson.setDataHandleListener(selfDataListener);
		loadBackground();
		setupCallbacks();
		refreshBalance();
		setupGlobalLayoutListener();

		// checkPreloadProgress returns true only when nothing was left to preload; otherwise the
		// handler ticks start hall loading once the count reaches 0.
		preloadTotal = VirtualGlobal.getRemainingCount();
		if (checkPreloadProgress()) {
			preloadView.setVisibility(View.GONE);
			loadHallData(false);
		}

		if (VirtualConfig.hasNewGoodsVersion()) {
			tipsView.setVisibility(View.VISIBLE);
		}
	}

	private void refreshBalance() {
		// Shows the coin balance and its icon when isPayWithCoin is set, otherwise the noble-bean
		// balance; called after each wallet load or failure and each currency change.
		if (VirtualConfig.isPayWithCoin()) {
			if (balanceText != null) {
				balanceText.setText(String.valueOf(MyWalletCache.getCoinBalance()));
			}
			if (coinIcon != null) {
				coinIcon.setImageResource(R.drawable.bf_);
			}
		} else {
			if (balanceText != null) {
				balanceText.setText(String.valueOf(MyWalletCache.getNobleBeanBalance()));
			}
			if (coinIcon != null) {
				coinIcon.setImageResource(R.drawable.b92);
			}
		}
	}

	private void setupGlobalLayoutListener() {
		// The listener stays attached and runs on every layout pass; it acts only when the root
		// has a nonzero size that differs from the last one.
		if (layoutRoot != null) {
			layoutRoot.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									if (layoutRoot == null) {
										return;
									}
									int w = layoutRoot.getWidth();
									int h = layoutRoot.getHeight();
									// Render sizes are refreshed on every pass, even when the root
									// size is still 0.
									renderWidth = renderView.getWidth();
									renderHeight = renderView.getHeight();
									if (w == 0 || h == 0) {
										return;
									}
									if (w != containerWidth || h != containerHeight) {
										containerWidth = w;
										containerHeight = h;
										fitHeight = containerHeight;
										fitWidth = containerWidth;
										// Before the first scene (sceneReady false) only the sizes
										// are stored, and setupPerson's applyScale uses them
										// later; because fit equals container, x and y come out 0,
										// e.g. 1080x1920 gives (1080-1080)/2 = 0.
										if (ogreImage != null && sceneReady) {
											int x = (containerWidth - fitWidth) / 2;
											int y = (containerHeight - fitHeight) / 2;
											if (y < 0) {
												y = 0;
											}
											ogreImage.resizeGiftWidget(x, y,
													fitWidth, fitHeight, true);
										}
									}
								}
							});
		}
	}

	private boolean checkPreloadProgress() {
		// Returns true when preloadTotal is 0. Otherwise it shows the progress and schedules one
		// tick in 1000 ms, removing any pending tick first so only one is queued; e.g. a total of
		// 40 with 30 remaining gives (40-30)*100/40 = 25.
		if (preloadTotal != 0) {
			handler.removeMessages(MSG_PRELOAD_REFRESH);
			EventAgentWrapper.onEvent(BaseApplication.getContext(),
					"PreloadPopup_Appear_Number");
			preloadView.setVisibility(View.VISIBLE);
			preloadView
					.setProgress((preloadTotal - VirtualGlobal.getRemainingCount()) * 100 / preloadTotal);
			handler.sendMessageDelayed(handler.obtainMessage(MSG_PRELOAD_REFRESH), 1000);
			return false;
		}
		return true;
	}

	private void loadBackground() {
		// Loads the cached background file only if it exists; downloading is left to
		// needsBackgroundDownload when hall data arrives.
		String bgPath = VirtualConfig.getBackgroundPath();
		File file = new File(bgPath);
		if (file.exists()) {
			FrescoImageLoader.getInstance().loadLocalImage(backgroundImage, bgPath);
		}
	}

	private void setupCallbacks() {
		// Every touch gesture is ignored until interactionReady is true.
		touchView.setTouchCallback(new VirtualTouchView.TouchCallback() {

			@Override
			public void onTap(float screenX, float screenY,
					float normalizedX, float normalizedY) {
				if (!interactionReady) {
					return;
				}

				// Tapping moves only the self role and only in editMode 1; the normalized
				// coordinates are passed on, not the screen pixels.
				if (ogreImage != null && editMode == 1) {
					ogreImage.moveRole(selfPerson, normalizedX, normalizedY);
				}
			}

			@Override
			public void onScale(double scale) {
				if (!interactionReady) {
					return;
				}
				// Zoom is ignored in editMode 3; rotation below still applies to both roles.
				if (editMode == 3) {
					return;
				}
				applyScale(scale);
				scaleFactor = scale;
			}

			@Override
			public void onRotate(double rotation) {
				if (!interactionReady) {
					return;
				}
				applyRotation(rotation);
				lastRotation = rotation;
			}
		});

		ogreImage.setCallBack(new Ogre3DVirtualImage.VirtualImageCallBack() {

			@Override
			public void onPkFinished() {
				if (ogreImage != null) {
					// In editMode 1 the self role then plays its hudong action; nothing is played
					// in editMode 3.
					if (editMode == 1) {
						VirtualCommonBean.GenderBean.ActionBeans.ActionBean bean = VirtualConfig
								.getHudongAction(currentGenderBean);
						if (bean != null) {
							ogreImage.playAction(selfPerson, bean.getUnit(),
									bean.getDuration());
						}
					}
				}
			}

			@Override
			public void onTimeout() {
				if (ogreImage != null) {
					VirtualCommonBean.GenderBean.ActionBeans.ActionBean bean = VirtualConfig
							.getDaijiAction(currentGenderBean);
					if (bean != null) {
						// Falls back to the daiji action, again only for the self role in editMode
						// 1.
						if (editMode == 1) {
							ogreImage.playAction(selfPerson, bean.getUnit(),
									bean.getDuration());
						}
					}
				}
			}

			@Override
			public void onInfo(String actionName) {
				// Completes a save: clearUnavailableWears raised screenshotPending after
				// syncTransformToRole started the daiji action, and the screenshot is taken only
				// when the renderer reports that same action name; other reports are ignored.
				if (screenshotPending
						&& TextUtils.equals(currentActionUnit, actionName)) {
					saveScreenshot();
				}
			}
		});
	}

	private void applyScale(double scale) {
		if (ogreImage == null) {
			return;
		}
		// Centers a scaled widget in the container, e.g. fit and container 1080x1920 at scale 1.5
		// give 1620x2880, left (1080-1620)/2 = -270 and top -480 clamped to 0; left may go
		// negative so the widget overflows both sides evenly, while it grows only downward.
		double targetW = fitWidth * scale;
		double targetH = fitHeight * scale;
		int left = (int) ((containerWidth - targetW) / 2);
		int top = (int) ((containerHeight - targetH) / 2);
		if (top < 0) {
			top = 0;
		}
		ogreImage.resizeGiftWidget(left, top, (int) targetW,
				(int) targetH, true);
	}

	private void applyRotation(double rotation) {
		// Sets Ry, sends the transform as role data type 8 to the self role and, in editMode 3, to
		// the partner, then resets Ry to 0 so later reset messages carry no rotation.
		if (transformInfo == null || transformInfo.getTransformEuler() == null) {
			return;
		}
		transformInfo.getTransformEuler().setRy(rotation);
		String json = transformInfo.getJsonString();
		if (ogreImage != null && !TextUtils.isEmpty(json)) {
			ogreImage.sendRoleData(selfPerson, 8, json);
			if (editMode == 3) {
				ogreImage.sendRoleData(partnerPerson, 8, json);
			}
		}
		transformInfo.getTransformEuler().setRy(0);
	}

	private void switchGender(String targetGender) {
		// Returns at once for the current gender. Otherwise propertyWears is cleared so
		// setupPerson dresses the new gender with its defaults only, the scene is rebuilt, zoom
		// goes back to 1 and the mall is bound to the self role again.
		if (TextUtils.equals(targetGender, selfPerson.getGender())) {
			return;
		}
		if (cartLayout != null) {
			cartLayout.setVisibility(View.VISIBLE);
		}
		selfPerson.setGender(targetGender);
		if (propertyWears != null) {
			propertyWears.clear();
		}
		// setupPerson also empties the cart, so try-ons made for the old gender are dropped.
		setupPerson(false);
		if (touchView != null) {
			touchView.resetScale();
		}
		scaleFactor = 1.0;
		applyScale(1.0);
		mallView.setData(selfPerson, false);
		updateCartUi();
	}

	private void syncTransformToRole() {
		// Sends a transform with the reset flag to the roles and then clears the flag; in editMode
		// 1 it also starts the daiji action and records its unit in currentActionUnit, which
		// onInfo waits for during a save.
		if (transformInfo != null && transformInfo.getTransformEuler() != null) {
			transformInfo.setIsReset(1);
			String json = transformInfo.getJsonString();
			if (ogreImage != null && !TextUtils.isEmpty(json)) {
				ogreImage.sendRoleData(selfPerson, 8, json);
				if (editMode == 3) {
					ogreImage.sendRoleData(partnerPerson, 8, json);
				}
			}
			transformInfo.setIsReset(0);
		}
		if (ogreImage != null && editMode == 1) {
			VirtualCommonBean.GenderBean.ActionBeans.ActionBean bean = VirtualConfig
					.getDaijiAction(currentGenderBean);
			if (bean != null) {
				currentActionUnit = bean.getUnit();
				ogreImage.playAction(selfPerson, bean.getUnit(),
						bean.getDuration());
			}
		}
	}

	private void openCart() {
		// Zoom is reset and disabled and the roles are reset before the cart lists the goods; in
		// editMode 3 the cart also receives anchorId and the partner's gender.
		if (touchView != null) {
			touchView.resetScale();
			touchView.setScaleEnabled(false);
		}
		syncTransformToRole();
		if (cartView != null) {
			pageState = 3;
			cartView.setVisibility(View.VISIBLE);
			if (editMode == 1) {
				cartView.setGoodsList(cartManager.getGoods(), null, null);
			} else {
				cartView.setGoodsList(cartManager.getGoods(), anchorId,
						partnerPerson.getGender());
			}
		}
		if (mallView != null) {
			// INVISIBLE keeps the mall's layout space while the cart covers it.
			mallView.setVisibility(View.INVISIBLE);
		}
		if (cartLayout != null) {
			cartLayout.setVisibility(View.GONE);
		}
		if (editPanel != null) {
			editPanel.setVisibility(View.GONE);
		}
	}

	private void openRecharge() {
		EventAgentWrapper.onEvent(BaseApplication.getContext(),
				"RechargeBtn_Click");
		if (VirtualConfig.isPayWithCoin()) {
			PaymentDialogActivity.launch(this);
		} else {
			PaymentDialogActivity.launch(this);
		}
	}

	private void enterMall(boolean isPartner) {
		// isPartner selects editMode 3 with partnerPerson re-dressed from partnerBean defaults;
		// otherwise editMode 1 applies, with the self role playing daiji and the edit panel shown.
		// In both cases zoom is enabled, the roles are reset, the mall is bound to the chosen role
		// and the wallet is refreshed.
		if (isPartner) {
			editMode = 3;
			applyWears(partnerPerson, partnerBean);
		} else {
			// Hides the new-goods hint on later visits.
			VirtualConfig.markNewGoodsVersionShown();
			editMode = 1;
			ogreImage.sendRoleImage(partnerPerson);
			VirtualCommonBean.GenderBean.ActionBeans.ActionBean bean = VirtualConfig
					.getDaijiAction(currentGenderBean);
			if (bean != null) {
				ogreImage.playAction(selfPerson, bean.getUnit(),
						bean.getDuration());
			}
			if (editPanel != null) {
				editPanel.setVisibility(View.VISIBLE);
			}
		}
		tipsView.setVisibility(View.GONE);
		mallEnterTime = System.currentTimeMillis();
		pageState = 1;
		if (touchView != null) {
			touchView.resetScale();
			touchView.setScaleEnabled(true);
		}
		if (rotateLeftButton != null) {
			rotateLeftButton.setVisibility(View.GONE);
		}
		syncTransformToRole();
		if (mallView != null) {
			if (isPartner) {
				mallView.setData(partnerPerson, isPartner);
			} else {
				mallView.setData(selfPerson, isPartner);
			}
			mallView.setVisibility(View.VISIBLE);
			mallView.resetToFirstTab();
		}
		if (mallPanel != null) {
			mallPanel.setVisibility(View.VISIBLE);
		}
		if (returnPanel != null) {
			returnPanel.setVisibility(View.GONE);
		}
		if (maskView != null) {
			maskView.setVisibility(View.VISIBLE);
		}
		MyWalletCache.getInstance().requestWallet();
	}

	private void showLoadFailed() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		// Dialog 1 when the device is online and dialog 2 when it is not; both close the activity
		// on OK and swallow the back key.
		if (NetworkUtils.isNetworkConnected(this)) {
			showDialog(1, 0);
		} else {
			showDialog(2, 0);
		}
	}

	private void releaseListeners() {
		// Detaches the data listeners of both roles and the wallet listener; run from onDestroy.
		if (partnerPerson != null) {
			partnerPerson.setDataHandleListener(null);
		}
		if (selfPerson != null) {
			selfPerson.setDataHandleListener(null);
		}
		if (partnerPerson != null) {
			partnerPerson.setDataHandleListener(null);
		}
		MyWalletCache.getInstance().removeListener(this);
	}

	private static final int MSG_PRELOAD_REFRESH = 1;

	@Override
	protected void onResume() {
		super.onResume();
		MyWalletCache.getInstance().requestWallet();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Owned items may have changed in MineVirtualActivity, so hall data reloads once; the flag
		// is then cleared so later starts do not reload.
		if (returnFromMine) {
			loadHallData(false);
			returnFromMine = false;
		}
	}

	@Override
	public void onBackPressed() {
		// By Java precedence this reads (loadingView exists and is GONE) OR pageState == 0: back
		// always works on the hall page, and elsewhere only while no loading view is shown.
		if (loadingView != null && loadingView.getVisibility() == View.GONE
				|| pageState == 0) {
			handleBack();
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(MSG_PRELOAD_REFRESH);
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
		// Stops the renderer and drops its target and bitmap before ogreImage is nulled, so late
		// callbacks see null and skip; listeners are released after super.onDestroy().
		if (ogreImage != null) {
			ogreImage.stopVirtual(false);
			ogreImage.setRenderTarget(null, null);
			ogreImage.recycleInvadeBitmap();
			ogreImage = null;
		}
		super.onDestroy();
		releaseListeners();
		VirtualPreLoadStateMachine.getInstance().setInEditPage(false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(VirtualStateBean stateBean) {
		// A posted VirtualStateBean with isClose set closes the editor; it is delivered on the
		// main thread.
		if (stateBean != null) {
			if (stateBean.isClose) {
				finish();
			}
		}
	}

	private void handleBack() {
		// From the mall (pageState 1) the hall state is restored and the time spent there is
		// logged in seconds, e.g. 95000 ms gives "95". From the cart (3) it returns to the mall,
		// and from any other page the activity finishes.
		if (pageState == 1) {
			if (isTwoPerson) {
				editMode = 3;
			}
			if (hallInfo != null && hallInfo.getCurrent() != null) {
				// Read before checkPropertyWears resets the role's gender to the hall's, so the
				// comparison tells whether the gender was switched in the mall: unchanged keeps
				// the scene, changed rebuilds it.
				String currentGender = selfPerson.getGender();
				boolean hasLoadedWears = checkPropertyWears();
				if (TextUtils.equals(hallInfo.getCurrent()
						.getCurrentGender(), currentGender)) {
					setupPerson(true);
				} else {
					setupPerson(false);
				}
				// Saved wears the user can no longer use trigger a silent save, in editMode 1
				// only.
				if (hasLoadedWears && editMode == 1) {
					clearUnavailableWears(true);
				}
			}
			showHallView(true);
			if (isTwoPerson) {
				EventAgentWrapper.onEvent(BaseApplication.getContext(),
						"AnchorMallPage_BackBtn_Time",
						"AnchorMallPage_BackBtn_Time",
						String.valueOf((System.currentTimeMillis() - mallEnterTime) / 1000));
			} else {
				EventAgentWrapper.onEvent(BaseApplication.getContext(),
						"MallPage_BackBtn_Time", "MallPage_BackBtn_Time",
						String.valueOf((System.currentTimeMillis() - mallEnterTime) / 1000));
			}
		} else if (pageState == 3) {
			if (isTwoPerson) {
				EventAgentWrapper.onEvent(BaseApplication.getContext(),
						"AnchorShoppingCarPage_BackBtn_Click");
			} else {
				EventAgentWrapper.onEvent(BaseApplication.getContext(),
						"ShoppingCarPage_BackBtn_Click");
			}
			showMallView();
			syncTransformToRole();
		} else {
			EventAgentWrapper.onEvent(BaseApplication.getContext(),
					"HallPage_BackBtn_Time", "HallPage_BackBtn_Time",
					String.valueOf((System.currentTimeMillis() - hallEnterTime) / 1000));
			finish();
		}
	}

	private void openMine() {
		// pageState stays 2 while MineVirtualActivity is in front; onStart reloads hall data on
		// return.
		pageState = 2;
		startActivity(new Intent(this, MineVirtualActivity.class));
		returnFromMine = true;
	}

	private void showMallView() {
		// Leaves the cart for the mall; pageState and zoom change only when cartView exists, and
		// the edit panel returns only in editMode 1.
		if (cartView != null) {
			pageState = 1;
			if (touchView != null) {
				touchView.resetScale();
				touchView.setScaleEnabled(true);
			}
			cartView.setVisibility(View.GONE);
		}
		if (mallView != null) {
			mallView.setVisibility(View.VISIBLE);
		}
		if (editMode == 1 && editPanel != null) {
			editPanel.setVisibility(View.VISIBLE);
		}
		updateCartUi();
	}

	private void showHallView(boolean syncTransform) {
		// Returns to the hall: the cart is emptied, the roles reset, zoom disabled and the widget
		// set back to full container size with scaleFactor 1.0.
		pageState = 0;
		if (paymentPopup != null) {
			paymentPopup.hide();
		}

		if (VirtualConfig.hasNewGoodsVersion()) {
			tipsView.setVisibility(View.VISIBLE);
		}

		if (rotateLeftButton != null) {
			rotateLeftButton.setVisibility(View.VISIBLE);
		}
		cartManager.clear();
		syncTransformToRole();
		if (touchView != null) {
			touchView.resetScale();
			touchView.setScaleEnabled(false);
		}
		if (ogreImage != null) {
			// x and y are 0 whenever fit equals container, as the layout listener sets them.
			int x = (containerWidth - fitWidth) / 2;
			int y = (containerHeight - fitHeight) / 2;
			scaleFactor = 1.0;
			ogreImage.resizeGiftWidget(x, y, fitWidth, fitHeight, false);
		}
		if (mallView != null) {
			mallView.setVisibility(View.GONE);
		}
		if (mallPanel != null) {
			mallPanel.setVisibility(View.GONE);
		}
		if (editPanel != null) {
			editPanel.setVisibility(View.GONE);
		}
		if (returnPanel != null) {
			returnPanel.setVisibility(View.VISIBLE);
		}
		if (maskView != null) {
			maskView.setVisibility(View.INVISIBLE);
		}
		if (cartLayout != null) {
			cartLayout.setVisibility(View.GONE);
		}
	}

	private boolean checkPropertyWears() {
		// Returns true when something saved cannot be worn now: removeExpired's result, a saved
		// wear neither owned nor free, a property of another uid, or a parse exception. Usable
		// wears go to propertyWears; e.g. saved [a, b] with a owned and b not free gives [a] and
		// true.
		boolean hasLoadedWears = VirtualMineListManager.getInstance().removeExpired();
		// As a side effect the role takes the hall's gender and its goods list is rebuilt from the
		// owned mall items.
		selfPerson.setGender(hallInfo.getCurrent().getCurrentGender());
		selfPerson.initGoodsList(
				VirtualMineListManager.getInstance().getMallItems(), true);
		if (hallInfo != null && hallInfo.getCurrent() != null) {
			if (propertyWears != null) {
				propertyWears.clear();
			}
			// An empty property leaves propertyWears empty and returns only removeExpired's
			// result.
			if (TextUtils.isEmpty(hallInfo.getCurrent().getProperty())) {
				return hasLoadedWears;
			}
			try {
				VirtualPropertyInfo info = VirtualPropertyInfo.getVirtualPropertyInfo(
						hallInfo.getCurrent().getProperty(), true);
				if (info != null) {
					if (TextUtils.equals(UserUtilsLite.getUid(), info.getUid())) {
						if (info.getWears() != null) {
							for (int j = 0; j < info.getWears().size(); j++) {
								if (mineListManager.containsUnit(info.getWears()
										.get(j))
										|| VirtualGoodsListManager
										.getInstance()
										.isFree(info.getWears()
												.get(j))) {
									if (propertyWears == null) {
										propertyWears = new ArrayList<String>();
									}
									propertyWears.add(info.getWears()
											.get(j));
								} else {
									hasLoadedWears = true;
								}
							}
						}
					} else {
						hasLoadedWears = true;
					}
				} else {
					return hasLoadedWears;
				}
			} catch (Exception e) {
				e.printStackTrace();
				hasLoadedWears = true;
			}
		} else {
			return hasLoadedWears;
		}
		return hasLoadedWears;
	}

	private void setupPerson(boolean syncFromState) {
		// Builds or refreshes the scene from hallInfo: it picks the gender bean, dresses the self
		// role with defaults plus propertyWears and, in editMode 3, re-dresses the partner from
		// partnerWears. sceneReady turns true only when a scene call completes; the early returns
		// leave it false.
		sceneReady = false;
		if (ogreImage == null) {
			return;
		}
		if (hallInfo != null && hallInfo.getCurrent() != null) {
			selfPerson.imageId = String.valueOf(hallInfo.getCurrent().getId());
			String lastGender = selfPerson.getGender();
			// Gender "F" selects the female button and bean; anything else is treated as male.
			if (TextUtils.equals(lastGender, "F")) {
				femaleButton.setSelected(true);
				maleButton.setSelected(false);
				currentGenderBean = VirtualCommonManager
						.getInstance().getFemaleBean();
			} else {
				femaleButton.setSelected(false);
				maleButton.setSelected(true);
				currentGenderBean = VirtualCommonManager
						.getInstance().getMaleBean();
			}
			VirtualCommonBean.GenderBean.ActionBeans.ActionBean daijiBean = VirtualConfig
					.getDaijiAction(currentGenderBean);
			long duration = 0;
			if (daijiBean != null) {
				currentActionUnit = daijiBean.getUnit();
				selfPerson.imageAction = daijiBean.getUnit();
				duration = daijiBean.getDuration();
			}
			selfPerson.imageStandard = currentGenderBean.getDollID();
			femaleButton.setOnClickListener(this);
			maleButton.setOnClickListener(this);

			// With no saved wears the role starts from the gender defaults only.
			if (propertyWears == null || propertyWears.size() == 0) {
				selfPerson.listWears = currentGenderBean
						.getDefaultWears();
			} else {
				selfPerson.listWears = new ArrayList<>();
				selfPerson.listWears
						.addAll(currentGenderBean.getDefaultWears());
				selfPerson.listWears.addAll(propertyWears);
			}

			selfPerson.clearWears();
			// The cart is emptied before re-dressing, so nothing tried on earlier stays in it.
			cartManager.clear();
			if (selfPerson.listWears != null
					&& selfPerson.listWears.size() > 0) {
				for (int i = 0; i < selfPerson.listWears.size(); i++) {
					String unit = selfPerson.listWears.get(i);
					boolean canUse = VirtualGoodsListManager
							.getInstance().canUseUnit(unit);
					// A unit canUseUnit rejects, or a resource version above 1, stops the build
					// with dialog 8, which finishes the activity on OK; interaction stays off and
					// the return panel is hidden.
					if (!canUse || VirtualGlobal.getResourceVersion() > 1) {
						showDialog(8, 0);
						interactionReady = false;
						if (returnPanel != null) {
							returnPanel.setVisibility(View.GONE);
						}
						return;
					}
					selfPerson.putOn(null, unit, false);
				}
				// Replaced by what putOn actually left on the role.
				selfPerson.listWears = selfPerson.getAllWears();
			}

			if (editMode == 3) {
				// In editMode 3 the self role uses optionalBean's daiji action and duration
				// instead of the gender bean's.
				final VirtualCommonBean.GenderBean.ActionBeans.ActionBean animationBean = VirtualConfig
						.getDaijiAction(optionalBean);
				if (animationBean != null) {
					duration = animationBean.getDuration();
					selfPerson.imageAction = animationBean
							.getUnit();
				}
				if (partnerPerson != null) {
					// Whatever the partner wears is taken off before partnerWears is put back, so
					// anchor try-ons from the mall are undone.
					if (partnerPerson.listWears == null) {
						partnerPerson.listWears = new ArrayList<>();
					} else {
						partnerPerson.listWears.clear();
						List<String> oldWears = partnerPerson
								.getAllWears();
						if (oldWears != null && oldWears.size() > 0) {
							for (int i = 0; i < oldWears.size(); i++) {
								String unit = oldWears.get(i);
								partnerPerson.takeOff(null, unit, false);
							}
						}
					}
					if (partnerWears != null && partnerWears.size() > 0) {
						for (int i = 0; i < partnerWears.size(); i++) {
							String unit = partnerWears.get(i);
							partnerPerson.putOn(null, unit, false);
						}
						partnerPerson.listWears = partnerPerson
								.getAllWears();
					}
				}
				ogreImage.showEditScene(selfPerson, partnerPerson,
						currentGenderBean.getSenceID(), duration);
			} else {
				// syncFromState keeps the existing scene and only sends the wears and restarts
				// daiji; otherwise the whole user scene is shown again.
				if (syncFromState) {
					ogreImage.sendRoleActions(selfPerson,
							selfPerson.listWears);
					if (daijiBean != null) {
						ogreImage.playAction(selfPerson, daijiBean.getUnit(),
								daijiBean.getDuration());
					}
				} else {
					ogreImage.showUserScene(selfPerson,
							currentGenderBean.getSenceID(), duration);
				}
			}
			sceneReady = true;
			// Re-applies the last zoom to the new scene.
			applyScale(scaleFactor);
		}
	}

	private void removeFromCart(String unit) {
		// Called from take-off clicks and from the roles' data callbacks; the cart UI refreshes
		// even when no goods matched.
		if (cartManager != null) {
			cartManager.removeGoodsByUnit(unit);
		}
		updateCartUi();
	}

	private void onGoodsAdded(VirtualGoodsInfo goodsInfo) {
		// In editMode 3 any non-free good is added, marked if the anchor already holds it without
		// expiry; in editMode 1 only goods that are neither owned nor free are added. The cart UI
		// refreshes in every case.
		if (goodsInfo != null
				&& !TextUtils.isEmpty(goodsInfo.getUnit())) {
			if (editMode == 3) {
				if (partnerPerson != null
						&& !VirtualGoodsListManager.getInstance()
						.isFree(goodsInfo.getUnit())) {
					goodsInfo.setAnchorHas(partnerPerson
							.isAuthorNoExpireGoods(goodsInfo.getUnit()));
					cartManager.addGoods(goodsInfo);
				}
			} else if (!mineListManager.containsUnit(goodsInfo
					.getUnit())
					&& !VirtualGoodsListManager.getInstance()
					.isFree(goodsInfo.getUnit())) {
				cartManager.addGoods(goodsInfo);
			}
		}
		updateCartUi();
	}

	private void updateCartUi() {
		// Outside the mall page the cart button is hidden. In editMode 3 it appears only with
		// goods in the cart; in editMode 1 it always appears, showing count and hint when goods
		// exist and the empty hint otherwise. E.g. 2 goods show "2" and set cartHasItems, while 0
		// goods make the click a save.
		if (editMode == 3) {
			if (pageState == 1) {
				if (cartManager != null && cartManager.getCount() > 0) {
					if (cartLayout != null) {
						cartLayout.setVisibility(View.VISIBLE);
					}
					if (cartCountText != null) {
						cartCountText.setVisibility(View.VISIBLE);
						cartCountText.setText(String.valueOf(cartManager
								.getCount()));
						cartHintText.setVisibility(View.GONE);
						emptyHintText.setVisibility(View.GONE);
						cartTipText.setVisibility(View.VISIBLE);
					}
					cartHasItems = true;
				} else {
					if (cartLayout != null) {
						cartLayout.setVisibility(View.GONE);
					}
					if (cartCountText != null) {
						cartCountText.setVisibility(View.GONE);
						cartHintText.setVisibility(View.GONE);
						emptyHintText.setVisibility(View.GONE);
						cartTipText.setVisibility(View.GONE);
					}
					cartHasItems = false;
				}
			} else if (cartLayout != null) {
				cartLayout.setVisibility(View.GONE);
			}
		} else {
			if (pageState == 1) {
				if (cartLayout != null) {
					cartLayout.setVisibility(View.VISIBLE);
				}
				if (cartManager != null && cartManager.getCount() > 0) {
					if (cartCountText != null) {
						cartCountText.setVisibility(View.VISIBLE);
						cartCountText.setText(String.valueOf(cartManager
								.getCount()));
						cartHintText.setVisibility(View.VISIBLE);
						emptyHintText.setVisibility(View.GONE);
						cartTipText.setVisibility(View.GONE);
					}
					cartHasItems = true;
				} else {
					if (cartCountText != null) {
						cartCountText.setVisibility(View.GONE);
						cartHintText.setVisibility(View.GONE);
						emptyHintText.setVisibility(View.VISIBLE);
						cartTipText.setVisibility(View.GONE);
					}
					cartHasItems = false;
				}
			} else if (cartLayout != null) {
				cartLayout.setVisibility(View.GONE);
			}
		}
	}

	private void saveScreenshot() {
		// Deletes the old tmp.png, then asks the renderer for a screenshot; failure is handled on
		// the UI thread, while success crops the file and uploads it. screenshotPending is cleared
		// on every outcome.
		if (ogreImage != null) {
			String tmpPath = VirtualConfig.getRootDir()
					+ "tmp.png";
			FileUtilsLite.deleteDirRecursive(tmpPath);
			ogreImage.takeScreenShot(tmpPath,
					new IOgreScreeanShotListener() {

						@Override
						public void onFailed() {
							ThreadHelper.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (!silentFailure) {
										ToastUtils.showToast(VirtualEditActivity.this,
												"形象保存失败，请重试～");
									}
									// A failed save on the cart page reloads goods with
									// syncFromState true, keeping the current scene.
									if (pageState == 3) {
										reloadGoodsList(true);
									}
									if (loadingView != null) {
										loadingView
												.setVisibility(View.GONE);
									}
									screenshotPending = false;
								}
							});
						}

						@Override
						public void onSuccess(String filePath) {
							VirtualConfig.cropBitmapFile(filePath);
							saveVirtualImage(filePath);
							screenshotPending = false;
						}
					});
		} else {
			screenshotPending = false;
			if (!silentFailure) {
				ToastUtils.showToast(this, "形象保存失败，请重试～");
			}
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
		}
	}

	// Takes off everything not owned and not free, then saves once the idle action is reported.
	private void clearUnavailableWears(boolean silent) {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		List<String> currentWears = selfPerson.getAllWears();
		for (int i = currentWears.size() - 1; i >= 0; i--) {
			if (!mineListManager.containsUnit(currentWears.get(i))
					&& !VirtualGoodsListManager.getInstance()
					.isFree(currentWears.get(i))) {
				selfPerson.takeOff(null, currentWears.get(i), true);
			}
		}
		// Starts the daiji action and records its unit; onInfo saves when the renderer reports
		// that unit.
		syncTransformToRole();
		silentFailure = silent;
		// Raised only after the action has started, so the screenshot follows the matching onInfo
		// report.
		screenshotPending = true;
	}

	private void saveVirtualImage(String thumbnailPath) {
		// Serializes the current wears, image id, gender and uid, and uploads them together with
		// the cropped thumbnail.
		VirtualPropertyInfo virtualPropertyInfo = new VirtualPropertyInfo();
		virtualPropertyInfo.setWears(selfPerson.getAllWears());
		virtualPropertyInfo.setId(selfPerson.imageId);
		virtualPropertyInfo.setGender(selfPerson.getGender());
		virtualPropertyInfo.setUid(UserUtilsLite.getUid());
		VirtualSaveManager.uploadScreenshot(
				virtualPropertyInfo.getJsonString(true), thumbnailPath,
				selfPerson.getGender(), selfPerson.imageId,
				new IVirtualSaveStateListener() {

					@Override
					public void onSuccess() {
						// On success the upload flag is cleared, hall data reloads with
						// syncFromState true, and showMallView then showHallView take the page
						// back to the hall. Two-person mode plays optionalBean's daiji action;
						// otherwise, unless silent, the xuanyao action plays. A
						// LiveVirtualImageViewUpdateBean is then posted for other views.
						VirtualConfig.setNeedUpload(false);
						if (isTwoPerson) {
							editMode = 3;
						}
						loadHallData(true);
						showMallView();
						showHallView(false);
						if (isTwoPerson) {
							VirtualCommonBean.GenderBean.ActionBeans.ActionBean bean = VirtualConfig.getDaijiAction(optionalBean);
							if (bean != null && ogreImage != null) {
								ogreImage.playAction(selfPerson, bean.getUnit(), bean.getDuration());
							}
						} else if (ogreImage != null && !silentFailure) {
							VirtualCommonBean.GenderBean.ActionBeans.ActionBean bean = VirtualConfig
									.getXuanyaoAction(currentGenderBean);
							if (bean != null) {
								ogreImage.playAction(selfPerson, bean.getUnit(), bean.getDuration());
							}
						}
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						EventBusManager.getInstance().getEventBus()
								.post(new LiveVirtualImageView.LiveVirtualImageViewUpdateBean(true));
					}

					@Override
					public void onFailed(int errno) {
						// Failure on the cart page reloads goods while keeping the scene; the
						// toast is suppressed for silent saves.
						if (pageState == 3) {
							reloadGoodsList(true);
						}
						if (!silentFailure) {
							ToastUtils.showToast(VirtualEditActivity.this, "形象保存失败，请重试～");
						}
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
					}
				});
	}

	private boolean needsBackgroundDownload(String bgUrl) {
		// Starts a download when the URL differs from the stored one. It returns true only when no
		// background file exists; a download then starts as well and the caller shows the remote
		// URL directly. With an old file present it returns false, and the old image stays until
		// the new file replaces it.
		if (!TextUtils.equals(bgUrl,
				PreferenceManagerLite.getString("virtual_mall_background"))) {
			downloadBackground(bgUrl);
		}
		File bgFile = new File(
				VirtualConfig.getBackgroundPath());
		if (!bgFile.exists()) {
			downloadBackground(bgUrl);
			return true;
		}
		return false;
	}

	private void downloadBackground(final String bgUrl) {
		// Downloads to the background path plus "_tmp", then on response deletes the old file,
		// renames the new one into place and stores the URL; failures are ignored, so the stored
		// URL stays unchanged for the next attempt.
		FileRequestListener bgRequestListener = new FileRequestListener<File>() {
			@Override
			public void onAsyncResponse(File response) {
			}

			@Override
			public void onResponse(File file) {
				if (file != null && file.exists()) {
					String targetPath = VirtualConfig
							.getBackgroundPath();
					FileUtilsLite.deleteDirRecursive(targetPath);
					file.renameTo(new File(targetPath));
					PreferenceManagerLite.putString("virtual_mall_background",
							bgUrl);
				}
			}

			@Override
			public void onFailure(HttpError exception) {
			}
		};
		String targetPath = VirtualConfig.getBackgroundPath();
		PreDownloadFileRequest backgroundFileRequest = new PreDownloadFileRequest();
		backgroundFileRequest.setUrl(bgUrl);
		backgroundFileRequest.setSavePath(targetPath + "_tmp");
		backgroundFileRequest.setListener(bgRequestListener);
		backgroundFileRequest.start();
	}

	public void loadNoExpireGoods(String authorId) {
		// Sends authorId and, on response, hands the returned id list to partnerPerson when it
		// exists; failures and async responses are ignored.
		HttpRequest request = new ModelRequest<VirtualNoExpireInfo>(1,
				HttpConstant.VirtualImage.AUTHOR_NO_EXPIRE_GOODS,
				new ModelRequestListener<VirtualNoExpireInfo>() {

					@Override
					public void onAsyncResponse(VirtualNoExpireInfo response) {
					}

					@Override
					public void onFailure(HttpError error, int errorCode, String errorMsg,
							VirtualNoExpireInfo response) {
					}

					@Override
					public void onResponse(VirtualNoExpireInfo noExpireInfo) {
						if (noExpireInfo != null && partnerPerson != null
								&& noExpireInfo.getIdList() != null) {
							partnerPerson.setAuthorNoExpireGoods(noExpireInfo
									.getIdList());
						}
					}
				});
		request.addPostParameter("authorId", authorId);
		HttpClient.addRequest(request);
	}

	private void loadHallData(final boolean syncFromState) {
		// Shows loading and disables interaction, then requests hall data. A response with a
		// current entry updates the background and hallInfo and moves on to reloadGoodsList; a
		// failure shows dialog 1 or 2.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		interactionReady = false;
		if (syncFromState && editMode == 3 && ogreImage != null) {
			ogreImage.sendRoleImage(selfPerson);
		}
		VirtualHallDataManager.getInstance().requestHallData(
				new VirtualHallDataManager.IVirtualHallDataListener() {

					@Override
					public void onSuccess(VirtualHallImageInfo hallImageInfo) {
						if (hallImageInfo != null
								&& hallImageInfo.getCurrent() != null) {
							if (!TextUtils.isEmpty(hallImageInfo
									.getBackGroundImg())) {
								if (needsBackgroundDownload(hallImageInfo
										.getBackGroundImg())) {
									FrescoImageLoader.getInstance().loadImage(backgroundImage,
											hallImageInfo.getBackGroundImg(),
											"xunixingxiang");
								}
							}
							hallInfo = hallImageInfo;
							// In editMode 3 syncFromState is forced to false so the two-role scene
							// is rebuilt.
							if (syncFromState && editMode == 3) {
								reloadGoodsList(false);
							} else {
								reloadGoodsList(syncFromState);
							}
						}
					}

					@Override
					public void onFailed(int errorCode, String errorMsg) {
						Log.e(TAG, "onFailure: " + errorMsg);
						showLoadFailed();
					}
				});
	}

	private void reloadGoodsList(final boolean syncFromState) {
		// Loads the owned items, then checks the saved wears. The scene is rebuilt unless
		// syncFromState is true in editMode 1, where the scene already shows the saved state.
		// After a rebuild in editMode 1, dropped wears or the need-upload flag start a silent
		// save. interactionReady turns true in every success path.
		if (syncFromState && editMode == 3 && ogreImage != null) {
			ogreImage.sendRoleImage(selfPerson);
		}

		mineListManager.loadMineList(
				new IVirtualUpdataStateListener() {

					@Override
					public void onUpdateSuccess(
							List<VirtualMallItemInfo> mallItemInfos) {
						boolean hasLoadedWears = checkPropertyWears();
						if ((!syncFromState || editMode == 3)) {
							setupPerson(false);
							if ((hasLoadedWears && editMode == 1)
									|| (VirtualConfig.isNeedUpload() && editMode == 1)) {
								clearUnavailableWears(true);
							} else {
								if (loadingView != null) {
									loadingView.setVisibility(View.GONE);
								}
							}
						} else {
							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
						}
						interactionReady = true;
					}

					@Override
					public void onFailed() {
						showLoadFailed();
					}
				},
				false);
	}

	@Override
	public void onClick(View v) {
		// The two views that run handleBack work during loading; every other click waits for
		// interactionReady.
		if (v.getId() != R.id.ph && v.getId() != R.id.pi) {
			if (!interactionReady) {
				return;
			}
		}
		int viewId = v.getId();
		if (viewId == R.id.ph || viewId == R.id.pi) {
			handleBack();
		} else if (viewId == R.id.rt) {
			EventAgentWrapper.onEvent(BaseApplication.getContext(),
					"HallPage_MallBtn_Click");
			enterMall(false);
		} else if (viewId == R.id.pc) {
			if (anchorAllowGift) {
				EventAgentWrapper
						.onEvent(BaseApplication.getContext(),
								"HallPage_AnchorMallBtn_Click", "action",
								"0");
				enterMall(true);
			} else {
				EventAgentWrapper
						.onEvent(BaseApplication.getContext(),
								"HallPage_AnchorMallBtn_Click", "action",
								"1");
				showDialog(9, 0);
			}
		} else if (viewId == R.id.ru) {
			EventAgentWrapper.onEvent(BaseApplication.getContext(),
					"HallPage_MineBtn_Click");
			openMine();
		} else if (viewId == R.id.b6d) {
			EventAgentWrapper.onEvent(BaseApplication.getContext(),
					"MallPage_GenderSwitchingBtn_Click");
			// A confirmation dialog appears only when the gender would change; switchGender runs
			// from its OK button.
			if (!TextUtils.equals(selfPerson.getGender(), "M")) {
				showDialog(4, 0);
			}
		} else if (viewId == R.id.b6m) {
			EventAgentWrapper.onEvent(BaseApplication.getContext(),
					"MallPage_GenderSwitchingBtn_Click");
			if (!TextUtils.equals(selfPerson.getGender(), "F")) {
				showDialog(5, 0);
			}
		} else if (viewId == R.id.uo) {
			// The tip names the currency that is active after the toggle below, which
			// refreshBalance then shows.
			if (VirtualConfig.isPayWithCoin()) {
				paymentPopup.hide();
				paymentPopup.showTip(rechargeView, "当前消费贵族豆余额");
			} else {
				paymentPopup.hide();
				paymentPopup.showTip(rechargeView, "当前消费星光豆余额");
			}
			VirtualConfig.setPayWithCoin(!VirtualConfig
					.isPayWithCoin());
			refreshBalance();
		} else if (viewId == R.id.bsa) {
			openRecharge();
		} else if (viewId == R.id.bs_) {
			// In editMode 1 the button opens the cart when it holds goods and otherwise saves:
			// expired items are dropped, unusable wears taken off and the save started with toasts
			// enabled, and then each remaining wear is reported.
			if (editMode == 1) {
				if (cartHasItems) {
					scaleFactor = 1.0;
					applyScale(1.0);
					openCart();
				} else {
					EventAgentWrapper.onEvent(BaseApplication.getContext(),
							"MallPage_SaveBtn_Click");
					VirtualMineListManager mineListManager = VirtualMineListManager
							.getInstance();
					mineListManager.removeExpired();
					clearUnavailableWears(false);
					List<String> allWears = selfPerson.getAllWears();
					if (allWears != null) {
						for (int i = 0; i < allWears.size(); i++) {
							VirtualGoodsListManager.getInstance()
									.reportCommodityEvent(
											allWears.get(i), true);
						}
					}
				}
			} else {
				// In editMode 3 it only opens a non-empty cart.
				if (cartHasItems) {
					EventAgentWrapper.onEvent(BaseApplication.getContext(),
							"AnchorMallPage_Commodity_ShoppingCart");
					scaleFactor = 1.0;
					applyScale(1.0);
					openCart();
				}
			}
		} else if (viewId == R.id.pe) {
			Intent intent = new Intent(this, MyVirtualPKActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	private void showDialog(final int type, final int progress) {
		// Reuses or creates the dialog, shows it, then sets its texts for the given type; types 1,
		// 2, 3, 8 and 9 swallow the back key, so only their buttons close them.
		if (dialog == null) {
			dialog = new CustomDialogNew(this);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (type == 1 || type == 2 || type == 3
							|| type == 8 || type == 9) {
						return true;
					}
				}
				return false;
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		switch (type) {
			case 1:
				dialog.setTitleText("提示");
				dialog.setOkText("确定");
				dialog.setContentText("资源获取失败了，请退出此页面后，再重新进入试试～");
				dialog.setCancelVisible(false);
				break;
			case 2:
				dialog.setTitleText("提示");
				dialog.setOkText("确定");
				dialog.setContentText("网络异常，请稍后重试");
				dialog.setCancelVisible(false);
				break;
			case 3:
				dialog.setTitleText("提示");
				dialog.setCancelVisible(false);
				// progress 0 means loading is done. A negative value shows the loading text
				// without a count and a positive one the remaining count, e.g. 5 appends "5个";
				// both schedule another tick in 1000 ms.
				if (progress == 0) {
					dialog.setContentText("资源已全部加载完成！");
					dialog.setOkText("立即进入");
				} else if (progress < 0) {
					dialog.setContentText("您的酷炫虚拟形象正在加载中...");
					dialog.setOkText("稍后再试");
					handler.sendMessageDelayed(
							handler.obtainMessage(MSG_PRELOAD_REFRESH), 1000);
				} else {
					dialog.setContentText("您的酷炫虚拟形象正在加载中...\n剩余加载资源数："
							+ progress + "个");
					dialog.setOkText("稍后再试");
					handler.sendMessageDelayed(
							handler.obtainMessage(MSG_PRELOAD_REFRESH), 1000);
				}
				break;
			case 4:
				dialog.setTitleText("要切换性别吗？");
				dialog.setOkText("好的");
				dialog.setCancelText("取消");
				dialog.setContentText("切换性别后商城的商品优先展示男性专属");
				dialog.setCancelVisible(true);
				break;
			case 5:
				dialog.setTitleText("要切换性别吗？");
				dialog.setOkText("好的");
				dialog.setCancelText("取消");
				dialog.setContentText("切换性别后商城的商品优先展示女性专属");
				dialog.setCancelVisible(true);
				break;
			case 6:
				dialog.setTitleText("余额不足");
				dialog.setOkText("确定");
				dialog.setCancelText("取消");
				dialog.setContentText("当前贵族豆余额不足，是否切换成星光豆购买");
				dialog.setCancelVisible(true);
				break;
			case 7:
				dialog.setTitleText("余额不足");
				dialog.setOkText("确定");
				dialog.setCancelText("取消");
				dialog.setContentText("当前余额不足，充值才能继续购买，是否去充值");
				dialog.setCancelVisible(true);
				break;
			case 8:
				dialog.setTitleText("提示");
				dialog.setOkText("好的");
				dialog.setContentText("当前客户端版本过低，请更新版本后重新进入～");
				dialog.setCancelVisible(false);
				break;
			case 9:
				dialog.setTitleText("提示");
				dialog.setOkText("好的");
				dialog.setContentText("主播关闭了允许他人赠送的开关，暂时不支持别人装扮哦，快去提醒她打开开关吧");
				dialog.setCancelVisible(false);
				break;

			default:
				break;
		}
		// OK actions: type 3 with progress 0 loads hall data; any other type 3 and types 1, 2 and
		// 8 close the activity; 4 and 5 switch gender; 6 switches to coin payment; 7 opens
		// recharge; 9 only dismisses.
		dialog.setDismissListener(new CustomDialogNew.DismissListener() {
			@Override
			public void Trigger(Object obj) {
				// Clears the field so the next showDialog creates a new dialog.
				VirtualEditActivity.this.dialog = null;
			}

			@Override
			public void onCLickOk() {
				switch (type) {
					case 3:
						handler.removeMessages(MSG_PRELOAD_REFRESH);
						if (progress == 0) {
							EventAgentWrapper.onEvent(BaseApplication.getContext(),
									"PreloadPopup_Click", "action", "1");
							loadHallData(false);
						} else {
							EventAgentWrapper.onEvent(BaseApplication.getContext(),
									"PreloadPopup_Click", "action", "0");
							dialog.dismiss();
							finish();
						}
						break;
					case 1:
					case 2:
					case 8:
						dialog.dismiss();
						finish();
						break;
					case 6:
						VirtualConfig.setPayWithCoin(true);
						if (paymentPopup != null && rechargeView != null) {
							paymentPopup.hide();
							paymentPopup.showTip(rechargeView, "当前消费星光豆余额");
						}
						refreshBalance();
						break;
					case 4:
						EventAgentWrapper.onEvent(BaseApplication.getContext(),
								"MallPage_GenderPopupOkBtn_Click", "gender", "0");
						switchGender("M");
						break;
					case 5:
						EventAgentWrapper.onEvent(BaseApplication.getContext(),
								"MallPage_GenderPopupOkBtn_Click", "gender", "1");
						switchGender("F");
						break;
					case 7:
						openRecharge();
						break;
					case 9:
						dialog.dismiss();
						break;

					default:
						break;
				}
			}

			@Override
			public void onClickCancel() {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onLoadState(boolean isSuccess) {
		// Refreshes the wallet, hides loading and, after success, fetches the anchor's no-expire
		// goods again.
		MyWalletCache.getInstance().requestWallet();
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		if (isSuccess) {
			loadNoExpireGoods(anchorId);
		}
	}

	@Override
	public void onWalletFailed(int code, String message) {
		refreshBalance();
	}

	/** The mall is closed: the hall with the role is shown again. */
	@Override
	public void onDismiss() {
		showHallView(true);
	}

	/**
	 * What was bought (or given) is owned now: the cart is emptied, the balance refreshed and, for
	 * a gift, the anchor's no-expire goods fetched again.
	 */
	@Override
	public void onPurchaseSuccess(boolean giveMode) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		if (cartManager != null) {
			cartManager.clear();
		}
		MyWalletCache.getInstance().requestWallet();
		if (giveMode) {
			loadNoExpireGoods(anchorId);
		}
		updateCartUi();
	}

	@Override
	public void onPurchaseSuccessConfirm() {
		// Both the purchase confirmation and the positive gift answer return to the mall page.
		showMallView();
	}

	@Override
	public void onGiveSuccessPositive() {
		showMallView();
	}

	/** After a gift the user may leave the editor for the room. */
	@Override
	public void onGiveSuccessNegative() {
		finish();
	}

	@Override
	public void onCancel() {
		// The cart was left without buying: expired items are dropped and unowned try-ons taken
		// off before a save with toasts enabled.
		VirtualMineListManager mineListManager = VirtualMineListManager
				.getInstance();
		mineListManager.removeExpired();
		clearUnavailableWears(false);
	}

	public static void startEditActivity(Context context) {
		// Does nothing unless both the virtual image and the mall preferences are enabled; a
		// context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start one.
		if (!PreferenceManager.isVirtualImageEnabled() || !PreferenceManager.isVirtualMallEnabled()) {
			return;
		}
		Intent intent = new Intent(context, VirtualEditActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("intent_type_two_person", false);
		context.startActivity(intent);
	}

	public static void startForAnchor(Context context, String property,
									  String uid, boolean allowGift) {
		// Two-person mode is requested only with a non-empty property; readIntentExtras checks the
		// anchor further and may still fall back to one role.
		if (!PreferenceManager.isVirtualImageEnabled() || !PreferenceManager.isVirtualMallEnabled()) {
			return;
		}
		Intent intent = new Intent(context, VirtualEditActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (!TextUtils.isEmpty(property)) {
			intent.putExtra("intent_type_two_person", true);
			intent.putExtra("intent_type_anchor_property", property);
			intent.putExtra("intent_type_anchor_id", uid);
			intent.putExtra("intent_type_anchor_allow", allowGift);
		} else {
			intent.putExtra("intent_type_two_person", false);
		}
		context.startActivity(intent);
	}

	@Override
	public void handleMessage(Message msg) {
		// Preload tick: once nothing remains it hides the progress and loads hall data. Otherwise
		// it updates the percentage, e.g. a total of 40 with 10 left gives 75, and reschedules
		// itself in 1000 ms.
		if (msg.what == MSG_PRELOAD_REFRESH) {
			handler.removeMessages(MSG_PRELOAD_REFRESH);
			if (VirtualGlobal.getRemainingCount() == 0) {
				if (preloadView != null) {
					preloadView.setVisibility(View.GONE);
				}
				EventAgentWrapper.onEvent(BaseApplication.getContext(),
						"PreloadPopup_Click", "action", "1");
				loadHallData(false);
			} else {
				if (preloadView != null) {
					preloadView.setProgress((preloadTotal - VirtualGlobal
							.getRemainingCount()) * 100 / preloadTotal);
				}
				handler.sendMessageDelayed(handler.obtainMessage(MSG_PRELOAD_REFRESH),
						1000);
			}
		}
	}

	private void applyWears(VirtualPersonInfo personInfo,
							VirtualCommonBean.GenderBean genderBean) {
		// Strips every wear from the role. When its listWears was non-empty and genderBean is
		// given, it re-dresses the role with the defaults; the extra list added is a new, empty
		// one. It then sends the resulting wears to the renderer. With an empty listWears the role
		// stays stripped.
		if (personInfo == null) {
			return;
		}
		if (personInfo != null) {
			List<String> wearsList = personInfo.getAllWears();
			if (wearsList != null && wearsList.size() > 0) {
				for (int i = 0; i < wearsList.size(); i++) {
					personInfo.takeOff(null, wearsList.get(i), false);
				}
			}
		}
		List<String> wearsList = new ArrayList();
		if (personInfo.listWears != null
				&& personInfo.listWears.size() > 0
				&& genderBean != null) {
			personInfo.listWears.clear();

			personInfo.listWears
					.addAll(genderBean.getDefaultWears());
			personInfo.listWears.addAll(wearsList);
			for (int i = 0; i < personInfo.listWears.size(); i++) {
				String goodsUnit = personInfo.listWears.get(i);
				personInfo.putOn(null, goodsUnit, false);
			}
			personInfo.listWears = personInfo.getAllWears();
		}
		ogreImage.sendRoleActions(personInfo,
				personInfo.listWears);
	}

	@Override
	public void onTimeout() {
		// Mall timeout: the page state returns to the mall, the scene is refreshed from hall
		// state, and then the hall is shown.
		showMallView();
		setupPerson(true);
		showHallView(true);
	}

	@Override
	public void onGoodsClick(VirtualGoodsInfo goods, boolean isChecked) {
		// Checking a good logs it, rejects units canUseUnit refuses with a tip, puts it on the
		// role being dressed and adds it to the cart; unchecking takes it off and removes it. The
		// grid then refreshes and, in editMode 1, the huanzhuang action plays.
		if (isChecked) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ispackage", "0");
			map.put("id", goods.getGoodsId());
			map.put("name", goods.getGoodsName());
			if (isTwoPerson) {
				EventAgentWrapper.onEvent(BaseApplication.getContext(),
						"AnchorMallPage_Commodity_Click", map);
			} else {
				EventAgentWrapper.onEvent(BaseApplication.getContext(),
						"MallPage_Commodity_Click", map);
			}
			String goodsUnit = goods.getUnit();
			boolean free = VirtualGoodsListManager
					.getInstance().canUseUnit(goodsUnit);
			if (!free) {
				ToastUtils.showTip(this, "当前版本不支持试穿该服饰，请升级版本后再来试穿");
				return;
			}
			if (editMode == 3) {
				partnerPerson.putOn(goods.getTabId(), goodsUnit, true);
			} else {
				selfPerson.putOn(goods.getTabId(), goodsUnit, true);
			}
			onGoodsAdded(goods);
		} else {
			if (editMode == 3) {
				partnerPerson.takeOff(goods.getTabId(),
						goods.getUnit(), true);
			} else {
				selfPerson.takeOff(goods.getTabId(), goods.getUnit(),
						true);
			}
			removeFromCart(goods.getUnit());
		}
		if (mallView != null) {
			mallView.refreshGrids();
		}
		if (ogreImage != null && editMode == 1) {
			VirtualCommonBean.GenderBean.ActionBeans.ActionBean bean = VirtualConfig
					.getHuanzhuangAction(currentGenderBean);
			if (bean != null) {
				ogreImage.playAction(selfPerson, bean.getUnit(), bean.getDuration());
			}
		}
	}

	@Override
	public void onItemClick(VirtualMallItemInfo item, boolean isChecked) {
		// Works like onGoodsClick for a package: a single good is logged with its goods id,
		// several with the group id.
		if (item != null && ogreImage != null && item.getGoods() != null) {
			if (isChecked) {
				HashMap<String, String> map = new HashMap<String, String>();
				if (item.getGoods().size() == 1) {
					map.put("ispackage", "0");
					map.put("id", String.valueOf(item.getGoods().get(0).getGoodsId()));
				} else {
					map.put("ispackage", "1");
					map.put("id", String.valueOf(item.getGroupId()));
				}
				map.put("name", item.getName());
				if (isTwoPerson) {
					EventAgentWrapper.onEvent(BaseApplication.getContext(),
							"AnchorMallPage_Commodity_Click", map);
				} else {
					EventAgentWrapper.onEvent(BaseApplication.getContext(),
							"MallPage_Commodity_Click", map);
				}
			}
			for (int i = 0; i < item.getGoods().size(); i++) {
				if (isChecked) {
					String goodsUnit = item.getGoods().get(i).getUnit();
					boolean free = VirtualGoodsListManager.getInstance()
							.canUseUnit(goodsUnit);
					// The return stops the loop: goods earlier in the package stay on and in the
					// cart, and the grid refresh and action below are skipped.
					if (!free) {
						ToastUtils.showTip(this, "当前版本不支持试穿该服饰，请升级版本后再来试穿");
						return;
					}
					if (editMode == 3) {
						partnerPerson.putOn(item.getGoods().get(i)
								.getTabId(), goodsUnit, true);
					} else {
						selfPerson.putOn(item.getGoods().get(i)
								.getTabId(), goodsUnit, true);
					}
					onGoodsAdded(item.getGoods().get(i));
				} else {
					if (editMode == 3) {
						partnerPerson.takeOff(item.getGoods().get(i)
								.getTabId(), item.getGoods().get(i).getUnit(),
								true);
					} else {
						selfPerson.takeOff(item.getGoods().get(i)
								.getTabId(), item.getGoods().get(i).getUnit(),
								true);
					}
					removeFromCart(item.getGoods().get(i).getUnit());
				}
			}
			if (mallView != null) {
				mallView.refreshGrids();
			}
			if (ogreImage != null && editMode == 1) {
				VirtualCommonBean.GenderBean.ActionBeans.ActionBean bean = VirtualConfig
						.getHuanzhuangAction(currentGenderBean);
				if (bean != null) {
					ogreImage.playAction(selfPerson, bean.getUnit(), bean.getDuration());
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// Logs the hall time in seconds and closes the activity.
		EventAgentWrapper.onEvent(BaseApplication.getContext(),
				"HallPage_BackBtn_Time", "HallPage_BackBtn_Time",
				String.valueOf((System.currentTimeMillis() - hallEnterTime) / 1000));
		finish();
	}

	@Override
	public void onWalletLoaded(WalletBean bean) {
		// The currency switch shows only when canUseHuajiaodou is true; otherwise coin payment is
		// forced and the switch hidden.
		if (VirtualConfig.canUseHuajiaodou()) {
			if (currencySwitch != null) {
				currencySwitch.setVisibility(View.VISIBLE);
			}
		} else {
			VirtualConfig.setPayWithCoin(true);
			if (currencySwitch != null) {
				currencySwitch.setVisibility(View.GONE);
			}
		}
		refreshBalance();
	}

	@Override
	public void onWearToggle(boolean show) {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPurchaseResult(boolean success, int status, String message) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		// Status 2202 opens dialog 7 (recharge) when paying with coin and dialog 6 (switch to
		// coin) otherwise; any other result shows the given message, or a network hint when it is
		// empty.
		if (status == 2202) {
			if (VirtualConfig.isPayWithCoin()) {
				showDialog(7, 0);
			} else {
				showDialog(6, 0);
			}
		} else {
			if (TextUtils.isEmpty(message)) {
				ToastUtils.showMessage(BaseApplication.getContext(),
						"网络不好，请稍后重试~", true);
			} else {
				ToastUtils.showMessage(BaseApplication.getContext(), message,
						true);
			}
		}
	}
}
