/*
 * Shows the messages from UnFollowedMessageDialog.loadMessages in a plain ListView, one two-line
 * row each, in the order the list holds them.
 */
package com.bralefen.main.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.imchat.bean.MessageBean;

import java.util.List;

/** The messages of users the user does not follow, newest first. */
public class UnFollowedMessageActivity extends Activity {

    /** One line per message: the sender and the text. */
    static class MessageAdapter extends ArrayAdapter<MessageBean> {
        MessageAdapter(Context context, List<MessageBean> messages) {
            // ArrayAdapter fills text1 with each item's toString; getView then overwrites both
            // lines, so that text never shows.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, messages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView reuses convertView or inflates simple_list_item_2, which holds both
            // text1 and text2.
            View row = super.getView(position, convertView, parent);
            // The sender line falls back to the uid only when the username is null; an empty
            // username shows an empty line.
            MessageBean message = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(message.getUsername() != null ? message.getUsername() : message.getUid());
            ((TextView) row.findViewById(android.R.id.text2)).setText(message.getContent());
            return row;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("未关注人消息");
        ListView list = new ListView(this);
        // The messages are read once here and not reloaded when the screen comes back.
        list.setAdapter(new MessageAdapter(this, UnFollowedMessageDialog.loadMessages()));
        setContentView(list);
    }
}
