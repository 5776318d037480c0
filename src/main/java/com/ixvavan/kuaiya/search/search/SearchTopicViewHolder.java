/*
 * Binds a topic string to a full-width list row and opens the topic screen when the row is tapped.
 * bindTopic stores the string that the click handler reads later, and a null topic hides the row
 * and makes taps do nothing.
 */
package com.ixvavan.kuaiya.search.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bralefen.jump.JumpActivityUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.R;

public class SearchTopicViewHolder {
    private View itemView;
    private TextView topicText;

    private String topic;

    public SearchTopicViewHolder(View view) {
        itemView = view;

        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(layoutParams);

        topicText = (TextView) view.findViewById(R.id.cmw);

        // Logs the click, stops with a toast when offline, and skips the jump for a null or empty
        // topic.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventAgentWrapper.onEvent(view.getContext(), "topic_click");
                if (!HttpUtilsLite.isNetworkConnected(view.getContext())) {
                    ToastUtils.showToast(view.getContext(), StringUtils.getString(R.string.arp));
                    return;
                }
                if (!TextUtils.isEmpty(topic)) {
                    // 去掉话题的首字符
                    String relateid = topic.substring(1);
                    JumpActivityUtils.jumpTopic(view.getContext(), relateid);
                }
            }
        });
    }

    void bindTopic(String topic, int position, String keyword) {
        // Only null hides the row; an empty string stays visible with blank text, but taps on it
        // do nothing.
        if (topic == null) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            topicText.setText(topic);
        }

        this.topic = topic;
    }
}
