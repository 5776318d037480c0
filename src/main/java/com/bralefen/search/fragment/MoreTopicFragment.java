/*
 * Searches topics for a keyword and shows each hit as a tappable tag in a FlowLayout, with
 * loading, empty and error states from the base search fragment. onKeywordChanged either redraws
 * the cached topics or sends a new request. The listener drops any response or failure whose
 * keyword no longer equals searchKeyword, stores the hits in topics and rebuilds the tags through
 * showTopics. Tapping a tag opens an in-app page for that topic. The fragment joins the event bus
 * when built, leaves it in onDestroy, and repeats the search on a UserBean event of type 1 or 15.
 */
package com.bralefen.search.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.search.bean.SearchInfo;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.view.FlowLayout;
import com.qihoo.qchatkit.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreTopicFragment extends BaseSearchFragment {

    private FlowLayout tagLayout;
    /**
     * Hit list for the current keyword. A successful reply replaces it with the server's list, and
     * each tag's click listener reads it again at click time.
     */
    private List<String> topics = new ArrayList<>();


    public MoreTopicFragment() {
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }


    /**
     * Builds one tag that is 28dp tall, with 8dp right and bottom margins and 14dp side padding,
     * on a single line cut with an ellipsis at the end. Returns null when there is no context, and
     * showTopics skips such tags.
     */
    public static TextView createTagView(String tag, Context context) {
        if (context == null) {
            return null;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(28.0f));

        layoutParams.rightMargin = DisplayUtils.dpToPx(8.0f);
        layoutParams.bottomMargin = DisplayUtils.dpToPx(8.0f);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundResource(R.drawable.bg_search_radius_14_color_f6f8f9);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int padding = DisplayUtils.dpToPx(14.0f);
        textView.setPadding(padding, 0, padding, 0);
        textView.setTextColor(context.getResources().getColor(R.color.color_T4));
        textView.setText(tag);
        textView.setLayoutParams(layoutParams);
        return textView;

    }


    private void retrySearchTopics(String keyword) {
        searchTopics(keyword);
    }

    public void searchTopics(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // No request keyword is stored here. The listener compares against searchKeyword, which
        // onKeywordChanged sets right after this call returns.
        showLoading();
        ModelRequestListener<SearchInfo> requestListener = new ModelRequestListener<SearchInfo>() {

            @Override
            public void onResponse(SearchInfo response) {
                // Example: "ab" and then "abc" is typed; when the "ab" reply comes, searchKeyword
                // is "abc", so it is dropped. TextUtils.equals also treats two nulls as equal.
                if (!TextUtils.equals(keyword, searchKeyword)) {
                    return;
                }
                hideEmptyView();
                hideErrorView();
                if (response != null) {
                    if (response.hitList != null && response.hitList.size() > 0) {
                        topics = response.hitList;
                        if (contentView != null) {
                            contentView.setVisibility(View.VISIBLE);
                        }
                        showTopics(response.hitList);
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_content", "type", "topic");
                    } else {
                        // An empty hit list shows the empty view, while a null response shows the
                        // error view.
                        topics.clear();
                        showEmptyView();
                    }
                } else {
                    topics.clear();
                    showErrorView();
                }
                hideLoading();
            }

            @Override
            public void onAsyncResponse(SearchInfo response) {
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, SearchInfo response) {
                // Stale failures are ignored the same way as stale responses.
                if (!TextUtils.equals(keyword, searchKeyword)) {
                    return;
                }
                hideLoading();
                showErrorView();
                topics.clear();
            }

        };
        ModelAdapterRequest<SearchInfo> request = new ModelAdapterRequest<>
                (1, HttpConstant.SEARCH.TOPICS, requestListener);
        request.setParser(new SearchInfo.SearchInfoParser());
        request.addPostParameter("keyword", keyword);
        HttpClient.send(request);
    }

    /**
     * Draws nothing while the tag layout or hostActivity is missing or the view is destroyed;
     * onViewCreated redraws from topics later.
     */
    public void showTopics(List<String> hitTopics) {
        if (hitTopics == null) {
            return;
        }
        if (tagLayout == null) {
            return;
        }
        if (hostActivity == null) {
            return;
        }
        if(isViewDestroyed){
            return;
        }
        if (tagLayout != null) {
            // Old tags are removed first, so each call draws exactly the given list.
            tagLayout.removeAllViews();
        }
        for (int i = 0; i < hitTopics.size(); i++) {
            TextView textView = createTagView(hitTopics.get(i), hostActivity);
            if (textView != null) {
                tagLayout.addView(textView);
                final int index = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_detail_click", "tab", "topic", "type", "detail_topic");
                        // Reads topics rather than hitTopics at click time, and index is fixed per
                        // tag, so the two lists have to stay in step.
                        String tagName = topics.get(index);
                        // One-character tags are ignored. Only the first "#" is removed and the
                        // rest is URL-encoded into the tag query parameter, so "#music" sends
                        // "music".
                        if (tagName != null && tagName.length() > 1) {
                            JumpUtils.H5Inner.of("liveapp://liveapp.example/goto/hotfeeds?tag="
                                    + Uri.encode(tagName.replaceFirst("#", ""))).open(v.getContext());
                        }
                    }
                });
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a_1, container, false);
    }


    @Override
    public void onKeywordChanged(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // Cached topics are redrawn only for the same keyword, when there are hits or a request is
        // running and no reset is pending. Otherwise a new search is sent, for example when the
        // same keyword returns with no hits.
        if (keyword.equals(searchKeyword) && (topics.size() != 0 || isLoading) && !needReset) {
            showTopics(topics);
        } else {
            retrySearchTopics(keyword);
            searchKeyword = keyword;
            needReset = false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This id is resolved through com.ixvavan.kuaiya.R, not the imported R that supplies the
        // layout.
        tagLayout = (FlowLayout) findView(com.ixvavan.kuaiya.R.id.bqb);
        // contentView is the view that the response handler makes visible on a hit.
        contentView = tagLayout;
        // A running request keeps the loader; otherwise the cached topics are drawn, or the empty
        // view is shown when there are none.
        if (isLoading) {
            showLoading();
        } else {
            if (topics.size() == 0) {
                showEmptyView();
            } else {
                showTopics(topics);
            }

        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // hostActivity is filled only when it is still null, and showTopics uses it as the Context
        // for new tags.
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (isPageDestroyed()) {
            return;
        }
        int event = userBean.type;
        // Types 1 and 15 repeat the search for searchKeyword. The topics list is not cleared
        // first, and an empty searchKeyword sends nothing.
        if (event == 1 || event == 15) {
            //重新拉接口
            retrySearchTopics(searchKeyword);
        }
    }
}
