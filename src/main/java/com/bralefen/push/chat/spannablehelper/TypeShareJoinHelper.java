/*
 * Builds the clickable "user shared / user joined" chat line from 4 or 6 text segments that are
 * concatenated into one string. Spans are laid over each segment by a running offset. Clicks on
 * segment 0 and on segments 2 and 4 record which part was tapped in the bean's ShareComeClick
 * field, then forward to the caller's listener.
 */
package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatShareJoin;

/**
 * 根据不同的转场类型生成Notice的聊天文本内容
 */
public class TypeShareJoinHelper {

    /**
     * Concatenates the segments in order. The resulting offsets line up with the per-segment
     * lengths used in buildShareJoinSpannable.
     */
    private String joinStrings(String... strings) {
        StringBuffer sb = new StringBuffer();
        for (String item : strings) {
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * 用户分享+用户进入直播间
     */
    protected SpannableStringBuilder buildShareJoinText(ChatShareJoin shareJoin, final View.OnClickListener onClickListener) {
        // Uses the single-yellow color set and the segments already stored in the bean.
        return buildShareJoinSpannable(ChatSpannableHelper.singleYellowColorIds, shareJoin, onClickListener, shareJoin.mStringArray);
    }

    /**
     * 用户分享+用户进入直播间，array 只接受4段或6段文本
     */
    public SpannableStringBuilder buildShareJoinSpannable(int[] colorIds, final ChatShareJoin shareJoin, final View.OnClickListener onClickListener, String... array) {
        // Any other segment count yields an empty builder with no spans and no clicks.
        if (array.length != 4 && array.length != 6) {
            return new SpannableStringBuilder();
        }
        // Only the first color id is used, for every segment.
        final int colorId = colorIds[0];
        int length = array.length;
        int position = 0;
        // position walks the joined string segment by segment. For example, with
        // ["A","bb","C","dd"] the spans cover 0–1, 1–3, 3–4 and 4–6.
        String content = joinStrings(array);
        SpannableStringBuilder msgSSB = new SpannableStringBuilder(content);
        for (int i = 0; i < length; i++) {
            if (i == 0) {
                msgSSB.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(BaseApplication.getContext().getResources().getColor(colorId));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        // With no listener a tap does nothing and ShareComeClick is left
                        // unchanged.
                        if (onClickListener != null) {
                            // Value 2 marks a tap on segment 0, set before the listener runs so it
                            // can read it.
                            shareJoin.ShareComeClick = 2;
                            onClickListener.onClick(widget);
                        }
                    }
                }, position, position + array[i].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (i == 2 || i == 4)
            {
                // Segments 2 and 4 get both a color span and a clickable span. With only 4
                // segments this applies to index 2 alone.
                msgSSB.setSpan(new ForegroundColorSpan(BaseApplication.getContext().getResources().getColor(colorId)), position, position + array[i].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                msgSSB.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(BaseApplication.getContext().getResources().getColor(colorId));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        if (onClickListener != null) {
                            // Value 1 marks a tap on segment 2 or 4.
                            shareJoin.ShareComeClick = 1;
                            onClickListener.onClick(widget);
                        }
                    }
                }, position, position + array[i].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                // Segments 1, 3 and 5 are only colored and cannot be tapped.
                msgSSB.setSpan(new ForegroundColorSpan(BaseApplication.getContext().getResources().getColor(colorId)), position, position + array[i].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            position = position + array[i].length();
        }
        return msgSSB;
    }
}
