/*
 * Builds its title bar and list in code. The groups are loaded once, the first time the view is
 * attached, and the result is posted to the main thread before the list is rebuilt. One `selected`
 * list is shared by the Done button, the tick marks, taps in the list and updates from the share
 * page. Entries are matched by group id, not by object. Select mode and the contact count come
 * only from `initSelectState`; until it is called, taps go to `onGroupClick` and Done is hidden.
 */
package com.bralefen.newimchat.share;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.contacts.helper.ContactsEntry;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.group.QHGroupManager;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The share page's list of the user's group chats. Once attached it loads the groups and tells
 * the listener whether there are any (onSelectChanged). In single mode a tap shares to the group
 * (onGroupClick); in select mode taps tick groups, up to 10 recipients together with the contacts
 * already picked, and Done hands the ticked groups back (onSearchResult). Back returns to the
 * contacts (onBack).
 */
public class MyGroupListView extends LinearLayout {
    /**
     * Counts contacts and groups together.
     */
    private static final int MAX_RECIPIENTS = 10;

    public interface MygroupOnItemClick {
        /** The groups ticked in select mode; showSend: the share page should offer Send. */
        void onSearchResult(ArrayList<ContactsEntry> beans, boolean showSend);

        void onBack();

        /** The user's groups were loaded: whether there is any, and all of them. */
        void onSelectChanged(boolean hasGroup, ArrayList<ContactsEntry> beans);

        void onGroupClick(ContactsEntry bean);
    }

    /**
     * Rebuilt on each load, with one entry wrapping each non-null group.
     */
    private final ArrayList<ContactsEntry> groups = new ArrayList<>();
    /**
     * Can hold entries handed in by the share page that are not the same objects as those in
     * `groups`.
     */
    private final ArrayList<ContactsEntry> selected = new ArrayList<>();
    private final GroupAdapter adapter = new GroupAdapter();
    /**
     * The group callback may run on any thread, so the list and adapter are changed only on the
     * main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextView doneButton;
    private MygroupOnItemClick listener;
    private boolean selectMode;
    /**
     * Number of contacts already picked on the share page; it is added to the ticked groups when
     * checking the limit.
     */
    private int contactCount;
    /**
     * Stops a second load when the view is detached and attached again; a failed load is not
     * retried.
     */
    private boolean loaded;

    public MyGroupListView(Context context) {
        this(context, null);
    }

    public MyGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        TextView back = barText(context, R.string.im_groups_back);
        back.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBack();
            }
        });
        bar.addView(back);
        TextView title = barText(context, R.string.im_groups_title);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        doneButton = barText(context, R.string.im_groups_done);
        // Done hands back a copy, so later ticks do not change the list the share page holds;
        // `showSend` is always true here.
        doneButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSearchResult(new ArrayList<>(selected), true);
            }
        });
        bar.addView(doneButton);
        addView(bar);

        ListView list = new ListView(context);
        list.setAdapter(adapter);
        // The list has no header rows, so a row's position is its index in `groups`.
        list.setOnItemClickListener((parent, view, position, id) -> onGroupTapped(groups.get(position)));
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Done starts hidden because `selectMode` is false until `initSelectState` turns it on.
        updateBar();
    }

    private static TextView barText(Context context, int text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(Color.DKGRAY);
        return view;
    }

    public void setOnItemClickListener(MygroupOnItemClick listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            loaded = true;
            loadGroups();
        }
    }

    private void loadGroups() {
        QHGroupManager manager = QChatAgent.getInstance().getQHGroupManager();
        // With no group manager the list is published empty, so the listener is still told there
        // are no groups.
        if (manager == null) {
            publish(new ArrayList<QHGroup>());
            return;
        }
        manager.asyncGetAllGroup(new QChatCallback<List<QHGroup>>() {
            @Override
            public void onSuccess(List<QHGroup> content) {
                publish(content);
            }

            @Override
            public void onError(int code, String message) {
                // The error code and message are dropped, and a failed load looks like having no
                // groups.
                publish(new ArrayList<QHGroup>());
            }
        });
    }

    private void publish(final List<QHGroup> list) {
        mainHandler.post(() -> {
            // Cleared inside the posted block, so the old list stays in place until the new one is
            // ready on the main thread.
            groups.clear();
            if (list != null) {
                for (QHGroup group : list) {
                    if (group == null) {
                        continue;
                    }
                    ContactsEntry entry = new ContactsEntry();
                    entry.isGroup = true;
                    entry.group = group;
                    groups.add(entry);
                }
            }
            adapter.notifyDataSetChanged();
            if (listener != null) {
                // `hasGroup` is true when at least one non-null group came back; the listener gets
                // a copy of the list.
                listener.onSelectChanged(!groups.isEmpty(), new ArrayList<>(groups));
            }
        });
    }

    /**
     * Opens the page: select mode or not, the groups already picked on the share page and how many
     * contacts are picked there (they count toward the limit of 10).
     */
    public void initSelectState(boolean selectMode, ArrayList<ContactsEntry> selectedGroups, int contactCount) {
        this.selectMode = selectMode;
        this.contactCount = contactCount;
        // The given groups replace the old selection as they are, without a check against the
        // limit.
        selected.clear();
        if (selectedGroups != null) {
            selected.addAll(selectedGroups);
        }
        updateBar();
        adapter.notifyDataSetChanged();
    }

    /** The share page ticked or unticked a group itself. */
    public void updateSelection(boolean isSelected, ContactsEntry bean) {
        int index = indexOf(bean);
        // A group is added only if it is not already ticked (by id), and removed only if it is;
        // the limit is not checked here, unlike for a tap.
        if (isSelected && index < 0 && bean != null) {
            selected.add(bean);
        } else if (!isSelected && index >= 0) {
            selected.remove(index);
        }
        adapter.notifyDataSetChanged();
    }

    private void onGroupTapped(ContactsEntry entry) {
        if (listener == null) {
            return;
        }
        if (!selectMode) {
            listener.onGroupClick(entry);
            return;
        }
        // Unticking is always allowed. Ticking checks the limit: with 7 contacts and 2 groups
        // ticked, 7+2+1 = 10 is allowed; with 3 groups ticked, 11 > 10 shows the limit toast and
        // nothing changes.
        int index = indexOf(entry);
        if (index >= 0) {
            selected.remove(index);
        } else if (contactCount + selected.size() + 1 > MAX_RECIPIENTS) {
            ToastUtils.showToast(AppEnvLite.getContext(), getContext().getString(R.string.im_groups_limit));
            return;
        } else {
            selected.add(entry);
        }
        adapter.notifyDataSetChanged();
    }

    private int indexOf(ContactsEntry entry) {
        // Entries without a group never match, so they are never shown as ticked and cannot be
        // removed by id.
        if (entry == null || entry.group == null) {
            return -1;
        }
        for (int i = 0; i < selected.size(); i++) {
            ContactsEntry s = selected.get(i);
            if (s != null && s.group != null && s.group.getId() == entry.group.getId()) {
                return i;
            }
        }
        return -1;
    }

    private void updateBar() {
        doneButton.setVisibility(selectMode ? VISIBLE : GONE);
    }

    private class GroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row view when it can; every field is set again below, so nothing from a
            // previous group remains.
            CheckedTextView row = convertView instanceof CheckedTextView ? (CheckedTextView) convertView : new CheckedTextView(getContext());
            int padding = (int) (14 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setTextColor(Color.BLACK);
            ContactsEntry entry = groups.get(position);
            String name = entry.group.getGroupName();
            // A group with an empty name shows its id instead.
            row.setText(TextUtils.isEmpty(name) ? String.valueOf(entry.group.getId()) : name);
            if (selectMode) {
                row.setChecked(indexOf(entry) >= 0);
                // The check mark is drawn from the platform checkbox pictures, chosen from the
                // row's checked state.
                row.setCheckMarkDrawable(row.isChecked() ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
            } else {
                // Outside select mode no mark is drawn, even if `selected` is not empty.
                row.setCheckMarkDrawable(null);
                row.setChecked(false);
            }
            return row;
        }
    }
}
