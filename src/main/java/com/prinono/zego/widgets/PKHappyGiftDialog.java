/*
 * Lets the user pick one user from three paged lists (friends, recommended, live) or from a search
 * panel, then hands that choice to an invite listener and closes. showForLink stores the link id,
 * returns to the friends tab and starts the first friends request. Each loader sets its loading
 * flag, sends a request with the list's saved cursor, and its callback stores the response bean
 * and new cursor, clears the flag and posts a message to the main-thread handler. handleMessage
 * then calls showLoadedData, which renders the stored bean into whichever tab is currently
 * selected, removing authors it has already shown. A selected list item or a search result goes
 * through confirmInvite, which calls the listener and dismisses the dialog.
 */
package com.prinono.zego.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.WeakHandler;
import com.bralefen.bean.FightAuthorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.env.AppEnvLite;
import com.bralefen.link.LinkNetUtils;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.pk.competition.PKCompetitionOptionsManager;
import com.bralefen.pk.competition.utils.PkCompetitionUtils;
import com.bralefen.pk.competition.views.PkDialogTopBar;
import com.bralefen.search.adapter.SearchKeyResultAdapter;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.TextViewWithFont;
import com.prinono.zego.bean.FriendsLinkBean;
import com.prinono.zego.bean.RecLinkBean;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.view.SearchPkHistoryAdapter;
import com.prinono.zego.lianmaipk.view.SearchPkHistoryView;
import com.prinono.zego.manager.RecentPKSearchManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance handles clicks, handler messages, list selection changes, top bar callbacks and
 * search text changes, so all UI state is changed from this class on the main thread.
 */
public class PKHappyGiftDialog extends Dialog implements View.OnClickListener,WeakHandler.IHandler, PKSelectUserListAdapter.PKUsersClickListener,PkDialogTopBar.DialogTopbarCallback,TextWatcher,SearchKeyResultAdapter.OnItemClickLitener{

    /**
     * The three message codes only need to be distinct, because handleMessage sends all of them to
     * the same showLoadedData call.
     */
    private static final int SHOW_FRIENDS_MSG = 1010;
    private static final int SHOW_RECOMMEND_MSG = 1011;
    private static final int SHOW_Live_MSG = 1012;
    /**
     * Each loading flag is set just before its list's request and cleared in both the success and
     * the failure callback, so at most one request per list is in flight.
     */
    private boolean friendsLoading;
    private boolean recommendLoading;
    private boolean liveLoading;
    /**
     * The mode is sent with every list request and every search, and is stamped onto the invited
     * link as pk_method.
     */
    private int pkMode;
    /**
     * Set by showForLink before the first load, and passed to every list request.
     */
    private String linkId;
    private PKLinkInviteListener inviteListener;
    private PKCompetitionOptionsManager optionsManager;
    private PKSelectUserListView recommendList;
    private PKSelectUserListView liveList;
    private PKSelectUserListView friendList;
    private PkDialogTopBar topBar;
    private View searchBarContainer;
    private TextView searchEntry;
    private EditTextWithFont searchEdit;
    private TextViewWithFont searchActionText;
    /**
     * Network callbacks post here, so rendering runs on the main looper; dismissing the dialog
     * removes every pending message and the delayed keyboard runnable.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private SearchPkHistoryView historyView;
    private TextView clearHistoryView;
    private TextView historyTitleView;
    /**
     * Search history is loaded in onStart and saved in onStop, so words added while the dialog is
     * showing are saved when it stops.
     */
    private RecentPKSearchManager recentSearchManager = new RecentPKSearchManager();
    /**
     * The last recommendation response. Null means nothing has been loaded since the reset, so the
     * next load sends a request; a bean whose isMore() is false stops further paging.
     */
    private RecLinkBean recommendBean;
    /**
     * Cursor returned by the server and sent back with the next request; it is reset to 0 on
     * dismiss and on a full reset.
     */
    private int recommendOffset;
    /**
     * A second recommendation cursor, sent together with recommendOffset; both are replaced only
     * by a successful response.
     */
    private int recommendFreshOffset;

    private RecLinkBean liveBean;
    private int liveOffset;
    private FriendsLinkBean friendsBean;
    /**
     * Friends cursor; it moves forward only on success, so a failed page is requested again at the
     * same offset.
     */
    private int friendOffset;

    private TextView friendEmptyText, recommendEmptyText, liveEmptyText;
    private PKFightTabItem friendTab;
    private PKFightTabItem recommendTab;
    private PKFightTabItem liveTab;
    private ImageView clearTextButton;
    private Button inviteButton;
    private RelativeLayout contentLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout searchingLayout;
    private RelativeLayout backgroundLayout;
    private PKFightResultView resultView;
    private ProgressBar loadingBar;
    /**
     * Cached by onTextChanged. performSearch reads it to decide between running a search and
     * acting like the back action.
     */
    private int searchTextLength;

    /**
     * Views don't exist until onCreate. The shared options manager is reset here, so the invite
     * info it later gives confirmInvite starts fresh for each dialog built.
     */
    public PKHappyGiftDialog(@NonNull Context context, int pkMode) {
        super(context, com.ixvavan.kuaiya.R.style.fq);
        this.pkMode=pkMode;
        optionsManager = PKCompetitionOptionsManager.getInstance();
        optionsManager.reset();

    }

    /**
     * Passing true (the search-history case) uses the s5 top margin and hides the tappable search
     * entry. Passing false restores the s4 margin and shows the entry again for the list view.
     */
    private void adjustTopMargin(boolean noTransform) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchBarContainer.getLayoutParams();
        if (noTransform) {
            layoutParams.topMargin = DisplayUtils.getDimensionPixelSize(getContext(), com.ixvavan.kuaiya.R.dimen.s5);
        } else {
            layoutParams.topMargin = DisplayUtils.getDimensionPixelSize(getContext(), com.ixvavan.kuaiya.R.dimen.s4);
        }
        searchBarContainer.setLayoutParams(layoutParams);
        searchEntry.setVisibility(noTransform ? View.GONE : View.VISIBLE);
    }


    /**
     * Runs when the clear-history view is clicked. It clears both the stored history and the words
     * on screen and hides the title and clear controls; the emptied history is written out in the
     * next onStop.
     */
    private void resetSearchState() {
        if (recentSearchManager != null) {
            recentSearchManager.clearHistory();
        }
        if(historyView != null){
            historyView.clearWords();
        }
        if(clearHistoryView != null) {
            clearHistoryView.setVisibility(View.GONE);
        }
        if(historyTitleView != null){
            historyTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes later entries whose author uid has already appeared, keeping the first, and works in
     * place through the iterator, which avoids a ConcurrentModificationException. The map is used
     * only as a set, with one shared dummy value. Entries with a null link, null author or null
     * uid are always kept. Example: uids [a, b, a, null] become [a, b, null]. Null or empty input
     * returns at once.
     */
    public static void removeDuplicateAuthors(List<SlaveLink> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        Iterator<SlaveLink> iterator = list.iterator();
        Map<String, Object> map = new HashMap<>();
        Object o = new Object();
        while (iterator.hasNext()) {
            SlaveLink slaveLink = iterator.next();
            if (slaveLink != null && slaveLink.author != null) {
                String uid = slaveLink.author.getUid();
                if (uid != null) {
                    if (map.containsKey(uid)) {
                        iterator.remove();
                    } else {
                        map.put(uid, o);
                    }
                }
            }
        }
    }

    /**
     * Uses the owner activity and the search field's window token, so it relies on the views
     * having been bound in initViews.
     */
    private void hideKeyboard() {
        Utils.hideSoftInput(getOwnerActivity(), searchEdit.getWindowToken());
    }

    /**
     * Must run after setContentView in onCreate. Each of the three lists is set to mode 1 with
     * this dialog as its selection listener, and each gets a scroll listener that loads its next
     * page.
     */
    private void initViews() {
        loadingBar = findViewById(com.ixvavan.kuaiya.R.id.c2q);
        friendEmptyText = findViewById(com.ixvavan.kuaiya.R.id.cqy);
        recommendEmptyText = findViewById(com.ixvavan.kuaiya.R.id.cry);
        liveEmptyText = findViewById(com.ixvavan.kuaiya.R.id.cs0);
        friendList = findViewById(com.ixvavan.kuaiya.R.id.cqz);
        friendList.setMode(1,this);
        friendList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once scrolling stops
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.canScrollVertically(-1)) {
                    if (!friendsLoading) {
                        loadFriends();
                    }
                }
            }
        });

        recommendList = findViewById(com.ixvavan.kuaiya.R.id.crz);
        liveList = findViewById(com.ixvavan.kuaiya.R.id.cs1);
        recommendList.setMode(1,this);
        recommendList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Same paging rule as for friends. The loader's refreshView argument is false
                // here.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.canScrollVertically(-1)) {
                    if (!recommendLoading) {
                        loadRecommendList(false);
                    }
                }
            }
        });
        liveList.setMode(1,this);
        liveList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Same paging rule for the live list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.canScrollVertically(-1)) {
                    if (!liveLoading) {
                        loadLiveList(false);
                    }
                }
            }
        });

        // The top bar calls back into onLeftClick and showRuleDialog. Only the close and rule
        // buttons are shown.
        topBar = findViewById(com.ixvavan.kuaiya.R.id.ad0);
        topBar.setCallback(this);
        topBar.setBackVisible(false);
        topBar.setTitle(StringUtils.getString(com.ixvavan.kuaiya.R.string.atp));
        topBar.setRuleVisible(true);
        topBar.setSettingVisible(false);
        topBar.setCloseVisible(true);

        searchBarContainer = findViewById(com.qihoo.qchatkit.R.id.search_top_bar_container);
        // The search bar starts invisible; only a click on the recommend tab makes it visible.
        searchBarContainer.setVisibility(View.INVISIBLE);
        searchEntry = findViewById(com.ixvavan.kuaiya.R.id.afh);
        searchEdit = findViewById(com.ixvavan.kuaiya.R.id.aff);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's search action, blank or whitespace-only text shows a toast and
                // returns true to consume the action. Otherwise it clicks searchActionText, which
                // goes through onClick to performSearch.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    String key = searchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.prinono.zego.R.string.c7w));

                        return true;
                    } else {
                        searchActionText.performClick();
                    }
                }
                return false;
            }
        });
        searchEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the search entry opens the keyboard after a short delay and switches to
                // the history panel, but only if the field is empty.
                showKeyboardDelayed();
                showSearchHistory();
            }
        });

        searchActionText = findViewById(com.ixvavan.kuaiya.R.id.t9);
        searchActionText.setOnClickListener(this);
        historyView = findViewById(com.ixvavan.kuaiya.R.id.ddn);
        historyView.setOnItemClickListener(new SearchPkHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String key) {
                // setText fires the TextWatcher at once, so searchTextLength is already non-zero
                // when performSearch checks it.
                searchEdit.setText(key);
                performSearch();
            }
        });
        clearHistoryView = findViewById(com.qihoo.qchatkit.R.id.clear_history);
        clearHistoryView.setOnClickListener(this);
        historyTitleView = findViewById(com.ixvavan.kuaiya.R.id.dsm);

        clearTextButton = (ImageView) findViewById(com.ixvavan.kuaiya.R.id.a67);
        clearTextButton.setOnClickListener(this);
        contentLayout = (RelativeLayout) findViewById(com.ixvavan.kuaiya.R.id.d2t);
        historyLayout = (RelativeLayout) findViewById(com.ixvavan.kuaiya.R.id.d30);
        searchingLayout = findViewById(com.ixvavan.kuaiya.R.id.d3f);

        resultView = findViewById(com.ixvavan.kuaiya.R.id.cqv);
        resultView.setBackgroundColor(getContext().getResources().getColor(com.qihoo.qchat.R.color.color_transparent));
        // Each result view carries its FightAuthorBean as its tag. A SlaveLink is built from that
        // author and its liveid and sent with invite index 2, the same index used for the
        // non-friend lists.
        resultView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FightAuthorBean fightAuthorBean = (FightAuthorBean) view.getTag();
                SlaveLink slaveLink = new SlaveLink();
                slaveLink.author = fightAuthorBean;
                slaveLink.liveid = fightAuthorBean.liveid;
                confirmInvite(slaveLink, 2);
            }
        });

        inviteButton = (Button) findViewById(com.ixvavan.kuaiya.R.id.u6);
        // The invite button, the three tabs, searchActionText, clear-history, the clear-text icon
        // and backgroundLayout all go through onClick, which dispatches on the view id.
        inviteButton.setOnClickListener(this);
        friendTab = (PKFightTabItem) findViewById(com.ixvavan.kuaiya.R.id.r4);
        friendTab.setOnClickListener(this);
        recommendTab = (PKFightTabItem) findViewById(com.ixvavan.kuaiya.R.id.sy);
        recommendTab.setOnClickListener(this);
        liveTab = (PKFightTabItem) findViewById(com.ixvavan.kuaiya.R.id.qx);
        liveTab.setOnClickListener(this);

        backgroundLayout = (RelativeLayout) findViewById(com.ixvavan.kuaiya.R.id.d34);
        // A click on the background acts like the back action.
        backgroundLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is stretched to full screen, and SOFT_INPUT_ADJUST_NOTHING stops the keyboard
        // from resizing or panning the layout.
        setContentView(com.ixvavan.kuaiya.R.layout.p6);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        initViews();
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removing pending messages and runnables first stops a late response or the
                // delayed keyboard runnable from touching the views after dismissal. Only friend
                // items are cleared here; the next showForLink clears all three lists through
                // resetState(true).
                handler.removeCallbacksAndMessages(null);
                recommendOffset = 0;
                recommendFreshOffset = 0;
                liveOffset = 0;
                friendList.clearItems();
                friendOffset = 0;
                PkCompetitionUtils.resetInvite();
            }
        });

    }

    /**
     * History must be loaded before showSearchHistory reads it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        recentSearchManager.loadHistory();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the history, including words added by performSearch while the dialog was showing.
        recentSearchManager.saveHistory();
    }

    /**
     * Does nothing beyond the margin change when the field already has text. Otherwise it shows
     * the history panel and the action text (labelled cancel while the field is empty). The clear
     * and title views are shown only when at least one saved word exists.
     */
    private void showSearchHistory() {
        adjustTopMargin(true);
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            searchActionText.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            searchingLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
            List<String> searchHistory = recentSearchManager.getHistory();
            if (searchHistory != null && searchHistory.size() > 0) {
                historyView.setWords(searchHistory);
                refreshSearchPanel();
                if (clearHistoryView != null) {
                    clearHistoryView.setVisibility(View.VISIBLE);
                }
                if (historyTitleView != null) {
                    historyTitleView.setVisibility(View.VISIBLE);
                }
            } else {
                if (clearHistoryView != null) {
                    clearHistoryView.setVisibility(View.GONE);
                }
                if (historyTitleView != null) {
                    historyTitleView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onLeftClick() {
        if (contentLayout != null && contentLayout.getVisibility() != View.VISIBLE) {
            adjustTopMargin(false);
            resetState(false);
        } else {
            hideKeyboard();
            dismiss();
        }
    }

    public void setInviteListener(PKLinkInviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    @Override
    public void onBackPressed() {
        onLeftClick();
    }

    /**
     * super.show() must come first so onCreate has run and the views exist. linkId must be set
     * before resetState(true), because that call goes on to loadFriends, which sends linkId.
     */
    public void showForLink(String linkId) {
        super.show();
        this.linkId = linkId;
        searchBarContainer.setVisibility(View.INVISIBLE);
        adjustTopMargin(false);
        resetState(true);
        hideKeyboard();
    }

    @Override
    public void onSelectedCountChanged(int count) {
        // Enables invite for a positive count and calls clearSelected() on the two lists outside the selected
        // tab. A count of zero or less disables invite.
        if (count > 0) {
            // This keeps the selection only in the visible tab's list, which is the list the
            // invite branch of onClick reads. The final else also covers the live tab.
            if (friendTab.isSelected()) {
                inviteButton.setEnabled(true);
                if (liveList != null) {
                    liveList.clearSelected();
                }
                if (recommendList != null) {
                    recommendList.clearSelected();
                }

            } else if (recommendTab.isSelected()) {
                inviteButton.setEnabled(true);
                if (friendList != null) {
                    friendList.clearSelected();
                }
                if (liveList != null) {
                    liveList.clearSelected();
                }

            } else {
                inviteButton.setEnabled(true);
                if (friendList != null) {
                    friendList.clearSelected();
                }
                if (recommendList != null) {
                    recommendList.clearSelected();
                }

            }
        } else {
            inviteButton.setEnabled(false);
        }
    }

    @Override
    public void showRuleDialog() {
        if(getOwnerActivity()==null){
            return;
        }
        Dialog dialog = LianmaiPkController.createSettingDialog(getOwnerActivity(),
                DisplayUtils.getDimensionPixelSize(getOwnerActivity(), com.ixvavan.kuaiya.R.dimen.s2));
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(s != null){
            searchTextLength = s.length();
        }else{
            searchTextLength = 0;
        }
        if (searchTextLength > 0) {
            if (searchActionText != null) {
                searchActionText.setText(StringUtils.getString(com.qihoo.qchatkit.R.string.search));
            }
        } else {
            if (searchActionText != null) {
                searchActionText.setText(StringUtils.getString(com.qihoo.qchatkit.R.string.cancel));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            clearTextButton.setVisibility(View.INVISIBLE);
        } else {
            clearTextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Rendering depends on which tab is selected when the message arrives, not on which
        // message code was sent.
        switch (msg.what) {
            case SHOW_FRIENDS_MSG:
            case SHOW_RECOMMEND_MSG:
            case SHOW_Live_MSG:
                showLoadedData();
                break;
        }
    }

    /**
     * Hides every empty-state text. It shows the loading bar only while the friends list is empty,
     * so paging does not cover items already shown.
     */
    private void loadFriends() {
        if (friendEmptyText != null) {
            friendEmptyText.setVisibility(View.GONE);
        }
        if (recommendEmptyText != null) {
            recommendEmptyText.setVisibility(View.GONE);
        }
        if (liveEmptyText != null) {
            liveEmptyText.setVisibility(View.GONE);
        }
        if (friendList != null) {
            if (friendList.getItemCount() <= 0) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        } else {
            loadingBar.setVisibility(View.VISIBLE);
        }
        // The bar is updated before this early return, so a repeated call during an in-flight
        // request still shows it.
        if (friendsLoading) {
            return;
        }
        friendsLoading = true;
        // getMore() of 0 means the server has no more pages. A list that is still empty at that
        // point shows the empty text instead of sending a request.
        if (friendsBean != null && friendsBean.getMore() == 0) {
            if (friendList != null && friendList.getItemCount() <= 0) {
                loadingBar.setVisibility(View.GONE);
                friendEmptyText.setVisibility(View.VISIBLE);
            }
            friendsLoading = false;
            return;
        }
        if (friendList != null && friendList.getItemCount() <= 0) {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
        // Example: the first call sends offset 0. If that response carries offset 20 and more, the
        // next scroll sends 20. Once a response has more 0, the next call stops at the check
        // above.
        LinkNetUtils.requestFriends(linkId, friendOffset,true, pkMode,new ModelRequestListener<FriendsLinkBean>() {
            @Override
            public void onAsyncResponse(FriendsLinkBean response) {

            }

            @Override
            public void onResponse(FriendsLinkBean response) {
                friendsBean = response;
                friendsLoading = false;
                friendOffset = friendsBean.getOffset();
                handler.sendEmptyMessage(SHOW_FRIENDS_MSG);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, FriendsLinkBean response) {
                // On failure the offset is not advanced, and the bean becomes whatever the failure
                // handed over, which showLoadedData treats as empty when it has no friends.
                friendsBean = response;
                friendsLoading = false;
                handler.sendEmptyMessage(SHOW_FRIENDS_MSG);
            }
        });
    }

    /**
     * A positive cached length switches to the searching panel. Whitespace-only text passes the
     * length check but fails after trim, so it shows a toast and reopens the keyboard. Example: "
     * " has length 2 but trims to empty. A zero length acts like back.
     */
    private void performSearch() {
        if (searchTextLength > 0) {
            contentLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            searchingLayout.setVisibility(View.VISIBLE);
            String searchKey = searchEdit.getText().toString().trim();
            if (TextUtils.isEmpty(searchKey)) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.prinono.zego.R.string.c7w));
                Utils.showSoftInput(getOwnerActivity(), searchEdit);
                return;
            }
            Utils.hideSoftInput(getOwnerActivity(), searchEdit.getWindowToken());
            // The trimmed key is added to history before the search starts, so it is saved in
            // onStop even if the search returns nothing.
            recentSearchManager.addHistory(searchKey);
            resultView.search(searchKey, pkMode); //刷新搜索结果
        } else {
            onLeftClick();
        }
    }

    private void showKeyboardDelayed() {
        // The runnable goes through the handler, so dismissing within the 200 ms removes it before
        // it can open the keyboard.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(getOwnerActivity(), searchEdit);
            }
        }, 200);
    }

    @Override
    public void onItemClick(String searchKey, int searchType, String authorid) {
    }

    /**
     * Always returns to the list panel, hides the keyboard, empties the search field and hides the
     * action text. With refreshDatas true it also drops all three beans, cursors and loading
     * flags, clears the lists and selects the friends tab. The friends list stays invisible until
     * showLoadedData makes it visible, and the invite button follows the friends selection. It
     * then starts loading friends.
     */
    private void resetState(boolean refreshDatas) {
        contentLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        searchingLayout.setVisibility(View.GONE);
        hideKeyboard();
        if (searchEdit != null) {
            searchEdit.setText("");
        }
        searchActionText.setVisibility(View.GONE);

        if (refreshDatas) {
            recommendBean = null;
            liveBean = null;

            recommendOffset = 0;
            recommendFreshOffset = 0;
            recommendLoading = false;
            liveOffset = 0;
            liveLoading = false;

            friendOffset = 0;
            friendsBean = null;
            friendsLoading = false;
            if (friendList != null) {
                friendList.clearItems();
            }
            if(recommendList != null){
                recommendList.clearItems();
            }
            if(liveList != null){
                liveList.clearItems();
            }
            friendTab.setSelected(true);
            recommendTab.setSelected(false);
            liveTab.setSelected(false);
            loadingBar.setVisibility(View.VISIBLE);
            friendList.setVisibility(View.INVISIBLE);
            inviteButton.setEnabled(Utils.isNotEmpty(friendList.getSelected()));
            loadFriends();
        }
    }

    /**
     * Follows the same gate sequence as loadFriends, but it stops when isMore() is false and it
     * sends both recommendation cursors.
     */
    private void loadRecommendList(boolean refreshView) {
        friendEmptyText.setVisibility(View.GONE);
        recommendEmptyText.setVisibility(View.GONE);
        liveEmptyText.setVisibility(View.GONE);
        if (recommendList != null) {
            if (recommendList.getItemCount() <= 0) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        } else {
            loadingBar.setVisibility(View.VISIBLE);
        }
        if (recommendLoading) {
            return;
        }
        recommendLoading = true;
        if (recommendBean != null && !recommendBean.isMore()) {
            if (recommendList != null && recommendList.getItemCount() <= 0) {
                loadingBar.setVisibility(View.GONE);
                recommendEmptyText.setVisibility(View.VISIBLE);
            }
            recommendLoading = false;
            return;
        }
        if (recommendList != null && recommendList.getItemCount() <= 0) {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }

        LinkNetUtils.requestRecommendList(linkId, recommendOffset, recommendFreshOffset,pkMode, new ModelRequestListener<RecLinkBean>() {
            @Override
            public void onAsyncResponse(RecLinkBean response) {

            }

            @Override
            public void onResponse(RecLinkBean response) {
                // The flag is cleared before the tab check, so a response arriving after a tab
                // switch does not block later loads. Such a response is dropped, and its page is
                // requested again at the same cursors the next time the tab loads.
                recommendLoading = false;
                if (recommendTab == null || !recommendTab.isSelected()) {
                    return;
                }

                recommendBean = response;
                recommendOffset = recommendBean.getOffset();
                recommendFreshOffset = recommendBean.getFreshOffset();
                handler.sendEmptyMessage(SHOW_RECOMMEND_MSG);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, RecLinkBean response) {
                // A failure keeps both cursors, so the next load retries the same page.
                recommendLoading = false;

                if (recommendTab == null || !recommendTab.isSelected()) {
                    return;
                }

                recommendBean = response;
                handler.sendEmptyMessage(SHOW_RECOMMEND_MSG);
            }
        });
    }

    /**
     * Same pattern with one cursor. There is no tab check in the callbacks, so the bean and offset
     * are stored even if another tab is selected when the response arrives.
     */
    private void loadLiveList(boolean refreshView) {
        friendEmptyText.setVisibility(View.GONE);
        recommendEmptyText.setVisibility(View.GONE);
        liveEmptyText.setVisibility(View.GONE);
        if (liveList != null) {
            if (liveList.getItemCount() <= 0) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        } else {
            loadingBar.setVisibility(View.VISIBLE);
        }
        if (liveLoading) {
            return;
        }
        liveLoading = true;
        if (liveBean != null && !liveBean.isMore()) {
            if (liveList != null && liveList.getItemCount() <= 0) {
                loadingBar.setVisibility(View.GONE);
                liveEmptyText.setVisibility(View.VISIBLE);
            }
            liveLoading = false;
            return;
        }
        if (liveList != null && liveList.getItemCount() <= 0) {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }

        LinkNetUtils.requestLiveList(linkId, liveOffset,pkMode,new ModelRequestListener<RecLinkBean>() {
            @Override
            public void onAsyncResponse(RecLinkBean response) {

            }

            @Override
            public void onResponse(RecLinkBean response) {
                liveLoading = false;
                liveBean = response;
                liveOffset = liveBean.getOffset();
                handler.sendEmptyMessage(SHOW_Live_MSG);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, RecLinkBean response) {
                liveLoading = false;
                liveBean = response;
                handler.sendEmptyMessage(SHOW_Live_MSG);
            }
        });
    }

    /**
     * resetInvite runs before the listener is called. The link is stamped with the current mode
     * and passed with the options manager's invite info and the index (1 for friends, 2
     * otherwise). The dialog closes whether or not a listener is set.
     */
    private void confirmInvite(SlaveLink link, int index) {
        PkCompetitionUtils.resetInvite();
        link.pk_method = pkMode;
        if (inviteListener != null) {
            inviteListener.onInvite(optionsManager.getInviteInfo(), link, index);
        }
        dismiss();
    }

    /**
     * Clears the loading bar and every empty-state text, then renders only the selected tab. A tab
     * that already has items merges the new page against them and appends it. A tab with no items
     * removes duplicate authors within the page and sets it. An empty or failed page never removes
     * existing items.
     */
    private void showLoadedData() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        if (friendEmptyText != null) {
            friendEmptyText.setVisibility(View.GONE);
        }
        if (recommendEmptyText != null) {
            recommendEmptyText.setVisibility(View.GONE);
        }
        if (liveEmptyText != null) {
            liveEmptyText.setVisibility(View.GONE);
        }

        if (friendTab.isSelected()) {
            friendList.setVisibility(View.VISIBLE);
            if (friendsBean != null && !Utils.isEmpty(friendsBean.getFriends())) {
                if (this.friendList.getItemCount() > 0) {
                    // mergeWatchingState copies the new watching value onto friends already shown
                    // and removes them from the page, so addItems appends only new friends.
                    List<SlaveLink> oldFrineds = this.friendList.getItems();
                    List<SlaveLink> loadedFriends = friendsBean.getFriends();
                    mergeWatchingState(oldFrineds, loadedFriends);
                    friendEmptyText.setVisibility(View.GONE);
                    friendList.addItems(loadedFriends);
                } else {
                    List<SlaveLink> friends = friendsBean.getFriends();
                    removeDuplicateAuthors(friends);
                    if(friends != null && friends.size() != 0){
                        friendEmptyText.setVisibility(View.GONE);
                    }else{
                        friendEmptyText.setVisibility(View.VISIBLE);
                    }
                    friendList.setItems(friends);
                }
            } else {
                if (friendList.getItemCount() <= 0) {
                    // An empty list is set explicitly so the adapter has a list when no page
                    // arrived.
                    friendList.setItems(new ArrayList<SlaveLink>());
                }
                //这里要加判断，因为当本来有数据时去外网请求，外网请求失败，这里按理不应该显示空白页。
                if (friendList == null || friendList.getItemCount() == 0) {
                    friendEmptyText.setVisibility(View.VISIBLE);
                }
            }
        } else if (recommendTab.isSelected()) {
            // A missing bean or an empty page is treated alike. The empty text appears only when
            // nothing was shown before.
            if (recommendBean == null || recommendBean.getList() == null || recommendBean.getList().size() <= 0) {
                //这里要加判断，因为当本来有数据时去外网请求，外网请求失败，这里按理不应该显示空白页。
                if (recommendList == null || recommendList.getItemCount() == 0 ) {
                    recommendEmptyText.setVisibility(View.VISIBLE);
                }
            } else {
                recommendList.setVisibility(View.VISIBLE);
                if (recommendList.getItemCount() > 0) {
                    List<SlaveLink> oldList = this.recommendList.getItems();
                    List<SlaveLink> newList = recommendBean.getList();
                    // mergeLinkLists removes authors already on screen from the new page before it
                    // is appended; unlike the friends path, existing entries are not updated.
                    mergeLinkLists(oldList, newList);
                    recommendEmptyText.setVisibility(View.GONE);
                    recommendList.addItems(newList);
                } else {
                    List<SlaveLink> recommendIds = recommendBean.getList();
                    removeDuplicateAuthors(recommendIds);

                    if(recommendIds != null && recommendIds.size() != 0){
                        recommendEmptyText.setVisibility(View.GONE);
                    }else{
                        recommendEmptyText.setVisibility(View.VISIBLE);
                    }
                    recommendList.setItems(recommendIds);
                }
            }
        } else if (liveTab.isSelected()) {
            if (liveBean == null || liveBean.getList() == null || liveBean.getList().size() <= 0) {
                //这里要加判断，因为当本来有数据时去外网请求，外网请求失败，这里按理不应该显示空白页。
                if (liveList == null || liveList.getItemCount() == 0) {
                    liveEmptyText.setVisibility(View.VISIBLE);
                }
            } else {
                liveList.setVisibility(View.VISIBLE);
                // Same merge-then-append path as the recommend tab.
                if (liveList.getItemCount() > 0) {
                    List<SlaveLink> oldList = this.liveList.getItems();
                    List<SlaveLink> newList = liveBean.getList();
                    mergeLinkLists(oldList, newList);
                    liveEmptyText.setVisibility(View.GONE);
                    liveList.addItems(newList);
                } else {
                    List<SlaveLink> liveIds = liveBean.getList();
                    removeDuplicateAuthors(liveIds);
                    if(liveIds != null && liveIds.size() != 0){
                        liveEmptyText.setVisibility(View.GONE);
                    }else{
                        liveEmptyText.setVisibility(View.VISIBLE);
                    }
                    liveList.setItems(liveIds);
                }
            }

        }
    }

    /**
     * 两个列表合并,防止主播的重复,采用删除newList中的重复数据的做法.
     */
    public static void mergeLinkLists(List<SlaveLink> oldList, List<SlaveLink> newList) {
        // Also drops later repeats within newList, because each kept uid is added to the map.
        // Example: old [a, b] and new [b, c, c] leave new as [c]. New entries with no uid are
        // kept. When oldList is empty, newList is appended to it and left unchanged.
        if (oldList == null || newList == null || newList.size() == 0) {
            return;
        }
        if (oldList.size() == 0) {
            oldList.addAll(newList);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        Object o = new Object();
        for (SlaveLink slaveLink : oldList) {
            if (slaveLink != null && slaveLink.author != null && !TextUtils.isEmpty(slaveLink.author.getUid())) {
                map.put(slaveLink.author.getUid(), o);
            }
        }
        Iterator<SlaveLink> iterator = newList.iterator();
        while (iterator.hasNext()) {
            SlaveLink slaveLink = iterator.next();
            if (slaveLink != null && slaveLink.author != null && !TextUtils.isEmpty(slaveLink.author.getUid())) {
                String uid = slaveLink.author.getUid();
                if (map.containsKey(uid)) {
                    iterator.remove();
                } else {
                    map.put(uid, o);
                }
            }
        }
    }

    /**
     * Old entries are indexed by uid. Each new entry whose uid matches has its watching value
     * copied onto the old object, which is updated in place, and is then collected for removal
     * from newList. Example: old [a(watching 0)] and new [a(watching 1), b] leave old a with
     * watching 1 and new as [b]. Unlike mergeLinkLists, repeats within newList are not removed.
     */
    private void mergeWatchingState(List<SlaveLink> oldList, List<SlaveLink> newList) {
        if (oldList == null || Utils.isEmpty(newList)) {
            return;
        }
        if (oldList.size() == 0) {
            oldList.addAll(newList);
            return;
        }
        Map<String, SlaveLink> map = new HashMap<>();
        boolean emptyAuthor;
        for (SlaveLink slaveLink : oldList) {
            emptyAuthor = isEmptyAuthor(slaveLink);
            if (!emptyAuthor) {
                map.put(slaveLink.author.getUid(), slaveLink);
            }
        }
        List<SlaveLink> matchedlist = new ArrayList<>();
        for (SlaveLink slaveLink : newList) {
            emptyAuthor = isEmptyAuthor(slaveLink);
            if (emptyAuthor) {
                continue;
            }
            String uid = slaveLink.author.getUid();
            if (map.containsKey(uid)) {
                SlaveLink target = map.get(uid);
                target.watching = slaveLink.watching;
                matchedlist.add(slaveLink);
            }
        }
        // Matches are collected first and removed after the loop, because removing from newList
        // while the for-each loop runs would throw ConcurrentModificationException.
        newList.removeAll(matchedlist);

    }

    /**
     * Entries with a null link, null author, or null or empty uid are skipped by
     * mergeWatchingState and stay in the new list.
     */
    private boolean isEmptyAuthor(SlaveLink slaveLink) {
        return slaveLink == null || slaveLink.author == null || TextUtils.isEmpty(slaveLink.author.getUid());
    }

    public void refreshSearchPanel() {
    }

    /**
     * Each tab click selects that tab, shows only its list, sets the invite button from that
     * list's current selection and calls its loader. The loader returns early while a request is
     * in flight or once paging has ended. Only the recommend tab shows the search bar; the
     * recommend and live tabs also give the search field focus.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        int inviteIndex = 1;//1代表好友列表的邀请，2代表其他列表或search页面的邀请
        switch (viewId) {
            case com.ixvavan.kuaiya.R.id.d34:
                onLeftClick();
                break;
            case com.ixvavan.kuaiya.R.id.r4:
                searchBarContainer.setVisibility(View.INVISIBLE);
                friendTab.setSelected(true);
                recommendTab.setSelected(false);
                liveTab.setSelected(false);

                recommendList.setVisibility(View.GONE);
                liveList.setVisibility(View.GONE);
                friendList.setVisibility(View.VISIBLE);
                if (friendList != null && friendList.getSelected().size() > 0) {
                    inviteButton.setEnabled(true);
                } else {
                    inviteButton.setEnabled(false);
                }
                loadFriends();
                break;
            case com.ixvavan.kuaiya.R.id.sy:
                searchEdit.requestFocus();
                searchBarContainer.setVisibility(View.VISIBLE);
                recommendTab.setSelected(true);
                friendTab.setSelected(false);
                liveTab.setSelected(false);

                recommendList.setVisibility(View.VISIBLE);
                liveList.setVisibility(View.GONE);
                friendList.setVisibility(View.GONE);
                if (recommendList != null && recommendList.getSelected().size() > 0) {
                    inviteButton.setEnabled(true);
                } else {
                    inviteButton.setEnabled(false);
                }
                loadRecommendList(true);
                break;
            case com.ixvavan.kuaiya.R.id.qx:
                searchEdit.requestFocus();
                searchBarContainer.setVisibility(View.INVISIBLE);
                friendTab.setSelected(false);
                recommendTab.setSelected(false);
                liveTab.setSelected(true);
                recommendList.setVisibility(View.GONE);
                liveList.setVisibility(View.VISIBLE);
                friendList.setVisibility(View.GONE);
                if (liveList != null && liveList.getSelected().size() > 0) {
                    inviteButton.setEnabled(true);
                } else {
                    inviteButton.setEnabled(false);
                }
                loadLiveList(true);
                break;
            case com.ixvavan.kuaiya.R.id.u6:
                List<SlaveLink> pkAuthors;
                // Only the first selected item is invited. Selections in the other lists are
                // cleared by onSelectedCountChanged whenever the count is positive.
                if (friendTab.isSelected()) {
                    pkAuthors = friendList.getSelected();
                } else {
                    if (recommendTab.isSelected()) {
                        pkAuthors = recommendList.getSelected();
                    } else {
                        pkAuthors = liveList.getSelected();
                    }
                    inviteIndex = 2;
                }
                if (pkAuthors != null && pkAuthors.size() > 0) {
                    confirmInvite(pkAuthors.get(0), inviteIndex);
                }
                break;
            case com.ixvavan.kuaiya.R.id.t9:
                performSearch();
                break;
            case com.qihoo.qchatkit.R.id.clear_history:
                resetSearchState();
                break;
            case com.ixvavan.kuaiya.R.id.a67:
                // Clearing the text fires the TextWatcher, which sets the label back to cancel and
                // hides the clear icon.
                searchEdit.setText("");
                break;
        }
    }

}
