/*
 * Shows a bottom-sheet profile card for another user in a live or party room, fills it from
 * several HTTP requests, and turns taps on the card into follow, chat, say-hello, tag, kick, mute,
 * blacklist, report and area-controller actions. Callers set the room context through the setters,
 * then call showPeerProfile, showProomProfile or showHostProfile. Each of these stores the target
 * and a ProfileType, then calls showProfile. showProfile hands off to a mystery-card dialog or a
 * self-profile manager, or else inflates the card, resets it, shows it and starts loadUserInfo.
 * Every network callback checks that the activity is alive, and most also check that userName
 * still matches the uid captured at request time. State lives in shared fields (anchorInfo,
 * miniProfile, isSilenced, isBlacklisted, isFansVip) that the user event bus handlers also update.
 */
package com.bralefen.dialog.user;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.network.utils.EncryptBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.XpackConfig;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.bean.AuchorBean;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.dialog.user.DialogUserProfileManager.ProfileType;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.imchat.api.OpenAppNotificationApi;
import com.bralefen.interfaces.LivingRoomListener;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.knightgroup.activities.KnightGroupOtherDialogActivity;
import com.bralefen.live.KickUserListManager;
import com.bralefen.live.areacontroller.AreaControllerBean;
import com.bralefen.live.areacontroller.AreaControllerStateBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.dialog.LiveMysteryCardDialog;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonPostRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.newimchat.main.ImChatDialog;
import com.bralefen.newimchat.newsyahello.SayHelloDialogManager;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.tagging.SetMakingsTagsActivity;
import com.bralefen.tagging.bean.ChangeMakingsTag;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.SexAgeView;
import com.bralefen.views.TitleCardView;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;
import com.bralefen.wallet.MyWalletCache;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixvavan.kuaiya.R;

/**
 * Acts as the single click listener for the card views and dispatches on view id in onClick. The
 * IDialogUserProfileManager methods are the setters and show entry points that callers drive.
 */
public class DialogUserProfilePRoomManager implements View.OnClickListener,
		IDialogUserProfileManager {
	/**
	 * Log tag for the achievement wall and area-controller removal messages.
	 */
	private static final String TAG = DialogUserProfilePRoomManager.class.getSimpleName();

	/**
	 * Set through setProfileMode and forwarded to the self-profile manager. The value 3 hides the
	 * say-to and action rows in resetCard and skips the fans-vip check in refreshMiniStatus.
	 */
	private int mode = 0;
	/**
	 * More-actions menu, created anew on every hammer tap. refresh also dismisses it.
	 */
	DialogSelectMore selectMoreDialog = null;
	/**
	 * The card dialog itself. showMiniDialog replaces it on every show, so a reference held
	 * elsewhere can go stale.
	 */
	public Dialog profileDialog = null;
	private Activity activity = null;
	private ProgressDialog progressDialog;

	/**
	 * The three hidden badges are shown only when the gift display config is marked self and the
	 * matching hidden flag is set.
	 */
	private TextView receiverHiddenText;
	private TextView senderHiddenText;
	private TextView xsbHiddenText;
	/**
	 * Inflated on each non-self showProfile. Every view field below is bound from it in
	 * initCardViews, so those fields are null until the first card is shown.
	 */
	private View cardView;
	private View rankGiftView;
	/**
	 * Cached top gift sender for the current target. loadRankGift reuses it when no refresh is
	 * asked for.
	 */
	private AuchorBean rankGiftUser;
	/**
	 * First entry of the gift rank response. Its is_hide value decides whether the rank avatar is
	 * tappable.
	 */
	private RankGiftItemBean rankGiftItem;
	private RoundedImageView avatarView;
	private TextView displayUidText;
	private ImageView displayUidIcon;
	private TextView messageText;
	private SexAgeView sexAgeView;
	private GoldBorderRoundedView goldBorderView;
	private TextView nameText;
	private SimpleDraweeView nobleIcon;
	private TitleCardView titleCardView;
	private TextView signatureText;
	private View sayToLayout;
	private LinearLayout actionLayout;
	private LinearLayout areaControllerLayout;
	private TextView locationText;
	private TextView focusText;
	private LinearLayout focusLayout;
	private View idClickView;
	private TextView followingsText;
	private TextView followersText;
	private TextView levelText;
	private TextView sendTotalText;
	private TextView receiveTotalText;
	private TextView xsbText;
	private LinearLayout receiverLayout;
	private LinearLayout senderLayout;
	private LinearLayout xsbLayout;
	private TextView channelVerifyText;

	/**
	 * The three confirm dialogs are built lazily and set back to null in their Trigger callbacks,
	 * so the next use builds a fresh one.
	 */
	private CustomDialogNew blacklistDialog;
	private CustomDialogNew confirmDialog;
	private CustomDialogNew kickConfirmDialog;
	RelativeLayout vipClubLayout;
	SimpleDraweeView achievementIcon;
	RelativeLayout vipClubBadgeLayout;
	SimpleDraweeView userLevelIcon;
	SimpleDraweeView vipLevelIcon;
	SimpleDraweeView charmIcon;
	SimpleDraweeView fanClubIcon;
	SimpleDraweeView knightGroupIcon;

	private SimpleDraweeView cardImage;

	private TextView charmLevelText;
	private TextView fanClubMembersText;
	private TextView knightMembersText;

	private TextView vipClubLevelText;
	private RelativeLayout charmLayout;
	private RelativeLayout knightGroupLayout;
	private RelativeLayout fansGroupLayout;
	private RelativeLayout achievementLayout;
	private TextView achievementCountText;

	/**
	 * Created only when the target's noble data reports mystery_online; closed by
	 * dismissAllDialogs.
	 */
	private LiveMysteryCardDialog mysteryCardDialog = null;

	/**
	 * Chooses showProomItems over showItems for the more menu. setPermission sets it with a
	 * non-null permission, and showProomProfile sets it as well.
	 */
	private boolean isProom = false;
	/**
	 * roomType and invariableId come only from showProomProfile. putRoomParams sends them only
	 * when both are non-empty.
	 */
	private String roomType;
	private String invariableId;
	private String fromSource;
	/**
	 * Host uid from setHostUid. isViewingRoom treats empty and "0" as no host.
	 */
	private String anchorUid;
	/**
	 * Mini status of the target (area controller, fans vip, silence, gift totals). resetCard sets
	 * it to null, and null means nothing is loaded yet.
	 */
	private MiniProfileBean miniProfile = null;
	private MiniAchievementWallBean achievementWall;
	/**
	 * Profile bean of the user the card shows, which may be any user and not only a host. It is
	 * replaced by loadUserInfo and updated in place by bus events.
	 */
	private AuchorBean anchorInfo;
	/**
	 * Target uid. Async callbacks compare it with the uid they captured, so late responses for an
	 * earlier card are dropped.
	 */
	private String userName;
	private String nickname;
	/**
	 * Sent as "rid". It starts empty, and mute, kick and unmute return early while it is empty.
	 */
	private String roomIdText = "";
	private String displayUid;
	private PRoomPermission roomPermission;
	/**
	 * isFansVip, isBlacklisted and isSilenced feed the more menu's item states. isSilenced also
	 * switches the mute entry into an unmute call.
	 */
	private boolean isFansVip = false;
	private boolean isBlacklisted = false;
	private boolean isSilenced = false;
	/**
	 * Passed to ImChatDialog as its room-page flag.
	 */
	public boolean isFromRoomPage = false;
	public TextView addTagText;
	public TextView tagEditText;
	public HorizontalScrollView tagScrollView;
	public TextView firstTagText;
	public TextView thirdTagText;
	public TextView fifthTagText;
	public TextView fourthTagText;
	public TextView secondTagText;
	public TextView noTagsText;

	private DialogUserProfileManager.ClickVirtualListener clickVirtualListener = null;
	private ProfileType profileType;
	private ImChatDialog imChatDialog = null;
	/**
	 * Handles the case where the target is the logged-in user. A new one is built on each such
	 * show after the previous one is dismissed.
	 */
	private IDialogUserProfileMySelfManager mySelfManager = null;
	public SimpleDraweeView virtualImageView;
	/**
	 * isTargetHost and canEditTag come only from showProomProfile. They control the tag row and
	 * the add and edit tag buttons.
	 */
	private boolean isTargetHost = false;
	private boolean canEditTag = false;
	private ImageView areaControllerIcon;
	private TextView areaControllerText;
	private LinearLayout sayHelloLayout;

	private DialogUserProfileManager.ReportAuchorListener reportListener = null;
	private DialogUserProfileManager.OnClickToSayListener clickToSayListener;
	private DialogUserProfileManager.KickUserListener kickUserListener = null;
	private ImageView hammerIcon;
	private TextView hammerText;

	/**
	 * Only keeps the activity; no views exist until showProfile runs.
	 */
	public DialogUserProfilePRoomManager(Activity a) {
		this.activity = a;
	}

	/**
	 * onClick passes userName here. The listener branch ignores the argument and reports anchorUid
	 * through onGoToLive.
	 */
	private void openUserProfileOrKick(String displayUid) {
		if (isActivityGone()) {
			return;
		}
		// with another anchor on screen the listener handles the tap, otherwise the profile page opens
		if (TextUtils.isEmpty(anchorUid) || TextUtils.equals(roomIdText, anchorUid)) {
			openPersonalPage(displayUid);
		} else {
			if (kickUserListener != null) {
				kickUserListener.onGoToLive(anchorUid);
			}
		}
	}

	/**
	 * Opens the personal page for uid, passing an empty string and 0 as the remaining arguments.
	 */
	private void openPersonalPage(String uid) {
		if (isActivityGone()) {
			return;
		}
		PersonalActivity.start(activity, uid, "", 0);
	}

	/**
	 * Used instead of setCardImage on low-end devices. It hides the view and hands the loader an
	 * empty URL so no image stays bound.
	 */
	private void clearCardImage() {
		cardImage.setVisibility(View.GONE);
		FrescoImageLoader.getInstance().displayImage(cardImage, "", "user_dialog");
	}

	/**
	 * Two-step flip around the X axis. The front turns 0→90 degrees in 100 ms; at its end the
	 * views swap visibility and the back turns −90→0 in another 100 ms, about 200 ms in all. The
	 * back animator is built up front and captured so the first animator's listener can start it.
	 */
	private void flipViews(final View viewFront, final View viewBack) {
		ObjectAnimator a = ObjectAnimator.ofFloat(viewFront, "rotationX",
				new float[] { 0, 90 });
		final ObjectAnimator c = ObjectAnimator.ofFloat(viewBack, "rotationX",
				new float[] { -90, 0 });

		a.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The swap happens at 90 degrees, when the front is edge-on, so the change of view
				// does not show.
				viewFront.setVisibility(View.GONE);
				viewBack.setVisibility(View.VISIBLE);
				c.setDuration(100).start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		a.setDuration(100).start();
	}

	/**
	 * Toggles the target's area-controller role in the room. It checks network, login, a target
	 * uid and loaded mini status. If the target already holds the role it sends REMOVE_CONTROLLER,
	 * otherwise ADD_CONTROLLER; both are GET requests with uid and rid. Each success re-derives
	 * the card state and posts an AreaControllerStateBean on the live bus.
	 */
	private void toggleAreaController() {
		if (!HttpUtilsLite.isNetworkConnected(BaseApplication.getContext())) {
			ToastUtils.showToast(BaseApplication.getContext(),
					BaseApplication.getContext().getString(
							com.qihoo.qchat.R.string.network_disabled));
			return;
		}
		if (!UserUtilsLite.isLogin()) {
			jumpToLogin();
			return;
		}
		if (TextUtils.isEmpty(userName)) {
			return;
		}
		if (miniProfile == null) {
			return;
		}
		// Captured so the callbacks can tell whether the card has since switched to another user.
		final String targetUid = userName;
		if (miniProfile.isMiniUserAreaController()) {
			ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

				@Override
				public void onAsyncResponse(BaseBean response) {
				}

				@Override
				public void onResponse(BaseBean response) {
					if (isActivityGone()) {
						return;
					}
					if (!TextUtils.equals(userName, targetUid)) {
						return;
					}
					ToastUtils.showToast(BaseApplication.getContext(), StringUtils
							.getString(R.string.sf));
					// Passing false clears the flag in miniProfile and re-runs refreshMiniStatus,
					// which hides the area-controller icon and resets the label.
					refreshAfterAreaChange(false);
					AreaControllerStateBean event = new AreaControllerStateBean();
					// Type 2 is posted after a removal and type 1 after an add, so live-room
					// listeners can tell the two apart.
					event.type = 2;
					EventBusManager.getInstance().getLiveBus().post(event);
				}

				@Override
				public void onFailure(HttpError error, int errno, String msg,
						BaseBean response) {
					if (isActivityGone()) {
						return;
					}
					if (!TextUtils.equals(userName, targetUid)) {
						return;
					}
					ToastUtils.showToast(BaseApplication.getContext(), StringUtils
							.getString(R.string.sb));
				}
			};
			HashMap<String, String> params = new HashMap<>();
			params.put("uid", targetUid);
			params.put("rid", roomIdText);
			String url = HttpUtils.buildUrl(
					HttpConstant.AreaController.REMOVE_CONTROLLER, params);
			HttpClient.execute(new ModelRequest<BaseBean>(
					0, url, listener));
		} else {

			ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

				@Override
				public void onAsyncResponse(BaseBean response) {

				}

				@Override
				public void onResponse(BaseBean response) {
					if (isActivityGone()) {
						return;
					}
					if (!TextUtils.equals(userName, targetUid)) {
						return;
					}
					// A null body counts as a failure: errno −1 with an empty message falls
					// through to the generic R.string.uy toast in onFailure.
					if (response != null) {
						LivingLog.print("ywl", response);
						ToastUtils.showToast(BaseApplication.getContext(), StringUtils
								.getString(R.string.ux));
						areaControllerIcon.setVisibility(View.VISIBLE);
						new AreaControllerBean().type = 0;
						refreshAfterAreaChange(true);
						// Set after refreshAfterAreaChange so this label applies for every
						// profileType, not only HOST_LOOK_AT_USER, where refreshMiniStatus sets
						// the same string.
						areaControllerText.setText(StringUtils.getString(R.string.se));
						AreaControllerStateBean event = new AreaControllerStateBean();
						event.type = 1;
						EventBusManager.getInstance().getLiveBus().post(event);
					} else {
						onFailure(null, -1, "", response);
					}
				}

				@Override
				public void onFailure(HttpError error, int errno, String msg,
						BaseBean response) {
					if (isActivityGone()) {
						return;
					}
					if (!TextUtils.equals(userName, targetUid)) {
						return;
					}
					if (!TextUtils.isEmpty(msg)) {
						LivingLog.debug("ywl", msg);
					}
					// Only errno 1630 shows the server message (or R.string.va when that is
					// empty). Any other error always shows R.string.uy and ignores msg.
					if (1630 == errno) {
						if (TextUtils.isEmpty(msg)) {
							ToastUtils.showToast(BaseApplication.getContext(),
									StringUtils.getString(R.string.va));
						} else {
							ToastUtils.showToast(BaseApplication.getContext(), msg);
						}
					} else {
						ToastUtils.showToast(BaseApplication.getContext(),
								StringUtils.getString(R.string.uy));
					}
				}
			};
			HashMap<String, String> params = new HashMap<>();
			params.put("uid", userName);
			params.put("rid", roomIdText);
			String url = HttpUtils.buildUrl(
					HttpConstant.AreaController.ADD_CONTROLLER, params);
			HttpClient.execute(new ModelRequest<BaseBean>(
					0, url, listener));
		}
	}

	/**
	 * Turns the loaded miniProfile into card state: gift totals, area-controller icon and label,
	 * isFansVip and isSilenced. It does nothing until miniProfile is set. It runs after each
	 * mini-profile response, on the cached path of loadUserInfo, and after area-controller
	 * changes.
	 */
	private void refreshMiniStatus() {
		if (miniProfile == null) {
			return;
		}
		setGiftStats(miniProfile.disRewardTotal);
		boolean isLoginAreaController = miniProfile
				.isLoginUserAreaController();
		boolean isLoginFansVip = miniProfile
				.isLoginUserFansVip();
		boolean isMiniAreaController = miniProfile
				.isMiniUserAreaController();
		boolean isMiniFansVip = miniProfile.isMiniUserFansVip();
		// The area-controller icon never shows when viewing a host; otherwise it follows the
		// target's role.
		if (profileType == ProfileType.USER_LOOK_AT_HOST ||
				profileType == ProfileType.PROOM_USER_LOOK_AT_HOST) {
			areaControllerIcon.setVisibility(View.GONE);
		} else {
			if (isMiniAreaController) {
				areaControllerIcon.setVisibility(View.VISIBLE);
			} else {
				areaControllerIcon.setVisibility(View.GONE);
			}
		}
		if (profileType == ProfileType.HOST_LOOK_AT_USER) {
			setAreaControllerEnabled(true);
			if (isMiniAreaController) {
				areaControllerText.setText(StringUtils.getString(R.string.se));
			} else {
				areaControllerText.setText(StringUtils.getString(R.string.uz));
			}
		} else if (profileType != ProfileType.USER_LOOK_AT_HOST &&
				profileType != ProfileType.PROOM_USER_LOOK_AT_HOST &&
				mode != 3) {
			if (!miniProfile
					.isMiniUserAuthor()
					&& !isMiniAreaController
					&& !isMiniFansVip && (isLoginAreaController || isLoginFansVip)) {
				setFansVip(true);
			} else {
				setFansVip(false);
			}
		}
		// isSilenced is refreshed only for viewers who can mute: host view, area controller, super
		// kick or super silence permission, or a party-room user viewing the host. For anyone else
		// it keeps its previous value.
		if (profileType == ProfileType.HOST_LOOK_AT_USER || isLoginAreaController || PRoomPermission.hasSuperKick(roomPermission) || PRoomPermission.hasSuperSilence(roomPermission) ||
				profileType == ProfileType.PROOM_USER_LOOK_AT_HOST) {
			if (miniProfile.isMiniUserSilence()) {
				isSilenced = true;
			} else {
				isSilenced = false;
			}

		}
	}

	/**
	 * Null checks are needed because bus events can arrive before initCardViews has bound the
	 * views.
	 */
	private void setFollowersCount(int count) {
		if (followersText != null && activity != null) {
			followersText.setText(NumberUtils.formatCount(count));
		}
	}

	/**
	 * For targets hidden from the viewer, the count becomes "***" and tapping idClickView shows a
	 * toast instead of navigating. resetCard removes that tap handler for the next card.
	 */
	private void setFollowingsCount(AuchorBean bean) {
		if (bean != null && followingsText != null
				&& activity != null) {
			if (UserUtils.isHiddenToViewer(bean)) {
				followingsText.setText("***");
				followingsText.setTextColor(AppEnvLite.getContext().getResources().getColor(com.qihoo.qchat.R.color.color_gray_333333));
				if (idClickView != null) {
					idClickView.setOnClickListener(v -> ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.ai_));
				}
			} else {
				followingsText.setText(NumberUtils.formatCount(bean.followings));
			}
		}
	}

	/**
	 * The followed state disables the button, so focusUser cannot be tapped again. The unfollowed
	 * state restores the tappable style.
	 */
	private void setFollowState(boolean follow) {
		if (follow) {
			focusText.setText(StringUtils
					.getString(com.qihoo.qchatkit.R.string.dialog_already_focus));
			focusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.c8i, 0, 0, 0);
			focusText.setEnabled(false);
			focusText.setTextColor(Color.parseColor("#4a4a4a"));
			focusLayout.setEnabled(false);
		} else {
			focusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.aje, 0, 0, 0);
			focusText.setText(StringUtils.getString(com.qihoo.qchatkit.R.string.dialog_focus));
			focusText.setTextColor(activity.getResources().getColorStateList(R.color.dp));
			focusText.setEnabled(true);
			focusLayout.setEnabled(true);
		}
	}

	/**
	 * Keeps user as the cached top sender and loads their avatar into the rank entry unless config
	 * hides rank gifts. When rankGiftItem.is_hide is 1 the entry is disabled, so onClick never
	 * opens that sender's page.
	 */
	private void setRankGiftUser(AuchorBean user) {
		rankGiftUser = user;
		if (rankGiftUser == null) {
			rankGiftView.setVisibility(View.GONE);
		} else {
			if (XpackConfig.INSTANCE.hideRankGift()) {
                rankGiftView.setVisibility(View.GONE);
            } else {
                rankGiftView.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().displayImage(avatarView, rankGiftUser.avatar, "user_dialog");
                if (rankGiftItem != null) {
                    rankGiftView.setEnabled(rankGiftItem.is_hide != 1);
                }
            }
		}
	}

	/**
	 * Fills the card from anchorInfo once it is known. loadUserInfo calls it either with the
	 * cached bean or from the network callback. The signature text is set before its style, and
	 * tags are copied into a fresh list so missing tags bind as an empty list. The mini card, tags
	 * and title card are bound last.
	 */
	private void bindAnchorInfo() {
		if (anchorInfo == null) {
			return;
		}
		sexAgeView.setAgeTextSize(10);
		sexAgeView.setGenderAge(anchorInfo.gender, 0);
		goldBorderView.setAuthor(anchorInfo, true);
		nameText.setText(anchorInfo.getVerifiedName());
		// The noble icon appears only outside a room view.
		if (anchorInfo.noble != null && !TextUtils.isEmpty(anchorInfo.noble.icon) && !isViewingRoom()) {
			nobleIcon.setVisibility(View.VISIBLE);
			FrescoImageLoader.getInstance().displayImage(nobleIcon, anchorInfo.noble.icon, "user_dialog");
		} else {
			nobleIcon.setVisibility(View.GONE);
		}
		setSignature(anchorInfo.getVerifiedDes());
		setSignatureStyle(anchorInfo.signature_style);
		setFollowingsCount(anchorInfo);
		setFollowersCount(anchorInfo.followers);
		// Without a display uid, the card shows the R.string.tc prefix plus the raw uid in grey
		// and hides the display-uid icon. With one, it shows the display uid in an accent color
		// next to the icon.
		if (TextUtils.isEmpty(anchorInfo.display_uid)) {
			displayUidText.setText(StringUtils.getString(R.string.tc) + userName);
			displayUidText.setTextColor(Color.parseColor("#b0b0b0"));
			displayUidIcon.setVisibility(View.GONE);
		} else {
			displayUidIcon.setVisibility(View.VISIBLE);
			displayUidText.setText(anchorInfo.display_uid);
			displayUidText.setTextColor(Color.parseColor("#ff4f6c"));
		}
		String channelVerifyContent = anchorInfo.channel_verify_text;
		if (!TextUtils.isEmpty(channelVerifyContent)) {
			channelVerifyText.setVisibility(View.VISIBLE);
			channelVerifyText.setText(channelVerifyContent);
		} else {
			channelVerifyText.setVisibility(View.GONE);
		}
		// VIP club users start on the badge side. Tapping the badge flips to the club layout and
		// tapping that flips back.
		if (anchorInfo.isVIPClub()) {
			vipClubLayout.setVisibility(View.GONE);
			vipClubBadgeLayout.setVisibility(View.VISIBLE);
			vipClubLevelText.setText(String.valueOf(anchorInfo.getVipClubLevel()));
			vipClubBadgeLayout.setOnClickListener(this::onVipClubClick);
			vipClubLayout.setOnClickListener(this::onVipClubBack);
		} else {
			vipClubLayout.setVisibility(View.VISIBLE);
			vipClubBadgeLayout.setVisibility(View.GONE);
			// For non-VIP users the club layout loses its tap handler, so a handler left from an
			// earlier VIP card cannot flip it.
			vipClubLayout.setOnClickListener(null);
		}
		if (anchorInfo.level_icon != null) {
			if (!TextUtils.isEmpty(anchorInfo.level_icon.vip)) {
				FrescoImageLoader.getInstance().displayImage(vipLevelIcon, anchorInfo.level_icon.vip, "user_dialog");
			}
			if (!TextUtils.isEmpty(anchorInfo.level_icon.user)) {
				FrescoImageLoader.getInstance().displayImage(userLevelIcon, anchorInfo.level_icon.user, "user_dialog");
			}
			if (!TextUtils.isEmpty(anchorInfo.level_icon.charm)) {
				FrescoImageLoader.getInstance().displayImage(charmIcon, anchorInfo.level_icon.charm, "user_dialog");
			}
		}
		if (anchorInfo.fan_club != null) {
			if (!TextUtils.isEmpty(anchorInfo.fan_club.icon)) {
				FrescoImageLoader.getInstance().displayImage(fanClubIcon, anchorInfo.fan_club.icon, "user_dialog");
			}
			fanClubMembersText.setText(String.valueOf(anchorInfo.fan_club.members));
		}

		fansGroupLayout.setOnClickListener(this::onFansGroupClick);
		achievementLayout.setOnClickListener(this::onAchievementClick);
		// The knight group shows only when config allows level entrances, the card is not a room
		// view, and a clubId exists.
		if (XpackConfig.INSTANCE.hideLevelEntrances() || isViewingRoom() || anchorInfo.knight_info == null || TextUtils.isEmpty(anchorInfo.knight_info.clubId)) {
			knightGroupLayout.setVisibility(View.GONE);
		} else {
			knightGroupLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(anchorInfo.knight_info.icon)) {
				FrescoImageLoader.getInstance().displayImage(knightGroupIcon, anchorInfo.knight_info.icon, "user_dialog");
			}
			knightMembersText.setText(String.valueOf(anchorInfo.knight_info.clubMembers));
			knightGroupLayout.setOnClickListener(this::onKnightGroupClick);
		}

		levelText.setText(String.valueOf(anchorInfo.level));
		// Charm level shows only from level 1 up. Example: charmlevel 0 keeps the layout hidden.
		if (XpackConfig.INSTANCE.hideLevelEntrances() || anchorInfo.charmlevel < 1) {
			charmLayout.setVisibility(View.GONE);
		} else {
			charmLayout.setVisibility(View.VISIBLE);
			charmLevelText.setText(String.valueOf(anchorInfo.charmlevel));
		}
		setLocation(anchorInfo.location);
		setFollowState(anchorInfo.followed);
		List<String> tags = new ArrayList<>();
		if (anchorInfo.tags != null && anchorInfo.tags.makings != null) {
			tags.addAll(anchorInfo.tags.makings);
		}
		bindMiniCard();
		setTags(tags);
		bindTitleCard();
	}

	private void setXsbCount(String xsb) {
		xsbText.setText(xsb);
	}

	private void setCardImage(String imageUrl) {
		if (TextUtils.isEmpty(imageUrl)) {
			cardImage.setVisibility(View.GONE);
		} else {
			cardImage.setVisibility(View.VISIBLE);
			FrescoImageLoader.getInstance().displayImage(cardImage, imageUrl, "user_dialog");
		}
	}

	private void setLocation(String loc) {
		locationText.setText(TextUtils.isEmpty(loc) ? StringUtils.getString(R.string.u6) : loc);
	}

	/**
	 * With a display uid, the signature gets a horizontal pink-to-orange gradient across the
	 * view's current width, and signature_style is ignored. Otherwise the shader is cleared, so an
	 * earlier gradient does not remain, and the style flag picks pink or grey text.
	 */
	private void setSignatureStyle(boolean hasStyle) {
		if (anchorInfo != null && !TextUtils.isEmpty(anchorInfo.display_uid)) {
			LinearGradient lg = new LinearGradient(0.0f, 0.0f, signatureText.getWidth(), 0,
					Color.parseColor("#FFFF2398"), Color.parseColor("#FFFF962A"), Shader.TileMode.CLAMP);
			signatureText.getPaint().setShader(lg);
		} else if (hasStyle) {
			signatureText.getPaint().setShader(null);
			signatureText.setTextColor(Color.parseColor("#FFFF51AE"));
		} else {
			signatureText.getPaint().setShader(null);
			signatureText.setTextColor(Color.parseColor("#FF999999"));
		}
	}

	/**
	 * Empty text falls back to the default signature stored in preferences.
	 */
	private void setSignature(String text) {
		if (TextUtils.isEmpty(text)) {
			signatureText.setText(PreferenceManager.getDefaultSignature());
		} else {
			signatureText.setText(text);
		}
	}

	private void bindTitleCard() {
		if (anchorInfo != null && anchorInfo.isTitleCardValid()) {
			titleCardView.setVisibility(View.VISIBLE);
			titleCardView.setData(anchorInfo.getTitleCardBean());
		} else {
			titleCardView.setVisibility(View.GONE);
		}
	}

	/**
	 * Callers call this only when achievementWall is non-null with count above zero. Config can
	 * hide the whole entry.
	 */
	private void bindAchievement() {
		if (XpackConfig.INSTANCE.hideAchievement()) {
			achievementLayout.setVisibility(View.GONE);
		} else {
			achievementLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(achievementWall.icon)) {
				FrescoImageLoader.getInstance().displayImage(achievementIcon, achievementWall.icon, "user_dialog");
			}
			achievementCountText.setText(String.valueOf(achievementWall.count));
		}
	}

	/**
	 * Asks UserNetHelper to follow the target only once anchorInfo is loaded. The result comes
	 * back as a type 3 UserBean on the user bus. Only host views also request the notification
	 * prompt and record the follow source. Logged-out users go to login and the card closes.
	 */
	private void focusUser() {
		if (!HttpUtilsLite.isNetworkConnected(BaseApplication.getContext())) {
			ToastUtils.showToast(BaseApplication.getContext(),
					BaseApplication.getContext().getString(
							com.qihoo.qchat.R.string.network_disabled));
			return;
		}
		if (UserUtilsLite.isLogin()) {
			if (anchorInfo != null) {
				UserNetHelper.follow(userName, roomIdText);
				if (profileType == ProfileType.USER_LOOK_AT_HOST) {
                    OpenAppNotificationApi.getInstance().requestOpenNotification(activity);
                    EventAgentWrapper.onEvent(activity, "focuse_event", "from", fromSource);
				}
			}
		} else {
			jumpToLogin();
			if (profileDialog != null) {
				profileDialog.dismiss();
			}
		}
	}

	/**
	 * Confirm dialog for blacklisting. OK passes userName to BlackManager, whose type 28 event
	 * later marks the card as blacklisted and unfollowed.
	 */
	private void showBlacklistDialog() {
		if (isActivityGone()) {
			return;
		}
		if (!HttpUtilsLite.isNetworkConnected(activity)) {
			ToastUtils.showToast(activity,
					activity.getString(com.qihoo.qchat.R.string.network_disabled));
			return;
		}
		if (blacklistDialog == null) {
			blacklistDialog = new CustomDialogNew(activity);
			blacklistDialog.setTitleText(StringUtils.getString(R.string.ue));
			blacklistDialog.setContentText(StringUtils.getString(com.qihoo.qchatkit.R.string.dialog_in_black_list));
			blacklistDialog.setDismissListener(new CustomDialogNew.DismissListener() {
				@Override
				public void onClickCancel() {

				}

				@Override
				public void Trigger(Object data) {
					// Nulling the field makes the next call build a new dialog.
					blacklistDialog = null;
				}

				@Override
				public void onCLickOk() {
					BlackManager.getInstance().addBlack(userName);
				}
			});
		}
		blacklistDialog.show();
	}

	/**
	 * Adds room_type and invariable_id only as a pair. If either is empty, neither is sent.
	 */
	private void putRoomParams(HashMap<String, String> params) {
		if (!TextUtils.isEmpty(roomType) && !TextUtils.isEmpty(invariableId)) {
			params.put("room_type", roomType);
			params.put("invariable_id", invariableId);
		}
	}

	/**
	 * Replaces any showing card with a new dialog around cardView. Orientation 1 (portrait) gives
	 * a full-width bottom sheet of wrapped height. Landscape gives a 321 dp wide, full-height
	 * panel at the bottom. Dismissing any card refreshes the wallet cache.
	 */
	private void showMiniDialog() {

		if (profileDialog != null && profileDialog.isShowing()) {
			profileDialog.dismiss();
		}
		profileDialog = new Dialog(activity, com.qihoo.qchatkit.R.style.UserMiniDialogWithTags);
		profileDialog.setCanceledOnTouchOutside(true);
		profileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				MyWalletCache.getInstance().refresh();
			}
		});

		profileDialog.setContentView(cardView);
		Window dialogWindow = profileDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = DisplayUtils.getScreenWidth();
		if (activity.getResources().getConfiguration().orientation == 1) {
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.BOTTOM;
		} else {
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.width = KMusicManager.dpToPx(321);
			lp.gravity = Gravity.BOTTOM;
		}
		dialogWindow.setAttributes(lp);
		profileDialog.show();
	}

	/**
	 * Low-end devices skip the mini card image entirely.
	 */
	private void bindMiniCard() {
		if (Utils.isLowDevice(activity)) {
			clearCardImage();
		} else {
			setCardImage(anchorInfo.getMiniCardUrl());
		}
	}

	/**
	 * Picks one of three displays. A target with an online mystery noble gets the mystery card
	 * dialog. The logged-in user's own uid goes to the self-profile manager. Anyone else gets the
	 * normal card. For the normal card the order matters: views must be bound before resetCard
	 * touches them, the dialog needs cardView, and loading then fills the shown card.
	 */
	private void showProfile(boolean needRefresh) {
		if (isActivityGone()) {
			return;
		}
		if (anchorInfo != null && anchorInfo.noble != null && anchorInfo.noble.mystery_online) {
			mysteryCardDialog = new LiveMysteryCardDialog(activity);
			mysteryCardDialog.init();
			mysteryCardDialog.bindData(anchorInfo, anchorInfo.noble.mystery_id);
			mysteryCardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Disturb state 3 is set when the mystery card is built and cleared on its
					// dismissal.
					DialogDisturbWatcher.getInstance().setDisturbState(3, false);
				}
			});
			DialogDisturbWatcher.getInstance().setDisturbState(3, true);
		} else {
			if (TextUtils.equals(
					UserUtilsLite.getUserId(),
					userName)) {
				// the logged-in user opened their own card
				if (mySelfManager != null) {
					mySelfManager.dismiss();
				}
				// The boolean tells the self manager whether a host is viewing. show receives the
				// refresh flag and whether a host uid is set.
				mySelfManager = new DialogUserProfileMySelfPRoomManager(activity, profileType == ProfileType.HOST_LOOK_AT_USER);
				mySelfManager.setProfileMode(mode);
				mySelfManager.setRoomId(roomIdText);
				mySelfManager.setHostUid(anchorUid);
				mySelfManager.setVirtualClickListener(clickVirtualListener);
				mySelfManager.show(needRefresh, !TextUtils.isEmpty(anchorUid));
				return;
			} else {
				initCardViews();
				resetCard();
				showMiniDialog();
				loadUserInfo(needRefresh);
				// Registration is guarded because showProfile runs again for each new target and
				// on refresh. onDestroy unregisters.
				if (!EventBusManager.getInstance().getUserBus().isRegistered(this)) {
					EventBusManager.getInstance().getUserBus().register(this);
				}
			}

		}
	}

	/**
	 * Forwards the target uid to the report listener. Nothing happens until anchorInfo is loaded
	 * or while no listener is set.
	 */
	private void reportAnchor() {
		if (!HttpUtilsLite
				.isNetworkConnected(activity)) {
			ToastUtils.showToast(activity, activity.getString(com.qihoo.qchat.R.string.network_disabled));
			return;
		}
		if (reportListener != null) {
			if (anchorInfo != null) {
				reportListener.onReport(anchorInfo.uid);
			}
		}
	}

	/**
	 * Opens the say-hello dialog for the loaded target. Disturb state 15 is set after it opens and
	 * cleared when it is dismissed.
	 */
	private void sayHello() {
		if (activity == null || anchorInfo == null) {
			return;
		}
		if (TextUtils.isEmpty(anchorInfo.getUid())) {
			ToastUtils.showToastText(activity, "uid为空");
			return;
		}
		new SayHelloDialogManager(activity, anchorInfo.getUid())
				.show(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						DialogDisturbWatcher.getInstance().setDisturbState(15, false);
					}
				});
		EventAgentWrapper.onEvent(AppEnvLite.getContext(), "hello_minipersonal_send");
		DialogDisturbWatcher.getInstance().setDisturbState(15, true);
	}

	private void dismissCard() {
		if (profileDialog != null) {
			profileDialog.dismiss();
		}
	}

	/**
	 * When the target is known to be silenced and mini status is loaded, this calls unmuteUser
	 * directly without asking. Otherwise it shows a lazily built confirm dialog whose OK runs
	 * muteUser.
	 */
	private void showMuteDialog() {
		if (isActivityGone()) {
			return;
		}
		if (!UserUtilsLite.isLogin()) {
			jumpToLogin();
			return;
		}
		if (!HttpUtilsLite
				.isNetworkConnected(activity)) {
			ToastUtils.showToast(activity, activity.getString(com.qihoo.qchat.R.string.network_disabled));
			return;
		}

		if (miniProfile != null && isSilenced) {
			unmuteUser();
			return;
		}

		if (confirmDialog == null) {
			confirmDialog = new CustomDialogNew(activity);
			confirmDialog.setMessageText(StringUtils.getString(R.string.st));
			confirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {

				@Override
				public void onCLickOk() {
					muteUser();
				}

				@Override
				public void Trigger(Object data) {
					confirmDialog = null;
				}

				@Override
				public void onClickCancel() {
				}
			});

		}
		confirmDialog.show();

	}

	/**
	 * Needs a FragmentActivity and a loaded target uid. from is 2 for a host viewing a user and 1
	 * otherwise, and orientation 2 (landscape) is passed as a flag. Any open chat dialog is closed
	 * first. The living-room listener always answers false.
	 */
	private void showImChat() {
		if (anchorInfo == null || !(activity instanceof FragmentActivity) || TextUtils.isEmpty(anchorInfo.getUid())) {
			return;
		}
		int from = profileType == ProfileType.HOST_LOOK_AT_USER ? 2 : 1;
		if (imChatDialog != null && imChatDialog.isShowing()) {
			imChatDialog.dismiss();
			imChatDialog = null;
		}
		imChatDialog = new ImChatDialog(
				(FragmentActivity) activity, 1, anchorInfo,
				from, isFromRoomPage, activity.getResources().getConfiguration().orientation == 2, 0);
		imChatDialog.setEnterSource(4);
		imChatDialog.setLivingRoomListener(new LivingRoomListener() {

			@Override
			public boolean isLiving() {
				return false;
			}
		});
		imChatDialog.show();
	}

	/**
	 * Sends a SILENCE GET with rid, uid and, when set, the party-room params. Success sets
	 * isSilenced, so the next mute tap in the menu unmutes instead. Every failure shows the server
	 * message when there is one, else R.string.u7.
	 */
	private void muteUser() {
		if (!HttpUtilsLite.isNetworkConnected(BaseApplication.getContext())) {
			ToastUtils.showToast(
					BaseApplication.getContext(),
					BaseApplication.getContext().getString(
							com.qihoo.qchat.R.string.network_disabled));
			return;
		}
		if (!UserUtilsLite.isLogin()) {
			jumpToLogin();
			return;
		}
		if (TextUtils.isEmpty(roomIdText)) {
			return;
		}
		ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

			@Override
			public void onAsyncResponse(BaseBean response) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String msg,
								  BaseBean response) {
				if (isActivityGone()) {
					return;
				}
				if (!TextUtils.isEmpty(msg)) {
					LivingLog.debug("ywl", msg);
				}
				if (errno == 1613) {
					if (TextUtils.isEmpty(msg)) {
						ToastUtils.showToast(BaseApplication.getContext(),
								StringUtils.getString(R.string.u7));
					} else {
						ToastUtils.showToast(BaseApplication.getContext(), msg);
					}
				} else {
					ToastUtils.showToast(BaseApplication.getContext(), TextUtils.isEmpty(msg) ? StringUtils.getString(R.string.u7) : msg);
				}
			}

			@Override
			public void onResponse(BaseBean response) {
				if (isActivityGone()) {
					return;
				}
				ToastUtils.showToast(BaseApplication.getContext(),
						StringUtils.getString(R.string.u8));
				isSilenced = true;
			}
		};
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("rid", roomIdText);
		params.put("uid", userName);
		putRoomParams(params);
		String url = HttpUtils.buildUrl(
				HttpConstant.Login.SILENCE, params);
		HttpClient.execute(new ModelRequest<BaseBean>(
				0, url, listener));
	}

	/**
	 * Sends a KICK GET for the captured uid. On success the uid goes to KickUserListManager, all
	 * card dialogs close and the listener gets the same uid. errno 1621 always shows R.string.s7;
	 * other failures show the server message when present, else R.string.tq.
	 */
	private void kickUser() {
		if (!HttpUtilsLite.isNetworkConnected(BaseApplication.getContext())) {
			ToastUtils.showToast(
					BaseApplication.getContext(),
					BaseApplication.getContext().getString(
							com.qihoo.qchat.R.string.network_disabled));
			return;
		}
		if (!UserUtilsLite.isLogin()) {
			jumpToLogin();
			return;
		}
		if (TextUtils.isEmpty(roomIdText)) {
			return;
		}
		final String targetUid = userName;
		ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

			@Override
			public void onAsyncResponse(BaseBean response) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String msg,
								  BaseBean response) {
				if (isActivityGone()) {
					return;
				}
				if (!TextUtils.isEmpty(msg)) {
					LivingLog.debug("ywl", msg);
				}
				LivingLog.debug("wzt-user", "onFail, errno:" + errno + ", msg:" + msg);
				if (errno == 1621) {
					ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.s7));

				} else if (errno == 1613) {
					if (TextUtils.isEmpty(msg)) {
						ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.tq));
					} else {
						ToastUtils.showToast(BaseApplication.getContext(), msg);
					}

				} else {
					ToastUtils.showToast(BaseApplication.getContext(), TextUtils
							.isEmpty(msg) ? StringUtils.getString(R.string.tq) : msg);
				}
			}

			@Override
			public void onResponse(BaseBean response) {
				if (isActivityGone()) {
					return;
				}
				KickUserListManager.getInstance().add(targetUid);
				ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.tr));
				dismissAllDialogs();
				if (kickUserListener != null) {
					kickUserListener.onUserKicked(targetUid);
				}
			}
		};
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("rid", roomIdText);
		params.put("uid", targetUid);
		putRoomParams(params);
		String url = HttpUtils.buildUrl(
				HttpConstant.Login.KICK, params);
		HttpClient.execute(new ModelRequest<BaseBean>(
				0, url,
				listener));
	}

	/**
	 * Sends UNSILENCE with rid, the target uid, the logged-in uid as userid and the party-room
	 * params. Success clears isSilenced so the next menu tap mutes again. Only errno 1613 can show
	 * the server message; other errors show R.string.sg.
	 */
	private void unmuteUser() {
		if (!HttpUtilsLite.isNetworkConnected(BaseApplication.getContext())) {
			ToastUtils.showToast(
					BaseApplication.getContext(),
					BaseApplication.getContext().getString(
							com.qihoo.qchat.R.string.network_disabled));
			return;
		}
		if (!UserUtilsLite.isLogin()) {
			jumpToLogin();
			return;
		}
		if (TextUtils.isEmpty(roomIdText)) {
			return;
		}
		ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

			@Override
			public void onAsyncResponse(BaseBean response) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String msg,
								  BaseBean response) {
				if (isActivityGone()) {
					return;
				}
				if (!TextUtils.isEmpty(msg)) {
					LivingLog.debug("ywl", msg);
				}
				if (errno == 1613) {
					if (TextUtils.isEmpty(msg)) {
						ToastUtils.showToast(BaseApplication.getContext(),
								StringUtils.getString(R.string.sg));
					} else {
						ToastUtils.showToast(BaseApplication.getContext(), msg);
					}
				} else {
					ToastUtils.showToast(BaseApplication.getContext(),
							StringUtils.getString(R.string.sg));
				}
			}

			@Override
			public void onResponse(BaseBean response) {
				if (isActivityGone()) {
					return;
				}
				isSilenced = false;
				ToastUtils.showToast(BaseApplication.getContext(),
						StringUtils.getString(R.string.sh));
			}
		};
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("rid", roomIdText);
		params.put("uid", userName);
		params.put("userid", UserUtilsLite.getUserId());
		putRoomParams(params);
		String url = HttpUtils.buildUrl(
				HttpConstant.Login.UNSILENCE, params);
		HttpClient.execute(new ModelRequest<BaseBean>(
				0, url, listener));
	}


	/**
	 * Without refresh, a cached wall is reused and bound only when its count is above zero. With a
	 * zero count the entry stays as resetCard left it. Otherwise the target uid is POSTed as JSON
	 * to the mini wall endpoint.
	 */
	private void loadAchievement(boolean refresh) {
		if (!refresh && achievementWall != null) {
			if (achievementWall.count > 0) {
				bindAchievement();
			}
			return;
		}
		final String targetUid = userName;
		JsonRequestListener listener = new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject json) {
				if (isActivityGone()) {
					return;
				}
				if (!TextUtils.equals(targetUid, userName)) {
					return;
				}
				if (json != null) {
					// A parse that yields null, or a count of zero, falls through to onFailure,
					// which only logs.
					achievementWall = ModelRequest.parseModel(json.toString(), MiniAchievementWallBean.class);
					LivingLog.debug(TAG, "===getAchievementWall===response:" + json.toString());
					if (achievementWall != null && achievementWall.count > 0) {
						bindAchievement();
						return;
					}
				}
				onFailure(null, -1, "", json);
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, JSONObject object) {
				if (isActivityGone()) {
					return;
				}
				if (!TextUtils.equals(targetUid, userName)) {
					return;
				}
				if (!TextUtils.isEmpty(msg)) {
					LivingLog.print(TAG, "===getAchievementWall===error:", msg);
				}
			}
		};
		JSONObject json = new JSONObject();
		try {
			json.put("uid", targetUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpClient.execute(new JsonPostRequest(HttpConstant.AchievementWall.MINI_WALL, listener, json.toString()));
	}

	private void jumpToLogin() {
		if (isActivityGone()) {
			return;
		}
		ActivityJumpUtils.jumpLoginActivity(activity);
	}

	/**
	 * Loads the top gift sender for the target. The listener is built before the cache check, and
	 * a cached sender is rebound without a request unless refresh is set. The request sends offset
	 * 0, the target as feed_uid and the viewer as uid, each parsed to a number with 0 for text
	 * that is not a number.
	 */
	private void loadRankGift(boolean refresh) {
		if (TextUtils.isEmpty(userName)) {
			return;
		}
		final String targetUid = userName;
		JsonRequestListener listener = new JsonRequestListener() {

			@Override
			public void onResponse(JSONObject response) {
				if (isActivityGone()) {
					return;
				}
				if (!TextUtils.equals(targetUid, userName)) {
					return;
				}
				// The response is parsed with EncryptBean and only the first rank entry is used.
				// An empty list or an entry without a user hides the rank view.
				RankGiftDataBean bean = new EncryptBean<RankGiftDataBean>().parseString(response, RankGiftDataBean.class);
				if (bean != null && bean.rank != null && bean.rank.size() > 0) {
					RankGiftItemBean item = bean.rank.get(0);
					rankGiftItem = item;
					if (item != null && item.user != null) {
						setRankGiftUser(item.user);
						return;
					}
				}
				rankGiftView.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpError error, int errno, String errmsg, JSONObject response) {
				if (isActivityGone()) {
					return;
				}
				if (!TextUtils.equals(targetUid, userName)) {
					return;
				}
				rankGiftView.setVisibility(View.GONE);
			}
		};
		if (!refresh && rankGiftUser != null) {
			setRankGiftUser(rankGiftUser);
			return;
		}
		Map<String, String> params = new HashMap<>();
		String f = "wuye_android";
		params.put("f", f);
		String url = HttpUtils.buildUrl(HttpConstant.RANK.GIFT_RANK, params);
		HttpRequest<JSONObject> request = new SecurityPostJsonRequest(url, listener);
		request.addSecurityPostParameter("offset", 0);
		request.addSecurityPostParameter("feed_uid", NumberUtils
				.parseNumber(userName, 0));
		request.addSecurityPostParameter("uid", NumberUtils
				.parseNumber(UserUtilsLite.getUserId(), 0));
		HttpClient.execute(request);
	}

	/**
	 * Loads the card data for userName. The user bean and the mini profile are each fetched when
	 * refresh is set or the cache is empty, and bound from the cache otherwise. Rank gift and
	 * achievement loads follow with the same flag. Because resetCard clears miniProfile first, the
	 * showProfile path always refetches the mini profile.
	 */
	private void loadUserInfo(boolean refresh) {
		final String targetUid = userName;
		ModelRequestListener<AuchorBean> userListener = new ModelRequestListener<AuchorBean>() {

			@Override
			public void onResponse(AuchorBean bean) {
				if (isActivityGone()) {
					return;
				}
				if (!TextUtils.equals(targetUid, userName)) {
					return;
				}
				anchorInfo = bean;
				bindAnchorInfo();
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg,
								  AuchorBean bean) {
			}

			@Override
			public void onAsyncResponse(AuchorBean bean) {

			}
		};
		// anchorInfo passed in through a show method counts as cached, so with refresh false the
		// passed bean is bound without a request.
		if (refresh || anchorInfo == null) {
			UserHttpManager.getInstance().getUserById(targetUid, isViewingRoom(), userListener);
		} else {
			bindAnchorInfo();
		}

		ModelRequestListener<MiniProfileBean> miniListener = new ModelRequestListener<MiniProfileBean>() {

			@Override
			public void onResponse(MiniProfileBean bean) {
				if (isActivityGone()) {
					return;
				}
				if (!TextUtils.equals(targetUid, userName)) {
					return;
				}
				if (bean != null) {
					miniProfile = bean;
					LivingLog.debug("ywl", miniProfile.toString());
					refreshMiniStatus();
					if (DialogUserProfileManager.isVirtualImageEnabled()) {
						if (bean.disRewardTotal != null && bean.disRewardTotal.vimage != null) {
							// The virtual image view keeps the vimage object as its tag; onClick
							// later casts it back and passes it to clickVirtualListener.
							if (bean.disRewardTotal.vimage.getCurrent() != null && !TextUtils.isEmpty(bean.disRewardTotal.vimage.getCurrent().getScreenShot())) {
								virtualImageView.setTag(bean.disRewardTotal.vimage);
								FrescoImageLoader.getInstance().displayImage(virtualImageView, bean.disRewardTotal.vimage.getCurrent().getScreenShot(), "user_dialog");
							}
						}
					}
				} else {
					onFailure(null, -1, "", bean);
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg,
								  MiniProfileBean bean) {
				if (isActivityGone()) {
					return;
				}
				if (!TextUtils.equals(targetUid, userName)) {
					return;
				}
				if (!TextUtils.isEmpty(msg)) {
					LivingLog.debug("ywl", msg);
				}
			}

			@Override
			public void onAsyncResponse(MiniProfileBean bean) {

			}
		};
		if (refresh || miniProfile == null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", UserUtilsLite.getUserId());
			params.put("uid", targetUid);
			params.put("rid", roomIdText);
			// Method 1 sends this as a POST with userid (the viewer), uid (the target) and rid in
			// the body.
			HttpRequest<MiniProfileBean> req = new ModelRequest<MiniProfileBean>(
					1,
					HttpConstant.AreaController.MINI_PROFILE,
					miniListener);
			req.setPostParameters(params);
			HttpClient.execute(req);
		} else {
			refreshMiniStatus();
		}
		loadRankGift(refresh);
		loadAchievement(refresh);
	}

	/**
	 * Hides all five tag slots, then fills them in order from the list, capped at five; seven tags
	 * show only the first five. Outside a room view an empty list hides the row and shows the
	 * no-tags text. Inside one, the row stays visible for the add button. After 200 ms the row
	 * scrolls to its right end.
	 */
	private void setTags(List<String> tags) {
		firstTagText.setVisibility(View.GONE);
		secondTagText.setVisibility(View.GONE);
		thirdTagText.setVisibility(View.GONE);
		fourthTagText.setVisibility(View.GONE);
		fifthTagText.setVisibility(View.GONE);
		// Room views and host targets always show the tag row, even while it has no tags.
		if (isViewingRoom() || isTargetHost) {
			tagScrollView.setVisibility(View.VISIBLE);
		}
		if (tags == null || tags.size() <= 0) {
			if (!isViewingRoom()) {
				tagScrollView.setVisibility(View.GONE);
				noTagsText.setVisibility(View.VISIBLE);
			}
		} else {
			noTagsText.setVisibility(View.GONE);
			int size = tags.size();
			for (int i = 0; i < 5 && i < size; ++i) {
				String tag = tags.get(i);
				if (i == 0) {
					firstTagText.setVisibility(View.VISIBLE);
					firstTagText.setText(tag);
				} else if (i == 1) {
					secondTagText.setVisibility(View.VISIBLE);
					secondTagText.setText(tag);
				} else if (i == 2) {
					thirdTagText.setVisibility(View.VISIBLE);
					thirdTagText.setText(tag);
				} else if (i == 3) {
					fourthTagText.setVisibility(View.VISIBLE);
					fourthTagText.setText(tag);
				} else if (i == 4) {
					fifthTagText.setVisibility(View.VISIBLE);
					fifthTagText.setText(tag);
				}
			}
		}

		tagScrollView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (tagScrollView != null && !activity.isFinishing()) {
					tagScrollView.fullScroll(View.FOCUS_RIGHT);
				}
			}
		}, 200);

	}

	/**
	 * clubId must be a decimal integer string; Integer.valueOf throws NumberFormatException
	 * otherwise.
	 */
	private void openKnightGroup(String clubId) {
		KnightGroupOtherDialogActivity.start(activity, Integer.valueOf(clubId));
	}

	/**
	 * Opens the achievement wall page for the target with a dark background and white title, and
	 * records the entrance click.
	 */
	private void openAchievementH5() {
		if (activity != null) {
			EventAgentWrapper.onEvent(activity, "MINICARD_chengjiu_entrance");
			JumpUtils.H5Inner jumper = JumpUtils.H5Inner.create(H5UrlConstants.ACHIEVEMENT_WALL);
			jumper.setUserId(userName);
			jumper.setBackgroundColor(com.qihoo.qchat.R.color.color_gray_222222);
			jumper.setTitleColor(com.qihoo.qchat.R.color.color_white_ffffff);
			jumper.start();
		}
	}

	/**
	 * Puts placeholders on the card before any data arrives. miniProfile is cleared even when the
	 * activity is gone, so stale status never carries into the next target. The blacklist flag is
	 * read from BlackManager. In host view the area-controller entry is shown but disabled until
	 * refreshMiniStatus enables it.
	 */
	private void resetCard() {
		miniProfile = null;

		if (isActivityGone()) {
			return;
		}
		sexAgeView.setVisibility(View.GONE);
		nobleIcon.setVisibility(View.GONE);
		goldBorderView.setAuthor(null);
		// The nickname passed to the show method fills the name until the full profile arrives.
		if (!TextUtils.isEmpty(nickname)) {
			nameText.setText(nickname);
		} else {
			nameText.setText("");
		}
		setLocation(StringUtils.getString(R.string.tv));
		setSignature("");
		followingsText.setText("--");
		if (idClickView != null) {
			idClickView.setOnClickListener(null);
		}
		followersText.setText("--");
		setGiftStats(null);
		setFollowState(false);
		if (Utils.isLowDevice(activity)) {
			clearCardImage();
		} else {
			setCardImage("");
		}
		channelVerifyText.setVisibility(View.GONE);
		setSignatureStyle(false);
		if (!isViewingRoom()) {
			knightGroupLayout.setVisibility(View.GONE);
		}
		charmLayout.setVisibility(View.GONE);
		levelText.setText("0");
		charmLevelText.setText("0");
		fanClubMembersText.setText("0");
		knightMembersText.setText("0");
		achievementCountText.setText("0");
		fansGroupLayout.setOnClickListener(null);
		knightGroupLayout.setOnClickListener(null);
		achievementLayout.setOnClickListener(null);
		// Same display-uid rule as bindAnchorInfo, applied to the displayUid passed by the caller,
		// with slightly different colors.
		if (TextUtils.isEmpty(displayUid)) {
			displayUidText.setText(StringUtils.getString(R.string.tc) + userName);
			displayUidText.setTextColor(Color.parseColor("#999999"));
			displayUidIcon.setVisibility(View.GONE);
		} else {
			displayUidIcon.setVisibility(View.VISIBLE);
			displayUidText.setText(displayUid);
			displayUidText.setTextColor(Color.parseColor("#FF4C26"));
		}
		if (BlackManager.getInstance().isBlacked(userName)) {
			isBlacklisted = true;
		} else {
			isBlacklisted = false;
		}
		if (mode == 3) {
			sayToLayout.setVisibility(View.GONE);
			actionLayout.setVisibility(View.GONE);
		} else {
			sayToLayout.setVisibility(View.VISIBLE);
			actionLayout.setVisibility(View.VISIBLE);
		}
		if (profileType == ProfileType.HOST_LOOK_AT_USER) {
			setFansVip(true);
			areaControllerLayout.setVisibility(View.VISIBLE);
			setAreaControllerEnabled(false);
		} else {
			setFansVip(false);
			areaControllerLayout.setVisibility(View.GONE);
		}
		areaControllerIcon.setVisibility(View.GONE);
		bindTitleCard();
	}

	/**
	 * Shows the fans group dialog for user, sending logged-out users to login. user must be
	 * non-null because its uid is read. onFansGroupClick passes anchorInfo, and that tap handler
	 * is attached only in bindAnchorInfo after anchorInfo is known.
	 */
	private void openFansGroup(AuchorBean user) {
		if (activity == null) {
			return;
		}
		if (!UserUtilsLite.isLogin()) {
			ActivityJumpUtils.jumpLoginActivity(activity);
			return;
		}
		if (!(activity instanceof Activity)) {
			return;
		}
		String myUid = UserUtilsLite.getUserId();
		String tarUid = user.uid;
		boolean isSelf = myUid.equals(tarUid);
		FansGroupDialogFragment.showDialog(activity, user);
	}

	/**
	 * Inflates the portrait layout for orientation 1 and the landscape layout otherwise, and gives
	 * it default layout params when it has none. It then binds every card view and wires taps back
	 * to this class's onClick. Visibility decisions from config, room view and tag permissions are
	 * made here, before resetCard and the load step run.
	 */
	private void initCardViews() {
		cardView = LayoutInflater.from(activity).inflate(
				activity.getResources().getConfiguration().orientation == 1 ? R.layout.nm
						: R.layout.nn, null);

		if (cardView.getLayoutParams() == null) {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			cardView.setLayoutParams(lp);
		}
		hammerIcon = cardView.findViewById(R.id.cav);
		hammerText = cardView.findViewById(R.id.eaj);
		// managers get the hammer icon, everyone else the text entry
		if (profileType == ProfileType.HOST_LOOK_AT_USER || PRoomPermission.hasAppoint(roomPermission)
				|| PRoomPermission.hasAdminPermission(roomPermission) || PRoomPermission.hasSuperKick(roomPermission) || PRoomPermission.hasAsHost(roomPermission) || PRoomPermission.hasSuperSilence(roomPermission)
				|| (PreferenceManagerLite.getInt("public_room_hammer_switch", 0) == 1 && PRoomPermission
				.hasKick(roomPermission))) {
			hammerIcon.setVisibility(View.VISIBLE);
			hammerText.setVisibility(View.GONE);
		} else {
			hammerIcon.setVisibility(View.GONE);
			hammerText.setVisibility(View.VISIBLE);
		}
		cardImage = cardView.findViewById(R.id.k5);
		goldBorderView = cardView.findViewById(R.id.elz);
		nameText = cardView.findViewById(R.id.emn);
		signatureText = cardView.findViewById(R.id.dis);
		focusText = cardView.findViewById(R.id.elx);
		focusLayout = cardView.findViewById(R.id.bnd);
		idClickView = cardView.findViewById(R.id.arn);
		followingsText = cardView.findViewById(R.id.e63);
		followersText = cardView.findViewById(R.id.amt);
		locationText = cardView.findViewById(R.id.b3g);
		TextView chatLabel1 = cardView.findViewById(R.id.eei);
		TextView getGiftsText = cardView.findViewById(R.id.eme);
		sayHelloLayout = cardView.findViewById(R.id.bpj);
		if (XpackConfig.INSTANCE.hideSayHello()) {
			sayHelloLayout.setVisibility(View.GONE);
		} else {
			sayHelloLayout.setVisibility(View.VISIBLE);
			if (null != sayHelloLayout)
				sayHelloLayout.setOnClickListener(this);
		}
		cardView.findViewById(R.id.bov);
		rankGiftView = cardView.findViewById(R.id.bno);
		rankGiftView.setVisibility(View.GONE);
		avatarView = cardView.findViewById(R.id.b_l);
		displayUidText = cardView.findViewById(R.id.ehn);
		displayUidIcon = cardView.findViewById(R.id.e8b);
		messageText = cardView.findViewById(com.qihoo.qchatkit.R.id.tv_message);
		sexAgeView = cardView.findViewById(R.id.bbr);
		nobleIcon = cardView.findViewById(R.id.dbz);
		areaControllerIcon = cardView.findViewById(R.id.b8j);
		titleCardView = cardView.findViewById(R.id.cvg);
		sayToLayout = cardView.findViewById(R.id.bpi);
		actionLayout = cardView.findViewById(R.id.bp0);
		areaControllerLayout = cardView.findViewById(R.id.bm8);
		areaControllerText = cardView.findViewById(R.id.e2b);
		sendTotalText = cardView.findViewById(R.id.e6z);
		receiveTotalText = cardView.findViewById(R.id.e6u);
		xsbLayout = cardView.findViewById(R.id.b2e);
		xsbLayout.setVisibility(View.VISIBLE);
		xsbText = cardView.findViewById(R.id.e7p);

		xsbText.setText("--");
		senderHiddenText = cardView.findViewById(R.id.e70);
		receiverHiddenText = cardView.findViewById(R.id.e6v);
		xsbHiddenText = cardView.findViewById(R.id.e7q);
		// Tapping outside the content on the root layout closes every card dialog.
		cardView.findViewById(com.qihoo.qchatkit.R.id.root_layout).setOnClickListener(this);
		charmLayout = cardView.findViewById(R.id.d81);
		knightGroupLayout = cardView.findViewById(R.id.d8p);
		fansGroupLayout = cardView.findViewById(R.id.d8b);
		achievementLayout = cardView.findViewById(R.id.d7z);
		// A room view shows the fans group entry in place of the knight group. Config may still
		// hide both below.
		if (isViewingRoom()) {
			knightGroupLayout.setVisibility(View.GONE);
			fansGroupLayout.setVisibility(View.VISIBLE);
		} else {
			knightGroupLayout.setVisibility(View.VISIBLE);
			fansGroupLayout.setVisibility(View.GONE);
		}
		vipClubLayout = cardView.findViewById(R.id.d9k);
		userLevelIcon = cardView.findViewById(R.id.dc5);
		levelText = cardView.findViewById(R.id.eho);

		vipClubBadgeLayout = cardView.findViewById(R.id.d9l);
		vipLevelIcon = cardView.findViewById(R.id.dc6);
		vipClubLevelText = cardView.findViewById(R.id.ehs);
		charmIcon = cardView.findViewById(R.id.dbj);
		fanClubIcon = cardView.findViewById(R.id.dbo);
		knightGroupIcon = cardView.findViewById(R.id.dbw);
		achievementIcon = cardView.findViewById(R.id.dbi);
		charmLevelText = cardView.findViewById(R.id.e1t);
		fanClubMembersText = cardView.findViewById(R.id.e5n);
		knightMembersText = cardView.findViewById(R.id.e90);
		achievementCountText = cardView.findViewById(R.id.e15);
		TextView gloryText = cardView.findViewById(R.id.e16);
		gloryText.setText(AppEnvLite.getContext().getResources().getString(R.string.bn2));
		levelText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
		vipClubLevelText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
		charmLevelText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
		fanClubMembersText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
		knightMembersText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
		achievementCountText.setTypeface(GlobalFunctionsLite.getNumberTypeface());
		channelVerifyText = cardView.findViewById(R.id.ehw);
		focusLayout.setOnClickListener(this);
		goldBorderView.setOnClickListener(this);
		nameText.setOnClickListener(this);
		displayUidText.setOnClickListener(this);
		sayToLayout.setOnClickListener(this);
		rankGiftView.setOnClickListener(this);
		messageText.setOnClickListener(this);
		hammerIcon.setOnClickListener(this);
		hammerText.setOnClickListener(this);
		areaControllerLayout.setOnClickListener(this);
		tagScrollView = cardView.findViewById(R.id.dpv);
		firstTagText = cardView.findViewById(R.id.c8b);
		secondTagText = cardView.findViewById(R.id.c8d);
		thirdTagText = cardView.findViewById(R.id.c8k);
		fourthTagText = cardView.findViewById(R.id.c8c);
		fifthTagText = cardView.findViewById(R.id.c8a);
		addTagText = cardView.findViewById(R.id.c8_);
		addTagText.setOnClickListener(this);
		tagEditText = cardView.findViewById(R.id.e44);
		tagEditText.setOnClickListener(this);
		noTagsText = cardView.findViewById(R.id.eb7);
		// The add-tag button shows only for room views or host targets. Edit also needs canEditTag
		// and config that allows tag editing.
		if (!isViewingRoom() && !isTargetHost) {
			addTagText.setVisibility(View.GONE);
			tagEditText.setVisibility(View.GONE);
		} else {
			addTagText.setVisibility(View.VISIBLE);
			if (canEditTag) {
				if (XpackConfig.INSTANCE.hideTagEdit()) {
					tagEditText.setVisibility(View.GONE);
				} else {
					tagEditText.setVisibility(View.VISIBLE);
				}
			} else {
				tagEditText.setVisibility(View.GONE);
			}
		}

		virtualImageView = cardView.findViewById(R.id.acr);
		virtualImageView.setOnClickListener(this);
		// Config that hides the virtual image wins because it runs after this, leaving the view
		// invisible but still taking its space.
		if (DialogUserProfileManager.isVirtualImageEnabled()) {
			virtualImageView.setVisibility(View.VISIBLE);
		}
		senderLayout = cardView.findViewById(R.id.c0p);
		if (XpackConfig.INSTANCE.hideVirtualImage()) {
            virtualImageView.setVisibility(View.INVISIBLE);
		}
		if (XpackConfig.INSTANCE.hideLevelEntrances()) {
			charmLayout.setVisibility(View.GONE);
            knightGroupLayout.setVisibility(View.GONE);
            fansGroupLayout.setVisibility(View.GONE);
		}

		receiverLayout = cardView.findViewById(R.id.c0o);
		senderLayout = cardView.findViewById(R.id.c0p);

		// Gift totals are hidden only when both config flags ask for it.
		if (XpackConfig.INSTANCE.hideGiftStats() && XpackConfig.INSTANCE.hideGiftStatsOnMiniCard()) {
			receiverLayout.setVisibility(View.GONE);
			senderLayout.setVisibility(View.GONE);
		}
	}

	private boolean isActivityGone() {
		return activity == null || activity.isFinishing();
	}

	/**
	 * && binds tighter than ||, so this is true for either host-view type, or when anchorUid is
	 * set and is not "0". Example: USER_LOOK_AT_USER with anchorUid "0" gives false; with "123" it
	 * gives true.
	 */
	private boolean isViewingRoom() {
		return profileType == ProfileType.USER_LOOK_AT_HOST || profileType == ProfileType.PROOM_USER_LOOK_AT_HOST || !TextUtils.isEmpty(anchorUid) && !TextUtils.equals(anchorUid, "0");
	}

	/**
	 * Confirm dialog for kicking the current target. OK runs kickUser, and Trigger nulls the field
	 * so the next call rebuilds the dialog.
	 */
	private void showKickConfirm() {
		if (kickConfirmDialog == null) {
			kickConfirmDialog = new CustomDialogNew(activity);
			kickConfirmDialog.setMessageText(StringUtils.getString(R.string.ts));
			kickConfirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {

				@Override
				public void onCLickOk() {
					kickUser();
				}

				@Override
				public void Trigger(Object data) {
					kickConfirmDialog = null;
				}

				@Override
				public void onClickCancel() {
				}
			});

		}
		kickConfirmDialog.show();
	}

	private void onVipClubClick(View v) {
		flipViews(vipClubBadgeLayout, vipClubLayout);
	}

	private void onVipClubBack(View v) {
		flipViews(vipClubLayout, vipClubBadgeLayout);
	}

	/**
	 * Opens the fans group dialog and then closes the card.
	 */
	private void onFansGroupClick(View v) {
		openFansGroup(anchorInfo);
		dismissCard();
	}

	private void onAchievementClick(View v) {
		openAchievementH5();
		dismissCard();
	}

	/**
	 * Reads knight_info directly. This tap handler is attached only when bindAnchorInfo found a
	 * clubId.
	 */
	private void onKnightGroupClick(View v) {
		if (UserUtilsLite.isLogin()) {
			if (activity != null) {
				String clubId = anchorInfo.knight_info.clubId;
				openKnightGroup(clubId);
				dismissCard();
			}
		} else {
			jumpToLogin();
		}
	}

	/**
	 * Disabling also resets the label to R.string.uz. Enabling leaves the label for
	 * refreshMiniStatus to set.
	 */
	public void setAreaControllerEnabled(boolean enable) {
		areaControllerLayout.setEnabled(enable);
		if (!enable) {
			areaControllerText.setText(StringUtils.getString(R.string.uz));
		}
	}

	/**
	 * Writes the send, receive and xsb totals. When the config is marked self, values are
	 * formatted and hidden badges mark the hidden ones. Otherwise hidden values go to setText as
	 * is instead of through formatNumber, badges stay off, and tapping a hidden total shows a
	 * toast. A null gift shows "--" everywhere; a gift without display_config changes nothing.
	 */
	public void setGiftStats(MiniGiftBean gift) {
		if (gift != null) {
			DisplayConfigBean displayConfig = gift.display_config;
			if (displayConfig != null) {
				if (displayConfig.self) {
					sendTotalText
							.setText(NumberUtils.formatNumber(gift.display_totalsend));
					senderHiddenText
							.setVisibility(displayConfig.hidden_sender ? View.VISIBLE
									: View.GONE);
					receiveTotalText
							.setText(NumberUtils.formatNumber(gift.display_totalreceive));
					receiverHiddenText
							.setVisibility(displayConfig.hidden_receiver ? View.VISIBLE
									: View.GONE);
					xsbText.setText(NumberUtils.formatNumber(gift.display_totalxsb));
					xsbHiddenText
							.setVisibility(displayConfig.hidden_receiver_xsb ? View.VISIBLE
									: View.GONE);
				} else {
					sendTotalText
							.setText(displayConfig.hidden_sender ? gift.display_totalsend
									: NumberUtils
									.formatNumber(gift.display_totalsend));
					receiveTotalText
							.setText(displayConfig.hidden_receiver ? gift.display_totalreceive
									: NumberUtils
									.formatNumber(gift.display_totalreceive));
					xsbText.setText(displayConfig.hidden_receiver_xsb ? gift.display_totalxsb
							: NumberUtils
							.formatNumber(gift.display_totalxsb));
					senderHiddenText.setVisibility(View.GONE);
					receiverHiddenText.setVisibility(View.GONE);
					xsbHiddenText.setVisibility(View.GONE);
					if (displayConfig.hidden_sender) {
						senderLayout.setOnClickListener(v -> ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.ai_));
					}
					if (displayConfig.hidden_receiver) {
						receiverLayout.setOnClickListener(v -> ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.ai_));
					}
					if (displayConfig.hidden_receiver_xsb) {
						xsbLayout.setOnClickListener(v -> ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.ai_));
					}

				}
			}
		} else {
			sendTotalText.setText("--");
			receiveTotalText.setText("--");
			setXsbCount("--");
		}
	}

	@Override
	public void setProfileMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void setVirtualClickListener(DialogUserProfileManager.ClickVirtualListener listener) {
		clickVirtualListener = listener;
	}

	/**
	 * A null permission leaves isProom unchanged instead of clearing it.
	 */
	@Override
	public void setPermission(PRoomPermission permission) {
		this.roomPermission = permission;
		if (roomPermission != null) {
			this.isProom = true;
		}
	}

	@Override
	public void setOnClickToSayListener(DialogUserProfileManager.OnClickToSayListener listener) {
		this.clickToSayListener = listener;
	}

	/**
	 * Re-enables the area-controller entry, stores the new role in miniProfile when loaded, and
	 * re-derives card state from it.
	 */
	public void refreshAfterAreaChange(boolean isBecomeCategory) {
		setAreaControllerEnabled(true);
		if (miniProfile != null) {
			miniProfile.setMiniUserAreaController(isBecomeCategory);
		}
		refreshMiniStatus();
	}

	@Override
	public void setKickUserListener(DialogUserProfileManager.KickUserListener l) {
		this.kickUserListener = l;
	}

	/**
	 * Closes the card dialogs plus every secondary dialog this class may hold open.
	 */
	@Override
	public void dismissAll() {
		dismissAllDialogs();
		if (blacklistDialog != null && blacklistDialog.isShowing()) {
			blacklistDialog.dismiss();
		}
		if (progressDialog != null && progressDialog.isDialogShowing()) {
			progressDialog.dismissDialog();
		}
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		if (kickConfirmDialog != null && kickConfirmDialog.isShowing()) {
			kickConfirmDialog.dismiss();
		}
		if (imChatDialog != null && imChatDialog.isShowing()) {
			imChatDialog.dismiss();
		}
	}

	public void setFansVip(boolean isFansVip) {
		this.isFansVip = isFansVip;
	}

	/**
	 * Notes whether any of the three card dialogs is showing, closes everything, and shows the
	 * card again without forcing a refresh. The more menu is closed last.
	 */
	@Override
	public void refresh() {
		boolean needShow = false;
		if (profileDialog != null && profileDialog.isShowing() || mySelfManager != null && mySelfManager.isShowing() || mysteryCardDialog != null && mysteryCardDialog.isShowing()) {
			needShow = true;
		}
		dismissAll();
		if (needShow) {
			showProfile(false);
		}
		if (selectMoreDialog != null) {
			selectMoreDialog.dismiss();
		}
	}

	/**
	 * Sets up a user-to-user card and shows it with a full reload.
	 */
	@Override
	public void showPeerProfile(String uid, String displayUid, String nickname, AuchorBean anchor) {
		this.profileType = ProfileType.USER_LOOK_AT_USER;
		this.userName = uid;
		this.nickname = nickname;
		this.displayUid = displayUid;
		this.anchorInfo = anchor;
		showProfile(true);
	}

	@Override
	public void setRoomId(String roomId) {
		roomIdText = roomId;
	}

	public void dismissAllDialogs() {
		if (profileDialog != null && profileDialog.isShowing()) {
			profileDialog.dismiss();
		}
		if (mySelfManager != null) {
			mySelfManager.dismiss();
		}
		if (mysteryCardDialog != null) {
			mysteryCardDialog.close();
		}
	}

	/**
	 * Sets up a party-room card. profileType is set twice: the final value is
	 * PROOM_USER_LOOK_AT_HOST for a host target and PROOM_USER_LOOK_AT_USER otherwise.
	 * roomIdToShow replaces any room id from setRoomId.
	 */
	@Override
	public void showProomProfile(String uid, String displayUid, String nickname, AuchorBean anchor, PRoomPermission permission, String roomType, String invariableId, String roomIdToShow, boolean isTargetHost, boolean canEditTag) {
		this.profileType = ProfileType.PROOM_USER_LOOK_AT_HOST;
		this.userName = uid;
		this.nickname = nickname;
		this.displayUid = displayUid;
		this.anchorInfo = anchor;
		this.roomPermission = permission;
		this.roomIdText = roomIdToShow;
		this.roomType = roomType;
		this.invariableId = invariableId;
		this.isProom = true;
		this.isTargetHost = isTargetHost;
		this.canEditTag = canEditTag;
		if (isTargetHost) {
			this.profileType = ProfileType.PROOM_USER_LOOK_AT_HOST;
		} else {
			this.profileType = ProfileType.PROOM_USER_LOOK_AT_USER;
		}
		showProfile(true);
	}

	/**
	 * Sets up a user-to-host card and shows it with a full reload. requstId is not stored.
	 */
	@Override
	public void showHostProfile(String uid, String displayUid, String nickname, String requstId, AuchorBean anchor) {
		this.profileType = ProfileType.USER_LOOK_AT_HOST;
		this.userName = uid;
		this.nickname = nickname;
		this.displayUid = displayUid;
		this.anchorInfo = anchor;
		showProfile(true);
	}

	@Override
	public void setAnchorMode(boolean isFromRoomPage) {
		this.isFromRoomPage = isFromRoomPage;
	}

	@Override
	public void setReportListener(DialogUserProfileManager.ReportAuchorListener l) {
		this.reportListener = l;
	}

	@Override
	public void setFromSource(String fromSource) {
		this.fromSource = fromSource;
	}

	@Override
	public void setHostUid(String uid) {
		this.anchorUid = uid;
	}

	/**
	 * One dispatch for every card view that registered this listener in initCardViews, keyed on
	 * the view id.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == com.qihoo.qchatkit.R.id.root_layout) {
			dismissAllDialogs();
		} else if (id == R.id.ehn || id == R.id.emn || id == R.id.elz) {
			// A host viewing a user cannot leave the card through the name, display uid or avatar.
			if (profileType != ProfileType.HOST_LOOK_AT_USER) {
				openUserProfileOrKick(userName);
			}

		} else if (id == R.id.bno) {
			if (profileType != ProfileType.HOST_LOOK_AT_USER) {
				if (rankGiftUser != null) {
					openPersonalPage(rankGiftUser.uid);
				}
			}

		} else if (id == R.id.bnd) {
			focusUser();

		} else if (id == R.id.cav || id == R.id.eaj) {
			// A new menu is built on every tap. Its item states are filled after show from the
			// current flags, with party rooms using their own item set driven by roomPermission.
			selectMoreDialog = new DialogSelectMore(activity);
			selectMoreDialog.setClickListener(new DialogSelectMore.DialogClickListener() {

				@Override
				public void onManageClick() {

					// Opens the user management page with invariableId, uid and display uid
					// appended as query text, full screen and without a title bar.
					JumpUtils.H5Inner jumper = JumpUtils.H5Inner
							.create(HttpConstant.Proom.USER_MANAGE + "?"
									+ "roomId=" + invariableId + "&uid="
									+ userName + "&displayUid=" + displayUid);
					jumper.setRoomId(roomIdText);
					jumper.setShowTitleBar(false);
					jumper.setHalfScreen(false);
					jumper.start();
					if (profileDialog != null) {
						profileDialog.dismiss();
					}
				}

				@Override
				public void onKickClick() {
					showKickConfirm();
					if (selectMoreDialog != null && selectMoreDialog.isShowing()) {
						selectMoreDialog.dismiss();
					}
				}

				@Override
				public void onReportClick() {
					if (UserUtilsLite.isLogin()) {
						reportAnchor();
					} else {
						jumpToLogin();
						if (profileDialog != null) {
							profileDialog.dismiss();
						}
					}
					if (selectMoreDialog != null && selectMoreDialog.isShowing()) {
						selectMoreDialog.dismiss();
					}
				}

				@Override
				public void onMuteClick() {
					showMuteDialog();
					EventAgentWrapper.onRecordCommentsBlock(activity, roomIdText, UserUtilsLite.getUserId(), userName);
					if (selectMoreDialog != null && selectMoreDialog.isShowing()) {
						selectMoreDialog.dismiss();
					}
				}

				@Override
				public void onBlacklistClick() {
					if (UserUtilsLite.isLogin()) {
						if (!BlackManager.getInstance().isBlacked(
								userName)) {
							showBlacklistDialog();
						} else {
							BlackManager.getInstance().removeBlack(userName);
						}
					} else {
						jumpToLogin();
						if (profileDialog != null) {
							profileDialog.dismiss();
						}
					}
					if (selectMoreDialog != null && selectMoreDialog.isShowing()) {
						selectMoreDialog.dismiss();
					}
				}

				// After confirmation this removes the target from the party room through
				// ProomNetUtils. A success shows the response's "notice" text when present; parse
				// errors are only logged, and the menu closes in every success case.
				@Override
				public void onAreaControllerClick() {
					CustomDialogNew customDialog = new CustomDialogNew(activity);
					customDialog.setMessageText(StringUtils.getString(R.string.bxj));
					customDialog.setDismissListener(new CustomDialogNew.DismissListener() {

						@Override
						public void onCLickOk() {
							ProomNetUtils.removeUser(invariableId, roomIdText, userName, new ModelRequestListener<BaseBean>() {

								@Override
								public void onAsyncResponse(BaseBean response) {

								}

								@Override
								public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
									if (!TextUtils.isEmpty(msg)) {
										ToastUtils.showToast(AppEnvLite.getContext(), msg);
									}
								}

								@Override
								public void onResponse(BaseBean response) {
									try {
										String notice = new JSONObject(response.data).optString("notice", "");
										if (!TextUtils.isEmpty(notice)) {
											ToastUtils.showToast(AppEnvLite.getContext(), notice);
										}
									} catch (Exception e) {
										LivingLog.error(TAG, e.getLocalizedMessage());
									} finally {
										if (selectMoreDialog != null) {
											selectMoreDialog.dismiss();
										}
									}
								}
							});
						}

						@Override
						public void onClickCancel() {
							customDialog.dismiss();
							if (selectMoreDialog != null) {
								selectMoreDialog.dismiss();
							}
						}

						@Override
						public void Trigger(Object data) {

						}
					});
					customDialog.show();
				}
			});
			selectMoreDialog.show();
			// Follow and notice states default to false until the profile is loaded.
			boolean isFollowed = false;
			boolean isNotify = false;
			if (anchorInfo != null) {
				isFollowed = anchorInfo.followed;
				isNotify = anchorInfo.notice;
			}
			if (isProom) {
				selectMoreDialog.showProomItems(isBlacklisted, isSilenced, isFollowed, isNotify, roomPermission);
			} else {
				selectMoreDialog.showItems(isFansVip, isBlacklisted, isSilenced, isFollowed, isNotify);
			}
		} else if (id == R.id.bpi) {
			// Closes the card and passes the nickname to the say listener, which needs a non-empty
			// nickname.
			if (UserUtilsLite.isLogin()) {
				dismissAllDialogs();
				if (clickToSayListener != null && !TextUtils.isEmpty(nickname)) {
					clickToSayListener.onClickToSay(nickname);
				}
			} else {
				jumpToLogin();
				if (profileDialog != null) {
					profileDialog.dismiss();
				}
			}

		} else if (id == com.qihoo.qchatkit.R.id.tv_message) {
			if (isActivityGone()) {
				return;
			}
			if (UserUtilsLite.isLogin()) {
				showImChat();
			} else {
				jumpToLogin();
				if (profileDialog != null) {
					profileDialog.dismiss();
				}
			}
		} else if (id == R.id.bm8) {
			// Only the host view enables this entry; see resetCard and refreshMiniStatus.
			toggleAreaController();
		} else if (id == R.id.c8b || id == R.id.c8d || id == R.id.c8k || id == R.id.c8c || id == R.id.c8a) {
			// tag items do nothing on click
		} else if (id == R.id.c8_) {
			SetMakingsTagsActivity.start(activity, userName, roomIdText, "live_minipage_tag");
			EventAgentWrapper.onEvent(activity, "others_minicard_add_tag");
			EventAgentWrapper.onTagButtonClick(activity, "live_minipage_tag");
		} else if (id == R.id.acr) {
			// The tag is null until a virtual image screenshot has loaded, and the listener then
			// receives null.
			if (clickVirtualListener != null) {
				VirtualHallImageInfo image = (VirtualHallImageInfo) v.getTag();
				clickVirtualListener.onClickVirtual(nickname, image);
				if (profileDialog != null) {
					profileDialog.dismiss();
				}
			}
		} else if (id == R.id.bpj) {
			// The card closes before the say-hello dialog opens, so the two never overlap.
			if (UserUtilsLite.isLogin()) {
				if (profileDialog != null) {
					profileDialog.dismiss();
				}
				sayHello();
			} else {
				jumpToLogin();
				if (profileDialog != null) {
					profileDialog.dismiss();
				}
			}
		} else if (id == R.id.e44) {
			// Opens the tag editing page for the loaded target as a half-screen transparent page.
			if (!UserUtilsLite.isLogin()) {
				jumpToLogin();
				return;
			}
			if (anchorInfo != null) {
				JumpUtils.H5Inner jumper = JumpUtils.H5Inner.create(H5UrlConstants.MAKINGS_TAGS);
				jumper.setAuthorId(anchorInfo.uid);
				jumper.setRoomId(roomIdText);
				jumper.setShowTitleBar(false);
				jumper.setHalfScreen(true);
				jumper.setTransparentBackground(true);
				jumper.start();
			}
		}
	}

	/**
	 * Closes every dialog, leaves the user bus and drops the caller listeners. Only the three
	 * listener fields are cleared; the other setters' state remains.
	 */
	@Override
	public void onDestroy() {
		dismissAll();
		if (EventBusManager.getInstance().getUserBus().isRegistered(this)) {
			EventBusManager.getInstance().getUserBus().unregister(this);
		}
		kickUserListener = null;
		reportListener = null;
		clickToSayListener = null;
	}

	/**
	 * Applies user bus results to the card on the main thread; types not listed are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean user) {

		if (isActivityGone()) {
			return;
		}
		switch (user.type) {
			case 3: // follow
				// Follow events for another user are skipped only once anchorInfo is loaded. On
				// success the count goes up by one (10 becomes 11), otherwise an error toast
				// appears.
				if (anchorInfo != null && !TextUtils.equals(anchorInfo.getUid(), user.mUserId)) {
					break;
				}
				if (user.errno == 0 && anchorInfo != null) {
					anchorInfo.followed = true;
					anchorInfo.followers += 1;
					setFollowersCount(anchorInfo.followers);
					setFollowState(true);
				} else if (TextUtils.isEmpty(user.errmsg)) {
					ToastUtils.showToastRes(BaseApplication.getContext(), R.string.che);
				} else {
					ToastUtils.showToast(BaseApplication.getContext(), user.errmsg);
				}
				break;
			case 4: // unfollow
				// Unfollow is not filtered by user id. The count never drops below zero: 0 stays 0
				// and is not redrawn.
				if (user.errno == 0 && anchorInfo != null) {
					anchorInfo.followed = false;
					if (anchorInfo.followers > 0) {
						anchorInfo.followers -= 1;
						setFollowersCount(anchorInfo.followers);
					}
					setFollowState(false);
				} else {
					ToastUtils.showToastRes(BaseApplication.getContext(), R.string.che);
				}
				break;
			case 28: // added to blacklist
				// A successful blacklist marks the card and also shows it as unfollowed.
				if (anchorInfo != null && TextUtils.equals(anchorInfo.getUid(), user.mUserId)) {
					if (user.errno == 0) {
						isBlacklisted = true;
						anchorInfo.followed = false;
						setFollowState(false);
					}
				}
				break;
			case 29: // removed from blacklist
				if (anchorInfo != null && TextUtils.equals(anchorInfo.getUid(), user.mUserId)) {
					if (user.errno == 0) {
						isBlacklisted = false;
					}
				}
				break;
			case 32: // notice setting changed
				if (anchorInfo != null) {
					// The notice flag is written before the error check, so a failed change still
					// stores the requested value.
					anchorInfo.notice = TextUtils.equals("Y", user.notice);
				}
				if (user.errno != 0) {
					ToastUtils.showToastRes(BaseApplication.getContext(), R.string.che);
				} else {
					ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.ua));
				}
				break;
		}

	}

	/**
	 * Tag changes are applied only when the card shows a host, through either the host view or a
	 * party-room host target.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ChangeMakingsTag ev) {
		if (profileType == ProfileType.USER_LOOK_AT_HOST || isTargetHost) {
			setTags(ev.makingsTagList);
		}
	}
}
