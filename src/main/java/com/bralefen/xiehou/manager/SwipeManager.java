/*
 * Drives a card-swiping screen: the host hands over its views through the setters, initCards
 * builds the adapter and the SwipeStack listeners, and loadMeetList fetches cards from the server,
 * either replacing or appending them. The state is shared across callbacks: leftTimes (remaining
 * swipes from the server, decremented on each consumed swipe), playReady (set once a
 * SwipePlayManager finishes preparing) and destroyed (checked by the timers and network callbacks
 * after teardown). A Handler runs the per-card timers: a notice request after 5 s, and a 10-second
 * countdown that starts after 50 s and then opens the anchor detail. When no swipes remain, a
 * recharge dialog shows the liked list and a meet-time countdown, and payment goes through
 * /meet/refresh. The setters for the empty, error, loading and stack views must be called before
 * initCards, and destroy releases everything.
 */
package com.bralefen.xiehou.manager;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.env.AppEnvLite;
import com.bralefen.jump.JumpActivityUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.XpackVarConfig;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.xiehou.R;
import com.bralefen.xiehou.XiehouLikeActivity;
import com.bralefen.xiehou.adapter.XiehouStackAdapter;
import com.bralefen.xiehou.bean.FeedCardBean;
import com.bralefen.xiehou.bean.MeetListBean;
import com.bralefen.xiehou.bean.XiehouLikeBean;
import com.bralefen.xiehou.utils.AnimationUtils;
import com.bralefen.xiehou.utils.XiehouUtils;
import com.bralefen.xiehou.view.CommonDialog;
import com.bralefen.xiehou.view.FilterDialog;
import com.bralefen.xiehou.view.RechargeDialog;
import com.bralefen.xiehou.view.SwipeStack;
import com.bralefen.xiehou.view.SwipeStackItemView;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SwipeManager {
	private TextView meetButton;
	private SwipeStack swipeStack;
	private ViewLoading loadingView;
	private XiehouStackAdapter adapter;
	/**
	 * Remaining swipes, copied from every meet-list response and decremented in onSwipeConsumed.
	 * At zero or below, the like and dislike buttons do nothing, startCountdownRunnable skips the
	 * countdown, and swipe callbacks open the recharge dialog.
	 */
	private long leftTimes = 0;

	private RechargeDialog rechargeDialog;
	private Context context;
	private SwipePlayManager playManager;

	private ImageView filterButton;
	private FilterDialog filterDialog;

	private CommonDialog insufficientBalanceDialog;// 余额不足弹窗
	private CommonDialog confirmPayDialog;
	/**
	 * Either "bean" or "sun", set by the recharge dialog's two pay buttons before the confirm
	 * dialog opens. payForMeet sends it as the pay parameter and uses it to choose the failure
	 * message and the analytics event.
	 */
	private String payType = "bean";

	private ImageView likeButton;
	private ImageView dislikeButton;

	private TextView likeBadge;
	/**
	 * Starts false and becomes true only in the SwipePlayManager onSwipeComplete callback. The
	 * like, dislike and meet buttons and stack clicks are ignored until then, and
	 * hideRechargeDialog re-enables the stack only when it is true.
	 */
	private boolean playReady;
	private ViewError errorView;
	private View emptyView;
	private TextView tipView;

	/**
	 * Bound to the looper of the thread that constructs this object, so every posted runnable and
	 * delayed tick runs on that thread.
	 */
	private Handler handler = new Handler(Looper.myLooper());

	private ImageView favoriteButton;

	/**
	 * Registered only while the recharge dialog is shown (added in showRechargeDialog, removed by
	 * the dialog's dismiss listener). It stores the seconds left and restarts the per-second meet
	 * countdown.
	 */
	MeetInfoManager.MeetInfoManagerListener meetInfoListener = new MeetInfoManager.MeetInfoManagerListener() {

		@Override
		public void onMeetInfo(long seconds, int percent) {
			if (rechargeDialog == null)
				return;
			remainingMeetTime = seconds;
			// Removing before posting keeps a single tick chain. Without it, a second onMeetInfo
			// would start another chain and the display would drop two seconds per second.
			handler.removeCallbacks(meetCountdownRunnable);
			handler.post(meetCountdownRunnable);
		}

		@Override
		public void onMeetInfoFailed() {

		}
	};

	/**
	 * Posted noticeDelay (5 s) after startTimers. It notifies the server about the current card's
	 * anchor at most once per card, because noticeAnchor sets isNotified before sending.
	 */
	private Runnable noticeRunnable = new Runnable() {

		@Override
		public void run() {
			if (destroyed)
				return;
			FeedCardBean cardBean = getCurrentCard();
			if (cardBean != null && !cardBean.isNotified) {
				noticeAnchor();
			}
		}
	};
	/**
	 * Posted countdownStartDelay (50 s) after startTimers. It restarts the countdown from 10, but
	 * only while swipes remain, so users with no swipes left never get the automatic entry.
	 */
	private Runnable startCountdownRunnable = new Runnable() {

		@Override
		public void run() {
			if (destroyed)
				return;
			handler.removeCallbacks(countdownRunnable);
			// countdownRunnable is posted only here and by itself, so every countdown starts from
			// 10 whatever the field's initial value.
			countdownSeconds = 10;

			if (leftTimes > 0)
				handler.post(countdownRunnable);
		}
	};

	private int countdownSeconds = 1000 * 10;

	/**
	 * 1000 * 5 * 10 = 50,000 ms, the idle time on a card before the countdown begins.
	 */
	private int countdownStartDelay = 1000 * 5 * 10;
	/**
	 * 1000 * 5 = 5,000 ms, the idle time on a card before noticeAnchor is sent.
	 */
	private int noticeDelay = 1000 * 5;
	/**
	 * Each tick first shows the current value and then either opens the detail (at 0) or
	 * decrements and reposts after 1 s. Starting from 10, it shows 10, 9, … 0 over eleven ticks,
	 * so the detail opens about 10 s after the countdown starts.
	 */
	private Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {
			if (destroyed)
				return;
			if (meetButton != null) {
				// Grey text and the countdown background mark the button as counting.
				// resetMeetButton restores the idle look.
				meetButton.setTextColor(Color.parseColor("#CCCCCC"));
				meetButton.setText(countdownSeconds + "秒降临");
				meetButton.setBackgroundResource(R.drawable.bg_meet_countdown);
			}
			if (countdownSeconds == 0) {
				openAnchorDetail();
			} else {
				countdownSeconds--;
				handler.postDelayed(countdownRunnable, 1000);
			}
		}
	};

	/**
	 * Seconds of meet time left, as reported by MeetInfoManager through meetInfoListener.
	 */
	private long remainingMeetTime = 0;
	/**
	 * Each second, writes remainingMeetTime into the recharge dialog as HH:mm:ss (the seconds are
	 * multiplied by 1000 because formatTime takes milliseconds). When it reaches zero, it reloads
	 * the meet list so that a fresh leftTimes from the server can hide the dialog.
	 */
	private Runnable meetCountdownRunnable = new Runnable() {

		@Override
		public void run() {
			if (destroyed)
				return;
			if (rechargeDialog == null)
				return;
			if (rechargeDialog != null && rechargeDialog.countdownText != null) {
				rechargeDialog.countdownText.setText(TimeUtils.formatTime(remainingMeetTime * 1000,
						"HH:mm:ss"));
			}
			// At zero the chain stops reposting; loadMeetList(false) appends cards instead of
			// replacing the stack.
			if (remainingMeetTime <= 0)
				loadMeetList(false);
			else {
				remainingMeetTime--;
				handler.postDelayed(meetCountdownRunnable, 1000);
			}
		}
	};

	/**
	 * Set only in destroy. The timer runnables and the network callbacks that touch views check
	 * it, because responses and posted ticks can arrive after teardown.
	 */
	private boolean destroyed;

	/**
	 * Only the context is captured here; every view and the adapter are attached later through the
	 * setters and initCards.
	 */
	public SwipeManager(Context ctx) {
		this.context = ctx;
		this.destroyed = false;
	}

	// 余额不足弹窗
	private void showInsufficientBalanceDialog() {
		// destroy sets context to null, so a late call after teardown returns here. The dialog is
		// built once and then reused on later calls.
		if (context == null)
			return;
		if (insufficientBalanceDialog == null) {
			insufficientBalanceDialog = new CommonDialog(context);
			insufficientBalanceDialog.setTitle("余额不足");
			insufficientBalanceDialog
					.setMessage("当前余额不足，充值才可以继续邂逅主播，是否去充值?");
			insufficientBalanceDialog.cancelButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							insufficientBalanceDialog.dismiss();
						}
					});
			insufficientBalanceDialog.confirmButton.setText("充值");
			insufficientBalanceDialog.confirmButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							insufficientBalanceDialog.dismiss();

							// Opens the payment screen through an ARouter path instead of a class
							// reference.
							ARouter.getInstance().build("/activity/payment_dialog")
									.navigation(context);// 充值
						}
					});

		}
		insufficientBalanceDialog.show();

	}

	/**
	 * Built lazily. Each option dismisses the dialog, requires network, and returns early if that
	 * gender is already stored; otherwise it highlights the option, persists the value, broadcasts
	 * it and reloads the list in replace mode.
	 */
	private void showFilterDialog() {

		if (context == null)
			return;
		if (filterDialog == null) {
			filterDialog = new FilterDialog(context);

			filterDialog.allButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					filterDialog.dismiss();

					if (!HttpUtilsLite.isNetworkConnected(context)) {
						ToastUtils.showToastRes(context,
								R.string.network_disabled);
						return;
					}

					// The stored value is 0 for all, 1 for male and 2 for female (replaceFeeds
					// maps author gender "M" to 1 and "F" to 2). Re-selecting the current option
					// causes no reload.
					if (PreferenceCacheManagerLite.getInt(
							"nearby_v2_local_gender_key", 0) == 0)
						return;

					selectFilterAll();
					PreferenceCacheManagerLite.setInt(
							"nearby_v2_local_gender_key", 0);

					// The preference is written before loadMeetList because the request reads its
					// gender parameter from that preference.
					postGenderEvent(0);
					loadMeetList(true);
				}
			});

			filterDialog.maleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					filterDialog.dismiss();

					if (!HttpUtilsLite.isNetworkConnected(context)) {
						ToastUtils.showToastRes(context,
								R.string.network_disabled);
						return;
					}

					if (PreferenceCacheManagerLite.getInt(
							"nearby_v2_local_gender_key", 0) == 1)
						return;

					selectFilterMale();
					PreferenceCacheManagerLite.setInt(
							"nearby_v2_local_gender_key", 1);

					postGenderEvent(1);
					loadMeetList(true);
				}
			});

			filterDialog.femaleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					filterDialog.dismiss();

					if (!HttpUtilsLite.isNetworkConnected(context)) {
						ToastUtils.showToastRes(context,
								R.string.network_disabled);
						return;
					}

					if (PreferenceCacheManagerLite.getInt(
							"nearby_v2_local_gender_key", 0) == 2)
						return;

					selectFilterFemale();
					PreferenceCacheManagerLite.setInt(
							"nearby_v2_local_gender_key", 2);

					postGenderEvent(2);
					loadMeetList(true);
				}
			});
		}

		// Because the dialog is reused, the highlight is re-applied from the stored value on every
		// show. A stored value outside 0–2 leaves the previous highlight in place.
		int lastSelect = PreferenceCacheManagerLite.getInt(
				"nearby_v2_local_gender_key", 0);
		switch (lastSelect) {
		case 0:
			selectFilterAll();
			break;
		case 1:
			selectFilterMale();
			break;
		case 2:
			selectFilterFemale();
			break;
		}
		filterDialog.show();
	}

	/**
	 * Requires emptyView to have been set. The player is destroyed rather than stopped because
	 * there is no card left to play.
	 */
	private void showEmpty() {
		emptyView.setVisibility(View.VISIBLE);
		if (playManager != null) {
			playManager.destroy();
			playManager = null;
		}
	}

	/**
	 * Built once. Confirm rechecks the network and then pays with whatever payType the last pay
	 * button set.
	 */
	private void showConfirmPayDialog() {
		if (context == null)
			return;
		if (confirmPayDialog == null) {
			confirmPayDialog = new CommonDialog(context);
			confirmPayDialog.setTitle("确认付费再次邂逅吗？");
			confirmPayDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmPayDialog.dismiss();
				}
			});
			confirmPayDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmPayDialog.dismiss();
					if (!HttpUtilsLite.isNetworkConnected(context)) {
						ToastUtils.showToastRes(context,
								R.string.network_disabled);
						return;
					}
					payForMeet();
				}
			});
		}
		confirmPayDialog.show();
	}

	/**
	 * Close and back-cancel both finish the host, so context must be an Activity. Outside touches
	 * cannot dismiss the dialog. The dismiss listener unregisters meetInfoListener, which pairs
	 * with the registration on show.
	 */
	private void showRechargeDialog() {
		if (context == null)
			return;
		if (rechargeDialog == null) {
			rechargeDialog = new RechargeDialog(context);

			rechargeDialog.sunPayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					payType = "sun";
					showConfirmPayDialog();
				}
			});
			rechargeDialog.beanPayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					payType = "bean";
					showConfirmPayDialog();
				}
			});
			rechargeDialog.closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					rechargeDialog.dismiss();
					if (context != null) {
						((Activity) context).finish();
					}
				}
			});
			rechargeDialog.setCanceledOnTouchOutside(false);
			rechargeDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							if (context != null) {
								((Activity) context).finish();
							}
						}
					});
			rechargeDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {

							MeetInfoManager.getInstance().removeListener(meetInfoListener);
						}
					});
		}

		// The isShowing check stops repeated calls (from each swipe or reload with no swipes left)
		// from showing the dialog again and adding the listener twice.
		if (rechargeDialog != null && !rechargeDialog.isShowing()) {
			rechargeDialog.show();
			MeetInfoManager.getInstance().addListener(meetInfoListener);
		}
	}

	/**
	 * Reached from the end of the countdown, the meet button, a stack click and the adapter's
	 * reminder. It first stops the countdown and resets the button, then opens the detail screen
	 * for the card at the stack's current position.
	 */
	private void openAnchorDetail() {

		EventAgentWrapper.onEvent(context, "meet_enter");

		// 直接开始
		countdownSeconds = 0;

		if (handler != null) {
			handler.removeCallbacks(countdownRunnable);
		}

		resetMeetButton();
		FeedCardBean itemBean = null;
		if (swipeStack != null) {
			itemBean = adapter.getItem(swipeStack.getCurrentPosition());
		}

		if (itemBean != null) {

			// The activity is addressed by package and class name, so it lives outside this
			// module's compile-time dependencies.
			Intent intent = new Intent();
			intent.setClassName(AppEnvLite.getPackageName(),
					"com.bralefen.detail.WatchesListActivity");

			// Only the image, relateid and author uid are copied into a fresh LiveFeed, which is
			// what the detail screen receives as focusinfo.
			LiveFeed feed = new LiveFeed();
			if (itemBean.feed != null) {
				feed.image = itemBean.feed.image;
				feed.relateid = itemBean.feed.relateid;
			}
			AuchorBean anchor = new AuchorBean();
			anchor.uid = itemBean.author.uid;
			feed.author = anchor;

			intent.putExtra("focusinfo", feed);
			intent.putExtra("tag", "nearby");
			intent.putExtra("subtag", "nearby_xiehou");
			intent.putExtra("from", "meet_enter");
			context.startActivity(intent);
		}
	}

	/**
	 * Returns null until both the adapter and the stack are attached (and after destroy clears
	 * them); otherwise it returns the adapter item at the stack's current position.
	 */
	private FeedCardBean getCurrentCard() {
		if (adapter != null && swipeStack != null) {
			return adapter.getItem(swipeStack.getCurrentPosition());
		}
		return null;
	}

	/**
	 * Counterpart of onSwipeConsumed: swiping is allowed again, but the stack is enabled only once
	 * the player has reported ready.
	 */
	private void hideRechargeDialog() {
		if (rechargeDialog != null)
			rechargeDialog.dismiss();
		if (swipeStack != null) {
			if (playReady)
				swipeStack.setEnabled(true);
			swipeStack.setSwipeAllowed(true);
		}
	}

	/**
	 * Keeps a single SwipePlayManager by destroying the old one first. The new player's
	 * onSwipeComplete enables the stack that setSwipeStack disabled. The timers restart so that
	 * each new top card gets its own 5 s and 50 s delays.
	 */
	private void startSwipePlay(View v, final int position) {
		if (playManager != null) {
			playManager.destroy();
			playManager = null;
		}
		playManager = new SwipePlayManager(context, v, adapter);
		SwipeStackItemView itemView = (SwipeStackItemView) v;
		playManager.setFeedCard(adapter.getItem(position));
		playManager.setListener(new SwipePlayManager.SwipePlayListener() {
			@Override
			public void onSwipeComplete() {
				playReady = true;
				if (swipeStack != null)
					swipeStack.setEnabled(true);
			}
		});
		playManager.start();
		startTimers();
		resetMeetButton();
	}

	/**
	 * Other modules receive the filter change as a JSONObject on the global bus, with event_name
	 * "GenderEvent" and event_value set to 0, 1 or 2.
	 */
	private void postGenderEvent(int gender) {
		JSONObject json = new JSONObject();
		try {
			json.put("event_name", "GenderEvent");
			json.put("event_value", gender);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		EventBusManager.getInstance().getGlobalBus().post(json);
	}

	/**
	 * Cancels only the three per-card timers; meetCountdownRunnable belongs to the recharge dialog
	 * and keeps running.
	 */
	private void cancelTimers() {
		handler.removeCallbacks(startCountdownRunnable);
		handler.removeCallbacks(countdownRunnable);
		handler.removeCallbacks(noticeRunnable);
	}

	/**
	 * GET /meet/likeList with offset 0, filling the recharge dialog's liked grid. With 8 or more
	 * entries, only the first 8 are shown; with fewer, an empty ListBean is appended as an extra
	 * last cell (3 entries give 4 cells). A null or empty list hides the section.
	 */
	private void requestLikeList() {

		HttpRequest request = new ModelRequest<>(0, "https://" + HttpConstant.HOST
				+ "/meet/likeList",
				new ModelRequestListener<XiehouLikeBean>() {
					@Override
					public void onAsyncResponse(XiehouLikeBean response) {

					}

					@Override
					public void onFailure(HttpError httpError, int errno, String error,
							XiehouLikeBean response) {

					}

					@Override
					public void onResponse(XiehouLikeBean response) {

						if (destroyed)
							return;
						if (response != null && response.list != null
								&& response.list.size() > 0) {
							// subList returns a view of the first eight entries (indices 0–7) of
							// the response list.
							if (response.list.size() >= 8) {
								List<XiehouLikeBean.ListBean> listBeans = response.list
										.subList(0, 8);
								if (rechargeDialog != null
										&& rechargeDialog.likeAdapter != null)
									rechargeDialog.likeAdapter.setData(listBeans);
							} else {
								response.list
										.add(new XiehouLikeBean.ListBean());
								if (rechargeDialog != null
										&& rechargeDialog.likeAdapter != null)
									rechargeDialog.likeAdapter.setData(response.list);
							}
							if (rechargeDialog != null
									&& rechargeDialog.likeSection != null) {
								rechargeDialog.likeSection.setVisibility(View.VISIBLE);
							}
						} else {
							if (rechargeDialog != null
									&& rechargeDialog.likeSection != null) {
								rechargeDialog.likeSection.setVisibility(View.GONE);
							}
						}
					}
				});

		request.addGetParameter("offset", "0");

		HttpClient.send(request);
	}

	/**
	 * If there is no network, only the error view is shown and nothing is sent. Otherwise the URL
	 * depends on XpackVarConfig, the gender filter goes in as a parameter, and the response
	 * updates leftTimes, the cards, the recharge dialog and the timers.
	 */
	private void loadMeetList(final boolean replace) {
		if (!HttpUtilsLite.isNetworkConnected(context)) {
			errorView.setVisibility(View.VISIBLE);
			return;
		}

		String loadMeetListUrl = "https://" + HttpConstant.HOST + "/meet/index";
		if (XpackVarConfig.getXpackEnabled()) {
			loadMeetListUrl = "https://" + HttpConstant.HOST
					+ "/AppWuYe/Feed/Audit/meet";
		}

		final HttpRequest request = new ModelRequest<>(0, loadMeetListUrl,
				new ModelRequestListener<MeetListBean>() {

					@Override
					public void onAsyncResponse(MeetListBean response) {

					}

					@Override
					public void onFailure(HttpError httpError, int errno, String error,
							MeetListBean response) {

						// On failure the empty view replaces the stack and the loading view is
						// hidden; the error view is left as it was.
						if (destroyed)
							return;
						showEmpty();
						loadingView.setVisibility(View.GONE);
					}

					@Override
					public void onResponse(MeetListBean response) {
						if (destroyed)
							return;
						// The adapter is null after destroy or before initCards. Returning here
						// leaves the loading view visible.
						if (adapter == null || response == null)
							return;
						leftTimes = response.leftTimes;
						// For logged-out users, leftTimes is still stored but the recharge dialog
						// is neither shown nor hidden.
						if (UserUtilsLite.isLogin()) {
							if (leftTimes <= 0) {
								// No swipes remain: show the dialog, fill its liked grid and fetch
								// the meet time, whose listener starts the dialog's countdown.
								showRechargeDialog();

								requestLikeList();

								MeetInfoManager.getInstance().requestMeetInfo();// 获取邂逅时长
							} else {
								hideRechargeDialog();
							}
						}

						if (response.feeds != null && response.feeds.size() > 0) {
							response.feeds.size();
							// replace is true only for filter changes; the initial load, retry,
							// login and meet-time expiry all append.
							if (replace)
								replaceFeeds(response.feeds);
							else
								appendFeeds(response.feeds);
							emptyView.setVisibility(View.GONE);
						} else {
							// 清空整个adapter
							clearCards();
							// An empty response clears the player, stack, timers and adapter
							// before showing the empty view, so no stale card stays visible.
							if (swipeStack != null) {
								swipeStack.resetStack();
							}

							adapter.clearItems();
							adapter.notifyDataSetChanged();
							showEmpty();
						}
						loadingView.setVisibility(View.GONE);
						errorView.setVisibility(View.GONE);
						// startTimers does nothing for logged-out users, but the meet button is
						// still reset.
						startTimers();
						resetMeetButton();
					}
				});
		request.addGetParameter("gender",
				PreferenceCacheManagerLite
						.getInt("nearby_v2_local_gender_key", 0) + "");

		HttpClient.send(request);
	}

	/**
	 * GET /meet/refresh with pay set to payType. On failure, errno 2202 leads to the recharge
	 * prompt for beans or a toast for sun; any other failure shows the server's error text.
	 */
	private void payForMeet() {
		HttpRequest request = new ModelRequest<>(0, "https://" + HttpConstant.HOST
				+ "/meet/refresh",
				new ModelRequestListener<BaseBean>() {
					@Override
					public void onAsyncResponse(BaseBean response) {

					}

					@Override
					public void onFailure(HttpError httpError, int errno, String error,
							BaseBean response) {

						if (destroyed)
							return;
						if (response != null && response.errno == 2202) {
							if (TextUtils.equals(payType, "bean")) {
								showInsufficientBalanceDialog();
							} else {
								ToastUtils.showToast(context,
										"您的阳光余额不足，试试用快呀豆吧～");
							}
						} else {
							ToastUtils.showToast(context, error);
						}
					}

					@Override
					public void onResponse(BaseBean response) {
						if (destroyed)
							return;
						// A zero errno re-requests the meet time, so the dialog's countdown
						// refreshes through meetInfoListener.
						if (response != null && response.errno == 0) {
							MeetInfoManager.getInstance().requestMeetInfo();// 获取邂逅时长
							ToastUtils.showToast(context,
									"支付成功，快去和主播邂逅吧～");
						}
						// The analytics event is sent on every onResponse, whatever the errno, and
						// is chosen by payType.
						if (TextUtils.equals(payType, "bean")) {
							EventAgentWrapper.onEvent(context, "meet_bean_payment");
						} else {
							EventAgentWrapper.onEvent(context, "meet_sunny_payment");
						}
					}
				});
		request.addGetParameter("pay", payType);
		HttpClient.send(request);
	}

	/**
	 * Logged-in only. isNotified is set before sending so that noticeRunnable skips this card next
	 * time. With no current card, the request is sent without an anchor parameter. The result is
	 * not processed.
	 */
	private void noticeAnchor() {
		if (!UserUtilsLite.isLogin())
			return;
		HttpRequest request = new ModelRequest<>(0, "https://" + HttpConstant.HOST
				+ "/meet/noticeAnchor",
				new ModelRequestListener<BaseBean>() {
					@Override
					public void onAsyncResponse(BaseBean response) {

					}

					@Override
					public void onFailure(HttpError httpError, int errno, String error,
							BaseBean response) {

					}

					@Override
					public void onResponse(BaseBean response) {

					}
				});
		FeedCardBean cardBean = getCurrentCard();
		if (cardBean != null) {
			cardBean.isNotified = true;
			request.addGetParameter("anchor", cardBean.author.uid);
		}
		HttpClient.send(request);
	}

	/**
	 * Restores the idle label, white text and direct background that countdownRunnable replaces.
	 */
	private void resetMeetButton() {
		if (meetButton == null)
			return;
		meetButton.setText("直接降临");
		meetButton.setTextColor(Color.WHITE);
		meetButton.setBackgroundResource(R.drawable.bg_meet_direct);
	}

	/**
	 * Cancelling first keeps repeated calls (on each new top card, list load, login or resume)
	 * from stacking timers. For example, a call at t = 0 sends the notice at 5 s, starts the
	 * countdown at 50 s and opens the detail at about 60 s.
	 */
	private void startTimers() {
		cancelTimers();
		if (!UserUtilsLite.isLogin())
			return;
		handler.postDelayed(startCountdownRunnable, countdownStartDelay);
		handler.postDelayed(noticeRunnable, noticeDelay);
	}

	/**
	 * Used for filter changes. If the current card's author matches a non-zero filter, that card
	 * is kept at index 0 and the new list loses its duplicate and both excluded showMode values;
	 * otherwise the new list is used unchanged. The player and stack are then reset and the
	 * adapter's items are replaced.
	 */
	private void replaceFeeds(List<FeedCardBean> list) {
		int selectedPosition = swipeStack != null ? swipeStack.getCurrentPosition() : 0;
		FeedCardBean selectedFeed = adapter.getItem(selectedPosition);
		if (selectedFeed != null) {
			// Maps author gender to the filter's numbering: "M" to 1, "F" to 2, anything else
			// (including null) to 0.
			int selectedUserGender = TextUtils.equals(
					selectedFeed.author.gender, "M") ? 1 : TextUtils.equals(
					selectedFeed.author.gender, "F") ? 2 : 0;
			int selectedPageGender = PreferenceCacheManagerLite.getInt(
					"nearby_v2_local_gender_key", 0);
			// 如果选中主播的性别和选中的性别筛选器一致，则保留选中主播
			if (selectedPageGender == selectedUserGender
					&& selectedPageGender != 0) {
				List<FeedCardBean> keptFeeds = new ArrayList<>();
				for (int i = 0; i < list.size(); i++) {
					FeedCardBean newFeed = list.get(i);
					if (!TextUtils.equals(selectedFeed.feed.relateid,
							newFeed.feed.relateid)
							&& !TextUtils.equals(newFeed.feed.showMode, "派对房")
							&& !TextUtils.equals(newFeed.feed.showMode, "语音秀场")) {
						keptFeeds.add(newFeed);
					}
				}
				// Putting the kept card first means the reset stack still shows the same anchor on
				// top after a reload.
				keptFeeds.add(0, selectedFeed);
				list = keptFeeds;
			}
		}
		if (playManager != null) {
			playManager.destroy();
			playManager = null;
		}
		if (swipeStack != null) {
			swipeStack.resetStack();
		}
		adapter.clearItems();
		adapter.addItems(list);
	}

	/**
	 * Skips new feeds whose relateid already appears from the current position to the end of the
	 * adapter; cards before the current position are not compared. Example: at position 3 with 6
	 * items, only indices 3–5 are checked. Feeds with the two excluded showMode values are also
	 * dropped.
	 */
	private void appendFeeds(List<FeedCardBean> list) {
		List<FeedCardBean> addedFeeds = new ArrayList<>();
		int selectedPosition = 0;
		if (swipeStack != null) {
			selectedPosition = swipeStack.getCurrentPosition();
		}
		// A negative position from the stack adds nothing.
		if (selectedPosition >= 0) {
			for (int i = 0; i < list.size(); i++) {
				FeedCardBean newFeed = list.get(i);
				boolean exist = false;
				for (int j = selectedPosition; j < adapter.getCount(); j++) {
					FeedCardBean oldFeed = adapter.getItem(j);
					if (TextUtils.equals(oldFeed.feed.relateid,
							newFeed.feed.relateid)) {
						exist = true;
					}
				}
				if (!exist) {
					if (!TextUtils.equals(newFeed.feed.showMode, "派对房")
							&& !TextUtils.equals(newFeed.feed.showMode,
									"语音秀场")) {
						addedFeeds.add(newFeed);
					}

				}
			}
		}
		if (adapter != null)
			adapter.addItems(addedFeeds);
	}

	/**
	 * Each of the three select methods highlights one option (selected background, white bold
	 * text) and resets the other two to the normal background and dark text. They do nothing
	 * before the dialog exists.
	 */
	private void selectFilterAll() {
		if (filterDialog == null || context == null)
			return;
		filterDialog.allButton.setBackgroundResource(R.drawable.bg_filter_selected);
		filterDialog.femaleButton.setBackgroundResource(R.drawable.bg_filter_normal);
		filterDialog.maleButton.setBackgroundResource(R.drawable.bg_filter_normal);
		filterDialog.allButton.setTextColor(Color.WHITE);
		filterDialog.femaleButton.setTextColor(Color.parseColor("#FF333333"));
		filterDialog.maleButton.setTextColor(Color.parseColor("#FF333333"));

		filterDialog.allButton.getPaint().setFakeBoldText(true);
		filterDialog.femaleButton.getPaint().setFakeBoldText(false);
		filterDialog.maleButton.getPaint().setFakeBoldText(false);
	}

	private void selectFilterFemale() {
		if (filterDialog == null || context == null)
			return;
		filterDialog.allButton.setBackgroundResource(R.drawable.bg_filter_normal);
		filterDialog.femaleButton.setBackgroundResource(R.drawable.bg_filter_selected);
		filterDialog.maleButton.setBackgroundResource(R.drawable.bg_filter_normal);
		filterDialog.allButton.setTextColor(Color.parseColor("#FF333333"));
		filterDialog.femaleButton.setTextColor(Color.WHITE);
		filterDialog.maleButton.setTextColor(Color.parseColor("#FF333333"));

		filterDialog.allButton.getPaint().setFakeBoldText(false);
		filterDialog.femaleButton.getPaint().setFakeBoldText(true);
		filterDialog.maleButton.getPaint().setFakeBoldText(false);

	}

	private void selectFilterMale() {
		if (filterDialog == null || context == null)
			return;
		filterDialog.allButton.setBackgroundResource(R.drawable.bg_filter_normal);
		filterDialog.femaleButton.setBackgroundResource(R.drawable.bg_filter_normal);
		filterDialog.maleButton.setBackgroundResource(R.drawable.bg_filter_selected);
		filterDialog.allButton.setTextColor(Color.parseColor("#FF333333"));
		filterDialog.femaleButton.setTextColor(Color.parseColor("#FF333333"));
		filterDialog.maleButton.setTextColor(Color.WHITE);

		filterDialog.allButton.getPaint().setFakeBoldText(false);
		filterDialog.femaleButton.getPaint().setFakeBoldText(false);
		filterDialog.maleButton.getPaint().setFakeBoldText(true);

	}

	/**
	 * Retry shows the loading view and reloads in append mode, so loadingView must be set before
	 * the error view can be used.
	 */
	public void setErrorView(ViewError errorView) {
		this.errorView = errorView;
		errorView.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingView.setVisibility(View.VISIBLE);
				SwipeManager.this.errorView.setVisibility(View.GONE);
				loadMeetList(false);
			}
		});
	}

	/**
	 * Checks, in order: the player is ready, the user is logged in (otherwise it goes to login),
	 * swipes remain, and the stack has a child. Only then does it swipe the top card right and log
	 * the analytics event.
	 */
	public void setLikeButton(ImageView likeButton) {
		this.likeButton = likeButton;
		this.likeButton.animate().cancel();
		this.likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!playReady)
					return;
				if (!UserUtilsLite.isLogin()) {
					JumpActivityUtils.jumpToLogin((Activity) context);
					return;
				}
				if (leftTimes <= 0)
					return;
				if (swipeStack == null || swipeStack.getChildCount() == 0) {
					return;
				} else if (swipeStack != null) {
					swipeStack.swipeTopViewToRight();
				}
				HashMap<String, String> map = new HashMap<>();
				map.put("from", "like");
				EventAgentWrapper.onEvent(context, "meet_slide", map);

			}
		});
	}

	/**
	 * The stack starts disabled and is enabled by the first player's onSwipeComplete callback.
	 */
	public void setSwipeStack(SwipeStack swipeStack) {
		this.swipeStack = swipeStack;
		this.swipeStack.setEnabled(false);

	}

	/**
	 * Opens the liked-anchors screen; no login check is made here.
	 */
	public void setFavoriteButton(ImageView favoriteButton) {
		this.favoriteButton = favoriteButton;
		this.favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventAgentWrapper.onEvent(context, "meet_favorite_anchor_click");
				Intent intent = new Intent(context, XiehouLikeActivity.class);
				context.startActivity(intent);
			}
		});
	}

	public void setTipView(TextView tipView) {
		this.tipView = tipView;
	}

	/**
	 * Stops the player without destroying it, and cancels only the per-card timers.
	 */
	public void clearCards() {
		if (playManager != null) {
			playManager.stop();
		}
		if (swipeStack != null) {
			swipeStack.clearStack();
		}
		cancelTimers();
	}

	/**
	 * Marks the object destroyed and removes all four runnables first, so that pending ticks and
	 * late network callbacks return early. It then dismisses the dialogs, detaches the stack
	 * listeners, cancels button animations, destroys the player and drops the context.
	 */
	public void destroy() {
		if (EventBusManager.getInstance().getSystemBus().isRegistered(this)) {
			EventBusManager.getInstance().getSystemBus().unregister(this);
		}
		handler.removeCallbacks(meetCountdownRunnable);
		handler.removeCallbacks(noticeRunnable);
		handler.removeCallbacks(startCountdownRunnable);
		handler.removeCallbacks(countdownRunnable);

		destroyed = true;
		adapter = null;

		if (insufficientBalanceDialog != null)
			insufficientBalanceDialog.dismiss();
		if (filterDialog != null)
			filterDialog.dismiss();
		if (confirmPayDialog != null)
			confirmPayDialog.dismiss();
		if (rechargeDialog != null)
			rechargeDialog.dismiss();

		if (swipeStack != null) {
			swipeStack.setSwipeStackListener(null);
			swipeStack.setSwipeProgressListener(null);
			swipeStack.setTopViewLifecycle(null);
			swipeStack = null;
		}
		loadingView = null;
		meetButton = null;
		if (likeButton != null) {
			likeButton.animate().cancel();
			likeButton = null;
		}
		if (dislikeButton != null) {
			dislikeButton.animate().cancel();
			dislikeButton = null;
		}
		if (likeBadge != null) {
			likeBadge.animate().cancel();
			likeBadge = null;
		}

		if (playManager != null) {
			playManager.destroy();
			playManager = null;
		}
		context = null;
	}

	/**
	 * Requires the empty view and stack to be set (loadMeetList then needs the error or loading
	 * view). Registering on the system bus lets onEventMainThread receive login events. It ends
	 * with the first append-mode load.
	 */
	public void initCards() {
		if (!EventBusManager.getInstance().getSystemBus().isRegistered(this)) {
			EventBusManager.getInstance().getSystemBus().register(this);
		}
		emptyView.setVisibility(View.GONE);
		adapter = new XiehouStackAdapter(context,
				new XiehouStackAdapter.ReminderClickListener() {
					@Override
					public void onReminder() {
						openAnchorDetail();
					}
				});
		swipeStack.setAdapter(adapter);
		swipeStack
				.setSwipeStackListener(new SwipeStack.SwipeStackListener() {
					// Plays the like feedback (favorite icon, a 2x badge pop that hides itself, a
					// 1.2x button bounce), shows the recharge dialog when no swipes remain, and
					// records the like on the server. It also shows the one-time tip for 2 s.
					@Override
					public void onViewSwipedToRight(int position) {
						if (destroyed)
							return;

						if (favoriteButton != null) {
							favoriteButton
									.setImageResource(R.drawable.icon_favorite_liked);
						}

						if (likeBadge != null) {
							likeBadge.setVisibility(View.VISIBLE);
							likeBadge.animate().cancel();
							likeBadge
									.animate()
									.scaleX(2)
									.scaleY(2)
									.setDuration(200)
									.setListener(
											new AnimationUtils.AnimationEndListener() {
												@Override
												public void onAnimationEnd(
														Animator animation) {
													if (likeBadge != null) {
														likeBadge.setScaleX(1);
														likeBadge.setScaleY(1);
														likeBadge
																.setVisibility(View.GONE);
													}
												}
											});
						}
						if (likeButton != null) {
							likeButton.animate().cancel();
							likeButton
									.animate()
									.scaleX(1.2f)
									.scaleY(1.2f)
									.setDuration(200)
									.setListener(
											new AnimationUtils.AnimationEndListener() {
												@Override
												public void onAnimationEnd(
														Animator animation) {
													if (likeButton != null)
														likeButton
																.animate()
																.scaleX(1f)
																.scaleY(1f)
																.setDuration(200)
																.setListener(null);
												}
											});
						}

						if (leftTimes <= 0) {
							showRechargeDialog();
						}
						FeedCardBean swipeFeed = adapter.getItem(position);
						if (swipeFeed != null && swipeFeed.author != null) {
							markAnchor(swipeFeed.author.uid, true);
						}

						// The tip shows once in total, because the shown flag is persisted through
						// XiehouUtils.
						if (!XiehouUtils.hasShownLikeTip()) {
							tipView.setVisibility(View.VISIBLE);
							XiehouUtils.setLikeTipShown(true);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									tipView.setVisibility(View.GONE);
								}
							}, 2000);
						}

						HashMap<String, String> map = new HashMap<>();
						map.put("from", "like");
						EventAgentWrapper.onEvent(context, "meet_slide", map);
					}

					// Clicks are ignored while the stack is disabled (not ready, or no swipes
					// left) or before the player is ready.
					@Override
					public void onStackClick() {
						if (swipeStack != null && !swipeStack.isEnabled()) {
							return;
						}
						if (!playReady)
							return;

						openAnchorDetail();
					}

					// The dislike mirror of the right swipe: a bounce animation, the recharge
					// dialog check, and a dislike mark.
					@Override
					public void onViewSwipedToLeft(int position) {
						if (destroyed)
							return;
						dislikeButton.animate().cancel();
						dislikeButton
								.animate()
								.scaleX(1.2f)
								.scaleY(1.2f)
								.setDuration(200)
								.setListener(
										new AnimationUtils.AnimationEndListener() {
											@Override
											public void onAnimationEnd(
													Animator animation) {
												if (dislikeButton != null)
													dislikeButton.animate()
															.scaleX(1f)
															.scaleY(1f)
															.setDuration(200)
															.setListener(null);
											}
										});

						if (leftTimes <= 0) {
							showRechargeDialog();
						}
						if (adapter != null) {
							FeedCardBean swipeFeed = adapter.getItem(position);
							if (swipeFeed != null && swipeFeed.author != null) {
								markAnchor(swipeFeed.author.uid, false);
							}
						}

						HashMap<String, String> map = new HashMap<>();
						map.put("from", "dislike");
						EventAgentWrapper.onEvent(context, "meet_slide", map);
					}

					@Override
					public void onStackEmpty() {
						if (destroyed)
							return;
						showEmpty();
					}

					// Each consumed swipe lowers leftTimes. For example, 1 becomes 0, which
					// disables the stack and blocks swiping until a reload with leftTimes > 0
					// calls hideRechargeDialog.
					@Override
					public void onSwipeConsumed() {
						leftTimes--;
						if (leftTimes <= 0 && swipeStack != null) {
							swipeStack.setEnabled(false);
							swipeStack.setSwipeAllowed(false);
						}
					}

					// For logged-out users, a swipe attempt leads to login.
					@Override
					public void onSwipeAttempt() {
						if (!UserUtilsLite.isLogin()) {
							JumpActivityUtils.jumpToLogin((Activity) context);
						}
					}
				});

		swipeStack
				.setTopViewLifecycle(new SwipeStack.SwipeTopViewLifecycle() {
					// Starts a new player when none exists or when the top card's relateid differs
					// from the playing card's. If either bean is null, the current player keeps
					// running.
					@Override
					public void onTopViewShow(View v, final int position) {
						if (destroyed)
							return;
						if (playManager == null) {
							startSwipePlay(v, position);
						} else {
							FeedCardBean itemBean = adapter.getItem(position);
							FeedCardBean playBean = playManager.getFeedCard();
							if (itemBean != null && playBean != null
									&& !TextUtils.equals(itemBean.feed.relateid,
											playBean.feed.relateid)) {
								startSwipePlay(v, position);
							}
						}
					}
				});

		// Forwards drag progress to the player; both start and end reset the progress to 0.
		swipeStack
				.setSwipeProgressListener(new SwipeStack.SwipeProgressListener() {
					@Override
					public void onSwipeStart(int position) {
						if (destroyed)
							return;
						if (playManager != null) {
							playManager.onSwipeProgress(0f);
						}
					}

					@Override
					public void onSwipeEnd(int position) {
						if (destroyed)
							return;
						if (playManager != null) {
							playManager.onSwipeProgress(0f);
						}
					}

					@Override
					public void onSwipeProgress(int position, float progress) {
						if (destroyed)
							return;
						if (playManager != null) {
							playManager.onSwipeProgress(progress);
						}
					}
				});

		loadMeetList(false);
	}

	/**
	 * Logged-in only; GET /meet/mark with mark set to like or dislike and the anchor uid. On
	 * either success or failure with no swipes left, it refreshes the liked grid and the meet time
	 * so the dialog reflects this mark.
	 */
	public void markAnchor(String uid, boolean like) {
		if (!UserUtilsLite.isLogin())
			return;
		HttpRequest request = new ModelRequest<>(0, "https://" + HttpConstant.HOST
				+ "/meet/mark",
				new ModelRequestListener<BaseBean>() {
					@Override
					public void onAsyncResponse(BaseBean response) {

					}

					@Override
					public void onFailure(HttpError httpError, int errno, String error,
							BaseBean response) {

						if (destroyed)
							return;

						if (leftTimes <= 0) {
							requestLikeList();
							MeetInfoManager.getInstance().requestMeetInfo();// 获取邂逅时长
						}
					}

					@Override
					public void onResponse(BaseBean response) {
						if (destroyed)
							return;
						if (leftTimes <= 0) {
							requestLikeList();
							MeetInfoManager.getInstance().requestMeetInfo();// 获取邂逅时长
						}
					}
				});
		request.addGetParameter("mark", like ? "like" : "dislike");
		request.addGetParameter("anchor", uid);
		HttpClient.send(request);
	}

	/**
	 * Receives JSONObject events from the system bus on the main thread. Only "LoginSuccessEvent"
	 * is acted on: timers restart, swiping is allowed, and the list reloads in append mode to pick
	 * up the user's leftTimes.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(JSONObject json) {
		if (TextUtils.equals(json.optString("event_name"), "LoginSuccessEvent")) {

			startTimers();
			if (swipeStack != null)
				swipeStack.setSwipeAllowed(true);
			resetMeetButton();
			loadMeetList(false);
		}
	}

	/**
	 * Resumes the player. When swipes remain and cards exist, the timers restart from their full
	 * delays. Swiping is allowed only for logged-in users, and the stack is reactivated.
	 */
	public void onResume() {

		if (playManager != null)
			playManager.resume();

		if (leftTimes > 0) {
			if (adapter != null && adapter.getCount() > 0)
				startTimers();
			resetMeetButton();
		}
		if (!UserUtilsLite.isLogin()) {
			if (swipeStack != null)
				swipeStack.setSwipeAllowed(false);
		} else {
			if (swipeStack != null)
				swipeStack.setSwipeAllowed(true);
		}
		if (swipeStack != null)
			swipeStack.setActive(true);
	}

	/**
	 * The filter dialog is created on the first click.
	 */
	public void setFilterButton(ImageView filterButton) {
		this.filterButton = filterButton;
		this.filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterDialog();
			}
		});
	}

	/**
	 * Same checks as the like button, in the same order, but swipes left and logs "dislike".
	 */
	public void setDislikeButton(ImageView dislikeButton) {
		this.dislikeButton = dislikeButton;
		this.dislikeButton.animate().cancel();
		this.dislikeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!playReady)
					return;
				if (!UserUtilsLite.isLogin()) {
					JumpActivityUtils.jumpToLogin((Activity) context);
					return;
				}
				if (leftTimes <= 0)
					return;
				if (swipeStack == null || swipeStack.getChildCount() == 0) {
					return;
				} else if (swipeStack != null) {
					swipeStack.swipeTopViewToLeft();
				}
				HashMap<String, String> map = new HashMap<>();
				map.put("from", "dislike");
				EventAgentWrapper.onEvent(context, "meet_slide", map);

			}
		});
	}

	public void setLikeBadge(TextView likeBadge) {
		this.likeBadge = likeBadge;
	}

	public void setLoadingView(ViewLoading loadingView) {
		this.loadingView = loadingView;
	}

	/**
	 * Skips the countdown and opens the detail at once, but only after the player is ready.
	 */
	public void setMeetButton(TextView meetButton) {
		this.meetButton = meetButton;
		this.meetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!playReady)
					return;
				openAnchorDetail();
			}
		});
	}

	/**
	 * Must be set before initCards, which hides it immediately, and before any load that can call
	 * showEmpty.
	 */
	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
	}
}
