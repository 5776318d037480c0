/*
 * Hosts a panel with a normal tab (index 0) and a pro tab (index 1). Choosing a tab records the
 * effect type in EffectConstant and lets EffectViewFactory fill contentContainer with the matching
 * controls. Slider values and the protection toggle are stored in PreferenceManagerLite and
 * forwarded as Messages to a Handler. The host must set that Handler with setMessageHandler before
 * the view is attached, or the saved tab is not restored. While the view is attached, the
 * broadcast from sendChangeOldTabBroadcast switches it back to the normal tab, and on detach it
 * unregisters and reports the beauty status.
 */
package com.bralefen.live.hd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.baseui.R;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.effect.BaseEffectViewManager;
import com.bralefen.live.effect.BeautyView;
import com.bralefen.live.effect.ByteEffectViewManager;
import com.bralefen.live.effect.EffectConstant;
import com.bralefen.live.effect.EffectDialogListener;
import com.bralefen.live.effect.EffectViewFactory;
import com.bralefen.live.effect.FilterView;
import com.bralefen.live.effect.NormalEffectViewManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.LivingLog;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * 美颜、滤镜选择界面
 */
public class ChooseBeautyView extends RelativeLayout implements View.OnClickListener, BeautyProgressBar.OnProgressChangedListener {

	private static final String TAG = ChooseBeautyView.class.getSimpleName();
	
	// 当前调节的美颜项：556 美白、555 磨皮、560 锐化、557 大眼、559 瘦脸
	public int currentType = 556;

	private Handler messageHandler;

	private ViewGroup contentContainer;

	/**
	 * Starts at 0; setBeautyMode only ever sets it to 1 or 2.
	 */
	public static int beautyMode = 0;
	private static boolean proEnabled = true;

	/**
	 * Shared by all instances; onClick checks it before opening the pro tab.
	 */
	public static AtomicBoolean effectEnabled=new AtomicBoolean(true);
	/**
	 * Any mode other than 1 is stored as 2, and the choice is persisted; repeating the current
	 * mode returns before writing. For example, from 0, setBeautyMode(7) stores 2.
	 */
	public static void setBeautyMode(int mode) {
		if(beautyMode==mode) {
			return;
		}
		if (mode == 1) {
			beautyMode = 1;
			PreferenceManagerLite.setInt("save_last_use_beauty",1);
		} else {
			beautyMode = 2;
			PreferenceManagerLite.setInt("save_last_use_beauty",2);
		}
	}

	public static void setProEnabled(boolean flag) {
		proEnabled = flag;
	}

	public static void setEffectEnabled(boolean flag){
		effectEnabled.set(flag);
	}

	private CustomDialogNew dialog;

	private ImageView protectionBadge = null;
	private RelativeLayout protectionButton = null;
	private ImageView protectionIcon = null;
	private RelativeLayout settingsButton = null;
	private OnBeautyListener beautyListener;

	private FilterView filterView = null;
	private View selectedView = null;
	private View[] tabViews = new View[2];

	private EffectViewFactory effectViewFactory = new EffectViewFactory();

	public static boolean isProBeauty() {
		return EffectConstant.isProBeauty();
	}

	/**
	 * The preference key and default depend on whether pro beauty is active, so each mode keeps
	 * its own values. Sharpen (560) uses one key in both modes with default 0.125. An unknown type
	 * returns 0 without reading anything.
	 */
	public static float getBeautyValue(int type) {
		String key = null;
		final boolean isProBeauty = isProBeauty();
		if (type == 556) {
			key = isProBeauty ? "save_beauty_key" : "save_new_whiten_key";
			return PreferenceManagerLite.getFloat(key,getDefaultValue(type,isProBeauty));
		} else if (type == 555) {
			key = isProBeauty ? "save_nenfu_key" : "save_new_smooth_key";
			return PreferenceManagerLite.getFloat(key,getDefaultValue(type,isProBeauty));
		} else if (type == 560) {
			key = "save_new_sharpen_key";
			return PreferenceManagerLite.getFloat(key,0.125f);
		} else if (type == 557) {
			key = isProBeauty ? "save_dayan_key" : "save_new_big_eye_key";
			return PreferenceManagerLite.getFloat(key,getDefaultValue(type,isProBeauty));
		} else if (type == 559) {
			key = isProBeauty ? "save_shoulian_key" : "save_new_overall_key";
			return PreferenceManagerLite.getFloat(key,getDefaultValue(type,isProBeauty));
		}
		return 0;
	}

	/**
	 * In pro mode every default is 0; otherwise each known type has a fixed default, for example
	 * 0.9 for 555 and 0.3 for 557.
	 */
	public static float getDefaultValue(int type,boolean isProBeauty) {
		if (isProBeauty) {
			return 0;
		}else{
			if (type == 556) {
				return 0.6f;
			} else if (type == 555) {
				return 0.9f;
			} else if (type == 560) {
				return 0.125f;
			} else if (type == 557) {
				return 0.3f;
			} else if (type == 559) {
				return 0.2f;
			}
			return 0;
		}
	}

	public ChooseBeautyView(Context context) {
		this(context, null);
	}

	public ChooseBeautyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChooseBeautyView(Context context,  AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		isProBeauty();
		// The layout is inflated inside the constructor, so subclass overrides of getLayoutId and
		// isLandscape run before the subclass's own fields are set.
		initViews(context);
	}

	/**
	 * 设置美颜回调对象
	 * @param beautyListener 美颜回调对象
	 */
	public void setBeautyListener(OnBeautyListener beautyListener) {
		this.beautyListener = beautyListener;
	}

	/**
	 * 设置消息事件Listener
	 * @param messageHandler 消息事件回调方法
	 */
	public void setMessageHandler(Handler messageHandler) {
		this.messageHandler = messageHandler;
	}

	/**
	 * Writes under the same keys that getBeautyValue reads, so a value saved in one mode is read
	 * back only in that mode; unknown types are ignored.
	 */
	private void saveBeautyValue(int type, float value) {
		if (type == 556) {
			String key = isProBeauty() ? "save_beauty_key" : "save_new_whiten_key";
			PreferenceManagerLite.setFloat(key, value);
		} else if (type == 555) {
			String key = isProBeauty() ? "save_nenfu_key" : "save_new_smooth_key";
			PreferenceManagerLite.setFloat(key, value);
		} else if (type == 560) {
			String key = isProBeauty() ? "save_new_sharpen_key": "save_new_sharpen_key";
			PreferenceManagerLite.setFloat(key, value);
		} else if (type == 557) {
			String key = isProBeauty() ? "save_dayan_key" : "save_new_big_eye_key";
			PreferenceManagerLite.setFloat(key, value);
		} else if (type == 559) {
			String key = isProBeauty() ? "save_shoulian_key" : "save_new_overall_key";
			PreferenceManagerLite.setFloat(key, value);
		}
	}

	public static boolean isEffectEnabled(){
		return effectEnabled.get();
	}

	public static boolean isBeautyLocked() {
		return false;
	}

	/**
	 * The dialog is created once and reused. Its dismiss listener is replaced on each call so the
	 * OK action matches the current type: type 1 returns to the normal tab, type 2 restores the
	 * factory defaults, and type 3 has no OK action. Only type 2 shows a cancel button.
	 */
	private void showTipDialog(int type) {
		if (dialog == null) {
			dialog = new CustomDialogNew(getContext());
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitleText("");
		}
		dialog.setDismissListener(new CustomDialogNew.DismissListener() {

			@Override
			public void Trigger(Object obj) {
			}

			@Override
			public void onCLickOk() {
				if(type == 2){
					effectViewFactory.resetDefault();
				}else if(type == 1) {
					selectTab(0, tabViews[0], false);
				}
			}

			@Override
			public void onClickCancel() {
			}
		});
		if (type == 1) {
			dialog.setContent("专业版美颜升级中，敬请期待");
			dialog.setConfirmText("确定");
			dialog.setCancelVisible(false);
		} else if (type == 2) {
			dialog.setContent("确认清除历史调整，还原默认值？");
			dialog.setConfirmText("确定");
			dialog.setCancelText("取消");
			dialog.setCancelVisible(true);

		} else if (type == 3) {
			dialog.setContent(getResources().getString(R.string.pro_beauty_disabled_tip));
			dialog.setConfirmText("确定");
			dialog.setCancelVisible(false);
		}
		dialog.show();
	}

	private BroadcastReceiver changeReceiver = null;
	/**
	 * The exception is caught so that detaching continues even when the receiver was never
	 * registered, because unregisterReceiver throws in that case.
	 */
	private void unregisterChangeReceiver() {
		try {
			if (getContext() != null) {
				getContext().unregisterReceiver(changeReceiver);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subclass hook called from the constructor; an override must not rely on its own instance
	 * fields.
	 */
	protected int getLayoutId() {
		return R.layout.choose_beauty_view;
	}

	/**
	 * Passed to EffectViewFactory each time a tab is shown.
	 */
	protected boolean isLandscape() {
		return false;
	}

	private void initViews(Context context) {
		inflate(context, getLayoutId(), this);

		// tabViews holds the two tabs in index order, so a mode index picks its view directly.
		contentContainer = (ViewGroup) findViewById(R.id.beauty_content_container);

		View equalizerIcon = findViewById(R.id.beauty_tab_normal);
		View effectIcon = findViewById(R.id.beauty_tab_pro);
		tabViews[0] = equalizerIcon;
		tabViews[1] = effectIcon;

		if (equalizerIcon != null) {
			equalizerIcon.setOnClickListener(this);
		}
		if (effectIcon != null) {
			effectIcon.setOnClickListener(this);
		}
		// Dialog requests from the factory go to showTipDialog with the type the factory passes.
		effectViewFactory.setDialogListener(new EffectDialogListener() {
			@Override
			public void onEffectSelected(int type) {
				showTipDialog(type);
			}
		});
		protectionBadge = (ImageView) findViewById(R.id.beauty_protection_badge);

		protectionButton = (RelativeLayout) findViewById(R.id.beauty_protection_button);
		protectionIcon = (ImageView) findViewById(R.id.beauty_protection_icon);

		settingsButton = (RelativeLayout) findViewById(R.id.beauty_settings_button);
		// settingsButton and protectionButton are used without null checks, so both layouts must
		// contain them.
		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (beautyListener != null) {
					beautyListener.onSettingsClick();
				}
			}

		});
		protectionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Flips the saved flag and sends message 701 with arg1 set to the new state (1 on,
				// 0 off). It logs the switch with the same value, then refreshes the icon.
				if (PreferenceManagerLite.getBoolean("save_beauty_protection", false)) {
					PreferenceManagerLite.setBoolean("save_beauty_protection", false);
					if (messageHandler != null) {
						Message msg = messageHandler.obtainMessage(701, 0, 0, "");
						messageHandler.sendMessage(msg);
					}
					EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Beauty_switch", "Beauty_switch", "0");
				} else {
					PreferenceManagerLite.setBoolean("save_beauty_protection", true);
					if (messageHandler != null) {
						Message msg = messageHandler.obtainMessage(701, 1, 0, "");
						messageHandler.sendMessage(msg);
					}
					EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Beauty_switch", "Beauty_switch", "1");
				}
				updateProtectionIcon();
			}

		});
		updateProtectionIcon();
	}

	public static boolean isBeautyProtectionOn() {
		return  PreferenceManagerLite.getBoolean("save_beauty_protection", false);
	}

	/**
	 * Shows the badge and the "on" icon while the saved flag is set; either view may be missing
	 * from the layout.
	 */
	private void updateProtectionIcon() {
		if (PreferenceManagerLite.getBoolean("save_beauty_protection", false)) {
			if (protectionBadge != null) {
				protectionBadge.setVisibility(View.VISIBLE);
			}
			if (protectionIcon != null) {
				protectionIcon.setImageResource(R.drawable.beauty_protection_on);
			}
		} else {
			if (protectionBadge != null) {
				protectionBadge.setVisibility(View.GONE);
			}
			if (protectionIcon != null) {
				protectionIcon.setImageResource(R.drawable.beauty_protection_off);
			}
		}
	}

	/**
	 * Registered on every attach and unregistered on detach. Each broadcast selects the normal tab
	 * as an ordinary selection, so message 800 is sent.
	 */
	private void registerChangeReceiver() {
		try {
			changeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if(intent != null && context != null) {
						if (tabViews[0] != null) {
							selectTab(0, tabViews[0], false);
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.bralefen.byteeffect.changeoldtab");
			if (getContext() != null) {
				getContext().registerReceiver(changeReceiver, filter);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * view must not be null. Moves the selected state from the previous tab to view, records
	 * modeIndex, and sends 668 only for modes other than normal. Message 800 is skipped when
	 * fromSwitch is true, as when the tab is restored on attach.
	 */
	private void selectTab(int modeIndex, View view, boolean fromSwitch) {
		if (selectedView != null) {
			selectedView.setSelected(false);
		}
		selectedView = view;
		selectedView.setSelected(true);

		EffectConstant.setEffectType(modeIndex);
		if(messageHandler!=null&&modeIndex!=0) {
			Message msg = messageHandler.obtainMessage(668,0,0,"");
			messageHandler.sendMessage(msg);
		}

		effectViewFactory.showEffectView(modeIndex,contentContainer,isLandscape(),messageHandler);
		if(!fromSwitch) {
			if(messageHandler != null) {
				messageHandler.sendMessage(messageHandler.obtainMessage(800));
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int resId = view.getId();
		if (resId == R.id.beauty_tab_normal) {
			selectTab(0, tabViews[0], false);
		} else if (resId == R.id.beauty_tab_pro) {
			// The checks run in order: a disabled pro mode shows dialog 3 before the effect flag
			// is checked, and the pro tab opens only when both are enabled.
			if (!proEnabled) {
				showTipDialog(3);
			}else if(!isEffectEnabled()){
				showTipDialog(1);
			} else {
				selectTab(1, tabViews[1], false);
			}
		}
	}

	@Override
	public void onProgressChanged(BeautyProgressBar progressBar, float progress, boolean isFromUser) {
		// Forwards the value with currentType as the message what and the boxed progress as obj.
		// Saving is in the same branch, so nothing is stored while no handler is set.
		if(messageHandler!=null) {
			Message msg = messageHandler.obtainMessage(currentType,progress);
			messageHandler.sendMessage(msg);
			saveBeautyValue(currentType, progress);
		}
	}


	@Override
	protected void onAttachedToWindow() {
		PreferenceManagerLite.setInt("beauty_adjust", 1);
		registerChangeReceiver();
		// 切换到当前美颜类型对应的tab
		if(contentContainer!=null&&messageHandler!=null) {
			// The saved effect type indexes tabViews, so it must be 0 or 1. Restoring needs both
			// the container and a handler and is marked fromSwitch, so message 800 is not sent.
			int effType = EffectConstant.getEffectType();
			selectTab(effType, tabViews[effType], true);
		}
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		unregisterChangeReceiver();
		super.onDetachedFromWindow();
		// 美颜状态统计
		try {
			// Two "Beauty_status" events are sent: first the mode code with the saved smoothing
			// and whitening values, then the fuller report from reportBeautyStatus. Failures are
			// printed and swallowed.
			HashMap<String, String> beautyParam = new HashMap<>();
			beautyParam.put("type", isProBeauty() ? "2" : "4");
			beautyParam.put("soften", String.valueOf(getBeautyValue(555)));
			beautyParam.put("white", String.valueOf(getBeautyValue(556)));
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Beauty_status", beautyParam);
			reportBeautyStatus();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	public void clearFilter() {
		if(filterView != null) {
			filterView.refresh();
		}
	}

	/**
	 * On this broadcast, every instance whose receiver is registered switches to the normal tab.
	 */
	public static void sendChangeOldTabBroadcast() {
		try {
			Intent intent = new Intent("com.bralefen.byteeffect.changeoldtab");
			AppEnvLite.getContext().sendBroadcast(intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void reportBeautyStatus() {
		HashMap<String, String> collected = collectBeautyInfo();
		EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Beauty_status", collected);
	}

	/**
	 * Effect type 1 is reported as pro with a ByteEffectViewManager, and any other value as normal
	 * with a NormalEffectViewManager. The map has the keys type, beauty_value and filter_value.
	 */
	private static HashMap<String, String> collectBeautyInfo() {
		String type;
		BaseEffectViewManager beautyManager;
		int effectType = EffectConstant.getEffectType();
		if (effectType == 1) {
			type= "专业版";
			beautyManager = new ByteEffectViewManager();
		} else {
			type= "普通版";
			beautyManager = new NormalEffectViewManager();
		}
		String beautyString = buildBeautyString(beautyManager);
		String filterString = buildFilterString(effectType);

		HashMap<String, String> collected = new HashMap<>();
		collected.put("type", type);
		collected.put("beauty_value", beautyString);
		collected.put("filter_value", filterString);

		LivingLog.logInfo(TAG, "collectBeautyInfo: type:" + type);
		LivingLog.logInfo(TAG, "collectBeautyInfo: beautyString:" + beautyString);
		LivingLog.logInfo(TAG, "collectBeautyInfo: filterString:" + filterString);
		return collected;
	}

	/**
	 * Joins each visible item as its name, an underscore and its truncated percent, ending with
	 * "|": two items at 0.6 and 0.25 give "A_60|B_25|". The string is empty when the manager has
	 * no items or is not a BeautyActionListener.
	 */
	@NotNull
	private static String buildBeautyString(BaseEffectViewManager beautyManager) {
		StringBuilder beautyStringBuilder = new StringBuilder();
		if (beautyManager != null) {
			List<BeautyView.BeautyItem> items = beautyManager.getBeautyItems();
			if (items != null && beautyManager instanceof BeautyView.BeautyActionListener) {
				BeautyView.BeautyActionListener actionListener = (BeautyView.BeautyActionListener) beautyManager;
				for (BeautyView.BeautyItem item : items) {
					if (!item.isHidden()) {
						float value = actionListener.getBeautyValue(item);
						beautyStringBuilder.append(item.getName()).append("_").append((int) (value * 100)).append("|");
					}
				}
			}
		}
		return beautyStringBuilder.toString();
	}

	/**
	 * In pro mode the result is the display name and the intensity percent, such as "X_80" for
	 * 0.8; in normal mode it is only the display name. An unknown filter id gives an empty string.
	 */
	@NotNull
	private static String buildFilterString(int effectType) {
		StringBuilder filterStringBuilder = new StringBuilder();
		if (effectType == 1) {
			String id = ByteEffectViewManager.Companion.getFilterId();
			BeautyConstant.ByteFilterItem filterItem = BeautyConstant.findByteFilter(id);
			if (filterItem != null) {
				filterStringBuilder.append(filterItem.displayName).append("_").append((int) (ByteEffectViewManager.Companion.getFilterIntensity(id) * 100));
			}
		} else {
			String id = NormalEffectViewManager.Companion.getCurrentFilterId();
			BeautyConstant.QhFilterItem filterItem = BeautyConstant.qhFilters.get(id);
			if (filterItem != null) {
				filterStringBuilder.append(filterItem.displayName);
			}
		}
		return filterStringBuilder.toString();
	}

	/**
	 * Implemented by the host to handle the settings button.
	 */
	public interface OnBeautyListener {
		void onSettingsClick();
	}
}
