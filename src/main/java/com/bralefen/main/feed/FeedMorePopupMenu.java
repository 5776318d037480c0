/*
 * Builds one bottom dialog lazily for each Activity and, on every show, decides which rows appear
 * from the listeners that are set and the feed data last given to setData. A click dismisses the
 * dialog first, then routes the row to its listener, to ReportDialog, or to a confirmation whose
 * OK sends the delete request for the relate id. A successful delete tells the delete listener and
 * posts a DeleteFocusInfo on the event bus; any other reply reaches the delete listener as a
 * failure. setData must be called before show, since both the rows and the actions read the stored
 * fields.
 */
package com.bralefen.main.feed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bralefen.bean.DeleteFocusInfo;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.main.home.view.VideoDeletePopupMenu;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

/**
 * The "more" menu of a feed in a list (own dynamics, collections, search results): share for
 * everyone, forward when a forward listener is set, pin/unpin and delete on the user's own feeds,
 * report on others' feeds, and cancel. The sticky code given with the feed picks the pin row:
 * 0 none, 1 pin (act 1), 2 unpin (act 2); the act goes to the OnStickyListener.
 */
public class FeedMorePopupMenu implements View.OnClickListener {

    public interface OnStickyListener {
        void setFeedSticky(Object feed, int act);
    }

    public interface OnShareListener {
        void onShare();
    }

    public interface OnForwardListener {
        void onForward();
    }

    /** The type a VoteFeed carries. */
    private static final int VOTE_TYPE = 16;

    private Dialog dialog;
    private Activity activity;
    private TextView shareView;
    private TextView forwardView;
    private TextView stickyView;
    private TextView deleteView;
    private TextView reportView;

    private VideoDeletePopupMenu.DeleteVideoListener deleteListener;
    private OnShareListener shareListener;
    private OnStickyListener stickyListener;
    private OnForwardListener forwardListener;

    private String relateId;
    private BaseFocusFeed feed;
    private boolean mine;
    private int stickyCode;
    private int realType;

    public void setDeleteVideoListener(VideoDeletePopupMenu.DeleteVideoListener listener) {
        this.deleteListener = listener;
    }

    public void setShareListener(OnShareListener listener) {
        this.shareListener = listener;
    }

    public void setOnStickyListener(OnStickyListener listener) {
        this.stickyListener = listener;
    }

    public void setOnForwardListener(OnForwardListener listener) {
        this.forwardListener = listener;
    }

    /** A feed with no pin row. */
    public void setData(String relateId, BaseFocusFeed feed, boolean mine) {
        // realType falls back to 0 when there is no feed or no real feed. That never matches the
        // vote type, so such a feed gets the plain delete confirmation.
        setData(relateId, feed, mine, 0, feed == null || feed.getRealFeed() == null ? 0 : feed.getRealFeed().type);
    }

    /**
     * realType is the type of the feed's real (forwarded) content; a vote asks its own delete
     * confirmation.
     */
    public void setData(String relateId, BaseFocusFeed feed, boolean mine, int stickyCode, int realType) {
        this.relateId = relateId;
        this.feed = feed;
        this.mine = mine;
        this.stickyCode = stickyCode;
        this.realType = realType;
    }

    public void show(Context context) {
        // Only a live Activity can host the Dialog; any other Context, or a finishing Activity,
        // makes show do nothing.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // The dialog and its row views belong to the Activity they were inflated with, so a menu
        // reused from another Activity builds them again.
        if (dialog == null || activity != context) {
            initDialog((Activity) context);
        }
        shareView.setVisibility(shareListener != null ? View.VISIBLE : View.GONE);
        forwardView.setVisibility(forwardListener != null ? View.VISIBLE : View.GONE);
        // The pin row needs all three conditions: the feed is the user's own, the sticky code is
        // nonzero, and a listener is there to receive the act.
        stickyView.setVisibility(mine && stickyCode != 0 && stickyListener != null ? View.VISIBLE : View.GONE);
        stickyView.setText(stickyCode == 2 ? R.string.feed_more_unsticky : R.string.feed_more_sticky);
        // Delete and report exclude each other: the user's own feeds get delete, everyone else's
        // get report.
        deleteView.setVisibility(mine ? View.VISIBLE : View.GONE);
        reportView.setVisibility(mine ? View.GONE : View.VISIBLE);
        dialog.show();
    }

    private void initDialog(Activity context) {
        activity = context;
        View root = LayoutInflater.from(context).inflate(R.layout.feed_more_popup_menu, null);
        dialog = new Dialog(context, com.qihoo.qchatkit.R.style.UserMiniDialog);
        dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A tap outside only dismisses the dialog; no listener is called.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        shareView = root.findViewById(R.id.feed_more_share);
        forwardView = root.findViewById(R.id.feed_more_forward);
        stickyView = root.findViewById(R.id.feed_more_sticky);
        deleteView = root.findViewById(R.id.feed_more_delete);
        reportView = root.findViewById(R.id.feed_more_report);
        shareView.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        stickyView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        root.findViewById(R.id.feed_more_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the cancel row, which matches no branch below, needs no case of
        // its own.
        dialog.dismiss();
        int id = v.getId();
        if (id == R.id.feed_more_share) {
            if (shareListener != null) {
                shareListener.onShare();
            }
        } else if (id == R.id.feed_more_forward) {
            if (forwardListener != null) {
                forwardListener.onForward();
            }
        } else if (id == R.id.feed_more_sticky) {
            if (stickyListener != null) {
                // Any code other than 2 maps to act 1, so code 1 pins and code 2 unpins. The feed
                // passed is the one stored by setData.
                stickyListener.setFeedSticky(feed, stickyCode == 2 ? 2 : 1);
            }
        } else if (id == R.id.feed_more_delete) {
            confirmDelete();
        } else if (id == R.id.feed_more_report) {
            ReportDialog reportDialog = new ReportDialog(activity, "");
            reportDialog.setRelateId(relateId);
            reportDialog.show();
        }
    }

    private void confirmDelete() {
        // Feed and relate id are copied now, so a setData from another row while the confirmation
        // is open does not change what OK deletes.
        final BaseFocusFeed target = feed;
        final String targetId = relateId;
        CustomDialogNew confirm = new CustomDialogNew(activity);
        boolean vote = realType == VOTE_TYPE;
        // realType 16 selects the vote confirmation text; every other type gets the default text.
        confirm.setContent(StringUtils.getString(vote ? R.string.a2r : R.string.feed_more_delete_confirm));
        confirm.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                deleteFeed(targetId, target);
            }

            @Override
            public void onClickCancel() {
                // Only the cancel path reaches onDeleteCancel; OK leads to onDeleteStart, then to
                // success or failure.
                if (deleteListener != null) {
                    deleteListener.onDeleteCancel();
                }
            }

            @Override
            public void Trigger(Object obj) {
            }
        });
        confirm.show();
    }

    private void deleteFeed(final String targetId, final BaseFocusFeed target) {
        if (deleteListener != null) {
            // onDeleteStart fires before the request is queued, so the listener sees start before
            // success or failure.
            deleteListener.onDeleteStart();
        }
        HttpRequest request = new ModelRequest<>(HttpConstant.FEED.DELETE_FEED, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                // Success needs a reply with errno 0. A null reply or any other errno goes to this
                // listener's own onFailure with errno 1099 and the reply's message (null when
                // there is no reply). The delete listener thus gets a single failure path.
                if (response != null && response.errno == 0) {
                    if (deleteListener != null) {
                        deleteListener.onDeleteSuccess(target);
                    }
                    // Other lists that show the same feed drop it as well.
                    EventBusManager.getInstance().getBus().post(new DeleteFocusInfo(target));
                } else {
                    onFailure(null, 1099, response == null ? null : response.errmsg, response);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                if (deleteListener != null) {
                    deleteListener.onDeleteFailure(errno, msg);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }
        });
        // The server identifies the feed only by the relateid captured when the confirmation
        // opened.
        request.addGetParameter("relateid", targetId);
        HttpClient.addRequest(request);
    }
}
