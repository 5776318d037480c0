/*
 * Builds the contact picker used to share an item: a scrollable contact list with a letter index,
 * a search box, and a horizontal strip of avatars for the contacts picked so far. A tap outside
 * multi-select mode opens ShareSendCarDialog for one contact; multi-select mode collects up to 10
 * contacts and sends them together. Contacts arrive in two steps: onResume calls refreshContacts,
 * which asks ImApi to reload, and a later EventBus event of type TYPE_LOAD_LOCAL starts an
 * asynchronous load into dataBuilder. selectedEntries and selectedEntryMap hold the same
 * selection, one ordered and one keyed by user id, and every add or remove updates both. Callers
 * construct the view, attach getView, then pair onResume with onPause to register and unregister
 * the EventBus subscriber.
 */
package com.bralefen.contacts.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.contacts.helper.ContactsEntry;
import com.bralefen.contacts.helper.ContactsHelper;
import com.bralefen.contacts.views.TouchIndexView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.ImEventBean;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.priorityqueue.task.MsgWeakReCallBackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the retry control inside errorView. It also subscribes to
 * ImEventBean events on the main thread, but only between onResume and onPause.
 */
public class ShareContactListView implements View.OnClickListener {
    private Activity activity;
    private View rootView;

    private View loadingView;
    private RecyclerView contactRecyclerView;
    private RecyclerView selectedRecyclerView;
    private ViewEmpty emptyView;
    private RelativeLayout bottomBar;
    private TextView emptySearchText;

    private TextView titleText;
    private TextView cancelButton;
    private TextView sendButton;

    private TextView indexHintText;
    private TouchIndexView letterIndexView;
    private EditText searchEditText;
    private ImageView clearSearchButton;

    private LinearLayoutManager contactLayoutManager;
    private LinearLayoutManager selectedLayoutManager;

    private ShareContactAdapter contactAdapter;
    private SeleteAdapter selectedAdapter;
    private ViewError errorView;

    /**
     * Stamped once in initViews and stored as the tag of loadingView. onEventMainThread ignores an
     * event unless that tag still equals this value.
     */
    private long createTime = 0L;

    /**
     * Set by onPause and cleared by onResume. Both async callbacks return early while it is true,
     * so results that finish after a pause never touch the views.
     */
    private boolean destroyed = false;
    /**
     * True while the search box holds non-blank text. It routes contact taps through the search
     * branch, and searchContacts drops results that arrive once it is false.
     */
    private boolean searching = false;
    private ChatClickListerner chatClickListener = null;

    /**
     * Ordered selection that backs the avatar strip and the send count. The entries are the
     * canonical objects from dataBuilder, not the search copies.
     */
    public ArrayList<ContactsEntry> selectedEntries = new ArrayList<>();
    /**
     * Same selection keyed by user id. buildSearchEntries uses it to mark fresh search results as
     * already selected.
     */
    public ConcurrentHashMap<String, ContactsEntry> selectedEntryMap = new ConcurrentHashMap<>();

    private ShareSendCarBean sendCarBean = null;
    /**
     * Holds the full contact list, its letters and the lookup maps. It starts empty and is
     * replaced as a whole after each local load.
     */
    private ContactsHelper.ContactsDataBuilder dataBuilder = new ContactsHelper.ContactsDataBuilder();

    public ShareContactListView(Activity activity, ShareSendCarBean bean) {
        this.activity = activity;
        this.sendCarBean = bean;
        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // initViews gives this listener to only one view, the t0 child of errorView, so a tap on
        // it retries the load.
        if (id == R.id.t0) {
            refreshContacts();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImEventBean msgBean) {
        // Unboxes the tag set in initViews. Any event is skipped unless loadingView is missing or
        // its tag still matches this instance's createTime.
        if (loadingView != null && (Long) loadingView.getTag() != createTime) {
            return;
        }
        if (msgBean == null) {
            return;
        }
        LivingLog.d("zhannei", "msgBean.type==" + msgBean.type);
        // Only this event type reloads data. The event is expected to follow the reload that
        // refreshContacts started through ImApi.
        if (msgBean.type == ImEventBean.TYPE_LOAD_LOCAL) {
            LivingLog.d("zhannei", "加载本地联系人");
            loadLocalContacts();
        }

        if (msgBean.type == ImEventBean.TYPE_LOAD_RESULT) {
            // A load result restores the list chrome, including while multi-select is active.
            if (contactAdapter != null && contactAdapter.isMultiSelect()) {
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                errorView.setMessage("加载失败，请重试");
                loadingView.setVisibility(View.GONE);
                letterIndexView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                letterIndexView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }
        }

        // The loading event is only logged; the spinner was already shown by refreshContacts.
        if (msgBean.type == ImEventBean.TYPE_LOADING) {
            LivingLog.d("zhannei", "加载中");
        }
    }

    private void loadLocalContacts() {
        // asyncInvoke performs the load and its return value is handed to onResult. onError is
        // empty, so a failed load leaves the current list and spinner state as they were.
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<ContactsHelper.ContactsDataBuilder>(250, this) {
            @Override
            public ContactsHelper.ContactsDataBuilder asyncInvoke() {
                return ContactsHelper.getInstance().loadContacts();
            }

            @Override
            public void onResult(ContactsHelper.ContactsDataBuilder result) {
                if (destroyed) return;
                // A null result becomes an empty builder, so updateContactViews shows the empty
                // state instead of dereferencing null.
                if (result == null) {
                    dataBuilder = new ContactsHelper.ContactsDataBuilder();
                } else {
                    dataBuilder = result;
                }
                updateContactViews();
            }

            @Override
            public void onError(ContactsHelper.ContactsDataBuilder result) {

            }
        });
    }

    /**
     * 更新状态
     */
    private void updateContactViews() {
        // With no contacts, the empty message replaces the index and the bottom bar. Otherwise the
        // list chrome is shown. In both cases the spinner and error view are hidden.
        if (dataBuilder.contacts == null || dataBuilder.contacts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setMessage("您还没有好友");
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            letterIndexView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            letterIndexView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
        // The letters and contacts are passed on even when empty, so an earlier list is replaced
        // rather than kept.
        letterIndexView.setLetters(dataBuilder.letters);
        contactAdapter.setContacts(dataBuilder.contacts);
        contactAdapter.setContacts(dataBuilder);
    }

    /**
     * Recomputes the send label from the selection size. For example, 3 selected gives a black,
     * enabled label with "(3)" appended, and 0 selected gives a grey, disabled label with no
     * count.
     */
    private void updateSendButton() {
        if (selectedEntries.size() == 0) {
            sendButton.setText("发送");
            sendButton.setTextColor(Color.parseColor("#999999"));
            sendButton.setEnabled(false);
        } else {
            sendButton.setText("发送(" + selectedEntries.size() + ")");
            sendButton.setTextColor(Color.parseColor("#000000"));
            sendButton.setEnabled(true);
        }
    }

    /**
     * Wires every child view and adapter. Several listeners created here refer to fields assigned
     * further down, such as contactAdapter and letterIndexView; this works because the listeners
     * run only on later user input.
     */
    private void initViews() {
        // Must run before loadingView.setTag below, because that tag is what onEventMainThread
        // compares against.
        createTime = System.currentTimeMillis();
        // The layout is inflated with the application context from AppEnvLite, while the layout
        // managers below use the activity.
        rootView = LinearLayout.inflate(AppEnvLite.getContext(), R.layout.o00oo0o, null);
        contactRecyclerView = (RecyclerView) rootView.findViewById(R.id.C);
        selectedRecyclerView = rootView.findViewById(R.id.x0);
        contactLayoutManager = new LinearLayoutManager(this.activity);
        // Vertical layout for the contact list and horizontal for the avatar strip.
        // contactLayoutManager is also used by the letter index to jump to positions.
        selectedLayoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);

        loadingView = rootView.findViewById(R.id.A);
        loadingView.setTag(createTime);

        emptySearchText = (TextView) rootView.findViewById(R.id.oooo000oo00oo0); // 搜索无结果时提示
        emptyView = rootView.findViewById(R.id.g);
        emptyView.setMessage("互相关注可以成为好友哦~");

        searchEditText = rootView.findViewById(R.id.e);
        clearSearchButton = rootView.findViewById(R.id.G0);
        // Emptying the text fires the TextWatcher below, which restores the full list and hides
        // this button.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        bottomBar = (RelativeLayout) rootView.findViewById(R.id.C0);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchText = s.toString();
                // Blank or whitespace-only input counts as no search: the full dataBuilder list is
                // shown again and the index returns.
                if (TextUtils.isEmpty(searchText) || TextUtils.isEmpty(searchText.trim())) {
                    // 还原联系人信息
                    contactAdapter.setContacts(dataBuilder.contacts);
                    letterIndexView.setVisibility(View.VISIBLE);
                    searching = false;
                    emptySearchText.setVisibility(View.GONE);
                    clearSearchButton.setVisibility(View.GONE);
                } else {
                    letterIndexView.setVisibility(View.GONE);
                    searching = true;
                    clearSearchButton.setVisibility(View.VISIBLE);
                    // Every non-blank edit submits a new asynchronous search; searching is set
                    // first so that the results are accepted.
                    searchContacts();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        errorView = rootView.findViewById(R.id.h);
        errorView.findViewById(R.id.t0).setOnClickListener(this);
        errorView.setMessage("加载失败，请重试");

        cancelButton = (TextView) rootView.findViewById(R.id.ooo000ooo000oo);
        titleText = (TextView) rootView.findViewById(R.id.oo00oo00oo00oo);
        titleText.setText(activity.getString(R.string.P));
        sendButton = (TextView) rootView.findViewById(R.id.oooo0000oooo00);

        // The tag on each button is the mode flag: 1 means normal mode, where cancel closes and
        // send enters multi-select; 0 means multi-select, where cancel leaves the mode and send
        // opens the dialog.
        cancelButton.setTag(1);
        sendButton.setTag(1);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the search first means that a later list refresh from the TextWatcher
                // shows the full contacts.
                clearSearchInput(searchEditText);

                int tag = (int) cancelButton.getTag();
                if (tag == 1) {
                    // 关闭
                    if (chatClickListener != null) {
                        // Closing is delegated to the outside listener with a fixed value of 1.
                        chatClickListener.onChatClick(1);
                    }
                } else {
                    // 取消
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "SelectContactPage_Close");
                    // Leaving multi-select resets both selection containers, the strip and its
                    // width, then puts the buttons back into normal mode with tag 1.
                    cancelButton.setTag(1);
                    cancelButton.setText("关闭");

                    contactAdapter.setMultiSelect(false);

                    selectedEntries.clear();
                    selectedEntryMap.clear();

                    sendButton.setTag(1);
                    sendButton.setText("多选");
                    titleText.setText(activity.getString(R.string.P));
                    sendButton.setTextColor(Color.parseColor("#000000"));
                    sendButton.setEnabled(true);

                    selectedAdapter.setEntries(selectedEntries);
                    updateSelectedListWidth(false);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchInput(searchEditText);
                int tag = (int) sendButton.getTag();
                if (tag == 1) {
                    // Guards against entering multi-select twice when the adapter is already in
                    // that mode while the tag still reads 1.
                    if (contactAdapter.isMultiSelect()) {
                        return;
                    }
                    contactAdapter.setMultiSelect(true);
                    // Switching the send tag to 0 before updateSendButton means the next tap sends
                    // instead of toggling. With an empty selection the button starts disabled.
                    sendButton.setTag(0);
                    updateSendButton();
                    cancelButton.setText("取消");
                    cancelButton.setTag(0);
                    titleText.setText(activity.getString(R.string.O));
                } else {
                    LivingLog.d("OnItemClickListener", "点击发送多选");
                    // Passes the live selectedEntries list itself rather than a copy.
                    showSendCarDialog(selectedEntries, sendCarBean);
                    // 点击发送多选
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "SelectContactPage_MultipleSelect");
                }
            }
        });

        indexHintText = rootView.findViewById(R.id.o0o0o0o);
        letterIndexView = (TouchIndexView) rootView.findViewById(R.id.o00000);
        letterIndexView.setOnTouchLetterListener(new TouchIndexView.OnTouchLetterListener() {
            @Override
            public void onTouchLetterChanged(String curr, String pre, boolean touched) {
                // A touched, non-empty letter moves the list. For example, if letterIndexMap maps
                // "B" to 12, row 12 is scrolled to the top with a zero offset. "*" still scrolls
                // but keeps the hint bubble hidden.
                if (touched && !TextUtils.isEmpty(curr)) {
                    if (curr.equals("*")) {
                        indexHintText.setVisibility(View.GONE);
                        indexHintText.setText(curr);
                    } else {
                        indexHintText.setVisibility(View.VISIBLE);
                        indexHintText.setText(curr);
                    }

                    if (dataBuilder.letterIndexMap != null && dataBuilder.letterIndexMap.containsKey(curr)) {
                        int index = dataBuilder.letterIndexMap.get(curr);
                        contactLayoutManager.scrollToPositionWithOffset(index, 0);
                    }
                } else {
                    // On release, or for an empty letter, the bubble is hidden; the text is still
                    // set to the current value.
                    indexHintText.setVisibility(View.GONE);
                    indexHintText.setText(curr);
                }
            }
        });

        contactAdapter = new ShareContactAdapter();
        contactAdapter.setOnItemClickListener(new ShareContactAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(boolean multiSelect, int position, ContactsEntry entry) {
                // Entries without a user id can't be tracked in selectedEntryMap or positionMap,
                // so they are ignored.
                if (entry == null || entry.contact == null || TextUtils.isEmpty(entry.contact.getUserid())) {
                    return false;
                }

                if (searching) {
                    // 选择后 清除搜索框
                    entry = findSelectableEntry(entry, dataBuilder.contacts);
                    if (isInvalidEntry(entry)) {
                        return false;
                    }
                    if (multiSelect) {
                        // Membership is decided by user id through findContactIndex, so a search
                        // copy and the canonical entry count as the same contact.
                        int index = findContactIndex(entry, selectedEntries);
                        if (index >= 0) {
                            selectedEntries.remove(index);
                            selectedEntryMap.remove(entry.contact.getUserid());
                            selectedAdapter.removeAt(index);

                            sendButton.setText("发送(" + selectedEntries.size() + ")");
                            updateSelectedListWidth(false);
                            updateSendButton();

                            // 更新当前联系人的选中状态
                            ArrayList<Integer> positions = dataBuilder.positionMap.get(entry.contact.getUserid());
                            if (positions != null && positions.size() > 0) {
                                for (int i = 0; i < positions.size(); i++) {
                                    int pos = positions.get(i);
                                    if (pos >= 0 && pos < dataBuilder.contacts.size()) {
                                        dataBuilder.contacts.get(pos).selected = false;
                                    }
                                }
                            }
                            // Clearing the search returns to the full list through the
                            // TextWatcher, which is where the updated selected flags become
                            // visible.
                            clearSearchInput(searchEditText);
                        } else {
                            // Caps the selection at 10: with 10 already chosen, 10 + 1 = 11
                            // exceeds the limit, so a toast is shown and nothing is added.
                            if (selectedEntries.size() + 1 > 10) {
                                ToastUtils.show(AppEnvLite.getContext(), "一次最多只能发送给10个人");
                                clearSearchInput(searchEditText);
                                return false;
                            }
                            selectedEntries.add(entry);
                            selectedEntryMap.put(entry.contact.getUserid(), entry);

                            sendButton.setText("发送(" + selectedEntries.size() + ")");
                            selectedAdapter.setEntries(selectedEntries);
                            updateSelectedListWidth(true);
                            updateSendButton();

                            // 更新当前联系人的选中状态
                            ArrayList<Integer> positions = dataBuilder.positionMap.get(entry.contact.getUserid());
                            if (positions != null && positions.size() > 0) {
                                for (int i = 0; i < positions.size(); i++) {
                                    int pos = positions.get(i);
                                    if (pos >= 0 && pos < dataBuilder.contacts.size()) {
                                        dataBuilder.contacts.get(pos).selected = true;
                                        // The stored selectedTime comes from the adapter so the
                                        // full list can keep its own selection ordering.
                                        dataBuilder.contacts.get(pos).selectedTime = contactAdapter.getSelectedTime();
                                    }
                                }
                            }
                            clearSearchInput(searchEditText);
                        }
                    } else {
                        // In single-select mode a search tap clears the box and sends to that one
                        // contact at once.
                        clearSearchInput(searchEditText);
                        ArrayList<ContactsEntry> chooseEntries = new ArrayList<>();
                        chooseEntries.add(entry);
                        showSendCarDialog(chooseEntries, sendCarBean);
                    }
                } else {
                    // Outside search the tapped entry is already the canonical object, so no
                    // lookup or positionMap update happens in this branch.
                    clearSearchInput(searchEditText);
                    if (multiSelect) {
                        int index = findContactIndex(entry, selectedEntries);
                        if (index >= 0) {
                            selectedEntries.remove(index);
                            selectedEntryMap.remove(entry.contact.getUserid());
                            selectedAdapter.removeAt(index);

                            sendButton.setText("发送(" + selectedEntries.size() + ")");
                            updateSelectedListWidth(false);
                            updateSendButton();
                        } else {
                            if (selectedEntries.size() + 1 > 10) {
                                ToastUtils.show(AppEnvLite.getContext(), "一次最多只能发送给10个人");
                                return false;
                            }
                            selectedEntries.add(entry);
                            selectedEntryMap.put(entry.contact.getUserid(), entry);

                            sendButton.setText("发送(" + selectedEntries.size() + ")");
                            selectedAdapter.setEntries(selectedEntries);
                            updateSelectedListWidth(true);
                            updateSendButton();
                        }
                    } else {
                        ArrayList<ContactsEntry> chooseEntries = new ArrayList<>();
                        chooseEntries.add(entry);
                        showSendCarDialog(chooseEntries, sendCarBean);
                    }
                    // Only the non-search branch returns true; each search branch ends at the
                    // false below.
                    return true;
                }
                return false;
            }
        });
        contactRecyclerView.setAdapter(contactAdapter);
        contactRecyclerView.setLayoutManager(contactLayoutManager);
        // With a view cache size of 0, scrolled-away rows are rebound when they reappear, so they
        // pick up changed selected flags.
        contactRecyclerView.setItemViewCacheSize(0);

        selectedAdapter = new SeleteAdapter();
        selectedRecyclerView.setAdapter(selectedAdapter);
        selectedRecyclerView.setLayoutManager(selectedLayoutManager);
        selectedRecyclerView.setItemViewCacheSize(0);
        // Handles avatar taps in the strip. The position is an index into the strip adapter's own
        // list, which is kept in the same order as selectedEntries.
        selectedAdapter.setItemClickListener(new ShareContactAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(boolean multiSelect, int position, ContactsEntry entry) {
                if (entry == null || entry.contact == null || TextUtils.isEmpty(entry.contact.getUserid())) {
                    return false;
                }
                // The position is checked against selectedEntries before removal. The strip
                // adapter trims its own copy only after this callback returns.
                if (entry != null && position >= 0 && position < selectedEntries.size()) {
                    selectedEntries.remove(position);
                    selectedEntryMap.remove(entry.contact.getUserid());

                    sendButton.setText("发送(" + selectedEntries.size() + ")");
                    // The send label and enabled state are recomputed through updateSendButton.
                    updateSendButton();
                    updateSelectedListWidth(false);

                    // Selection flags live on the canonical entries in dataBuilder.contacts, so
                    // they are cleared through positionMap by user id.
                    if (!isInvalidEntry(entry)) {
                        // 更新当前联系人的选中状态
                        ArrayList<Integer> positions = dataBuilder.positionMap.get(entry.contact.getUserid());
                        if (positions != null && positions.size() > 0) {
                            for (int i = 0; i < positions.size(); i++) {
                                int pos = positions.get(i);
                                if (pos >= 0 && pos < dataBuilder.contacts.size()) {
                                    dataBuilder.contacts.get(pos).selected = false;
                                    dataBuilder.contacts.get(pos).selectedTime = contactAdapter.getSelectedTime();
                                }
                            }
                        }

                        // While a search is showing, only the matching search row is refreshed.
                        // Otherwise the whole list is redrawn to drop the check mark.
                        if (searching) {
                            // 搜索时 只更新当前联系人
                            contactAdapter.updateEntry(false, entry);
                        } else {
                            // 正常状态下 移除多选时，更新所有
                            contactAdapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            }
        });
    }

    private boolean isNetworkAvailable() {
        if (HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without a network connection it shows the error view and stops. Otherwise it shows the
     * spinner and asks ImApi to reload; the list is filled later, when the EventBus event arrives.
     */
    private void refreshContacts() {
        if (!isNetworkAvailable()) {
            ToastUtils.show(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.o00));
            errorView.setVisibility(View.VISIBLE);
            errorView.setMessage("网络不给力，点击刷新试试");
            letterIndexView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            return;
        }
        errorView.setVisibility(View.GONE);
        letterIndexView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        ImApi.getInstance().reloadContacts(true);
    }

    /**
     * Unregistering here and re-registering in onResume keeps events from reaching this view while
     * it is paused.
     */
    public void onPause() {
        destroyed = true;
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * The keyword is read once, when the task is submitted. Tasks for earlier keywords may still
     * finish later, and onResult only checks the searching flag, not the keyword.
     */
    public void searchContacts() {
        final String keyword = searchEditText.getText().toString();
        // The TextWatcher calls this only with non-blank text, so the blank branch matters only
        // for other callers of this public method.
        if (TextUtils.isEmpty(keyword.trim())) {
            emptySearchText.setVisibility(View.VISIBLE);
            return;
        }
        // 异步搜索
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<List<ContactsEntry>>(250, this) {
            @Override
            public List<ContactsEntry> asyncInvoke() {
                List<ContactBean> contacts = ImApi.getInstance().search(keyword);
                if (contacts != null) {
                    return buildSearchEntries(contacts, keyword);
                }
                return new ArrayList<>();
            }

            @Override
            public void onResult(List<ContactsEntry> result) {
                // Results are dropped once paused or once the search has been cleared, so a late
                // result can't replace the restored full list.
                if (destroyed || !searching) return;
                if (result == null) {
                    contactAdapter.setContacts(new ArrayList<ContactsEntry>());
                    emptySearchText.setVisibility(View.VISIBLE);
                    return;
                }
                if (result.size() > 0) {
                    emptySearchText.setVisibility(View.GONE);
                } else {
                    emptySearchText.setVisibility(View.VISIBLE);
                }
                // The cast holds because both return paths of asyncInvoke build an ArrayList.
                contactAdapter.setContacts((ArrayList<ContactsEntry>) result);
            }

            @Override
            public void onError(List<ContactsEntry> result) {

            }
        });
    }

    /**
     * Compares user ids, not object identity, and keeps the last match. It returns -1 when nothing
     * matches or the entry has no user id.
     */
    private int findContactIndex(ContactsEntry entry, ArrayList<ContactsEntry> entries) {
        if (isInvalidEntry(entry)) {
            return -1;
        }
        int foundIndex = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (entry.contact.getUserid().equals(entries.get(i).contact.getUserid())) {
                foundIndex = i;
            }
        }
        return foundIndex;
    }

    public View getView() {
        return rootView;
    }

    /**
     * Registers only if needed, so repeated resumes don't double-register. Every resume also
     * triggers a fresh network reload.
     */
    public void onResume() {
        destroyed = false;
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        refreshContacts();
    }

    public void setChatClickListener(ChatClickListerner listener) {
        this.chatClickListener = listener;
    }

    /**
     * Meant to be fed touch events from the host. On ACTION_DOWN it builds the box from the
     * field's window location and size, overwriting the hit rect values. A touch outside that box
     * while the field has focus hides the keyboard and drops focus.
     */
    public void hideKeyboardOnTouch(MotionEvent ev) {
        if (searchEditText == null) {
            return;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            searchEditText.getHitRect(rect);
            int[] location = new int[2];
            searchEditText.getLocationInWindow(location);
            rect.right = location[0] + searchEditText.getWidth();
            rect.left = location[0];
            rect.top = location[1];
            rect.bottom = location[1] + searchEditText.getHeight();
            if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
                if (searchEditText != null && searchEditText.hasFocus()) {
                    InputMethodManager imm = (InputMethodManager) AppEnvLite.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    searchEditText.clearFocus();
                }
            }
        }
    }

    /**
     * Each dialog gets a callback that forwards a fixed value of 1 to the outside listener,
     * whatever type the dialog reports. Touches outside the dialog don't dismiss it.
     */
    private void showSendCarDialog(ArrayList<ContactsEntry> chooseEntries, ShareSendCarBean shareSendCarBean) {
        ShareSendCarDialog shareSendCarDialog = new ShareSendCarDialog(activity, shareSendCarBean, chooseEntries);
        shareSendCarDialog.setChatClickListener(new ChatClickListerner() {
            @Override
            public void onChatClick(int type) {
                if (chatClickListener != null) {
                    chatClickListener.onChatClick(1);
                }

            }
        });
        shareSendCarDialog.setCanceledOnTouchOutside(false);
        shareSendCarDialog.show();
    }

    /**
     * Sets searching to false before clearing the text, so a search result still in flight is
     * discarded. The TextWatcher fired by the clear then restores the full list. The parameter
     * shadows the field of the same name.
     */
    public void clearSearchInput(EditText searchEditText) {
        searching = false;
        emptySearchText.setVisibility(View.GONE);
        clearSearchButton.setVisibility(View.GONE);
        if (searchEditText.getText() != null) {
            searchEditText.getText().clear();
        }
    }

    /**
     * The lookup goes only through dataBuilder.entryMap by user id; the list argument is not read.
     */
    private ContactsEntry findSelectableEntry(ContactsEntry entry, ArrayList<ContactsEntry> entries) {
        if (isInvalidEntry(entry)) {
            return null;
        }
        ContactsEntry entryFound = dataBuilder.entryMap.get(entry.contact.getUserid());
        return entryFound;
    }

    public static boolean isInvalidEntry(ContactsEntry entry) {
        return entry == null || entry.contact == null || TextUtils.isEmpty(entry.contact.getUserid());
    }

    /**
     * The strip is sized to fit at most seven avatars of 32dp each: 3 selected gives 96dp, 9
     * selected is capped at 7 × 32 = 224dp, and 0 gives a width of zero.
     */
    private void updateSelectedListWidth(boolean scrollToLast) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectedRecyclerView.getLayoutParams();
        int count = selectedEntries.size();
        if (count > 7) {
            count = 7;
        }
        layoutParams.width = count * DisplayUtils.dp(32.0F);
        selectedRecyclerView.setLayoutParams(layoutParams);
        if (scrollToLast) {
            // The scroll is posted so that it runs after the new width and the adapter change have
            // been laid out, landing on the newest avatar.
            selectedRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayoutManager) selectedRecyclerView.getLayoutManager()).scrollToPositionWithOffset(selectedEntries.size() - 1, 0);
                }
            });
        }
    }

    /**
     * Splits each verified name into plain and matched pieces, with one color resource for matches
     * and another for the rest. For the name "abcab" and keyword "ab" the pieces are "ab" (match),
     * "c" (plain) and "ab" (match); the empty lead and tail are skipped. A name without the
     * keyword produces no pieces.
     */
    private ArrayList<ContactsEntry> buildSearchEntries(List<ContactBean> contacts, String keyword) {
        ArrayList<ContactsEntry> entries = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            ContactsEntry entry = new ContactsEntry();
            entry.contact = contacts.get(i);
            ArrayList<String> values = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();

            StringBuffer format = new StringBuffer();
            String name = entry.contact.getVerifiedName();
            int index = name.indexOf(keyword, 0);
            int newIndex = 0;
            while (index >= 0) {
                String start = name.substring(newIndex, index);
                newIndex = index + keyword.length();
                String end = name.substring(index, newIndex);

                if (!TextUtils.isEmpty(start)) {
                    values.add(start);
                    colors.add(R.color.o0o);
                    format.append("%s");
                }
                if (!TextUtils.isEmpty(end)) {
                    values.add(end);
                    colors.add(R.color.oo0);
                    format.append("%s");
                }
                index = name.indexOf(keyword, newIndex);
                if (index < 0) {
                    String tail = name.substring(newIndex);
                    if (!TextUtils.isEmpty(tail)) {
                        values.add(tail);
                        colors.add(R.color.o0o);
                        format.append("%s");
                    }
                    break;
                }
            }

            entry.highlightText = buildHighlightText(AppEnvLite.getContext(), format.toString(), colors, values);
            entry.type = 1;
            // Search results are new objects, so selection is copied from selectedEntryMap to keep
            // check marks and ordering right in the result list.
            ContactsEntry selectedEntry = selectedEntryMap.get(entry.contact.getUserid());
            if (selectedEntry != null) {
                // 已选择
                entry.selected = true;
                entry.selectedTime = selectedEntry.selectedTime;
            }
            entries.add(entry);
        }
        return entries;
    }

    /**
     * 联系人 - 搜索 - 高亮设置
     */
    public SpannableStringBuilder buildHighlightText(Context context, String format, ArrayList<Integer> highLightColors, ArrayList<String> highLigntstrings) {
        String textString;
        SpannableStringBuilder highlightText = null;
        int length = highLigntstrings.size();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            stringBuffer.append(highLigntstrings.get(i));
        }
        textString = stringBuffer.toString();
        highlightText = new SpannableStringBuilder(textString);
        // 高亮
        int start = 0;
        for (int i = 0; i < length; i++) {
            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(highLightColors.get(i)));
            highlightText.setSpan(span, start, start + highLigntstrings.get(i).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            start += highLigntstrings.get(i).length();
        }
        return highlightText;
    }

    /**
     * Adapter for the avatar strip. It keeps its own copy of the selection, which setEntries
     * replaces and removals trim.
     */
    class SeleteAdapter extends RecyclerView.Adapter<SeleteAdapter.ViewHolder> {
        public ArrayList<ContactsEntry> entries = new ArrayList<>();
        private boolean multiSelect = false;

        public ShareContactAdapter.OnItemClickListener itemClickListener;

        @Override
        public int getItemCount() {
            return entries.size();
        }

        /**
         * Out-of-range indexes are ignored, so a removal already done by the ViewHolder click
         * can't throw here.
         */
        public void removeAt(int index) {
            if (index >= 0 && index < entries.size()) {
                entries.remove(index);
                notifyDataSetChanged();
            }
        }

        /**
         * Null input leaves the strip unchanged. The list is copied, so later changes to
         * selectedEntries show only after the next call.
         */
        public void setEntries(ArrayList<ContactsEntry> entries) {
            if (entries == null) {
                return;
            }
            this.entries.clear();
            this.entries.addAll(entries);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.o00000, viewGroup, false);
            ViewHolder holder = new ViewHolder(root);
            return holder;
        }

        public void setItemClickListener(ShareContactAdapter.OnItemClickListener l) {
            this.itemClickListener = l;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Entries with no contact are skipped, and no avatar is loaded for them.
            ContactsEntry entry = entries.get(position);

            if (entry == null || entry.contact == null) {
                return;
            }
            FrescoImageLoader.getInstance().load(holder.avatarView, entry.contact.getAvatar(), "user_avatar");
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView avatarView;

            ViewHolder(View root) {
                super(root);

                avatarView = (SimpleDraweeView) root.findViewById(R.id.m);
                // The listener runs first and removes the same position from selectedEntries. This
                // adapter then removes its own entry at that index, which keeps the two lists
                // aligned.
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 头像点击 移除
                        if (getAdapterPosition() >= 0 && getAdapterPosition() < entries.size()) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(multiSelect, getAdapterPosition(), getOwnerAdapter().entries.get(getAdapterPosition()));
                            }
                            getOwnerAdapter().entries.remove(getAdapterPosition());
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            final SeleteAdapter getOwnerAdapter() {
                return SeleteAdapter.this;
            }
        }

    }

}
