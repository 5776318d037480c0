/*
 * Tracks the link PK session of one live room. It fetches PK state from the server, stores the
 * converted PK info and its id, and passes each state change to an OnLinPkListener made by the
 * factory. requestPkInfo sends a response to startPk, handlePunishment or handlePkInfoUpdate,
 * chosen by status and punishment flag, and retries failed fetches on a delay. startPk swaps in a
 * listener that matches the PK's pk_method, and later updates go to that listener. Requests to
 * start a PK, reply to an invite and report an end go through LinkNetUtils. After release(),
 * pending callbacks and retries return early.
 */
package com.prinono.zego.linkutils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.link.LinkPKListenerFactory;
import com.bralefen.link.LinkNetUtils;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBeanWraper;
import com.prinono.zego.bean.LinkPkStartBean;

import java.util.List;

public class LinkPkManager {
	/**
	 * Holds the PK info as returned by the listener's convertPkInfo. It is null when no PK is
	 * known, and is set back to null by notifyPkFinished, a matching anchor exit, clearPkInfo and
	 * release.
	 */
	private LinkPkGetPkInfoBean pkInfoBean;
	private String pkId;
    boolean isDestroyed;
    /**
     * Counts the delayed re-fetches of PK info. A non-null response resets it to 0, and once it
     * passes 4 the next failure ends the PK instead of retrying.
     */
    int retryCount = 0;
    /**
     * Created without a Looper argument, so it binds to the thread that builds this manager; that
     * thread must have a Looper, and retries run on it.
     */
    Handler handler = new Handler();
    private boolean isStarting = false;
    /**
     * Fallback for getPkMethod when the current PK info has no non-zero pk_method; release resets
     * it to 1.
     */
    private int pkMethod = 1;
	private Context context;
	private final LinkPKListenerFactory listenerFactory;
	/**
	 * Starts as the factory's listener for method 1 and is replaced in startPk. It is null after
	 * release, so callers check it before use.
	 */
	OnLinPkListener listener;


	public LinkPkManager(Context context, LinkPKListenerFactory listenerFactory) {
		this.context = context;
		this.listenerFactory=listenerFactory;
		this.listener=listenerFactory.createPkListener(1);

	}

	/**
	 * Needs a non-null bean with inviter info, since both are read before the request is sent. The
	 * callback ignores success and failure alike.
	 */
	public void sendPkInviteReply(LinkPkGetPkInfoBean pkInfoBean) {
		ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
			@Override
			public void onAsyncResponse(BaseBean baseBean) {

			}

			@Override
			public void onResponse(BaseBean baseBean) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String message, BaseBean extra) {
			}
		};
		LinkNetUtils.sendPkInviteReply(pkInfoBean.getPkid(), pkInfoBean.getInviterInfo().getUid(), UserUtilsLite.getUid(), pkInfoBean.getLiveid(), listener);
	}

	public LinkPkGetPkInfoBean getPkInfoBean() {
		return pkInfoBean;
	}

	public String getPkId() {
		return pkId;
	}

	/**
	 * 拉取Pk信息
	 *
	 * @param LiveId
	 */
	public void requestPkInfo(final String LiveId, final boolean showStartDialog) {
		LivingLog.logInfo("LianmaiPkController", "进入直播间，切换直播间，请求连麦PK信息");
		LinkNetUtils.getPkInfo(LiveId, new ModelRequestListener<LinkPkGetPkInfoBeanWraper>() {
			// Drops answers that arrive after a room switch or release: a response counts only
			// while the listener still reports the live id that was requested.
			private boolean checkSameLive() {
				if (listener == null) {
					return false;
				}
				if (!TextUtils.equals(LiveId, listener.getLiveId())) {
					return false;
				}
				return true;
			}

			@Override
			public void onResponse(LinkPkGetPkInfoBeanWraper extra) {
				LivingLog.logInfo("LianmaiPkController", "进入直播间获得PK信息:" + extra);
				if (isDestroyed) {
					return;
				}
				if (!checkSameLive()) {
					return;
				}
				if (extra != null) {
					LinkPkGetPkInfoBean result = extra.convertLinkPkGetPkInfoBean();
					if (result != null ) {
						LivingLog.logDebug("pk_dev", "linkPkManager-getPkInfoLinkPkRequest-status:" + result.getStatus());
					}
					// Status 1 goes to startPk only when the caller asked for the start flow.
					// Every other case goes to punishment handling or a plain update.
					if (showStartDialog && result != null && result.getStatus() == 1) {//如果是PK开始的状态
						LivingLog.logDebug("pk_dev", "linkPkManager-getPkInfoLinkPkRequest-startPK");

						startPk(result, false);
					} else {
						if (result != null) {
							result.mTime = result.time;
						}
						if (result != null && result.isPunishment()) {
							handlePunishment(result);
						} else {
							// Also reached with a null result, which handlePkInfoUpdate ignores.
							// retryCount is still reset below because the wrapper itself was
							// non-null.
							handlePkInfoUpdate(result);
						}
					}
					retryCount = 0;
				}
			}

			@Override
			public void onAsyncResponse(LinkPkGetPkInfoBeanWraper extra) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String message, LinkPkGetPkInfoBeanWraper extra) {
				LivingLog.logInfo("LianmaiPkController", "进入直播间获得PK信息失败:" + extra+"errno:"+errno);
				// Only background refreshes are retried; a fetch that asked for the start dialog
				// gives up on its first failure.
				if (isDestroyed || showStartDialog) {
					return;
				}
				if (!checkSameLive()) {
					return;
				}
				// retryCount is checked here but raised only when the delayed retry runs. A first
				// failure is therefore followed by up to five re-fetches, 3000 ms apart (count 0
				// to 4). A failure when the count is 5 calls notifyPkFinished(null).
				if (retryCount <= 4) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isDestroyed) {
								return;
							}
							// Retries always pass false, so a retried fetch never opens the start
							// flow and its own failures are retried again.
							requestPkInfo(LiveId, false);
							retryCount++;
						}
					}, 3000);

				} else {
					notifyPkFinished(null);
				}
			}
		});
	}

	/**
	 * @return PK信息中的pk_method不为0时优先返回它，否则返回设置的PK方式
	 */
	public int getPkMethod() {
		// Example: stored info with pk_method 2 returns 2; with no info, or pk_method 0, it
		// returns the value from setPkMethod, which defaults to 1.
		if (pkInfoBean != null)
			if (pkInfoBean.getContext() != null) {
				int pkmethodtemp = pkInfoBean.getContext().pk_method;
				if (pkmethodtemp != 0) {
					return pkmethodtemp;
				}
			}
		return pkMethod;
	}

	/**
	 * PK过程中某个主播退出
	 *
	 * @param auchorBean 退出主播信息
	 * @return 退出的主播是否在当前PK中
	 */
	public boolean handleAnchorExit(AuchorBean auchorBean) {
		if (isDestroyed) {
			return false;
		}
		if (auchorBean == null || pkInfoBean == null) {
			return false;
		}
		if (pkInfoBean.getContext() == null) {
			return false;
		}

		if (pkInfoBean.getContext().getPkinfo() == null) {
			return false;
		}

		boolean isContain = false;
		// Every entry is checked. The loop runs over the list it obtained before pkInfoBean was
		// set to null, so a uid listed twice notifies the listener twice.
		for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean element : pkInfoBean.getContext().getPkinfo()) {
			// Unlike isPkGuest, this calls equals on the anchor's uid, so that uid must be
			// non-null.
			if (auchorBean.getUid().equals(element.getUid())) {
				notifyPkFinished(auchorBean);
				pkInfoBean = null;
				isContain = true;
			}
		}
		return isContain;
	}

	/** Whether this anchor plays in the current PK (unlike handleAnchorExit, nothing is changed). */
	public boolean isPkGuest(AuchorBean auchorBean) {
		if (auchorBean == null || pkInfoBean == null || pkInfoBean.getContext() == null
				|| pkInfoBean.getContext().getPkinfo() == null) {
			return false;
		}
		for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean element : pkInfoBean.getContext().getPkinfo()) {
			if (TextUtils.equals(auchorBean.getUid(), element.getUid())) {
				return true;
			}
		}
		return false;
	}

	public boolean isStarting() {
		return isStarting;
	}

	/**
	 * 分发消息，结束PK（主播退出，或重试后仍拉取PK信息失败）
	 */
	public void notifyPkFinished(AuchorBean auchorBean) {
		// Called with null when retries run out and with the leaving anchor from handleAnchorExit.
		// It does not check isDestroyed, but after release the listener is null, so only the info
		// is cleared.
		if (listener != null) {
			listener.onAnchorExit(auchorBean);
		}
		pkInfoBean = null;
	}

	/**
	 * Nothing sets isDestroyed back to false, so a released manager stays inert: later responses,
	 * retries and start callbacks all return early.
	 */
	public void release() {
		pkInfoBean = null;
		context = null;
		listener = null;
		isStarting = false;
		isDestroyed = true;
		pkMethod = 1;
	}

	/**
	 * Like sendPkInviteReply, it reads the bean's pkid and inviter uid first and ignores the
	 * outcome; no live id is sent.
	 */
	public void reportPkEnd(LinkPkGetPkInfoBean pkInfoBean) {
		ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
			@Override
			public void onAsyncResponse(BaseBean baseBean) {

			}

			@Override
			public void onResponse(BaseBean baseBean) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String message, BaseBean extra) {
			}
		};
		LinkNetUtils.reportPkEnd(pkInfoBean.getPkid(), pkInfoBean.getInviterInfo().getUid(), UserUtilsLite.getUid(), listener);
	}

	public void clearPkInfo() {
		pkInfoBean = null;
	}

	/**
	 * 设置直播PK方式
	 *
	 * @param pkMethod 类型
	 */
	public void setPkMethod(int pkMethod) {
		this.pkMethod = pkMethod;
	}

	/**
	 * 发起PK的流程
	 */
	public void requestStartPk(final PKCompetitionInviteInfo inviteInfo, final String liveid, final List<String> uids, List<String> audios,
	                           final int mode, int roundCount, int punishTime, int maxNum) {
		// Stays true until the start request answers, or is cleared when no request can be sent. On a failure that arrives after release(),
		// the flag is left as it is.
		isStarting = true;
		ModelRequestListener listener = new ModelRequestListener<LinkPkStartBean>() {
			@Override
			public void onAsyncResponse(LinkPkStartBean baseBean) {

			}

			@Override
			public void onResponse(LinkPkStartBean result) {
				if (isDestroyed) {
					return;
				}
				isStarting = false;

				// mode is captured from the request; a toast is shown on success for every mode
				// other than 1.
				if (mode != 1) {
					ToastUtils.showToast(context, StringUtils.getString(R.string.avg));
				}
				// The qualified name is needed because the local variable called listener hides
				// the field inside this method.
				if (LinkPkManager.this.listener != null) {
					LinkPkManager.this.listener.onPkStarted();
				}
				LogManager.getInstance().log("/linkPk/start succ");
			}

			@Override
			public void onFailure(HttpError error, int errno, String message, LinkPkStartBean extra) {
				LogManager.getInstance().log("/linkPk/start failed, isDestory:" + isDestroyed);
				if (isDestroyed) {
					return;
				}
				isStarting = false;

				// Falls back to a string resource when the server gives no message, so the toast
				// is never blank.
				if (TextUtils.isEmpty(message)) {
					message = com.bralefen.utils.StringUtils.getString(R.string.auk);
				}
				ToastUtils.showToast(context, "" + message);
				if (LinkPkManager.this.listener != null) {
					LinkPkManager.this.listener.onPkStartFailed(uids);
				}
			}
		};

		// When no request can be sent, no callback will arrive, so isStarting must be cleared
		// here.
		if (!HttpUtilsLite.isNetworkAvailable(BaseApplication.getContext())) {
			ToastUtils.showToastRes(BaseApplication.getContext(), R.string.au_);
			isStarting = false;
		} else {
			LinkNetUtils.requestStartPk(inviteInfo, liveid, UserUtilsLite.getUid(), audios, uids, mode, roundCount, punishTime, maxNum, listener);
		}
	}

	/**
	 * 开始Pk
	 *
	 * @param pkInfoBean
	 * @param isExist
	 */
	public void startPk(LinkPkGetPkInfoBean pkInfoBean, boolean isExist) {
		LivingLog.logInfo("LianmaiPkController", "开始PK:pkInfoBean:" + pkInfoBean);
		if (isDestroyed) {
			return;
		}
		if (pkInfoBean == null) {
			return;
		}
		if (pkInfoBean.getContext() == null) {
			return;
		}
		LinkPkGetPkInfoBean.ContextBean contextBean = pkInfoBean.getContext();
		// A PK with no participant entries is ignored, so the listener is never asked to begin an
		// empty PK.
		if (contextBean.getPkinfo() == null || contextBean.getPkinfo().size() <= 0) {
			return;
		}

		 // The listener is replaced before conversion. The conversion, the stored info and
		 // onPkBegin then all use the implementation for this PK's pk_method, and later updates
		 // and punishments reach it too.
		 listener = listenerFactory.createPkListener(pkInfoBean.getContext().pk_method);

		// The field stores the converted form; the parameter with the same name is the raw server
		// bean.
		this.pkInfoBean = listener.convertPkInfo(pkInfoBean);
		if (this.pkInfoBean != null) {
			pkId = this.pkInfoBean.getPkid();
		}
		listener.onPkBegin(this.pkInfoBean, isExist);
	}

	/**
	 * 处理惩罚时间
	 *
	 * @param pkInfoBean
	 */
	public void handlePunishment(LinkPkGetPkInfoBean pkInfoBean) {
		LivingLog.logInfo("LianmaiPkController", "PK惩罚:pkInfoBean:" + pkInfoBean);
		if (isDestroyed) {
			return;
		}
		if (pkInfoBean == null) {
			return;
		}
		if (pkInfoBean.getContext() == null) {
			return;
		}
		LinkPkGetPkInfoBean.ContextBean contextBean = pkInfoBean.getContext();
		if (contextBean.getPkinfo() == null || contextBean.getPkinfo().size() <= 0) {
			return;
		}
		if (pkInfoBean.getWinner() == 0) {//winner为0时不显示惩罚界面
			return;
		}

		// Unlike startPk, this keeps the current listener. With no listener, the info is not
		// stored and pkId stays unchanged.
		if (listener != null) {
			this.pkInfoBean = listener.convertPkInfo(pkInfoBean);
			if (this.pkInfoBean != null) {
				pkId = this.pkInfoBean.getPkid();
			}
			listener.onPkPunished(this.pkInfoBean);
		}
	}

	/**
	 * 更新PK信息
	 *
	 * @param pkInfoBean
	 */
	public void handlePkInfoUpdate(LinkPkGetPkInfoBean pkInfoBean) {
		if (isDestroyed) {
			return;
		}
		if (pkInfoBean == null) {
			return;
		}
		if (listener != null) {
			// If convertPkInfo returns null, the stored info becomes null but pkId keeps its
			// previous value.
			this.pkInfoBean = listener.convertPkInfo(pkInfoBean);
			if (this.pkInfoBean != null) {
				pkId = this.pkInfoBean.getPkid();
			}
			listener.onPkInfoUpdated(this.pkInfoBean);
		}
	}

	/**
	 * 通知PK被取消
	 */
	public void notifyPkDismissed() {
		// Only forwards the event; the stored PK info and id are left as they are.
		if (isDestroyed) {
			return;
		}
		if (listener != null) {
			listener.onPkDismissed();
		}
	}

	public interface OnLinPkListener {
		/**
		 * PK开始回调
		 */
		void onPkBegin(LinkPkGetPkInfoBean pkInfoBean, boolean isExist);

		/**
		 * 显示惩罚界面
		 */
		void onPkPunished(LinkPkGetPkInfoBean pkInfoBean);

		/**
		 * pk时间/pk数据变化
		 */
		void onPkInfoUpdated(LinkPkGetPkInfoBean pkInfoBean);

		/**
		 * 主播退出
		 */
		void onAnchorExit(AuchorBean auchorBean);

		/**
		 * 发起pk失败
		 */
		void onPkStartFailed(List<String> uids);

		/**
		 * Read by requestPkInfo to discard responses for a live room other than the one requested.
		 */
		String getLiveId();

		void onPkStarted();

		void onPkDismissed();

		/**
		 * Its return value replaces the manager's stored info in startPk, handlePunishment and
		 * handlePkInfoUpdate.
		 */
		LinkPkGetPkInfoBean convertPkInfo(LinkPkGetPkInfoBean pkInfoBean);

	}

}
