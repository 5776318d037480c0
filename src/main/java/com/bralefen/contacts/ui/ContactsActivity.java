/*
 * Shows the contact list full screen: it builds a ContactsView as type 0 (no tap-outside area) for
 * scene 1, closes when the view reports its back button, and rebuilds the list on every resume.
 */
package com.bralefen.contacts.ui;

import android.os.Bundle;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.contacts.ui.view.ContactsView;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;

public class ContactsActivity extends BaseFragmentActivity {
    private ContactsView        contactsView;
    private int contactsScene = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactsView = new ContactsView(0, this,contactsScene,false);
        if (contactsView != null) {
            this.setContentView(contactsView.getView());
            contactsView.setChatClickListener(new ChatClickListerner() {
                @Override
                public void onChatClick(int type) {
                    // Code 1 comes from the view's back button; code 0, sent when a row opens a
                    // private chat, leaves this screen open.
                    if (type == 1) {
                        finish();
                   }
                }
            });

        } else {
            finish();
        }

    }

    protected void onDestroy() {
        if (contactsView != null) {
            // A refresh still running in the background then skips showing its rows.
            contactsView.release();
        }
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        if (contactsView != null) {
            // Each resume rebuilds the list off the main thread, so contacts changed elsewhere
            // appear on return.
            contactsView.refresh();
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
