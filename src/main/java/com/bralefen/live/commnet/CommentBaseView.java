/*
 * Builds the comment settings panel in code and binds it to one ChatAuthorityBean. loadData asks
 * the server for the settings and shows the status layout while it waits. On success it passes the
 * result to setCommentData, which checks the matching radio button and writes the filter state.
 * Choosing a radio button writes limit_order straight into the bound bean, so the bean handed to
 * onSaveClick already holds the choice. After onDismiss, late answers are dropped, and the status
 * layout's retry calls loadData again with the last ids.
 */
package com.bralefen.live.commnet;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bralefen.live.commnet.bean.ChatAuthorityBean;
import com.bralefen.live.commnet.bean.Limit;
import com.bralefen.live.commnet.bean.Words;
import com.bralefen.utils.DisplayUtils;

/**
 * The host's comment settings panel (in a bottom dialog or a landscape side bar): who may comment
 * (everyone, from a level, fans only, no one) and the sensitive-word filter, loaded from the
 * server for the live; "save" and the sensitive-word row go to the click callback.
 */
public class CommentBaseView extends FrameLayout {

    public interface ClickCallBack {
        void onSensitiveClick(ChatAuthorityBean mCommentData);

        void onSaveClick(ChatAuthorityBean mCommentData);
    }

    /**
     * These two arrays run in parallel: the label at index i goes with the order at index i. The
     * loop runs over LIMIT_ORDERS, so LIMIT_LABELS must be at least as long or the loop throws.
     */
    private static final int[] LIMIT_ORDERS = {Limit.ALL, Limit.LEVEL, Limit.FANS, Limit.NONE};
    private static final String[] LIMIT_LABELS = {"所有人", "等级限制", "仅粉丝", "禁止评论"};

    private final boolean isSideBar;
    private final LinearLayout content;
    private final RadioGroup limitGroup;
    private final TextView wordsView;
    private final CommentStatusLayout statusLayout;
    private ChatAuthorityBean commentData;
    private ClickCallBack clickCallBack;
    private String uid;
    private String liveId;
    /**
     * Set by onDismiss and cleared by loadData. The request callbacks check it before touching the
     * views.
     */
    private boolean dismissed;

    public CommentBaseView(Context context, boolean isSideBar) {
        super(context, null);
        this.isSideBar = isSideBar;
        setBackgroundColor(isSideBar ? Color.argb(0xee, 0x22, 0x22, 0x22) : Color.WHITE);
        int textColor = isSideBar ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33);
        int pad = DisplayUtils.dip2px(context, 15);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        TextView title = text(context, "评论设置", 17, textColor);
        title.setGravity(Gravity.CENTER);
        content.addView(title);

        content.addView(text(context, "谁可以评论", 14, textColor));
        limitGroup = new RadioGroup(context);
        limitGroup.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < LIMIT_ORDERS.length; i++) {
            RadioButton button = new RadioButton(context);
            // Each button needs an id so RadioGroup.check can select it. The tag holds its Limit
            // order, which is read back when it is checked.
            button.setId(View.generateViewId());
            button.setTag(LIMIT_ORDERS[i]);
            button.setText(LIMIT_LABELS[i]);
            button.setTextColor(textColor);
            limitGroup.addView(button);
        }
        // This also fires on the check done in setCommentData and on clearCheck. The null checks
        // cover clearCheck's -1 id and the time before any data arrives.
        limitGroup.setOnCheckedChangeListener((group, checkedId) -> {
            View checked = group.findViewById(checkedId);
            if (checked != null && commentData != null) {
                // The choice goes into the bean itself, not a copy. limitOf creates the Limit when
                // the server sent none.
                limitOf(commentData).limit_order = (Integer) checked.getTag();
            }
        });
        content.addView(limitGroup);

        wordsView = text(context, "", 14, textColor);
        wordsView.setPadding(0, pad, 0, pad);
        wordsView.setOnClickListener(v -> {
            if (clickCallBack != null && commentData != null) {
                clickCallBack.onSensitiveClick(commentData);
            }
        });
        content.addView(wordsView);

        TextView saveButton = text(context, "保存", 16, Color.WHITE);
        saveButton.setGravity(Gravity.CENTER);
        saveButton.setBackgroundColor(Color.rgb(0xff, 0x4a, 0x6e));
        saveButton.setPadding(0, pad / 2, 0, pad / 2);
        saveButton.setOnClickListener(v -> {
            if (clickCallBack != null && commentData != null) {
                clickCallBack.onSaveClick(commentData);
            }
        });
        content.addView(saveButton);
        // The status layout is added after the content, so it is drawn over it and fills the whole
        // panel.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        statusLayout = new CommentStatusLayout(context, null);
        // Retry reuses the uid and live id kept by the last loadData.
        statusLayout.setCallBack(() -> loadData(uid, liveId));
        addView(statusLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The panel starts with its content hidden until settings are loaded.
        setCommentData(null);
    }

    private static TextView text(Context context, String text, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private static Limit limitOf(ChatAuthorityBean bean) {
        // A missing limit is treated as "everyone". The default is written into the bean, so
        // saving sends it.
        if (bean.limit == null) {
            bean.limit = new Limit();
            bean.limit.limit_order = Limit.ALL;
        }
        return bean.limit;
    }

    public void setClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    /** Shows the settings; null clears the panel until new ones are loaded. */
    public void setCommentData(ChatAuthorityBean data) {
        commentData = data;
        // INVISIBLE, not GONE, so the panel keeps its height while loading.
        content.setVisibility(data == null ? INVISIBLE : VISIBLE);
        if (data == null) {
            limitGroup.clearCheck();
            wordsView.setText("");
            return;
        }
        statusLayout.hide();
        int order = limitOf(data).limit_order;
        for (int i = 0; i < limitGroup.getChildCount(); i++) {
            View button = limitGroup.getChildAt(i);
            // The tag is a boxed Integer, so it is compared by value. Checking a button fires the
            // listener, which writes the same order back.
            if (Integer.valueOf(order).equals(button.getTag())) {
                limitGroup.check(button.getId());
            }
        }
        Words words = data.words;
        // Missing word settings count as filter off.
        boolean on = words != null && words.is_words;
        wordsView.setText("敏感词过滤：" + (on ? "开" : "关") + "  >");
    }

    /** Loads the live's comment settings from the server; a failure shows the retry view. */
    public void loadData(String uid, String liveId) {
        this.uid = uid;
        this.liveId = liveId;
        // Clears the flag so a reopened panel accepts answers again.
        dismissed = false;
        // With a missing id, no request is made and the panel stays as it was.
        if (uid == null || liveId == null) {
            return;
        }
        statusLayout.showLoading();
        new CommentSetHTTPRequest().getChatAuthority(uid, liveId,
                new CommentSetHTTPRequest.CommentRequestCallBack<ChatAuthorityBean>() {
                    @Override
                    public void onFailure() {
                        // A failure after the panel was closed changes nothing.
                        if (!dismissed) {
                            statusLayout.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ChatAuthorityBean result) {
                        if (!dismissed) {
                            setCommentData(result);
                        }
                    }
                });
    }

    /** The panel was closed: answers that still arrive are dropped. */
    public void onDismiss() {
        // The request is not cancelled; only its answer is ignored.
        dismissed = true;
    }
}
