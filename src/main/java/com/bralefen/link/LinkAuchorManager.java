/*
 * Runs the host side of co-streaming links in a live room, adding to LinkManager the server
 * requests that apply, invite, accept, reject, kick and cancel links, plus the dialogs that
 * trigger them. A LinkAuchorPrepare object keeps a prepare state that decides which views get
 * close buttons and bubble indicators, and whether ending a link sends a request or just
 * re-enables preparing. While the link stream is inactive, confirmed applications are queued in
 * pendingActions; they are replayed by applyPendingActions once switchStream with apply succeeds.
 * In bubble mode, bubble views mirror the link views and are matched by guest uid. Outcomes reach
 * the UI through toasts, list reloads and OnAuchorLinkListener callbacks.
 */
package com.bralefen.link;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.engine.logfile.LogManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.LianMaiListDialog;
import com.prinono.zego.bean.InviteLinkBean;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.dialog.PKInviteDialog;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;
import com.prinono.zego.widgets.LianMaiInviteDialog;
import com.prinono.zego.widgets.LinkBubbleView;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkAuchorManager extends LinkManager {

    /**
     * Prefix for every log line written by the kick requests.
     */
    private static String TAG = "LinkPkAuchorManager";

    /**
     * Set to null by reset, which is why nearly every use checks it first.
     */
    protected LinkAuchorPrepare prepare;
    /**
     * Holds the non-pk invite dialog so that showInviteDialog can ignore a second invite while
     * this one is showing.
     */
    private LianMaiInviteDialog inviteDialog;
    protected LianMaiListDialog.OnLinkPkPrepareListener prepareListener;
    /**
     * Created lazily by showLinkListDialog and reused afterwards; reset does not clear it.
     */
    protected LianMaiListDialog linkListDialog;
    // action per link, run after the stream switch: 0 apply, 1 confirm invite, 2 start prepare
    private Map<SlaveLink, Integer> pendingActions = new HashMap();
    /**
     * Sent with confirmApply, confirmInvite and startPrepareLink, so it must be set through setSn
     * or switchStream before those run; reset sets it to null.
     */
    private String sn;
    /**
     * Becomes true when the first confirm is queued during an inactive stream, so that
     * notifyPrepareChanged(false) fires once per switch and not once for each queued link. Cleared
     * by applyPendingActions, resetSwitchPending, switchStream with apply false, and reset.
     */
    private boolean switchPending;
    private OnAuchorLinkListener auchorListener;

    /**
     * onLinkAction sets it to true before a request, and in this class only a failed invite sets
     * it back to false; it is read through isRequesting.
     */
    boolean requesting;

    protected LianmaiPkController pkController = new LianmaiPkController();
    private OnLinkPkClickListener pkClickListener;
    /**
     * Filled by addBubbles. A bubble whose SlaveLink is null counts as idle and can be taken by
     * findIdleBubble.
     */
    protected List<LinkBubbleView> bubbleViews = new ArrayList<>();

    public LinkAuchorManager(Context context, String s) {
        super(context, s);
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        prepare = new LinkAuchorPrepare((Activity) context, s);
        prepare.setPrepareLinkListener(new LinkPrepare.PrepareLinkLisener() {
            @Override
            public void onPrepared() {
                // A prepare callback that arrives after release, or before linkViews exists, is
                // ignored.
                if (!released && linkViews != null) {
                    refreshLinks();
                }
            }
        });
    }

    private List<String> getAbTestTailNumbers() {
        // Expects a bracketed, comma-separated list: "[3,7]" becomes "3,7" and then the list
        // ["3","7"].
        String tempList = PreferenceManagerLite.getString("linkMicABTestTailNumberList");

        if (!TextUtils.isEmpty(tempList)) {

            String tempTailNumberList = tempList.replace("[", "").replace("]", "");

            if (!TextUtils.isEmpty(tempTailNumberList)) {
                List<String> tailNumberList = Arrays.asList(tempTailNumberList.split(","));

                return tailNumberList;
            }
        }

        // Returns null when the preference is empty or contains only brackets; isAbTestHit then
        // returns false.
        return null;
    }

    private void hideBubbleByUid(String uid) {
        RelativeLayout bubbleView = findBubbleByUid(uid);

        if (bubbleView != null) {
            bubbleView.setVisibility(View.GONE);
        }
    }

    /**
     * A hit means the last character of the author's uid equals some entry. For example, uid
     * "10253" with list "[1,3]" gives tail "3", which matches. The result decides whether the link
     * list shows suggestions.
     */
    private boolean isAbTestHit() {

        List<String> abTestList = getAbTestTailNumbers();

        if (abTestList != null && abTestList.size() > 0 && author != null) {

            String userUid = author.getUid();

            String tailNumber = userUid.substring(userUid.length() - 1);

            for (String coutStr : abTestList) {
                if (TextUtils.equals(coutStr, tailNumber)) {

                    return true;
                }
            }
        }

        return false;
    }

    // only these error codes are shown on the link view
    private void handleLinkError(int errno, String msg, SlaveLink link) {
        switch (errno) {
            case 2201:
            case 2202:
            case 2203:
            case 2204:
            case 2205:
            case 2206:
            case 2207:
            case 2209:
            case 2210:
            case 2214:
            case 2215:
            case 2217:
            case 2218:
            case 2220:
            case 2223:
            case 2224:
            case 2225:
            case 2226:
            case 2227:
            case 2228:
            case 2229:
                // Any other code leaves the view unchanged, and the callers still toast the
                // message.
                showLinkError(errno, msg, link);
                break;
        }
    }

    /**
     * Does nothing when no link view holds this link.
     */
    private void showLinkError(int errno, String msg, SlaveLink link) {
        LinkVideoView view = findLinkView(link);
        if (view != null) {
            view.setMessage(View.VISIBLE, msg);
        }
    }

    /**
     * Reuses the bubble already bound to the same guest uid before taking an idle one, so each
     * guest keeps a single bubble. If no bubble is free, nothing is shown. While preparing, only
     * the bubble of the current prepare guest shows its indicator.
     */
    private void bindLinkBubble(LinkVideoView apiView) {
        if (released) return;
        if (apiView != null && apiView.getSlaveLink() != null && apiView.getSlaveLink().guest != null) {
            LinkBubbleView bubble = findBubbleByGuest(apiView.getSlaveLink());
            if (bubble == null) {
                bubble = findIdleBubble();
            }

            if (bubble != null) {
                bubble.bindLink(apiView.getSlaveLink());
                if (isLinkPreparing()) {
                    if (isCurrentGuest(bubble.getSlaveLink())) {
                        bubble.setIndicatorVisibility(View.VISIBLE);
                    } else {
                        bubble.setIndicatorVisibility(View.INVISIBLE);
                    }
                } else {
                    bubble.setIndicatorVisibility(View.VISIBLE);
                }
                // The bubble is made visible only while the link view itself is not on screen.
                if (!apiView.isShown()) {
                    bubble.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Cancel reopens the link list before dismissing, while OK only dismisses. The callers show
     * this dialog at most once, guarded by the isShowReject preference.
     */
    private void showRejectDialog() {
        if (context == null) {
            return;
        }
        final CustomDialogNew dialog = new CustomDialogNew(context);
        dialog.setTitleText(StringUtils.getString(R.string.asm));
        dialog.setContentText(StringUtils.getString(R.string.avm));
        dialog.setOkText(StringUtils.getString(com.qihoo.qchatkit.R.string.link_iknow));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                dialog.dismiss();
            }

            @Override
            public void Trigger(Object object) {
            }

            @Override
            public void onClickCancel() {
                showLinkListDialog();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void resetSwitchPending() {
        switchPending = false;
    }

    /**
     * Confirms a guest's application with the current sn. On success it clears the link's sn and
     * adds the link as a view, and the list reloads if it is showing. On failure it toasts the
     * message and, for the listed codes, writes it onto the link view.
     */
    private void applyLink(final SlaveLink link) {
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                ToastUtils.showToast(context, msg);
                handleLinkError(errno, msg, link);
            }

            @Override
            public void onResponse(BaseBean baseBean) {

                if (linkListDialog != null && linkListDialog.isShowing()) {
                    linkListDialog.loadList();
                }

                link.setSn("");
                addLink(link, true);

            }
        };

        LinkNetUtils.confirmApply("" + link.getApplyid(), sn, listener);
    }

    /**
     * Returns the first bubble whose bound guest uid equals uid, or null if there is none.
     */
    public LinkBubbleView findBubbleByUid(String uid) {

        for (LinkBubbleView view : bubbleViews) {
            SlaveLink slave = view.getSlaveLink();

            if (slave != null && slave.getGuest() != null) {
                if (TextUtils.equals(uid, slave.getGuest().getUid())) {
                    return view;
                }
            }
        }

        return null;
    }


    /**
     * Checks every bubble and keeps the last one whose guest uid matches. linkItemBean.guest must
     * be non-null, because its uid is read without a check.
     */
    protected LinkBubbleView findBubbleByGuest(SlaveLink linkItemBean) {
        if (bubbleViews == null) return null;

        LinkBubbleView bubble = null;
        for (int i = 0; i < bubbleViews.size(); i++) {
            SlaveLink item = bubbleViews.get(i).getSlaveLink();
            if (item != null && item.guest != null && item.guest.getUid().equals(linkItemBean.guest.uid)) {
                bubble = bubbleViews.get(i);
            }
        }
        return bubble;
    }

    /**
     * Returns the first bubble with no bound link, or null when all of them are in use.
     */
    public LinkBubbleView findIdleBubble() {
        if (bubbleViews == null) return null;

        for (int i = 0; i < bubbleViews.size(); i++) {
            LinkBubbleView bubble = bubbleViews.get(i);
            SlaveLink item = bubble.getSlaveLink();
            if (item == null) {
                return bubble;
            }
        }
        return null;
    }

    /**
     * Hides the guest's bubble before the base class closes the view. Afterwards, if no link
     * stream stays active, it reports that preparing is available again when the state is neither
     * preparing nor connected, and reports a link change otherwise. Either way it then resets the
     * prepare object.
     */
    @Override
    protected void onLinkClosed(LinkVideoView linkView) {
        RelativeLayout bubbleView = findBubbleByGuest(linkView.getSlaveLink());
        if (bubbleView != null) {
            bubbleView.setVisibility(View.INVISIBLE);
        }

        super.onLinkClosed(linkView);
        if (!isLinkStreamActive()) {
            if (!isLinkPreparing() && !isLinkConnected()) {
                notifyPrepareChanged(true);
            } else {
                notifyLinkChanged(true, null);
            }

            if (prepare != null) {
                prepare.reset();
            }
        }
    }

    /**
     * The bubble uses GONE here, while onLinkClosed uses INVISIBLE.
     */
    @Override
    public void onUserLeft(String uid) {
        super.onUserLeft(uid);
        hideBubbleByUid(uid);
    }

    /**
     * Does nothing after release or when the dialog is not showing.
     */
    public void dismissInviteDialog() {
        if (!released) {
            if (inviteDialog != null && inviteDialog.isShowing()) {
                inviteDialog.dismiss();
            }
        }
    }

    /**
     * Invites the link's author to link with the given linktype. A reply with a non-zero errno is
     * only toasted and still reloads the list. requesting is cleared only on failure.
     */
    public void sendInviteRequest(String linktype, final SlaveLink link) {
        LinkNetUtils.inviteLink(getLiveId(), link.getAuthor().getUid(), "" + link.getLiveid(), linktype, new ModelRequestListener<InviteLinkBean>() {
            @Override
            public void onAsyncResponse(InviteLinkBean message) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, InviteLinkBean message) {
                setRequesting(false);
                ToastUtils.showToast(context, msg);
            }

            @Override
            public void onResponse(InviteLinkBean message) {

                if (message != null && message.errno != 0) {
                    ToastUtils.showToast(context, message.errmsg);
                }

                if (linkListDialog != null && linkListDialog.isShowing()) {
                    linkListDialog.loadList();
                }

            }
        });
    }

    /**
     * A pk click listener can veto the action, in which case the list dialog stays open too. With
     * two or more links already counted, a toast refuses the action. Otherwise "apply" confirms an
     * application and any other type sends an invite. The list dialog is dismissed whenever the
     * action is not intercepted.
     */
    protected void onLinkAction(final SlaveLink link, final String linktype) {

        boolean intercept = false;
        if(pkClickListener!=null){
            intercept =  pkClickListener.interceptPkClick();
        }

        if(intercept){
            return ;
        }
        int connected = getLinkCount();

        if (connected >= 2) {
            ToastUtils.showToast(context, StringUtils.getString(R.string.avn));
        } else {

            setRequesting(true);

            if (TextUtils.equals(linktype, "apply")) {
                applyLink(link);
            } else {
                sendInviteRequest(linktype, link);
            }

        }

        if (linkListDialog != null) {
            linkListDialog.dismiss();
        }

    }

    /**
     * Prepare state 4 counts as preparing and state 3 as connected; showInviteDialog sets state 3
     * when an invite is accepted.
     */
    public boolean isLinkPreparing() {
        return prepare != null && prepare.getState() == 4;
    }

    public boolean isLinkConnected() {
        return prepare != null && prepare.getState() == 3;
    }

    /**
     * Compares the guest uid of the given link with that of the prepare link. prepare and
     * linkItem's guest are read without null checks, so both must be present.
     */
    public boolean isCurrentGuest(SlaveLink linkItem) {
        return linkItem != null && prepare.getPrepareLink() != null && prepare.getPrepareLink().getGuest() != null
                && TextUtils.equals(prepare.getPrepareLink().getGuest().getUid(), linkItem.getGuest().getUid());
    }

    /**
     * False when no link is found for the uid.
     */
    public boolean isCurrentGuestByUid(String uid) {
        SlaveLink linkItem = getSlaveLink(uid);
        if (linkItem != null) {
            return isCurrentGuest(linkItem);
        }
        return false;
    }

    /**
     * Reports onLinkEnded when the detached view is no longer connected.
     */
    @Override
    protected void onViewDetached(LinkVideoView linkView) {
        super.onViewDetached(linkView);
        boolean allEnd = !linkView.isConnected();
        if (allEnd) {
            if (auchorListener != null) {
                auchorListener.onLinkEnded();
            }
        }
    }

    /**
     * Clears the base state, then this class's prepare object, invite dialog, queue, bubbles, sn
     * and listener, and cancels any pk invite dialog. Afterwards the methods that check prepare
     * for null do nothing. linkListDialog and pkClickListener are kept.
     */
    @Override
    public void reset() {
        super.reset();
        prepare = null;
        inviteDialog = null;
        prepareListener = null;
        pendingActions.clear();
        bubbleViews.clear();
        sn = null;
        switchPending = false;
        auchorListener = null;

        if (pkController != null) {
            pkController.cancelInviteDialog();
        }
    }

    /**
     * Asks the server to end a connected link. On success, or on errno 2209 when a view exists,
     * the view is closed locally through onLinkClosed, and in the 2209 case no error is shown. Any
     * other failure is logged and passed to handleLinkError without a toast.
     */
    public void kickLink(final SlaveLink link) {

        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                LogManager.getInstance().log(TAG + " -----kickLinkRequest falied, errno:" + errno + ", msg:" + msg);

                if (errno == 2209) {
                    final LinkVideoView view = findLinkView(link);

                    if (view != null) {
                        LogManager.getInstance().log(TAG + " -----kickLinkReques error 2209");
                        onLinkClosed(view);
                        return;
                    }
                }

                handleLinkError(errno, msg, link);


            }

            @Override
            public void onResponse(BaseBean baseBean) {

                if (linkListDialog != null && linkListDialog.isShowing()) {
                    linkListDialog.loadList();
                }

                LinkVideoView view = findLinkView(link);
                if (view != null) {
                    LogManager.getInstance().log(TAG + " -----kickLinkRequest");
                    onLinkClosed(view);
                }
            }
        };

        // link.getGuest() must be non-null here.
        LinkNetUtils.kickLink(link.getGuest().uid, link.getLinkid(), listener);
        LogManager.getInstance().log(TAG + " -----kickLinkRequest uid:" + link.getGuest().uid + ", linkid:" + link.getLinkid());
    }

    public void kickLinkByUid(String uid) {
        SlaveLink linkItem = getSlaveLink(uid);
        if (linkItem != null) {
            kickLink(linkItem);
        }
    }

    public void notifyPrepareChanged(boolean enabled) {
        if (auchorListener != null) {
            auchorListener.onPrepareStateChanged(enabled);
        }
    }

    public void notifyLinkChanged(boolean connected, SlaveLink connectedLink) {
        if (auchorListener != null) {
            auchorListener.onLinkStateChanged(connected, connectedLink);
        }
    }

    /**
     * Calls endLink for each view that holds a link. The requests are asynchronous, so views are
     * removed later by their callbacks. While preparing, every call only re-enables preparing.
     */
    public void endAllLinks() {
        for (final LinkVideoView link : linkViews) {
            SlaveLink linkItem = link.getSlaveLink();
            if (linkItem != null) {
                endLink(linkItem);
            }
        }
    }

    public void setPrepareEnabled(boolean enabled) {
        if (prepare != null) {
            prepare.setPrepareEnabled(enabled);
        }
    }

    /**
     * While preparing, ending only re-enables preparing and sends no request. Otherwise the id
     * that is present picks the request: a link id kicks, an apply id cancels the application, and
     * anything else cancels the invite.
     */
    public void endLink(SlaveLink linkItem) {
        if (isLinkPreparing()) {
            setPrepareEnabled(true);
        } else {
            if (!TextUtils.isEmpty(linkItem.getLinkid())) {
                kickLink(linkItem);
            } else if (!TextUtils.isEmpty(linkItem.getApplyid())) {
                cancelApply(linkItem);
            } else {
                cancelInvite(linkItem);
            }
        }
    }

    /**
     * While preparing, muteOn is passed on as the prepare-enabled flag, and only for the current
     * prepare guest. Outside preparing, any call kicks the guest whatever muteOn is.
     */
    public void setGuestMuted(String uid, boolean muteOn) {
        if (isLinkPreparing()) {
            if (isCurrentGuestByUid(uid)) {
                setPrepareEnabled(muteOn);
            }
        } else {
            kickLinkByUid(uid);
        }
    }

    public void dismissLinkList() {
        if (linkListDialog != null && linkListDialog.isShowing()) {
            linkListDialog.dismiss();
        }
    }

    /**
     * Reports the result to onInviteRejected: true on success, false on failure. The hook here
     * does nothing.
     */
    protected void sendInviteReject(String inviteid) {

        LinkNetUtils.rejectInvite(inviteid, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                onInviteRejected(false);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                onInviteRejected(true);
            }
        });

    }

    protected void onInviteRejected(boolean b) {
    }

    /**
     * Binds a bubble before the base class handles the added view.
     */
    @Override
    protected void onViewAdded(LinkVideoView apiView) {
        if (isBubbleMode()) {
            bindLinkBubble(apiView);
        }
        super.onViewAdded(apiView);
    }

    /**
     * The close button shows only outside bubble mode, and while preparing only on the current
     * guest's view. Mute is always hidden. In bubble mode the message and guest info are hidden;
     * otherwise guest info shows when the view is not on screen.
     */
    @Override
    protected void updateViewControls(LinkVideoView apiView) {
        if (isLinkPreparing()) {
            if (isCurrentGuest(apiView.getSlaveLink())) {
                apiView.setCloseVisibility(isBubbleMode() ? View.GONE : View.VISIBLE);
            } else {
                apiView.setCloseVisibility(View.GONE);
            }
        } else {
            apiView.setCloseVisibility(isBubbleMode() ? View.GONE : View.VISIBLE);
        }
        apiView.setMuteHidden(true);
        apiView.setMessage(isBubbleMode() ? View.GONE : View.VISIBLE, StringUtils.getString(R.string.asu));
        if (!isBubbleMode()) {
            if (!apiView.isShown()) {
                apiView.updateGuestInfo(View.VISIBLE);
            }
        } else {
            apiView.updateGuestInfo(View.GONE);
        }
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public void setPkClickListener(OnLinkPkClickListener pkClickListener) {
        this.pkClickListener = pkClickListener;
    }

    /**
     * getPkContainer must return a non-null container or pk invites are not shown. isLiveMode
     * answers the list dialog's voice-live question.
     */
    public interface OnAuchorLinkListener extends LinkManager.OnLinkListener {

        void onPrepareStateChanged(boolean prepared);

        void onLinkStateChanged(boolean connected, SlaveLink connectedLink);

        void onLinkEnded();

        ViewGroup getPkContainer();

        boolean isLiveMode();

    }

    /**
     * Returning true stops onLinkAction before any request is sent.
     */
    public interface OnLinkPkClickListener{

        boolean interceptPkClick();

    }

    public void setAuchorListener(OnAuchorLinkListener auchorListener) {
        this.auchorListener = auchorListener;
    }

    public void setPrepareListener(LianMaiListDialog.OnLinkPkPrepareListener prepareListener) {
        this.prepareListener = prepareListener;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Accepts by inviteid. On success it reports acceptance, clears the link's sn, adds the link,
     * and then asks the permission listener to request permission. A reply carrying a non-zero
     * errno is toasted but still counts as accepted.
     */
    protected void acceptInvite(final SlaveLink link, final LivePkPermissionListener permissionListener) {


        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                onPkAcceptResult(false, link);
                ToastUtils.showToast(context, msg);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (baseBean != null && baseBean.errno != 0) {
                    ToastUtils.showToast(context, baseBean.errmsg);
                }

                if (linkListDialog != null && linkListDialog.isShowing()) {
                    linkListDialog.loadList();
                }

                onPkAcceptResult(true, link);

                link.setSn("");

                addLink(link, true);

                if (permissionListener != null) {
                    permissionListener.requestPermission();
                }
            }
        };

        LinkNetUtils.acceptInvite(link.inviteid, listener);
    }

    protected void onPkAcceptResult(boolean accepted, SlaveLink link) {
        throw null;
    }

    /**
     * Pk invites go to pkController, which needs the listener's pk container; all other invites
     * use a single LianMaiInviteDialog. Accepting sets prepare state 3 before the accept request.
     * Rejecting or cancelling sends a reject and shows the reject dialog once, tracked by the
     * isShowReject preference.
     */
    public void showInviteDialog(final SlaveLink link, boolean isPkInvite, final LivePkPermissionListener permissionListener, boolean recoverPk) {

        if (isPkInvite) {
            PKInviteDialog.InvitedListener invitedListener = new PKInviteDialog.InvitedListener() {
                @Override
                public void onReject() {
                    ToastUtils.showToast(context, StringUtils.getString(R.string.arp));

                    sendInviteReject(link.inviteid);

                    if (PreferenceManagerLite.getBoolean("isShowReject", false) == false) {
                        PreferenceManagerLite.setBoolean("isShowReject", true);
                        showRejectDialog();
                    }
                }

                @Override
                public void onAccept() {
                    if (!released) {
                        if (linkListDialog != null && linkListDialog.isShowing()) {
                            linkListDialog.dismiss();
                        }
                    }

                    if (permissionListener != null) {
                        // If the permission check fails, the invite is rejected instead, and
                        // neither the state change nor onPkStarted runs.
                        boolean flag = permissionListener.checkPermission();
                        if (!flag) {
                            //拒绝
                            sendInviteReject(link.inviteid);

                            return;
                        }
                    }

                    if (prepare != null) {
                        prepare.setState(3);
                    }

                    // Without an inviteid no accept request is sent, but onPkStarted still runs.
                    if (!TextUtils.isEmpty(link.inviteid)) {
                        acceptInvite(link, permissionListener);
                    }

                    onPkStarted();
                }
            };

            if (auchorListener != null && auchorListener.getPkContainer() != null) {

                if (pkController != null) {
                    pkController.showInviteDialog((Activity) context, LianmaiPkUtil.fromSlaveLink(link), auchorListener.getPkContainer(), invitedListener, recoverPk);
                    showPkView();
                }
            }
        } else {
            if (!released) {
                // An invite that arrives while the dialog is showing is dropped.
                if (inviteDialog != null && inviteDialog.isShowing())
                    return;

                inviteDialog = new LianMaiInviteDialog(context, isBubbleMode());
                inviteDialog.setCanceledOnTouchOutside(false);
                inviteDialog.setInviteListener(new LianMaiInviteDialog.OnInviteListener() {
                    @Override
                    public void onAccept(int type, SlaveLink link) {
                        // The dialog's link parameter shadows the outer one, so acceptInvite
                        // receives the link the dialog reports, while the cancel listener rejects
                        // the outer link's inviteid.
                        if (!released) {
                            if (linkListDialog != null && linkListDialog.isShowing()) {
                                linkListDialog.dismiss();
                            }
                        }

                        if (prepare != null) {
                            prepare.setState(3);
                        }

                        if (!TextUtils.isEmpty(link.inviteid)) {
                            acceptInvite(link, permissionListener);
                        }
                    }
                });
                inviteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        if (context != null) {
                            ToastUtils.showToast(context, StringUtils.getString(R.string.arp));
                        }

                        sendInviteReject(link.inviteid);

                        if (PreferenceManagerLite.getBoolean("isShowReject", false) == false) {
                            PreferenceManagerLite.setBoolean("isShowReject", true);
                            showRejectDialog();
                        }
                    }
                });
                inviteDialog.setCancelEnabled(true);

                inviteDialog.showInvite(0, link);
            }
        }
    }

    protected void onPkStarted() {
        throw null;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void showPkView() {
        throw null;
    }

    /**
     * Builds the list dialog once and keeps it, with its orientation fixed at creation. Each call
     * refreshes the pk button, the suggestion flag and the live-mode listener, then toggles the
     * dialog: a showing dialog is dismissed, otherwise it is shown for the room.
     */
    public void showLinkListDialog() {
        if (linkListDialog == null) {
            linkListDialog = new LianMaiListDialog(context, context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE);
            linkListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            linkListDialog.setConfirmLinkListener(new LianMaiListDialog.OnConfirmLinkListener() {
                @Override
                public void onConfirm(SlaveLink link) {
                    // With an active stream, the application is confirmed right away. Otherwise it
                    // is queued as action 0, and only the first queued link notifies the listener
                    // that preparing is off.
                    if (isLinkStreamActive()) {
                        onLinkAction(link, "apply");
                    } else {
                        // Keyed by SlaveLink in a HashMap, so queuing the same key again replaces
                        // its earlier action.
                        pendingActions.put(link, 0);

                        if (!switchPending) {
                            switchPending = true;
                            notifyPrepareChanged(false);
                        }

                        if (linkListDialog != null) {
                            linkListDialog.dismiss();
                        }
                    }
                }
            });

            linkListDialog.setInviteLinkListener(new LianMaiListDialog.OnInviteLinkListener() {
                @Override
                public void onInvite(String linktype, SlaveLink link) {
                    onLinkAction(link, linktype);
                }
            });

            linkListDialog.setKickLinkListener(new LianMaiListDialog.OnKickLinkListener() {
                @Override
                public void onKick(final SlaveLink link) {

                    // OK kicks the link and closes the list, while cancel leaves both as they are.
                    final CustomDialogNew dialog = new CustomDialogNew(context);
                    dialog.setTitleText(StringUtils.getString(R.string.arr));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                        @Override
                        public void onCLickOk() {
                            if (link != null) {
                                kickLink(link);
                            }
                            linkListDialog.dismiss();
                        }

                        @Override
                        public void onClickCancel() {

                        }

                        @Override
                        public void Trigger(Object object) {
                        }
                    });

                    dialog.show();
                }
            });
            linkListDialog.setAllowLinkListener(new LianMaiListDialog.OnAllowLinkListener() {
                @Override
                public void onAllowChanged(boolean allow) {
                    allowLink(allow);
                }
            });
            // Given only when the dialog is created, so a later setPrepareListener call does not
            // reach an existing dialog.
            linkListDialog.setLinkPkPrepareListener(prepareListener);
        }

        linkListDialog.updatePkButton();

        linkListDialog.setShowSuggests(isAbTestHit());

        linkListDialog.setLiveModeListener(new LianMaiListDialog.OnLiveModeListener() {
            @Override
            public boolean isVoiceLive() {
                return auchorListener != null && auchorListener.isLiveMode();
            }
        });

        if (linkListDialog.isShowing()) {
            linkListDialog.dismiss();
        } else {
            linkListDialog.showForRoom(getLiveId());
        }
    }

    public void setPrepareStatus(boolean enable, boolean cancelConnected) {
        if (prepare != null) {
            prepare.setPrepareStatus(enable, cancelConnected);
        }
    }

    /**
     * Runs each queued action once, in HashMap iteration order rather than the order they were
     * queued, and sends each with the current sn. Action numbers outside 0 to 2 are dropped
     * silently. The queue and switchPending are cleared afterwards.
     */
    public void applyPendingActions() {
        for (Map.Entry<SlaveLink, Integer> entry : pendingActions.entrySet()) {
            int action = entry.getValue();
            switch (action) {
                case 0: {
                    applyLink(entry.getKey());
                }
                break;

                case 1: {
                    confirmInvite(entry.getKey());
                }
                break;

                case 2: {
                    startPrepareLink(entry.getKey());
                }
                break;
            }
        }

        pendingActions.clear();

        switchPending = false;
    }

    /**
     * Stores sn before the request so that the replayed actions use it. With apply false, the
     * pending flag clears at once and again on success, and the queue is kept. A failure only
     * toasts, so the queue and switchPending stay set; later confirms then queue without notifying
     * again.
     */
    public void switchStream(String sn, final boolean apply, boolean fec) {
        this.sn = sn;

        if (!apply) {
            switchPending = false;
        }

        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                ToastUtils.showToast(context, msg);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (apply) {
                    applyPendingActions();
                } else {
                    resetSwitchPending();
                }
            }
        };

        // The apply flag goes to the server as "Y" or "N".
        LinkNetUtils.switchStream(sn, roomId, apply ? "Y" : "N", fec, listener);
        LogManager.getInstance().log("switchStreamRequest, sn:" + this.sn);
    }

    /**
     * Uses the current sn, and does nothing after reset.
     */
    public void startPrepareLink(SlaveLink linkItem) {
        if (prepare != null)
            prepare.startPrepareLink(linkItem, sn);
    }

    public void addBubbles(List<LinkBubbleView> bubbles) {
        if (bubbles != null && bubbles.size() > 0 && bubbleViews != null) {
            bubbleViews.addAll(bubbles);
        }
    }

    /**
     * state should be one of the action numbers applyPendingActions handles; any other value is
     * dropped there.
     */
    public void putPendingAction(SlaveLink linkItem, int state) {
        pendingActions.put(linkItem, state);
    }

    /**
     * Sends the host's allow-link choice. On success or failure, the list reloads if it is
     * showing.
     */
    public void allowLink(boolean b_allow) {

        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                ToastUtils.showToast(context, msg);

                // The server kept the old mode, so the toggle goes back to it.
                if (linkListDialog != null) {
                    linkListDialog.restoreOwnerMode(!b_allow);
                }
                if (linkListDialog != null && linkListDialog.isShowing()) {
                    linkListDialog.loadList();
                }
            }

            @Override
            public void onResponse(BaseBean baseBean) {

                if (linkListDialog != null && linkListDialog.isShowing()) {
                    linkListDialog.loadList();
                }

            }
        };
        LinkNetUtils.allowLink(getLiveId(), b_allow, listener);
        LogManager.getInstance().log("allowLinkRequest, b_allow:" + b_allow);
    }

    /**
     * On success the link is removed only if a view holds it. On failure the listed codes are
     * written on the view, and the toast shows the message with its code: message "x" with errno
     * 2203 gives "x(2203)".
     */
    public void cancelApply(final SlaveLink link) {
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {

                handleLinkError(errno, msg, link);

                ToastUtils.showToast(context, msg + "(" + errno + ")");
            }

            @Override
            public void onResponse(BaseBean baseBean) {

                LinkVideoView view = findLinkView(link);
                if (view != null) {
                    removeLink(link);
                }

                if (linkListDialog != null && linkListDialog.isShowing()) {
                    linkListDialog.loadList();
                }

            }
        };
        LinkNetUtils.cancelApply("" + link.getApplyid(), listener);
        LogManager.getInstance().log("cancelApplyLinkRequest");
    }

    /**
     * Cancels an invite by inviteid. On success the view is removed if present and the list
     * reloads; a failure only toasts.
     */
    public void cancelInvite(final SlaveLink link) {
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                ToastUtils.showToast(context, msg);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                LinkVideoView view = findLinkView(link);
                if (view != null) {
                    removeLink(link);
                }

                if (linkListDialog != null && linkListDialog.isShowing()) {
                    linkListDialog.loadList();
                }

            }
        };
        LinkNetUtils.cancelInvite(link.getInviteid(), listener);
        LogManager.getInstance().log("cancelInviteRequest");
    }

    /**
     * Action 1 of the queue: confirms the invite with the current sn, and on success clears the
     * link's sn and adds the link.
     */
    public void confirmInvite(final SlaveLink link) {
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                ToastUtils.showToast(context, msg + "(" + errno + ")");
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                link.setSn("");
                addLink(link, true);
            }
        };
        LinkNetUtils.confirmInvite(link.inviteid, sn, listener);
        LogManager.getInstance().log("confirmInviteRequest, start");
    }

    /**
     * Hands the base class the same listener this class notifies; it is null after reset.
     */
    @Override
    public LinkManager.OnLinkListener getLinkListener() {
        return auchorListener;
    }
}
