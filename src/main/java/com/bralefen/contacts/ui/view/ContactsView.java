package com.bralefen.contacts.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.contacts.adapter.ConstactsAdapter;
import com.bralefen.contacts.helper.ContactsHelper;
import com.bralefen.contacts.views.TouchIndexView;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.utils.JobWorker;
import com.ixvavan.kuaiya.R;

/**
 * The contact list shown by ContactsActivity (type 0) and ContactsDialog (type 1): the chat peers
 * grouped by first letter, with a letter index on the side. A tapped row
 * opens the private chat; in the dialog (type 1) the host hears click code 0 first, and the back
 * button reports code 1. The space above the panel is the dialog's tap-outside area.
 */
public class ContactsView {

    private final View rootView;
    private final View outsideView;
    private final ListView listView;
    private final TextView emptyView;
    private final TouchIndexView indexView;
    private final ConstactsAdapter adapter;
    private final ContactsHelper helper = new ContactsHelper();
    private ContactsHelper.ContactsDataBuilder data = new ContactsHelper.ContactsDataBuilder();
    private ChatClickListerner chatClickListener;
    private boolean released = false;

    public ContactsView(int type, FragmentActivity activity, int scene, boolean featureEnabled) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.contacts_view, null);
        outsideView = rootView.findViewById(R.id.contacts_outside);
        // the full screen has no area outside the panel
        outsideView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        listView = rootView.findViewById(R.id.contacts_list);
        emptyView = rootView.findViewById(R.id.contacts_empty);
        indexView = rootView.findViewById(R.id.contacts_index);
        adapter = new ConstactsAdapter(type, activity, type, scene, featureEnabled);
        adapter.setOpenChatViewListener(new ConstactsAdapter.OpenChatViewListener() {
            @Override
            public void onOpenChat() {
                notifyChatClick(0);
            }
        });
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        indexView.setOnTouchLetterListener(new TouchIndexView.OnTouchLetterListener() {
            @Override
            public void onTouchLetterChanged(String letter, String before, boolean touch) {
                Integer position = letter == null ? null : data.letterPositions.get(letter);
                if (position != null) {
                    listView.setSelection(position);
                }
            }
        });
        rootView.findViewById(R.id.contacts_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyChatClick(1);
            }
        });
    }

    public View getView() {
        return rootView;
    }

    public View getOutsideView() {
        return outsideView;
    }

    public void setChatClickListener(ChatClickListerner listener) {
        this.chatClickListener = listener;
    }

    /** Builds the list again off the main thread and shows it; a view released meanwhile keeps its rows. */
    public void refresh() {
        released = false;
        JobWorker.submit(new JobWorker.Task<ContactsHelper.ContactsDataBuilder>() {
            @Override
            public ContactsHelper.ContactsDataBuilder doInBackground() {
                // the adapter's rows are contacts with a first char (buildGroupedData's recent
                // groups, the share list's rows, have none): the helper's refresh builds them and
                // swaps them in on the main thread before onComplete
                helper.refresh();
                return null;
            }

            @Override
            public void onComplete(ContactsHelper.ContactsDataBuilder ignored) {
                ContactsHelper.ContactsDataBuilder result = helper.dataBuilder;
                if (released) {
                    return;
                }
                data = result;
                adapter.setEntries(result.entries);
                indexView.setIndexData(result.indexBeans);
                indexView.setVisibility(result.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

    public void release() {
        released = true;
    }

    private void notifyChatClick(int type) {
        if (chatClickListener != null) {
            chatClickListener.onChatClick(type);
        }
    }
}
