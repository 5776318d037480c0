/*
 * Builds a recipient picker for sharing content and hands the chosen recipients to
 * ShareSendCarDialog. The picker is a ViewFlipper: child 0 lists contacts and child 1 holds the
 * group list page. After onResume registers with the event bus and refreshState asks for friends,
 * a cloud-load event triggers loadContacts, whose result replaces dataBuilder and fills the list;
 * typing in the search box runs searchContacts in the background over contacts and the cached
 * groups. In single mode a tap opens the send dialog at once; in multi-select mode taps add or
 * remove recipients, up to 10. selectedEntries, groupSelectedEntries, selectedByKey and the avatar
 * strip adapter must change together, because strip positions are used as indexes into
 * selectedEntries.
 */
package com.bralefen.newimchat.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.contacts.helper.ContactsEntry;
import com.bralefen.contacts.helper.ContactsHelper;
import com.bralefen.contacts.views.TouchIndexView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.ImEventBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.priorityqueue.task.MsgWeakReCallBackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.share.ShareInfo;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Not a View itself: the host attaches getView(), forwards onResume, onPause, onBackPressed and
 * dispatchTouch, and registers a ChatClickListerner through setChatClickListener.
 */
public class ShareContactListView implements View.OnClickListener {

    /**
     * Owning activity, used for layout managers, string lookups and as the owner of each send
     * dialog.
     */
    private Activity activity;

    /**
     * Root view returned by getView; child 0 is the contact list page and child 1 the group list
     * page (see onClick and onBackPressed).
     */
    private ViewFlipper flipper;

    /**
     * Search bar container; hidden when there are no friends or when loading fails.
     */
    private RelativeLayout searchContainer;

    private RecyclerView recyclerView;

    /**
     * Progress view whose tag holds timestamp, which onEventMainThread compares before it reacts
     * to load events.
     */
    private View loadingView;

    /**
     * Hint shown when a search finds nothing or the keyword is blank; every exit from search mode
     * hides it.
     */
    private TextView emptyHint;

    /**
     * Shown only for the "no friends" state in updateVisibility.
     */
    private ViewEmpty emptyView;

    private ViewError errorView;

    /**
     * Letter index sidebar; hidden while searching, on errors and while loading.
     */
    private TouchIndexView touchIndex;

    /**
     * Visible only in multi-select mode, where it replaces backButton; its tag is set to 0 on
     * entering that mode and to 1 on leaving it.
     */
    private TextView closeButton;

    private TextView titleText;

    /**
     * Acts as both the multi-select toggle and the send button: tag 1 means the next tap enters
     * select mode, tag 0 means the next tap sends the selection.
     */
    private TextView confirmText;


    private ImageView clearButton;

    private ShareContactAdapter adapter;

    private LinearLayoutManager layoutManager;


    /**
     * Horizontal strip of avatars for the current selection; its width is set in
     * updateSelectedWidth.
     */
    private RecyclerView selectedRecycler;

    private LinearLayoutManager selectedLayoutManager;

    private SeleteAdapter selectedAdapter;

    /**
     * Group list page; it reports back through the MygroupOnItemClick callbacks set in initView.
     */
    private MyGroupListView groupListView;

    /**
     * Opens the group page; shown only when the group page reported groups and no search is
     * active.
     */
    private TextView groupEntryButton;

    /**
     * Creation time, written into loadingView's tag and compared against it in onEventMainThread.
     */
    private long timestamp = 0;

    private boolean selectMode = false;

    private EditText searchEdit;

    private TextView indexHint;

    /**
     * Visible outside select mode; a tap reports type 1 to chatClickListener.
     */
    private ImageButton backButton;

    /**
     * Host callback; every path in this class calls it with type 1.
     */
    private ChatClickListerner chatClickListener = null;

    /**
     * Ordered list of chosen recipients, contacts and groups mixed. The strip adapter mirrors it
     * position for position, and every add path refuses an eleventh entry.
     */
    public ArrayList<ContactsEntry> selectedEntries = new ArrayList<>();
    /**
     * The groups among selectedEntries; handed to the group page so it can show which groups are
     * already chosen.
     */
    public ArrayList<ContactsEntry> groupSelectedEntries = new ArrayList<>();

    /**
     * Every group the group page has reported, appended on each onSelectChanged. searchGroups
     * reads it on a background thread, so both sides synchronize on the list itself.
     */
    public ArrayList<ContactsEntry> groupSearchResults = new ArrayList<>();

    /**
     * Selected entries keyed by contact userid or by group id as a string. The search builders
     * read it on a background thread to mark results that are already selected.
     */
    public ConcurrentHashMap<String, ContactsEntry> selectedByKey = new ConcurrentHashMap<>();

    /**
     * Set by onPause; background results that arrive afterwards are discarded.
     */
    private boolean destroyed = false;

    /**
     * True while the search box holds a non-blank keyword; hideKeyboardAndClear resets it.
     */
    private boolean searching = false;

    /**
     * Whether the group page reported at least one group.
     */
    private boolean groupMatched = false;

    /**
     * Set once the group page has reported at all; together with groupMatched it separates "no
     * friends" from "groups not loaded yet".
     */
    private boolean groupLoaded = false;

    /**
     * Passed unchanged, with shareInfo, into every ShareSendCarDialog.
     */
    private ShareSendCarBean shareBean = null;

    private ShareInfo shareInfo = null;

    /**
     * Last send dialog shown; dismissed when an image-share message arrives.
     */
    private ShareSendCarDialog dialog;

    /**
     * Grouped contact data: the entries list, entryMap by id, letterPositions, userIdPositions and
     * indexBeans. It starts empty so listeners can read it before loading, and loadContacts
     * replaces it as a whole.
     */
    private ContactsHelper.ContactsDataBuilder dataBuilder = new ContactsHelper.ContactsDataBuilder();


    /**
     * Builds and wires every view at once; loading only starts when the host calls onResume.
     */
    public ShareContactListView(Activity activity, ShareSendCarBean shareBean, ShareInfo shareInfo) {
        this.activity = activity;
        this.shareBean = shareBean;
        this.shareInfo = shareInfo;
        initView();
    }

    /**
     * Maps an entry, such as a fresh search result, to the entry kept in dataBuilder.entryMap
     * under the group id string or the contact userid, so a selection holds the same object as the
     * full list. Returns null for an invalid entry or an id missing from the map.
     */
    private ContactsEntry findSelectedEntry(ContactsEntry bean, ArrayList<ContactsEntry> shareOriginBeans) {
        if (bean.isGroup) {
            if (isInvalidGroup(bean)) {
                return null;
            }
        } else {
            if (isInvalidContact(bean)) {
                return null;
            }
        }
        if (bean.isGroup) {
            return dataBuilder.entryMap.get(String.valueOf(bean.group.getId()));
        } else {
            return dataBuilder.entryMap.get(bean.contact.getUserid());
        }
    }

    /**
     * Linear scan that matches groups by group id and contacts by userid, skipping entries of the
     * other kind. It keeps scanning after a hit, so it returns the last match, or -1. Example: for
     * [contact A, group 7, contact B] and group 7 it returns 1.
     */
    private int indexOfSelected(ContactsEntry bean, ArrayList<ContactsEntry> shareOriginBeans) {
        if (bean.isGroup) {
            if (isInvalidGroup(bean)) {
                return -1;
            }
            int idx = -1;
            for (int i = 0; i < shareOriginBeans.size(); i++) {
                //通过id判断是不是同一个群
                if (shareOriginBeans.get(i).isGroup&&shareOriginBeans.get(i).group!=null&&(bean.group.getId()==shareOriginBeans.get(i).group.getId())) {
                    idx = i;
                }
            }
            return idx;
        } else {
            if (isInvalidContact(bean)) {
                return -1;
            }
            int idx = -1;
            for (int i = 0; i < shareOriginBeans.size(); i++) {
                if (!shareOriginBeans.get(i).isGroup&&bean.contact.getUserid().equals(shareOriginBeans.get(i).contact.getUserid())) {
                    idx = i;
                }
            }
            return idx;
        }
    }


    /**
     * The inflate must come first, since every later view lookup goes through flipper. Several
     * listeners set here read adapter, confirmText, touchIndex and selectedAdapter, which are
     * assigned further down, so none of them may fire before this method finishes.
     */
    private void initView() {
        timestamp = System.currentTimeMillis();
        // Inflated with the application context and no parent; the host adds the result through
        // getView.
        flipper = (ViewFlipper) LinearLayout.inflate(AppEnvLite.getContext(), R.layout.aox, null);

        recyclerView = (RecyclerView) flipper.findViewById(R.id.c_0);
        groupListView = (MyGroupListView) flipper.findViewById(R.id.cea);
        groupEntryButton = (TextView) flipper.findViewById(R.id.a8s);
        groupEntryButton.setOnClickListener(this);
        selectedRecycler = (RecyclerView) flipper.findViewById(R.id.dfq);

        layoutManager = new LinearLayoutManager(activity);
        selectedLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);

        loadingView = flipper.findViewById(com.qihoo.qchatkit.R.id.loading_view);
        loadingView.setTag(timestamp);
        emptyHint = (TextView) flipper.findViewById(R.id.a8t);
        emptyView = (ViewEmpty) flipper.findViewById(com.qihoo.qchatkit.R.id.empty_view);
        emptyView.setMessage("互相关注可以成为好友哦~");
        backButton = (ImageButton) flipper.findViewById(R.id.a8a);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatClickListener != null) {
                    chatClickListener.onChatClick(1);
                }
            }
        });
        searchEdit = (EditText) flipper.findViewById(R.id.ah7);
        clearButton = (ImageView) flipper.findViewById(R.id.dgd);
        // Clearing the text fires the watcher's blank branch, which restores the full list and
        // leaves search mode.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        searchContainer = (RelativeLayout) flipper.findViewById(R.id.dg9);
        groupListView.setOnItemClickListener(new MyGroupListView.MygroupOnItemClick() {
            @Override
            public void onSearchResult(ArrayList<ContactsEntry> beans, boolean showSend) {
                flipper.setDisplayedChild(0);
                if (showSend) {
                    // A null list becomes empty, so the reconcile below removes every previously
                    // selected group.
                    if (beans == null) {
                        beans = new ArrayList<>();
                    }
                    selectMode = true;
                    adapter.setSelectMode(true);
                    confirmText.setTag(0);
                    updateSendButton();
                    closeButton.setTag(0);
                    closeButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    titleText.setText(activity.getString(R.string.aod));
                    if (beans != null) {
                        // groupSelectedEntries now mirrors the group page's choice; groups
                        // rejected by the cap further down are removed from it again.
                        groupSelectedEntries.clear();
                        groupSelectedEntries.addAll(beans);
                        //群组回显步骤
                        //先看selectedEntries中包含的群组是否在新选中的群里面，如果不在，则移除掉，在的话，说明已经选中
                        for (int i = 0; i < selectedEntries.size() && i >= 0; i++) {
                            if (selectedEntries.size() > i && i >= 0) {
                                boolean ifcontain = false;
                                for (int j = 0; j < groupSelectedEntries.size(); j++) {
                                    if (selectedEntries.get(i).isGroup && (!isInvalidGroup(selectedEntries.get(i))||!isInvalidGroup(groupSelectedEntries.get(j)))) {
                                        if (selectedEntries.get(i).group.getId() == groupSelectedEntries.get(j).group.getId()) {
                                            ifcontain = true;
                                            break;
                                        }
                                    }
                                }
                                //不包含，说明被取消了
                                if (!ifcontain) {
                                    // Only groups are removed here; contacts chosen on the contact
                                    // page stay selected.
                                    if (selectedEntries.get(i).isGroup&&!isInvalidGroup(selectedEntries.get(i))) {
                                        adapter.setSelectedForEntry(false, selectedEntries.get(i));

                                        selectedByKey.remove(String.valueOf(selectedEntries.get(i).group.getId()));
                                        // The strip and selectedEntries are removed at the same
                                        // index, which keeps them aligned position for position.
                                        selectedAdapter.removeAt(i);
                                        selectedEntries.remove(i);
                                        i--;
                                    }
                                }
                            }
                        }
                        //新选中的群如果已经在selectedEntries中，就不再添加，避免重复数据
                        for (int j = 0; j < groupSelectedEntries.size(); j++) {
                            boolean contain = false;
                            for (int i = 0; i < selectedEntries.size(); i++) {
                                if (selectedEntries.get(i).isGroup &&  (!isInvalidGroup(selectedEntries.get(i)) || !isInvalidGroup(groupSelectedEntries.get(j)))) {
                                    if (selectedEntries.get(i).group.getId() == groupSelectedEntries.get(j).group.getId()) {
                                        contain = true;
                                        break;
                                    }
                                }
                            }
                            if (!contain) {
                                if (selectedEntries.size() + 1 > 10) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "一次最多只能发送给10个人");
                                    groupSelectedEntries.remove(j);
                                    j--;
                                } else {
                                    ContactsEntry selectedBean = groupSelectedEntries.get(j);
                                    selectedEntries.add(selectedBean);
                                    selectedByKey.put(String.valueOf(selectedBean.group.getId()), selectedBean);
                                    adapter.setSelectedForEntry(true, selectedBean);
                                    LivingLog.logDebug("seleMapbean","addbean.sQHGroup.getId()=="+ selectedBean.group.getId());
                                }
                            }
                        }
                        // Refreshes the whole strip, then widens it and scrolls to the newest
                        // avatar.
                        selectedAdapter.setEntries(selectedEntries);
                        updateSelectedWidth(true);
                        updateSendButton();
                    }
                }
            }

            @Override
            public void onBack() {
                hideKeyboardAndClear(searchEdit);
                flipper.setDisplayedChild(0);
            }

            @Override
            public void onSelectChanged(boolean hasGroup, ArrayList<ContactsEntry> beans) {
                groupLoaded = true;
                groupMatched = hasGroup;
                if (hasGroup) {
                    groupEntryButton.setVisibility(View.VISIBLE);
                } else {
                    groupEntryButton.setVisibility(View.GONE);
                }
                LivingLog.logDebug("serachContact", "群组联系人总数==" + beans.size());
                synchronized (groupSearchResults) {
                    groupSearchResults.addAll(beans);
                }
            }

            @Override
            public void onGroupClick(ContactsEntry bean) {
                ArrayList<ContactsEntry> beans = new ArrayList<>();
                beans.add(bean);
                showSendCarDialog(beans,shareBean);
            }

        });

        // Each keystroke with a non-blank keyword starts a new background search. A blank or
        // whitespace-only keyword restores the full list and re-marks the selected groups.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(key.trim())) {
                    adapter.setShowMemberCount(true);
                    LivingLog.logDebug("serachContact", "开始搜索---ser==" + key);
                    touchIndex.setVisibility(View.GONE);
                    groupEntryButton.setVisibility(View.GONE);
                    searching = true;
                    clearButton.setVisibility(View.VISIBLE);
                    searchContacts();
                } else {
                    LivingLog.logDebug("serachContact", "停止搜索");
                    adapter.setShowMemberCount(false);
                    // Puts back the full contact list that search results had replaced.
                    adapter.setEntries(dataBuilder.entries);
                    adapter.setSelectedForEntries(true, groupSelectedEntries);
                    touchIndex.setVisibility(View.VISIBLE);
                    // The group entry button returns only if the group page reported groups.
                    if (groupMatched) {
                        groupEntryButton.setVisibility(View.VISIBLE);
                    } else {
                        groupEntryButton.setVisibility(View.GONE);
                    }
                    searching = false;
                    emptyHint.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The refresh button is handled by this class's onClick, which calls refreshState again.
        errorView = (ViewError) flipper.findViewById(com.qihoo.qchatkit.R.id.error_view);
        (errorView.findViewById(com.qihoo.qchatkit.R.id.refresh_btn)).setOnClickListener(this);
        errorView.setMessage("加载失败，请重试");

        closeButton = (TextView) flipper.findViewById(R.id.a8w);
        titleText = (TextView) flipper.findViewById(R.id.a8v);
        titleText.setText(activity.getString(R.string.aoe));
        confirmText = (TextView) flipper.findViewById(R.id.a8x);
        closeButton.setTag(1);
        confirmText.setTag(1);
        // Leaves multi-select mode and discards the whole selection: all three collections are
        // cleared and the strip shrinks to zero width.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndClear(searchEdit);
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "SelectContactPage_Close");
                closeButton.setTag(1);
                closeButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                adapter.setSelectMode(false);
                selectedEntries.clear();
                groupSelectedEntries.clear();
                selectedByKey.clear();
                confirmText.setTag(1);
                selectMode = false;
                confirmText.setText("多选");
                titleText.setText(activity.getString(R.string.aoe));
                confirmText.setTextColor(Color.parseColor("#999999"));
                confirmText.setEnabled(true);
                selectedAdapter.setEntries(selectedEntries);
                updateSelectedWidth(false);
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndClear(searchEdit);
                // The tag is always an Integer set in this method or in onSearchResult, so the
                // cast holds.
                int tag = (int) confirmText.getTag();
                if (tag == 1) {
                    // With an empty list and the group page loaded with no groups there is nothing
                    // to pick, so the tap is ignored.
                    if (adapter.isEmpty() && (!groupMatched) && groupLoaded) {
                        return;
                    }
                    selectMode = true;
                    adapter.setSelectMode(true);
                    confirmText.setTag(0);
                    updateSendButton();
                    closeButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    closeButton.setTag(0);
                    titleText.setText(activity.getString(R.string.aod));
                } else {
                    // Sends to the whole current selection; an empty selection only shows a toast.
                    if (selectedEntries.size() > 0) {
                        LivingLog.logDebug("OnItemClickListener", "点击发送多选");

                        showSendCarDialog(selectedEntries,shareBean);

                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "SelectContactPage_MultipleSelect");
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), "请选择至少一个联系人");
                    }
                }
            }
        });
        indexHint = (TextView) flipper.findViewById(R.id.a8i);
        touchIndex = (TouchIndexView) flipper.findViewById(R.id.a8b);
        touchIndex.setOnTouchLetterListener(new TouchIndexView.OnTouchLetterListener() {
            @Override
            public void onTouchLetterChanged(String letter, String before, boolean touch) {
                // A touch with a letter scrolls the list; lifting the finger or an empty letter
                // hides the overlay.
                if (touch && !TextUtils.isEmpty(letter)) {
                    // "*" hides the overlay but still scrolls if letterPositions maps it.
                    if (letter.equals("*")) {
                        indexHint.setVisibility(View.GONE);
                        indexHint.setText(letter);
                    } else {
                        indexHint.setVisibility(View.VISIBLE);
                        indexHint.setText(letter);
                    }
                    // letterPositions maps an index letter to a row in the full list, and that row
                    // is scrolled to the top.
                    if (dataBuilder.letterPositions != null && dataBuilder.letterPositions.containsKey(letter)) {
                        int position = dataBuilder.letterPositions.get(letter);
                        layoutManager.scrollToPositionWithOffset(position, 0);
                    }
                } else {
                    indexHint.setVisibility(View.GONE);
                    indexHint.setText(letter);
                }
            }
        });

        adapter = new ShareContactAdapter();
        adapter.setOnItemClickListener(new ShareContactAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(boolean selectMode, int position, ContactsEntry bean) {
                if (bean == null) {return false;}
                if (bean.isGroup) {
                    if (isInvalidGroup(bean)) {
                        return false;
                    }
                    //搜索状态下，多选时，点击哪里添加到多选，点击发送按钮才会分享出去
                    if (searching) {
                        if (selectMode) {
                            // Toggle: an entry already selected is removed from every collection
                            // and the strip; otherwise it is added.
                            int index = indexOfSelected(bean, selectedEntries);
                            if (index >= 0) {
                                int indexGroup = indexOfSelected(bean, groupSelectedEntries);
                                if (indexGroup >= 0) {
                                    groupSelectedEntries.remove(indexGroup);
                                }
                                selectedEntries.remove(index);

                                selectedByKey.remove(String.valueOf(bean.group.getId()));
                                selectedAdapter.removeAt(index);
                                updateSelectedWidth(false);
                                updateSendButton();
                                // userIdPositions maps an id string to its rows in
                                // dataBuilder.entries; those rows are unpinned so the full list no
                                // longer shows this group as selected.
                                ArrayList<Integer> userIds = dataBuilder.userIdPositions.get(String.valueOf(bean.group.getId()));
                                if (userIds != null&&userIds.size()>0) {
                                    for (int i = 0; i < userIds.size(); i++) {
                                        int adapterPosition = userIds.get(i);
                                        if (adapterPosition >= 0 && adapterPosition < dataBuilder.entries.size()) {
                                            dataBuilder.entries.get(adapterPosition).isPinned = false;
                                        }
                                    }
                                }
                                // Each pick clears the search box; the watcher then leaves search
                                // mode and shows the full list again.
                                hideKeyboardAndClear(searchEdit);
                            } else {
                                // The cap is checked before any collection changes, so a rejected
                                // tap leaves the selection as it was.
                                if (selectedEntries.size() + 1 > 10) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "一次最多只能发送给10个人");
                                    hideKeyboardAndClear(searchEdit);
                                    return false;
                                }
                                selectedEntries.add(bean);
                                groupSelectedEntries.add(bean);
                                selectedByKey.put(String.valueOf(bean.group.getId()), bean);

                                selectedAdapter.setEntries(selectedEntries);
                                updateSelectedWidth(true);
                                updateSendButton();
                                // Pinning stamps each matching row in the full list with
                                // adapter.getSelectionRound() as its sectionIndex.
                                ArrayList<Integer> userIds = dataBuilder.userIdPositions.get(String.valueOf(bean.group.getId()));
                                if (userIds != null&&userIds.size()>0) {
                                    for (int i = 0; i < userIds.size(); i++) {
                                        int adapterPosition = userIds.get(i);
                                        if (adapterPosition >= 0 && adapterPosition < dataBuilder.entries.size()) {
                                            dataBuilder.entries.get(adapterPosition).isPinned = true;
                                            dataBuilder.entries.get(adapterPosition).sectionIndex = adapter.getSelectionRound();
                                        }
                                    }
                                }
                                hideKeyboardAndClear(searchEdit);
                            }
                            return false;
                        }//非selectmode 点击单条发送
                        else {
                            hideKeyboardAndClear(searchEdit);
                            ArrayList<ContactsEntry> beans = new ArrayList<>();
                            beans.add(bean);
                            showSendCarDialog(beans,shareBean);
                            return false;
                        }
                    }//非搜索状态下，多选，点击添加多选
                    else {
                        hideKeyboardAndClear(searchEdit);
                        // Outside search the tapped entry already comes from the full list, so it
                        // is used directly.
                        if (selectMode) {
                            int index = indexOfSelected(bean, selectedEntries);
                            if (index >= 0) {
                                int indexGroup = indexOfSelected(bean, groupSelectedEntries);
                                if (indexGroup >= 0) {
                                    groupSelectedEntries.remove(indexGroup);
                                }
                                selectedEntries.remove(index);
                                selectedByKey.remove(String.valueOf(bean.group.getId()));

                                selectedAdapter.removeAt(index);
                                updateSelectedWidth(false);
                                updateSendButton();
                                return true;
                            } else {
                                if (selectedEntries.size() + 1 > 10) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "一次最多只能发送给10个人");
                                    return false;
                                }
                                selectedEntries.add(bean);
                                groupSelectedEntries.add(bean);
                                selectedByKey.put(String.valueOf(bean.group.getId()), bean);

                                selectedAdapter.setEntries(selectedEntries);
                                updateSelectedWidth(true);
                                updateSendButton();
                                return true;
                            }
                        }//非搜索 非selectmode 点击单条发送
                        else {
                            ArrayList<ContactsEntry> beans = new ArrayList<>();
                            beans.add(bean);
                            showSendCarDialog(beans,shareBean);
                            return true;
                        }
                    }
                }//个人，或者联系人
                else {
                    if (bean.contact == null || TextUtils.isEmpty(bean.contact.getUserid())) {
                        return false;
                    }
                    //搜索状态，
                    if (searching) {
                        //先从entryMap里拿到这个人
                        ContactsEntry beanMine = findSelectedEntry(bean, dataBuilder.entries);
                        // A search hit missing from entryMap gives null and is ignored.
                        if (isInvalidContact(beanMine)) return false;
                        //多选模式
                        if (selectMode) {
                            //看现有的选中的是不是有他，有的直接移除掉，没有加到选中队列
                            int index = indexOfSelected(beanMine, selectedEntries);
                            if (index >= 0) {
                                selectedEntries.remove(index);
                                selectedByKey.remove(beanMine.contact.getUserid());
                                selectedAdapter.removeAt(index);
                                updateSelectedWidth(false);
                                updateSendButton();
                                ArrayList<Integer> userIds = dataBuilder.userIdPositions.get(beanMine.contact.getUserid());
                                if (userIds != null&&userIds.size()>0) {
                                    for (int i = 0; i < userIds.size(); i++) {
                                        int adapterPosition = userIds.get(i);
                                        if (adapterPosition >= 0 && adapterPosition < dataBuilder.entries.size()) {
                                            dataBuilder.entries.get(adapterPosition).isPinned = false;
                                        }
                                    }
                                }
                                hideKeyboardAndClear(searchEdit);

                            } else {
                                if (selectedEntries.size() + 1 > 10) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "一次最多只能发送给10个人");
                                    hideKeyboardAndClear(searchEdit);
                                    return false;
                                }
                                // The entry from entryMap is stored rather than the search row, so
                                // later lookups by userid or position match the full list.
                                selectedEntries.add(beanMine);
                                selectedByKey.put(beanMine.contact.getUserid(), beanMine);
                                selectedAdapter.setEntries(selectedEntries);
                                updateSelectedWidth(true);
                                updateSendButton();
                                ArrayList<Integer> userIds = dataBuilder.userIdPositions.get(beanMine.contact.getUserid());
                                if (userIds != null&&userIds.size()>0) {
                                    for (int i = 0; i < userIds.size(); i++) {
                                        int adapterPosition = userIds.get(i);
                                        if (adapterPosition >= 0 && adapterPosition < dataBuilder.entries.size()) {
                                            dataBuilder.entries.get(adapterPosition).isPinned = true;
                                            dataBuilder.entries.get(adapterPosition).sectionIndex = adapter.getSelectionRound();
                                        }
                                    }
                                }
                                hideKeyboardAndClear(searchEdit);
                            }
                            return false;
                        }//非多选模式下
                        else {
                            hideKeyboardAndClear(searchEdit);
                            ArrayList<ContactsEntry> beans = new ArrayList<>();
                            beans.add(beanMine);
                            showSendCarDialog(beans,shareBean);
                        }
                        return false;
                    }//非搜索状态
                    else {
                        hideKeyboardAndClear(searchEdit);
                        if (selectMode) {
                            // Same toggle as the search branch, without the pin updates, because
                            // the full list is already shown.
                            int index = indexOfSelected(bean, selectedEntries);
                            if (index >= 0) {
                                selectedEntries.remove(index);
                                selectedByKey.remove(bean.contact.getUserid());
                                selectedAdapter.removeAt(index);
                                updateSelectedWidth(false);
                                updateSendButton();
                                return true;
                            } else {
                                if (selectedEntries.size() + 1 > 10) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "一次最多只能发送给10个人");
                                    return false;
                                }
                                selectedEntries.add(bean);
                                selectedByKey.put(bean.contact.getUserid(), bean);
                                selectedAdapter.setEntries(selectedEntries);
                                updateSelectedWidth(true);
                                updateSendButton();
                                return true;
                            }
                        }//非多选模式下
                        else {
                            ArrayList<ContactsEntry> beans = new ArrayList<>();
                            beans.add(bean);
                            showSendCarDialog(beans,shareBean);
                            return true;
                        }
                    }
                }
            }
        });


        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(layoutManager);
        // A cache size of zero makes rows scrolled off screen rebind, so selection marks changed
        // in the data are redrawn.
        recyclerView.setItemViewCacheSize(0);

        selectedAdapter = new SeleteAdapter();
        selectedRecycler.setAdapter(selectedAdapter);
        selectedRecycler.setLayoutManager(selectedLayoutManager);
        selectedRecycler.setItemViewCacheSize(0);
        // A tap on an avatar in the strip deselects that recipient. p is the strip position, used
        // directly as an index into selectedEntries, which relies on the two lists staying in
        // step.
        selectedAdapter.setOnItemClickListener(new ShareContactAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(boolean selectMode, int p, ContactsEntry bean) {
                if (bean.isGroup) {
                    if (bean==null||bean.group==null) {
                        return false;
                    }
                } else {
                    if (bean==null||bean.contact==null|| TextUtils.isEmpty(bean.contact.getUserid())) {
                        return false;
                    }
                }
                // An out-of-range position changes nothing and still returns true.
                if (bean != null && p >= 0 && p < selectedEntries.size()) {
                    if (bean.isGroup) {
                        if (!isInvalidGroup(bean)) {
                            selectedEntries.remove(p);
                            selectedByKey.remove(String.valueOf(bean.group.getId()));
                            updateSelectedWidth(false);
                            updateSendButton();
                            //点击移除选中群聊,发给选中群聊和联系人页面中，该群聊也应该修改选中状态
                            groupListView.updateSelection(false, bean);
                            // Scans from the end and removes only the first match found.
                            for (int i = groupSelectedEntries.size() - 1; i >= 0; i--) {
                                if ( !isInvalidGroup(bean)&&!isInvalidGroup(groupSelectedEntries.get(i))&&(bean.group.getId() == groupSelectedEntries.get(i).group.getId())) {
                                    groupSelectedEntries.remove(i);
                                    break;
                                }
                            }
                            //同时相同的bean是不是pinned状态置为false
                            if (searching) {
                                ArrayList<Integer> userIds = dataBuilder.userIdPositions.get(String.valueOf(bean.group.getId()));
                                if (userIds != null&&userIds.size()>0) {
                                    for (int i = 0; i < userIds.size(); i++) {
                                        int adapterPosition = userIds.get(i);
                                        if (adapterPosition >= 0 && adapterPosition < dataBuilder.entries.size()) {
                                            dataBuilder.entries.get(adapterPosition).isPinned = false;
                                        }
                                    }
                                }
                            }
                            // Clears the check mark for this group in the main list.
                            adapter.setSelectedForEntry(false, bean);
                            return true;
                        }
                    } else {
                        selectedEntries.remove(p);
                        selectedByKey.remove(bean.contact.getUserid());
                        updateSelectedWidth(false);
                        updateSendButton();

                        // An invalid contact is still removed from the selection, but there is no
                        // userid to look up rows with.
                        if (isInvalidContact(bean)) return true;
                        ArrayList<Integer> userIds = dataBuilder.userIdPositions.get(bean.contact.getUserid());
                        if (userIds != null&&userIds.size()>0) {
                            for (int i = 0; i < userIds.size(); i++) {
                                int adapterPosition = userIds.get(i);
                                if (adapterPosition >= 0 && adapterPosition < dataBuilder.entries.size()) {
                                    dataBuilder.entries.get(adapterPosition).isPinned = false;
                                    // Contact rows are restamped with the current selection round
                                    // even while being unpinned.
                                    dataBuilder.entries.get(adapterPosition).sectionIndex = adapter.getSelectionRound();
                                }
                            }
                        }
                        adapter.setSelectedForEntry(false, bean);
                        return true;
                    }
                }
                return true;
            }
        });

    }

    /**
     * Invalid means a null entry, a null contact or an empty userid; a contact entry is usable
     * only when this returns false.
     */
    public static boolean isInvalidContact(ContactsEntry bean) {
        return bean == null || bean.contact == null || TextUtils.isEmpty(bean.contact.getUserid());
    }

    private boolean isNetworkAvailable() {
        if (HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Invalid means a null entry or a null group.
     */
    public static boolean isInvalidGroup(ContactsEntry bean) {
        return bean == null || bean.group == null;
    }

    /**
     * Offline: shows the error page and requests nothing. Online: shows the loading view and calls
     * loadFriends(true); the result comes back as an ImEventBean in onEventMainThread, which calls
     * loadContacts. Runs on every onResume and on each refresh tap.
     */
    private void refreshState() {
        if (!isNetworkAvailable()) {
            ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(com.qihoo.qchatkit.R.string.connect_failuer_toast));
            errorView.setVisibility(View.VISIBLE);
            errorView.setMessage("网络不给力，点击刷新试试");
            touchIndex.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            touchIndex.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            ImApi.getInstance().loadFriends(true);
        }
    }

    /**
     * Chooses what to show after a load. With no contacts, the "no friends" page appears only once
     * the group page has loaded and reported no groups; otherwise the list, index and search bar
     * show. The index data and entries are pushed to the adapter in every case.
     */
    private void updateVisibility() {
        if ((dataBuilder.entries == null || dataBuilder.entries.size() == 0)) {
            //联系人为空，群组已加载且没有群时，显示您还没有好友
            if (groupLoaded && (!groupMatched)) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setMessage("您还没有好友");
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                touchIndex.setVisibility(View.GONE);
                searchContainer.setVisibility(View.GONE);
            } //有群或群组还没加载时，照常显示列表
            else {
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                touchIndex.setVisibility(View.VISIBLE);
                searchContainer.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            touchIndex.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.VISIBLE);
        }
        touchIndex.setIndexData(dataBuilder.indexBeans);
        adapter.setEntries(dataBuilder.entries);
        adapter.setDataBuilder(dataBuilder);
    }

    /**
     * The strip width is min(count, 7) × 32dp: 3 selected gives 96dp, 9 gives 224dp and the rest
     * scroll. With makeLast the scroll is posted so it runs after the new width is laid out.
     */
    private void updateSelectedWidth(boolean makeLast) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) selectedRecycler.getLayoutParams();
        int count = selectedEntries.size();
        if (count > 7) {
            count = 7;
        }
        lp.width = count * DisplayUtils.dip2px(32.0F);
        selectedRecycler.setLayoutParams(lp);
        if (makeLast) {
            selectedRecycler.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager lm = (LinearLayoutManager) selectedRecycler.getLayoutManager();
                    // For an empty selection this is -1; only the add paths pass makeLast true, so
                    // the list holds at least one entry then.
                    int position = selectedEntries.size() - 1;
                    lm.scrollToPositionWithOffset(position, 0);
                }
            });
        }
    }

    /**
     * Label shows the count, for example 4 selected gives a label ending "(4)". The button is
     * disabled and grey at zero and enabled and highlighted otherwise.
     */
    private void updateSendButton() {
        if (selectedEntries.size() == 0) {
            confirmText.setText("发送");
            confirmText.setTextColor(Color.parseColor("#999999"));
            confirmText.setEnabled(false);
        } else {
            confirmText.setText("发送" + "(" + selectedEntries.size() + ")");
            confirmText.setTextColor(Color.parseColor("#FF2398"));
            confirmText.setEnabled(true);
        }
    }

    /**
     * Runs on the search worker thread. Each ContactBean is wrapped in a new entry with a
     * highlighted name and is pinned if selectedByKey holds its userid, copying that entry's
     * sectionIndex. key must be non-empty, or the indexOf loop never advances; searchContacts
     * rejects blank keywords first.
     */
    private ArrayList<ContactsEntry> buildContactEntries(List<ContactBean> memberBeans, String key) {
        ArrayList<ContactsEntry> entries = new ArrayList<>();
        for (int i = 0; i < memberBeans.size(); i++) {
            ContactsEntry entry = new ContactsEntry();
            entry.contact = memberBeans.get(i);

			/*生成加亮的字符串*/
            ArrayList<String> contents = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();
            StringBuffer format = new StringBuffer();
            String name = entry.contact.getVerifiedName();
            String firstItem;
            String secondItem;
            // Splits the name into alternating plain and matched segments. Example: name "abcab",
            // key "ab" gives segments [ab, c, ab] with colors [color_red, gb, color_red]. If the
            // key never occurs, the loop doesn't run and the highlight is empty.
            int startIndex = name.indexOf(key, 0);
            int endIndex = 0;
            while (startIndex >= 0) {
                firstItem = name.substring(endIndex, startIndex);
                endIndex = startIndex + key.length();
                secondItem = name.substring(startIndex, endIndex);
                if (!TextUtils.isEmpty(firstItem)) {
                    contents.add(firstItem);
                    colors.add(R.color.gb);
                    format.append("%s");
                }
                if (!TextUtils.isEmpty(secondItem)) {
                    contents.add(secondItem);
                    colors.add(com.qihoo.qchatkit.R.color.color_red);
                    format.append("%s");
                }
                // The next search starts after the current match, so matches never overlap.
                startIndex = name.indexOf(key, endIndex);
                if (startIndex < 0) {
                    // When no further match exists, the tail after the last match becomes the
                    // final plain segment.
                    firstItem = name.substring(endIndex);
                    if (!TextUtils.isEmpty(firstItem)) {
                        contents.add(firstItem);
                        colors.add(R.color.gb);
                        format.append("%s");
                    }
                    break;
                }
            }
            entry.highlight = buildSpannable(AppEnvLite.getContext(), format.toString(), colors, contents);
            entry.type = 1;
            // Search rows are new objects, so the selected state is restored from selectedByKey.
            ContactsEntry selectedEntry = selectedByKey.get(entry.contact.getUserid());
            if (selectedEntry != null) {
                entry.isPinned = true;
                entry.sectionIndex = selectedEntry.sectionIndex;
            }
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Same highlighting as buildContactEntries, but it changes the given entries in place and
     * returns that same list. Entries whose group id is in selectedByKey are pinned with the
     * adapter's current selection round. A null input gives a new empty list.
     */
    private ArrayList<ContactsEntry> buildGroupEntries(ArrayList<ContactsEntry> memberBeans, String key) {
        if (memberBeans == null) {
            return new ArrayList<>();
        }
        for (int i = 0; i < memberBeans.size(); i++) {
            ContactsEntry entry = memberBeans.get(i);

			/*生成加亮的字符串*/
            ArrayList<String> contents = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();
            StringBuffer format = new StringBuffer();
            // An invalid entry gets an empty name, so the loop below adds no segments.
            String name;
            if (entry.isGroup) {
                if (!isInvalidGroup(entry)) {
                    name = entry.group.getGroupName();
                } else {
                    name = "";
                }
            } else {
                if (!isInvalidContact(entry)) {
                    name = entry.contact.getVerifiedName();
                } else {
                    name = "";
                }
            }
            String firstItem;
            String secondItem;
            int startIndex = name.indexOf(key, 0);
            int endIndex = 0;
            while (startIndex >= 0) {
                firstItem = name.substring(endIndex, startIndex);
                endIndex = startIndex + key.length();
                secondItem = name.substring(startIndex, endIndex);
                if (!TextUtils.isEmpty(firstItem)) {
                    contents.add(firstItem);
                    colors.add(R.color.gb);
                    format.append("%s");
                }
                if (!TextUtils.isEmpty(secondItem)) {
                    contents.add(secondItem);
                    colors.add(com.qihoo.qchatkit.R.color.color_red);
                    format.append("%s");
                }
                startIndex = name.indexOf(key, endIndex);
                if (startIndex < 0) {
                    firstItem = name.substring(endIndex);
                    if (!TextUtils.isEmpty(firstItem)) {
                        contents.add(firstItem);
                        colors.add(R.color.gb);
                        format.append("%s");
                    }
                    break;
                }
            }
            entry.highlight = buildSpannable(AppEnvLite.getContext(), format.toString(), colors, contents);
            entry.type = 1;
            ContactsEntry selectedEntry = selectedByKey.get(String.valueOf(entry.group.getId()));
            if (selectedEntry != null) {
                entry.isPinned = true;
                entry.sectionIndex = adapter.getSelectionRound();
            }
        }
        return memberBeans;
    }

    /**
     * Creates a new dialog on each call and replaces the field. The dialog's chat callback is
     * forwarded to the host as type 1, and a touch outside the dialog does not close it.
     */
    private void showSendCarDialog(ArrayList<ContactsEntry> beans, ShareSendCarBean shareBean){
        dialog = new ShareSendCarDialog(activity, shareBean, beans,shareInfo);
        dialog.setChatClickListener(new ChatClickListerner() {
            @Override
            public void onChatClick(int type) {
                if (chatClickListener != null) {
                    chatClickListener.onChatClick(1);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds the grouped contact data on the priority queue worker; the task holds this object
     * weakly. onResult runs afterwards and swaps in the new data before refreshing the views.
     */
    private void loadContacts() {
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<ContactsHelper.ContactsDataBuilder>(250, this) {

            @Override
            public ContactsHelper.ContactsDataBuilder doInBackground() {
                ContactsHelper contactsHelper = new ContactsHelper();
                return contactsHelper.buildGroupedData();
            }

            @Override
            public void onResult(ContactsHelper.ContactsDataBuilder arg) {
                // After onPause the result is thrown away, and the old data stays.
                if (destroyed) return;
                if (arg == null) {
                    // A null result becomes an empty builder, so updateVisibility shows the empty
                    // state instead of failing.
                    dataBuilder = new ContactsHelper.ContactsDataBuilder();
                } else {
                    dataBuilder = arg;
                }
                updateVisibility();
            }

            @Override
            public void onResultDropped(ContactsHelper.ContactsDataBuilder arg) {

            }
        });
    }

    /**
     * Case-sensitive match against each cached group, tried in order: name contains the key,
     * pinyin contains the key, id string equals the key. Example: key "12" matches group id 12
     * even if neither its name nor its pinyin holds "12". Each hit becomes a new ContactsEntry
     * filled by copyFrom, in cache order.
     */
    public ArrayList<ContactsEntry> searchGroups(String searchStr) {
        ArrayList<ContactsEntry> resultList = new ArrayList<>();
        if (groupSearchResults == null || groupSearchResults.size() == 0) {
            return resultList;
        }
        synchronized (groupSearchResults) {
        for (int i = 0; i < groupSearchResults.size(); i++) {
            ContactsEntry bean = groupSearchResults.get(i);
            if (bean.group != null) {
                LivingLog.logDebug("serachContact", "bean.sQHGroup.getGroupName()==" + bean.group.getGroupName() + "  searchStr==" + searchStr);
                if (!TextUtils.isEmpty(bean.group.getGroupName()) && (bean.group.getGroupName().contains(searchStr))) {
                    LivingLog.logDebug("serachContact", "111");
                    ContactsEntry searchResultBean = new ContactsEntry();
                    searchResultBean.copyFrom(bean);
                    resultList.add(searchResultBean);
                } else {
                    LivingLog.logDebug("serachContact", "bean.qhPinyin==" + bean.pinyin + "  searchStr==" + searchStr);
                    if (!TextUtils.isEmpty(bean.pinyin) && (bean.pinyin.contains(searchStr))) {
                        LivingLog.logDebug("serachContact", "222");
                        ContactsEntry searchResultBean = new ContactsEntry();
                        searchResultBean.copyFrom(bean);
                        resultList.add(searchResultBean);
                    } else {
                        LivingLog.logDebug("serachContact", "bean.sQHGroup.getId()==" + bean.group.getId() + "  searchStr==" + searchStr);
                        if ((TextUtils.equals(String.valueOf(bean.group.getId()), searchStr))) {
                            LivingLog.logDebug("serachContact", "333");
                            ContactsEntry searchResultBean = new ContactsEntry();
                            searchResultBean.copyFrom(bean);
                            resultList.add(searchResultBean);
                        }
                    }
                }


            }
        }
        }
        return resultList;
    }

    /**
     * Adapter for the avatar strip. setEntries copies the references it is given into its own
     * list, so the strip only changes on setEntries, removeAt or an avatar tap.
     */
    class SeleteAdapter extends RecyclerView.Adapter<SeleteAdapter.ViewHolder> {

        public ArrayList<ContactsEntry> entries = new ArrayList<>();

        public ShareContactAdapter.OnItemClickListener itemClickListener;
        private boolean selectMode = false;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ahf, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Groups show the group avatar and contacts the user avatar; a null entry, contact or
            // group leaves the view as it was bound before.
            ContactsEntry contactsEntry = entries.get(position);
            if (contactsEntry != null) {
                if(!contactsEntry.isGroup){
                    if (contactsEntry.contact != null) {
                        FrescoImageLoader.getInstance().loadImage(viewHolder.avatar, contactsEntry.contact.getAvatar(), "user_avatar");
                    }
                }else{
                    if(contactsEntry.group !=null) {
                        FrescoImageLoader.getInstance().loadImage(viewHolder.avatar, contactsEntry.group.getAvatar(), "user_avatar");
                    }
                }
            }


        }

        /**
         * An out-of-range index is ignored.
         */
        public void removeAt(int index) {
            if (index >= 0 && index < entries.size()) {
                entries.remove(index);
                notifyDataSetChanged();
            }
        }

        public void setOnItemClickListener(ShareContactAdapter.OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        /**
         * A null list is ignored, leaving the current avatars in place.
         */
        public void setEntries(ArrayList<ContactsEntry> beans) {
            if (beans == null) {
                return;
            }
            this.entries.clear();
            this.entries.addAll(beans);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView avatar;

            ViewHolder(View itemView) {
                super(itemView);
                avatar = (SimpleDraweeView) itemView.findViewById(R.id.b2b);
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs first, removing the entry from selectedEntries at the
                        // same position, and then the adapter drops its own copy, so both lists
                        // stay aligned.
                        if (getAdapterPosition() >= 0 && getAdapterPosition() < entries.size()) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(selectMode, getAdapterPosition(), entries.get(getAdapterPosition()));
                            }
                            entries.remove(getAdapterPosition());
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns false when it handled back itself by going from the group page to the contact page;
     * true tells the host to handle back.
     */
    public boolean onBackPressed() {
        int index = flipper.getDisplayedChild();
        if (index == 1) {
            flipper.setDisplayedChild(0);
            return false;
        }
        return true;
    }

    /**
     * The isRegistered check keeps repeated resumes from registering twice. Every resume reloads
     * friends through refreshState.
     */
    public void onResume() {
        destroyed = false;
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        refreshState();
    }

    /**
     * Marking destroyed before unregistering makes results from in-flight background tasks get
     * discarded.
     */
    public void onPause() {
        destroyed = true;
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * The host forwards touches here. A press outside the search box's on-screen rectangle, built
     * from getLocationInWindow and its size, hides the soft keyboard and clears focus if the box
     * has it.
     */
    public void dispatchTouch(MotionEvent event) {
        if (searchEdit == null) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect saveRect = new Rect();
            searchEdit.getHitRect(saveRect);
            int[] loc = new int[2];
            searchEdit.getLocationInWindow(loc);
            saveRect.right = loc[0] + searchEdit.getWidth();
            saveRect.left = loc[0];
            saveRect.top = loc[1];
            saveRect.bottom = loc[1] + searchEdit.getHeight();
            if (!saveRect.contains((int) event.getX(), (int) event.getY())) {
                if (searchEdit != null && searchEdit.hasFocus()) {
                    InputMethodManager imm = (InputMethodManager) AppEnvLite.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    searchEdit.clearFocus();
                }
            }
        }
    }

    public View getView() {
        return flipper;
    }

    /**
     * Ends search mode rather than hiding the keyboard: it clears searching first, so any
     * in-flight search result is discarded, then empties the text, which makes the watcher restore
     * the full list.
     */
    public void hideKeyboardAndClear(EditText searchEdit) {
        searching = false;
        emptyHint.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        if (searchEdit.getText() != null) {
            searchEdit.getText().clear();
        }
    }

    /**
     * Searches contacts and cached groups off the main thread and returns groups first, then
     * contacts. Results arriving after a pause or after search mode ended are dropped.
     */
    public void searchContacts() {
        // Only a whitespace-only check is done here; the untrimmed keyword is what gets searched.
        final String keyword = searchEdit.getText().toString();

        if (TextUtils.isEmpty(keyword.trim())) {
            emptyHint.setVisibility(View.VISIBLE);
            return;
        }
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<List<ContactsEntry>>(250, this) {

            @Override
            public List<ContactsEntry> doInBackground() {
                // Group matches are placed first, with contacts appended after them.
                List<ContactBean> listfordb = ImApi.getInstance().searchContactsByKey(keyword);
                LivingLog.logDebug("serachContact", "搜索私信用户大小==" + listfordb.size());
                ArrayList<ContactsEntry> grouplist = searchGroups(keyword);
                grouplist = buildGroupEntries(grouplist, keyword);
                LivingLog.logDebug("serachContact", "1111--搜索群聊grouplist.size==" + grouplist.size());
                if (listfordb != null) {
                    ArrayList<ContactsEntry> contactEntries = buildContactEntries(listfordb, keyword);
                    LivingLog.logDebug("serachContact", "2222----listfordb.size==" + contactEntries.size());
                    grouplist.addAll(contactEntries);
                }

                LivingLog.logDebug("serachContact", "333----allsize==" + grouplist.size());
                return grouplist;
            }

            @Override
            public void onResult(List<ContactsEntry> arg) {
                // Results that arrive after a pause, or after the search was cleared, would
                // overwrite the full list, so they are dropped.
                if (destroyed || !searching) return;
                if (arg == null) {
                    adapter.setEntries(new ArrayList<ContactsEntry>());
                    emptyHint.setVisibility(View.VISIBLE);
                    return;
                }
                if (arg.size() > 0) {
                    emptyHint.setVisibility(View.GONE);
                } else {
                    emptyHint.setVisibility(View.VISIBLE);
                }
                adapter.setEntries((ArrayList<ContactsEntry>) arg);
            }

            @Override
            public void onResultDropped(List<ContactsEntry> arg) {

            }
        });
    }

    /**
     * Concatenates contents, then adds one color span per segment, using the color resource at the
     * same index in fontIds. Example: [ab, c, ab] gives spans over 0–2, 2–3 and 3–5. fontIds must
     * have at least as many items as contents.
     */
    public SpannableStringBuilder buildSpannable(Context context, String format, ArrayList<Integer> fontIds, ArrayList<String> contents) {
        int len = contents.size();
        StringBuffer tmpString = new StringBuffer();
        for (int i = 0; i < len; i++) {
            tmpString.append(contents.get(i));
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(tmpString.toString());
        int index = 0;
        for (int i = 0; i < len; i++) {
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(fontIds.get(i))), index, index + contents.get(i).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            index += contents.get(i).length();
        }
        return builder;
    }

    public void setChatClickListener(ChatClickListerner chatClickListener) {
        this.chatClickListener = chatClickListener;
    }

    /**
     * Handles the refresh button and the group entry button. The group page is given the mode, the
     * selected groups, and the number of selected non-groups: 5 selected including 2 groups gives
     * 3.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.qihoo.qchatkit.R.id.refresh_btn) {
            refreshState();
        }else if(v.getId() == R.id.a8s) {
            hideKeyboardAndClear(searchEdit);
            flipper.setDisplayedChild(1);
            if (groupListView != null) {
                groupListView.initSelectState(selectMode, groupSelectedEntries, selectedEntries.size()-groupSelectedEntries.size());
            }
        }
    }

    /**
     * Runs on the main thread. It acts only if loadingView's tag equals timestamp. Completion
     * loads local contacts; an error shows the error page only while the list is empty and
     * otherwise keeps the current list; the loading event is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImEventBean msgBean) {
        if (loadingView != null) {
            long time = (long) loadingView.getTag();
            if (time != timestamp) {
                return;
            }
        }
        if (msgBean == null) {
            return;
        }
        LivingLog.logDebug("zhannei", "msgBean.type==" + msgBean.type);
        if (msgBean.type == ImEventBean.Event_Load_Friends_From_Cloud_Completed) {
            LivingLog.logDebug("zhannei", "加载本地联系人");
            loadContacts();
        }
        if (msgBean.type == ImEventBean.Event_Load_Friends_From_Cloud_Error) {
            if (adapter != null && adapter.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setMessage("加载失败，请重试");
                loadingView.setVisibility(View.GONE);
                touchIndex.setVisibility(View.GONE);
                searchContainer.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                touchIndex.setVisibility(View.VISIBLE);
                searchContainer.setVisibility(View.VISIBLE);
            }
        }
        if (msgBean.type == ImEventBean.Event_Load_Friends_From_Cloud_Loading) {
            LivingLog.logDebug("zhannei", "加载中");
        }
    }

    /**
     * When an image-share message arrives, the send dialog is closed if it is showing and the host
     * is notified with type 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean msgBean) {
        if (msgBean == null) {
            return;
        }
        if (msgBean.getIsImgShare()) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (chatClickListener != null) {
                chatClickListener.onChatClick(1);
            }
        }
    }

}
