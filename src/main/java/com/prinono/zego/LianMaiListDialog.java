/*
 * Shows a dialog for one room with three horizontal lists: applicants (type 0), friends (type 1)
 * and suggestions (type 2). From it the host can switch link applications on or off, invite or
 * kick entries, and start a PK. showForRoom resets state and calls loadList, which requests the
 * link list and then, outside voice live mode, loadFriends. Each response stores its bean and
 * posts updateRunnable, so refreshLists redraws all lists through the handler. Item clicks look up
 * the SlaveLink by index in the stored beans and open an invite dialog whose accept callback
 * forwards to the listeners set through the setters.
 */
package com.prinono.zego;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.link.SlaveLink;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.link.LinkNetUtils;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.common.ViewLoading;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.bean.FriendsLinkBean;
import com.prinono.zego.bean.ListLinkBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.widgets.LianMaiInviteAnchorDialog;
import com.prinono.zego.widgets.LianMaiInviteDialog;
import com.prinono.zego.widgets.LianMaiListAdapter;

public class LianMaiListDialog extends Dialog {
    private TextView toggleText;
    public OnLiveModeListener liveModeListener;
    private Button toggleButton;
    private Button pkButton;
    private RelativeLayout suggestLayout;
    private TextView applyEmptyText;
    private TextView friendsEmptyText;
    private TextView suggestEmptyText;
    private RecyclerView applyRecycler;
    private RecyclerView friendsRecycler;
    private RecyclerView suggestRecycler;
    private RelativeLayout loadingLayout;
    private ViewLoading loadingView;
    private LinearLayout contentLayout;
    private TextView retryText;
    private LianMaiListAdapter applyAdapter;
    private LianMaiListAdapter friendsAdapter;
    private LianMaiListAdapter suggestAdapter;
    /**
     * True while link applications are accepted. It is read from UserUtils.isAllowLink in
     * initViews and showForRoom, and flipped by toggleMode and clearApplies.
     */
    private boolean ownerMode = true;
    private String roomId;
    /**
     * Last link list received. showForRoom sets it to null, and a failed list request leaves it
     * unchanged.
     */
    private ListLinkBean listBean;
    private FriendsLinkBean friendsBean;
    private String listErrorMessage;
    private String friendsErrorMessage;
    private CustomDialogNew confirmDialog;
    private LianMaiInviteAnchorDialog anchorInviteDialog;
    private LianMaiInviteDialog viewerInviteDialog;
    private boolean landscape;
    /**
     * Set while a friends page request is pending, so the scroll listener does not start a second
     * request.
     */
    private boolean loadingFriends;
    /**
     * Count of friend entries drawn so far, sent as the offset of the next friends request.
     * refreshLists adds each non-empty friends page to it, and dismiss resets it to 0. For
     * example, pages of 20 and 15 make the next request start at 35.
     */
    private int friendCount;
    /**
     * When false, refreshLists hides the whole suggestion section.
     */
    private boolean showSuggests;

    /**
     * Built with no Looper argument, so posts run on the Looper of the thread that constructed the
     * dialog.
     */
    private Handler handler = new Handler();
    /**
     * Posted after each response so refreshLists runs through the handler. dismiss removes posts
     * that are still queued.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLists();
        }
    };

    private OnAllowLinkListener allowLinkListener;
    private OnConfirmLinkListener confirmLinkListener;
    private OnInviteLinkListener inviteLinkListener;
    private OnKickLinkListener kickLinkListener;
    private LianmaiPkManager pkManager;
    private OnLinkPkPrepareListener linkPkPrepareListener;

    /**
     * The window style depends on orientation. pkManager comes only from a context that provides
     * one, and the owner activity is set only when that provider is also an Activity.
     */
    public LianMaiListDialog(@NonNull Context context, boolean landscape) {
        super(context, landscape ? R.style.ml : com.qihoo.qchatkit.R.style.UserMiniDialog);
        this.landscape = landscape;
        if (context instanceof LianmaiPkManagerProvider) {
            pkManager = ((LianmaiPkManagerProvider) context).getLianmaiPkManager();

            if (context instanceof Activity) {
                setOwnerActivity((Activity) context);
            }
        }
    }

    /**
     * Builds the invite dialog used for friend and suggestion entries. On accept, listType picks
     * both the event name and the target: 0 confirms an applicant, and 1 and 2 invite with type
     * "friend" or "suggest". A missing listener is skipped.
     */
    private void initAnchorInviteDialog() {
        anchorInviteDialog = new LianMaiInviteAnchorDialog(getContext(), landscape);
        anchorInviteDialog.setInviteListener(new LianMaiInviteDialog.OnInviteListener() {
            @Override
            public void onAccept(int listType, SlaveLink bean) {
                switch (listType) {
                    case 0:
                        EventAgentWrapper.onEvent(getContext(), "invitation_viewer_invit");
                        if (confirmLinkListener != null) {
                            confirmLinkListener.onConfirm(bean);
                        }
                        break;

                    case 1:
                        EventAgentWrapper.onEvent(getContext(), "invitation_friend_invit");
                        if (inviteLinkListener != null)
                            inviteLinkListener.onInvite("friend", bean);
                        break;
                    case 2:
                        EventAgentWrapper.onEvent(getContext(), "invitation_recommend_invit");
                        if (inviteLinkListener != null)
                            inviteLinkListener.onInvite("suggest", bean);
                        break;
                }
            }
        });
    }

    /**
     * Builds the invite dialog used for applicant entries. It routes accepts by list type the same
     * way as the anchor dialog but records no events.
     */
    private void initViewerInviteDialog() {
        viewerInviteDialog = new LianMaiInviteDialog(getContext(), landscape);
        viewerInviteDialog.setInviteListener(new LianMaiInviteDialog.OnInviteListener() {
            @Override
            public void onAccept(int listType, SlaveLink bean) {
                switch (listType) {
                    case 0:
                        if (confirmLinkListener != null) {
                            confirmLinkListener.onConfirm(bean);
                        }
                        break;
                    case 1:
                        if (inviteLinkListener != null) {
                            inviteLinkListener.onInvite("friend", bean);
                        }
                        break;
                    case 2:
                        if (inviteLinkListener != null) {
                            inviteLinkListener.onInvite("suggest", bean);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Runs from onCreate after setContentView, since every findViewById depends on that layout. It
     * also creates the adapters and invite dialogs that showForRoom and the click listeners use
     * later.
     */
    private void initViews() {
        ownerMode = UserUtils.isAllowLink();
        toggleText = (TextView) findViewById(R.id.ejf);
        toggleButton = (Button) findViewById(R.id.uj);
        // While applications are accepted, turning them off first asks for confirmation, which
        // also clears the applicants. Turning them on happens at once.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ownerMode) {
                    showConfirmDialog();
                } else {
                    toggleMode();
                }
            }
        });

        pkButton = (Button) findViewById(R.id.sd);

        // The PK button appears only in landscape and only when UserUtils.isCharmLinked is true.
        // Portrait always hides it.
        if (landscape) {
            if (UserUtils.isCharmLinked()) {
                pkButton.setVisibility(View.VISIBLE);
            } else {
                pkButton.setVisibility(View.GONE);
            }
        } else {
            pkButton.setVisibility(View.GONE);
        }

        updatePkButton();

        pkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a PK manager the click does nothing.
                if (pkManager == null) {
                    return;
                }

                // The dialog closes only when the listener reports that a PK can start.
                if (linkPkPrepareListener.canStartPk()) {
                    LianMaiListDialog.this.dismiss();
                }
            }

        });

        updateToggleUi(ownerMode);

        RelativeLayout applyLayout = (RelativeLayout) findViewById(R.id.gl);
        RelativeLayout friendsLayout = (RelativeLayout) findViewById(R.id.at1);
        suggestLayout = (RelativeLayout) findViewById(R.id.dmr);
        applyRecycler = (RecyclerView) findViewById(R.id.gm);
        friendsRecycler = (RecyclerView) findViewById(R.id.at3);
        suggestRecycler = (RecyclerView) findViewById(R.id.dmt);

        applyEmptyText = (TextView) findViewById(R.id.gn);
        friendsEmptyText = (TextView) findViewById(R.id.at4);
        suggestEmptyText = (TextView) findViewById(R.id.dmu);

        loadingLayout = (RelativeLayout) findViewById(R.id.brw);
        loadingView = (ViewLoading) findViewById(com.qihoo.qchatkit.R.id.loading_view);
        contentLayout = (LinearLayout) findViewById(R.id.brv);

        retryText = (TextView) findViewById(R.id.d2g);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadList();
            }
        });

        setHorizontalLayout(applyRecycler);
        setHorizontalLayout(friendsRecycler);
        setHorizontalLayout(suggestRecycler);

        friendsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next friends page only when scrolling stops at the right end
                // and no page request is pending, which prevents duplicate page requests.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollHorizontally(1) && !loadingFriends) {
                    loadFriends();
                }
            }
        });

        // The second argument is the list type that the adapter reports back in its callbacks. It
        // matches the 0/1/2 cases in setAdapterListeners and in the invite dialogs.
        applyAdapter = new LianMaiListAdapter(getContext(), 0);
        friendsAdapter = new LianMaiListAdapter(getContext(), 1);
        suggestAdapter = new LianMaiListAdapter(getContext(), 2);
        setAdapterListeners(applyAdapter);
        setAdapterListeners(friendsAdapter);
        setAdapterListeners(suggestAdapter);
        applyRecycler.setAdapter(applyAdapter);
        friendsRecycler.setAdapter(friendsAdapter);
        suggestRecycler.setAdapter(suggestAdapter);

        initAnchorInviteDialog();
        initViewerInviteDialog();
    }

    /**
     * Returns false when no listener is set, so the normal mode is assumed.
     */
    private boolean isVoiceLiveMode() {
        return liveModeListener != null && liveModeListener.isVoiceLive();
    }

    /**
     * Requests one friends page starting at friendCount. Both onResponse and onFailure store the
     * returned bean, clear the pending flag and post a refresh. onAsyncResponse only clears the
     * flag.
     */
    private void loadFriends() {
        loadingFriends = true;
        LinkNetUtils.requestFriends(roomId, friendCount, false, 1, new ModelRequestListener<FriendsLinkBean>() {
            @Override
            public void onAsyncResponse(FriendsLinkBean friendsLinkBean) {
                loadingFriends = false;
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String err, FriendsLinkBean friendsLinkBean) {
                // Kept so refreshLists can show the server message in place of the default empty
                // text.
                friendsErrorMessage = err;
                loadingFriends = false;
                friendsBean = friendsLinkBean;
                handler.post(updateRunnable);

                // These lines run before the posted refresh, which then makes the empty texts it
                // needs visible again.
                loadingLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                applyEmptyText.setVisibility(View.GONE);
                friendsEmptyText.setVisibility(View.GONE);
                suggestEmptyText.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(FriendsLinkBean friendsLinkBean) {
                friendsErrorMessage = null;
                loadingFriends = false;
                friendsBean = friendsLinkBean;
                handler.post(updateRunnable);
            }
        });
    }

    /**
     * 切换连线模式
     */
    private void toggleMode() {
        // Called only while ownerMode is false, so the flip always turns acceptance on.
        // allowLinkListener must be set before this button is used.
        ownerMode = !ownerMode;
        updateToggleUi(ownerMode);
        allowLinkListener.onAllowChanged(ownerMode);
        UserUtils.setAllowLink(true);
    }

    /**
     * Only the button background follows the mode. The label text is the same in both states.
     */
    private void updateToggleUi(boolean ownerMode) {
        if (ownerMode) {
            toggleButton.setBackgroundResource(R.drawable.bh7);
        } else {
            toggleButton.setBackgroundResource(R.drawable.bh6);
        }
        toggleText.setText(StringUtils.getString(R.string.av_));
    }

    /**
     * The server refused a toggle: the mode, its button and the stored value go back to allow.
     */
    public void restoreOwnerMode(boolean allow) {
        // Unlike toggleMode and clearApplies, this does not notify allowLinkListener.
        ownerMode = allow;
        updateToggleUi(ownerMode);
        UserUtils.setAllowLink(allow);
    }

    /**
     * Each recycler gets its own LinearLayoutManager, because a layout manager can serve only one
     * RecyclerView.
     */
    private void setHorizontalLayout(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The dialog is created once and reused on later clicks. OK turns acceptance off through
     * clearApplies, and Cancel only closes it.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CustomDialogNew(getContext());
            confirmDialog.setTitleText(StringUtils.getString(R.string.aia));
            confirmDialog.setContentText(StringUtils.getString(R.string.asx));
            confirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    clearApplies();
                }

                @Override
                public void onClickCancel() {
                    confirmDialog.dismiss();
                }

                @Override
                public void Trigger(Object o) {

                }
            });
        }
        confirmDialog.show();
    }

    /**
     * Reached only from the confirmation while ownerMode is true, so the flip turns acceptance
     * off. The applicant list is emptied and its empty text shown at once, without waiting for a
     * reload, and then false is stored.
     */
    private void clearApplies() {
        ownerMode = !ownerMode;
        updateToggleUi(ownerMode);
        applyAdapter.clear();
        allowLinkListener.onAllowChanged(ownerMode);

        if (!TextUtils.isEmpty(listErrorMessage)) {
            applyEmptyText.setText(listErrorMessage);
        } else {
            applyEmptyText.setText(StringUtils.getString(R.string.at0));
        }
        applyEmptyText.setVisibility(View.VISIBLE);

        confirmDialog.dismiss();
        UserUtils.setAllowLink(false);
    }

    /**
     * Rebuilds all three sections from listBean, friendsBean and the two error messages, then
     * swaps the loading view for the content. A stored error message replaces the default empty
     * text wherever a list is empty.
     */
    private void refreshLists() {
        if (listBean != null) {
            // Applicants are listed only in owner mode. Otherwise the list is cleared and a
            // placeholder text is shown.
            if (ownerMode) {
                if (listBean.getApplies() != null && listBean.getApplies().size() > 0) {
                    applyAdapter.updateItems(listBean.getApplies());
                } else {
                    applyAdapter.clear();
                    if (!TextUtils.isEmpty(listErrorMessage)) {
                        applyEmptyText.setText(listErrorMessage);
                    } else {
                        applyEmptyText.setText(StringUtils.getString(R.string.asi));
                    }
                    applyEmptyText.setVisibility(View.VISIBLE);
                }
            } else {
                applyAdapter.clear();
                applyEmptyText.setText(StringUtils.getString(R.string.at0));
                applyEmptyText.setVisibility(View.VISIBLE);
            }

            if (showSuggests) {
                // In voice live mode the section stays visible with a notice, even when
                // suggestions exist.
                if (listBean.getSuggests() != null && listBean.getSuggests().size() > 0 && !isVoiceLiveMode()) {
                    suggestAdapter.updateItems(listBean.getSuggests());
                    suggestLayout.setVisibility(View.VISIBLE);
                } else {
                    if (isVoiceLiveMode()) {
                        suggestEmptyText.setText("语音开播暂不支持连线推荐");
                    } else {
                        if (!TextUtils.isEmpty(listErrorMessage)) {
                            suggestEmptyText.setText(listErrorMessage);
                        } else {
                            suggestEmptyText.setText(StringUtils.getString(R.string.u3));
                        }
                    }
                    suggestEmptyText.setVisibility(View.VISIBLE);
                    suggestLayout.setVisibility(View.VISIBLE);
                }
            } else {
                suggestLayout.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(listErrorMessage)) {
                applyEmptyText.setText(listErrorMessage);
            } else {
                applyEmptyText.setText(StringUtils.getString(R.string.asi));
            }
            applyEmptyText.setVisibility(View.VISIBLE);
        }

        if (friendsBean != null && friendsBean.getFriends() != null && friendsBean.getFriends().size() > 0) {
            // This runs on every refresh that finds a non-empty friends bean, and the total
            // becomes the offset loadFriends sends next.
            friendCount += friendsBean.getFriends().size();
            friendsAdapter.updateItems(friendsBean.getFriends());
        } else {
            if (isVoiceLiveMode()) {
                friendsEmptyText.setText("语音开播暂不支持邀请好友");
            } else {
                if (!TextUtils.isEmpty(friendsErrorMessage)) {
                    friendsEmptyText.setText(friendsErrorMessage);
                } else {
                    friendsEmptyText.setText(StringUtils.getString(R.string.at0));
                }
            }
            friendsEmptyText.setVisibility(View.VISIBLE);
        }

        // All three adapters are notified, because any section may have changed in this pass.
        applyAdapter.notifyDataSetChanged();
        friendsAdapter.notifyDataSetChanged();
        suggestAdapter.notifyDataSetChanged();

        loadingLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading state, then requests the link list only when roomId is non-empty. With an
     * empty id the loading view stays up. Both results continue to loadFriends, or straight to a
     * refresh in voice live mode, where friends are not requested. The retry text calls this
     * method again.
     */
    public void loadList() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        applyEmptyText.setVisibility(View.GONE);
        friendsEmptyText.setVisibility(View.GONE);
        suggestEmptyText.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(roomId)) {
            LinkNetUtils.requestLinkList(roomId, new ModelRequestListener<ListLinkBean>() {
                @Override
                public void onFailure(HttpError httpError, int errno, String err, ListLinkBean listLinkBean) {
                    loadingLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    applyEmptyText.setVisibility(View.GONE);
                    friendsEmptyText.setVisibility(View.GONE);
                    suggestEmptyText.setVisibility(View.GONE);
                    // listBean is left as it was, so if it is still null, refreshLists shows this
                    // message as the applicant empty text.
                    listErrorMessage = err;

                    if (isVoiceLiveMode()) {
                        handler.post(updateRunnable);
                    } else {
                        loadFriends();
                    }
                }

                @Override
                public void onResponse(ListLinkBean listLinkBean) {
                    listErrorMessage = null;
                    listBean = listLinkBean;

                    if (isVoiceLiveMode()) {
                        handler.post(updateRunnable);
                    } else {
                        loadFriends();
                    }
                }

                @Override
                public void onAsyncResponse(ListLinkBean listLinkBean) {

                }
            });
        }
    }

    /**
     * Public so the owner can call it again when the PK state changes. It returns early until
     * initViews has found the button. The button is disabled while a PK runs, is inviting or is
     * matching, and is enabled when there is no pkManager.
     */
    public void updatePkButton() {
        if (pkButton == null) {
            return;
        }

        if (pkManager != null && (pkManager.isInPk() || pkManager.isPkInviting() || pkManager.isPkMatching())) {
            pkButton.setEnabled(false);
        } else {
            pkButton.setEnabled(true);
        }
    }

    /**
     * Item clicks map listType and index to the SlaveLink in the stored bean. Out-of-range indexes
     * are ignored, and so are entries already linking ("Y") or already holding a link id.
     * Applicants open the viewer invite dialog, and only in owner mode. Friends and suggestions
     * copy author into guest and open the anchor invite dialog.
     */
    public void setAdapterListeners(LianMaiListAdapter adapter) {
        adapter.setOnItemClickListener(new LianMaiListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, int listType) {
                SlaveLink bean = null;
                switch (listType) {
                    case 0:
                        if (!ownerMode) {
                            return;
                        }
                        if (listBean != null
                                && listBean.getApplies() != null
                                && listBean.getApplies().size() > index) {
                            bean = listBean.getApplies().get(index);
                            if ("Y".equals(bean.getLinking()) || !TextUtils.isEmpty(bean.getLinkid())) {
                                return;
                            }
                            if (viewerInviteDialog != null) {
                                viewerInviteDialog.showInvite(listType, bean);
                            }
                            EventAgentWrapper.onEvent(getContext(), "invitation_viewer");
                        }
                        break;

                    case 1:
                        if (friendsBean != null
                                && friendsBean.getFriends() != null
                                && friendsBean.getFriends().size() > index) {
                            bean = friendsBean.getFriends().get(index);
                            if ("Y".equals(bean.getLinking()) || !TextUtils.isEmpty(bean.getLinkid())) {
                                return;
                            }
                            bean.setGuest(bean.getAuthor());
                            if (anchorInviteDialog != null) {
                                anchorInviteDialog.showInvite(listType, bean);
                            }
                            EventAgentWrapper.onEvent(getContext(), "invitation_friend");
                        }
                        break;

                    case 2:
                        if (listBean != null
                                && listBean.getSuggests() != null
                                && listBean.getSuggests().size() > index) {
                            bean = listBean.getSuggests().get(index);
                            if ("Y".equals(bean.getLinking()) || !TextUtils.isEmpty(bean.getLinkid())) {
                                return;
                            }
                            bean.setGuest(bean.getAuthor());
                            if (anchorInviteDialog != null) {
                                anchorInviteDialog.showInvite(listType, bean);
                            }
                            EventAgentWrapper.onEvent(getContext(), "invitation_recommend");
                        }
                        break;
                }
            }
        });

        adapter.setOnKickLinkItemClickListener(new LianMaiListAdapter.OnKickLinkItemClickListener() {
            @Override
            public void onKickClick(int index, int listType) {
                SlaveLink bean = null;
                // The close event is recorded before the lookup, so it is sent even when no entry
                // matches.
                EventAgentWrapper.onEvent(getContext(), "visual_telephone_close");
                // The entry is looked up in the same way as item clicks, with guest set from
                // author for friends and suggestions. bean stays null for an unknown type or an
                // out-of-range index, and that null is still passed to kickLinkListener.
                switch (listType) {
                    case 0:
                        if (listBean.getApplies() != null
                                && listBean.getApplies().size() > index) {
                            bean = listBean.getApplies().get(index);
                        }
                        break;

                    case 1:
                        if (friendsBean.getFriends() != null
                                && friendsBean.getFriends().size() > index) {
                            bean = friendsBean.getFriends().get(index);
                            bean.setGuest(bean.getAuthor());
                        }
                        break;

                    case 2:
                        if (listBean.getSuggests() != null
                                && listBean.getSuggests().size() > index) {
                            bean = listBean.getSuggests().get(index);
                            bean.setGuest(bean.getAuthor());
                        }
                        break;
                }
                if (kickLinkListener != null) {
                    kickLinkListener.onKick(bean);
                }
            }
        });
    }

    public void setLiveModeListener(OnLiveModeListener liveModeListener) {
        this.liveModeListener = liveModeListener;
    }

    public void setAllowLinkListener(OnAllowLinkListener allowLinkListener) {
        this.allowLinkListener = allowLinkListener;
    }

    public void setConfirmLinkListener(OnConfirmLinkListener confirmLinkListener) {
        this.confirmLinkListener = confirmLinkListener;
    }

    public void setInviteLinkListener(OnInviteLinkListener inviteLinkListener) {
        this.inviteLinkListener = inviteLinkListener;
    }

    public void setKickLinkListener(OnKickLinkListener kickLinkListener) {
        this.kickLinkListener = kickLinkListener;
    }

    public void setLinkPkPrepareListener(OnLinkPkPrepareListener linkPkPrepareListener) {
        this.linkPkPrepareListener = linkPkPrepareListener;
    }

    public void setShowSuggests(boolean showSuggests) {
        this.showSuggests = showSuggests;
    }

    /**
     * super.show() comes first because the first show runs onCreate, which builds the adapters
     * cleared below. The mode is reread from storage and the previous room's beans are dropped
     * before loading. friendCount is reset in dismiss, not here.
     */
    public void showForRoom(String id) {
        super.show();

        ownerMode = UserUtils.isAllowLink();
        roomId = id;
        listBean = null;
        friendsBean = null;
        applyAdapter.clear();
        friendsAdapter.clear();
        suggestAdapter.clear();
        loadList();
    }

    @Override
    public void dismiss() {
        // Clears per-session state so the next showForRoom starts clean: the error messages, the
        // friend page offset and any refresh still queued.
        super.dismiss();
        listErrorMessage = null;
        friendsErrorMessage = null;
        friendCount = 0;
        handler.removeCallbacks(updateRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o5);

        // In landscape the window is a full-height panel of fixed width on the right. In portrait
        // it is a full-width sheet 348dp tall at the bottom.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (landscape) {
            params.width = getContext().getResources().getDimensionPixelSize(R.dimen.t4);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.RIGHT;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = DeviceUtils.dpToPx(getContext(), 348.0F);
            params.gravity = Gravity.BOTTOM;
        }
        getWindow().setAttributes(params);

        // Lets the window resize when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Must follow setContentView, because initViews looks up views in that layout.
        initViews();
    }

    /**
     * When isVoiceLive returns true, friends are not requested and the friend and suggestion
     * sections show a voice-mode notice.
     */
    public interface OnLiveModeListener {
        boolean isVoiceLive();
    }

    /**
     * Receives the new accept state after toggleMode or clearApplies, but not after
     * restoreOwnerMode.
     */
    public interface OnAllowLinkListener {
        void onAllowChanged(boolean allow);
    }

    /**
     * Receives an applicant (list type 0) accepted in either invite dialog.
     */
    public interface OnConfirmLinkListener {
        void onConfirm(SlaveLink slaveLink);
    }

    /**
     * type is "friend" for list type 1 and "suggest" for list type 2.
     */
    public interface OnInviteLinkListener {
        void onInvite(String type, SlaveLink slaveLink);
    }

    /**
     * May receive null when the kicked index or list type matches no stored entry.
     */
    public interface OnKickLinkListener {
        void onKick(SlaveLink slaveLink);
    }

    /**
     * Returning true closes this dialog after the PK button is clicked.
     */
    public interface OnLinkPkPrepareListener {
        boolean canStartPk();
    }
}
