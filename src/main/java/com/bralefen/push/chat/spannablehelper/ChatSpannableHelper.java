/*
 * Builds coloured Android spannable text for chat lines: room-join notices in several forms, and
 * general multi-segment text where each segment gets its own colour and the whole line can get a
 * first-line indent. When the class loads, it resolves colour values and pixel widths from
 * resources and picks padding strings by screen density. It then calls updateTextLayout, which
 * sets the shared prefix, margin and paint size, and which callers may call again later to switch
 * layouts. The join builders choose between a noble line and a sentence from PreferenceManager.
 * Their output also depends on whether the API level is below 21, on the join source and on
 * whether the user count is over 30. The three generic builders share one static StringBuffer and
 * clear it at the start of each call.
 */
package com.bralefen.push.chat.spannablehelper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuthorBeanHelper;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.SpannableStringUtils;
import com.bralefen.utils.StringUtils;
import com.qihoo.qchatkit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatSpannableHelper {
    /**
     * Holds colour resource ids, not colour values, as do the other arrays named with ColorIds and
     * noticeColors; code resolves them through getColor. Both entries name the same resource, so
     * the join builders' whole-line and nickname spans come out in one colour.
     */
    public static final int[] yellowColorIds = {R.color.chat_msg_yellow, R.color.chat_msg_yellow};
    public static final int[] nobleJoinColorIds = {R.color.chat_msg_noble_join_color};
    public static final int[] redColorIds = {R.color.alpha80_white, R.color.chat_red};
    public static final int[] noticeColorIds = {R.color.chat_msg_notice_color};
    public static final int[] blueYellowColorIds = {R.color.chat_blue, R.color.chat_yellow};
    public static final int[] singleYellowColorIds = {R.color.chat_msg_yellow};
    /**
     * These arrays hold colour values resolved once during class initialisation, so they fit
     * buildColoredText and buildMarginedText, which pass each entry straight to
     * ForegroundColorSpan. Initialisation needs AppEnvLite.getContext() to return a context with
     * resources.
     */
    public static final int[] whiteYellowColors = {AppEnvLite.getContext().getResources().getColor(R.color.alpha80_white), AppEnvLite.getContext().getResources().getColor(R.color.chat_yellow)};
    public static final int[] yellowColors = {AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow), AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow)};
    public static final int[] yellowPairColors = {AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow), AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow)};
    public static final int[] yellowQuadColors = {AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow), AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow), AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow), AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow)};
    public static final int[] fallbackYellowColors = {AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow), AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow)};
    public static final int[] whiteYellowColorValues = {AppEnvLite.getContext().getResources().getColor(R.color.alpha80_white), AppEnvLite.getContext().getResources().getColor(R.color.chat_yellow)};
    public static final int[] noticeColors = {R.color.chat_msg_notice_color};
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG; updateTextLayout sets its text size.
     */
    private static TextPaint textPaint = new TextPaint(1);
    /**
     * Set once in the static block from screen density: three ideographic spaces, plus one ASCII
     * space when density is at most 3.0.
     */
    public static final String indentPrefix;
    /**
     * Holds whichever width the latest updateTextLayout call chose, normalMarginWidth or
     * compactMarginWidth.
     */
    public static int currentMargin;
    /**
     * Rebuilt on every updateTextLayout call from the layout flag and the density.
     */
    public static String prefix;

    public static int[] colorBuffer;
    public static final String spacePadding;
    /**
     * Scratch buffer shared by buildColoredText, buildMarginedText and buildResourceColoredText;
     * each clears it first and copies its contents into a new SpannableStringBuilder before adding
     * spans.
     */
    public static StringBuffer textBuffer;
    /**
     * Pixel widths read once at class load. getDimension returns a float, and most of these sums
     * truncate each term before adding, so 10.5 plus 12.5 gives 10 + 12 = 22, not 23.
     */
    public static final int normalMarginWidth;
    public static final int largeMarginWidth;
    public static final int mediumMarginWidth;
    public static final int smallMarginWidth;
    public static final int compactMarginWidth;
    public static final int wideMarginWidth;
    public static final int narrowMarginWidth;
    public static final int titleCardWidth;
    public static final int spacingWidth;

    static {
        AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow);
        AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow);
        // With density 2.75 the indent gets its extra space and the padding is one space; with 3.5
        // there is no extra space and the padding is two spaces.
        float density = DisplayUtils.getDensity();
        String baseIndent = "\u3000\u3000\u3000";
        if (density <= 3.0f) {
            indentPrefix = baseIndent + " ";
        } else {
            indentPrefix = baseIndent;
        }
        // This test uses >= where the indent test uses <=, so at exactly 3.0 the indent gets its
        // extra space and the padding also has two spaces.
        if (DisplayUtils.getDensity() >= 3.0f) {
            spacePadding = "  ";
        } else {
            spacePadding = " ";
        }

        normalMarginWidth = (int) BaseApplication.getContext().getResources().getDimension(com.ixvavan.kuaiya.R.dimen.pt)
                + (int) BaseApplication.getContext().getResources().getDimension(com.ixvavan.kuaiya.R.dimen.ps);

        largeMarginWidth = (int) BaseApplication.getContext().getResources().getDimension(com.ixvavan.kuaiya.R.dimen.pq)
                + (int) BaseApplication.getContext().getResources().getDimension(com.ixvavan.kuaiya.R.dimen.pp);

        mediumMarginWidth = (int) BaseApplication.getContext().getResources().getDimension(com.ixvavan.kuaiya.R.dimen.po)
                + (int) BaseApplication.getContext().getResources().getDimension(com.ixvavan.kuaiya.R.dimen.pn);

        smallMarginWidth = (int) BaseApplication.getContext().getResources().getDimension(com.ixvavan.kuaiya.R.dimen.pr);

        compactMarginWidth = (int) BaseApplication.getContext().getResources().getDimension(com.ixvavan.kuaiya.R.dimen.zt)
                + (int) BaseApplication.getContext().getResources().getDimension(com.ixvavan.kuaiya.R.dimen.ps);

        // Here only the first term is truncated before the float sum is truncated: 10.5 plus 12.5
        // gives 10 + 12.5 = 22.5, then 22.
        wideMarginWidth = (int) ((int) BaseApplication.getContext().getResources().getDimension(com.ixvavan.kuaiya.R.dimen.zp)
                + BaseApplication.getContext().getResources().getDimension(com.ixvavan.kuaiya.R.dimen.zo));

        narrowMarginWidth = (int) BaseApplication.getContext().getResources().getDimension(com.ixvavan.kuaiya.R.dimen.zn);

        titleCardWidth = (int) BaseApplication.getContext().getResources().getDimension(R.dimen.normal_chat_title_card_view_width)
                + (int) BaseApplication.getContext().getResources().getDimension(R.dimen.normal_chat_title_card_margin);

        spacingWidth = (int) BaseApplication.getContext().getResources().getDimension(com.ixvavan.kuaiya.R.dimen.zu);

        // Must come after every width and padding assignment above, because updateTextLayout reads
        // them; called earlier, it would see zero widths and null strings.
        updateTextLayout(false);
        colorBuffer = new int[4];
        textBuffer = new StringBuffer();
    }

    /**
     * Rebuilds prefix, currentMargin and the paint's text size for either layout. These are
     * static, so one call changes them for every later user of this class.
     */
    public static void updateTextLayout(boolean isOutlandScreen) {
        StringBuilder prefixBuilder = new StringBuilder();
        prefixBuilder.append(isOutlandScreen ? "   \u3000  " : "   \u3000\u3000  ");
        // The extra space is added only when density is strictly above 3.0. At 3.0 the normal
        // prefix is three spaces, two ideographic spaces and two spaces.
        prefixBuilder.append(DisplayUtils.getDensity() > 3.0f ? " " : "");
        prefix = prefixBuilder.toString();

        StringBuilder sb = new StringBuilder();
        sb.append(isOutlandScreen ? "\u3000\u3000 " : indentPrefix);
        sb.append(prefix);
        sb.toString();

        StringBuilder sb2 = new StringBuilder();
        String outlandIndent = "\u3000        ";
        sb2.append(isOutlandScreen ? outlandIndent : "\u3000\u3000      ");
        sb2.append(spacePadding);
        sb2.toString();

        // The flag set picks normalMarginWidth; otherwise compactMarginWidth.
        currentMargin = isOutlandScreen ? normalMarginWidth : compactMarginWidth;

        if (isOutlandScreen) {
            // getDimensionPixelSize rounds the dimension to whole pixels, which the paint takes as
            // its text size.
            textPaint.setTextSize(BaseApplication.getContext().getResources().getDimensionPixelSize(com.ixvavan.kuaiya.R.dimen.eg));
        } else {
            textPaint.setTextSize(BaseApplication.getContext().getResources().getDimensionPixelSize(com.ixvavan.kuaiya.R.dimen.ee));
        }
    }

    // 兼容层：根据版本选择实现
    static class ChatTextSpannableCompat {

        /**
         * Builds one user's join notice. It returns null only when no noble line is made and
         * PreferenceManager returns an empty sentence. On the sentence path, author.distance and
         * join's fields are read directly, so both must be non-null.
         */
        static @Nullable
        SpannableStringBuilder buildJoinSpannable(ChatJoinQuit join, AuchorBean author, String nickname, int userCount, String iconPrefix) {
            // Below API 21 (LOLLIPOP) no ChatLeadingMargin is attached, and in the over-30 case
            // the text gains a leading space.
            boolean shouldUseSpace = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP;
            
            // 贵族进场使用单独的文案和颜色
            if (AuthorBeanHelper.isNobleActive(author)) {
                String nobleText = AuthorBeanHelper.getNobleName(author);
                if (!TextUtils.isEmpty(nobleText)) {
                    // Each # in the noble name becomes a space, so "a#b" shows as "a b". An empty
                    // noble name falls through to the ordinary join sentence.
                    nobleText = nobleText.replace("#", " ");
                    List itemList = new ArrayList();
                    if (shouldUseSpace) {
                        itemList.add(StringUtils.format("%s%s%s%s", "", iconPrefix, nickname, " "));
                    } else {
                        itemList.add(StringUtils.format("%s%s%s", iconPrefix, nickname, " "));
                    }
                    itemList.add(nobleText);
                    StringBuilder resultBuilder = new StringBuilder();
                    for (int iIndex = 0; iIndex < itemList.size(); iIndex++) {
                        resultBuilder.append((String) itemList.get(iIndex));
                    }
                    // The whole line, nickname included, takes the single noble colour.
                    SpannableStringBuilder joinBuilder = new SpannableStringBuilder(resultBuilder.toString());
                    int nobleColor = BaseApplication.getContext().getResources().getColor(nobleJoinColorIds[0]);
                    joinBuilder.setSpan(new ForegroundColorSpan(nobleColor), 0, resultBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    if (!shouldUseSpace) {
                        // A ChatLeadingMargin of width 0 on one line leaves the first line
                        // unindented.
                        joinBuilder.setSpan(new ChatLeadingMargin(1, 0), 0, joinBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    return joinBuilder;
                }
            }
            
            // The last argument is whether join.mRelateId matches the uid from UserUtilsLite, as
            // judged by ChatJsonUtils.
            String sentence = PreferenceManager.getJoinRoomText(join.joinFrom, join.NewJoinFrom, author.distance, userCount, ChatJsonUtils.isAuthorUidEqual(join.mRelateId, UserUtilsLite.getUid()));
            if (!TextUtils.isEmpty(sentence)) {
                StringUtils.getString(com.ixvavan.kuaiya.R.string.mg);
                // The sources below are tested against both joinFrom and NewJoinFrom. A value
                // starting with null_ counts only when it is longer than 14 characters: null_ plus
                // ten characters (15) matches, null_abc (8) does not.
                List wordList = new ArrayList();
                
                // 如果是特殊来源或特殊情况
                if ("discovery".equals(join.joinFrom) || "discovery".equals(join.NewJoinFrom) || 
                    "trends".equals(join.joinFrom) || "trends".equals(join.NewJoinFrom) || 
                    "newwelfare".equals(join.joinFrom) || "newwelfare".equals(join.NewJoinFrom) || 
                    "smallvideo".equals(join.joinFrom) || "smallvideo".equals(join.NewJoinFrom) || 
                    "is_flow_card".equals(join.joinFrom) || "is_flow_card".equals(join.NewJoinFrom) || 
                    (!TextUtils.isEmpty(join.joinFrom) && join.joinFrom.startsWith("null_") && join.joinFrom.length() > 14) || 
                    (!TextUtils.isEmpty(join.NewJoinFrom) && join.NewJoinFrom.startsWith("null_") && join.NewJoinFrom.length() > 14)) {
                    
                    // In this branch and the branch for 30 or fewer users, the text is iconPrefix,
                    // nickname, a space and the sentence on either API level.
                    if (shouldUseSpace) {
                        wordList.add(iconPrefix + nickname + " ");
                    } else {
                        wordList.add(iconPrefix + nickname + " ");
                    }
                    wordList.add(sentence);
                }
                
                // 如果用户数量少于等于30个
                else if (userCount <= 30) {
                    if (shouldUseSpace) {
                        wordList.add(StringUtils.format("%s%s%s%s", "", iconPrefix, nickname, " "));
                    } else {
                        wordList.add(StringUtils.format("%s%s%s", iconPrefix, nickname, " "));
                    }
                    wordList.add(sentence);
                } else {
                    // 其他情况
                    if (shouldUseSpace) {
                        // Only here, below API 21, is a leading space added before iconPrefix.
                        wordList.add(" " + iconPrefix + nickname + " ");
                    } else {
                        wordList.add(iconPrefix + nickname + " ");
                    }
                    wordList.add(sentence);
                }
                
                StringBuilder joinBuilder = new StringBuilder();
                for (int wordIndex = 0; wordIndex < wordList.size(); wordIndex++) {
                    joinBuilder.append((String) wordList.get(wordIndex));
                }
                
                SpannableStringBuilder joinBuilder2 = new SpannableStringBuilder(joinBuilder.toString());
                
                // 设置颜色
                if (userCount > 30) {
                    int nicknameIndex = joinBuilder.indexOf(nickname);
                    int allColor = BaseApplication.getContext().getResources().getColor(yellowColorIds[0]);
                    joinBuilder2.setSpan(new ForegroundColorSpan(allColor), 0, joinBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    int nicknameColor = BaseApplication.getContext().getResources().getColor(yellowColorIds[1]);
                    joinBuilder2.setSpan(new ForegroundColorSpan(nicknameColor), nicknameIndex, nicknameIndex + nickname.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    int nicknameIndex = joinBuilder.indexOf(nickname);
                    int prefixColor = BaseApplication.getContext().getResources().getColor(yellowColorIds[1]);
                    joinBuilder2.setSpan(new ForegroundColorSpan(prefixColor), 0, joinBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    int nameColor = BaseApplication.getContext().getResources().getColor(yellowColorIds[0]);
                    joinBuilder2.setSpan(new ForegroundColorSpan(nameColor), nicknameIndex, nicknameIndex + nickname.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                
                if (!shouldUseSpace) {
                    joinBuilder2.setSpan(new ChatLeadingMargin(1, 0), 0, joinBuilder2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                return joinBuilder2;
            }
            return null;
        }

        // 兼容OnClick点击相关
        static @Nullable
        SpannableStringBuilder buildClickableJoinSpannable(ChatJoinQuit join, AuchorBean author, String nickname, int userCount, final View.OnClickListener clickListener) {
            // Like buildJoinSpannable without the icon prefix, including the same noble line. When
            // join.settings parses as a JSON object, the result is instead a line with two click
            // targets, the nickname and the name from settings, with no margin span. It returns
            // null only when parsing fails and the join sentence is empty.
            boolean shouldUseSpace = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP;
            
            if (AuthorBeanHelper.isNobleActive(author)) {
                String nobleText = AuthorBeanHelper.getNobleName(author);
                if (!TextUtils.isEmpty(nobleText)) {
                    nobleText = nobleText.replace("#", " ");
                    List itemList = new ArrayList();
                    if (shouldUseSpace) {
                        itemList.add(StringUtils.format("%s%s%s", "", nickname, " "));
                    } else {
                        itemList.add(StringUtils.format("%s%s", nickname, " "));
                    }
                    itemList.add(nobleText);
                    StringBuilder descBuilder = new StringBuilder();
                    for (int iIndex = 0; iIndex < itemList.size(); iIndex++) {
                        descBuilder.append((String) itemList.get(iIndex));
                    }
                    SpannableStringBuilder descBuilder2 = new SpannableStringBuilder(descBuilder.toString());
                    int nobleColor = BaseApplication.getContext().getResources().getColor(nobleJoinColorIds[0]);
                    descBuilder2.setSpan(new ForegroundColorSpan(nobleColor), 0, descBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    if (!shouldUseSpace) {
                        descBuilder2.setSpan(new ChatLeadingMargin(1, 0), 0, descBuilder2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    return descBuilder2;
                }
            }
            
            try {
                // 从 settings 中读取发起人信息
                JSONObject json = new JSONObject(join.settings);
                json.optString("uid");
                // optString gives an empty string when name is absent, leaving only the spaces
                // around it.
                String initiatorName = json.optString("name");

                // Preset to 1. Each click span then writes its own segment number onto join (1 for
                // the nickname, 2 for the name) before calling the listener, so join records which
                // segment was tapped.
                join.clickPosition = 1;
                // 创建SpannableStringBuilder
                SpannableStringUtils.Builder spanBuilder = SpannableStringUtils.getBuilder(nickname + " ");
                spanBuilder.setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (clickListener != null) {
                            join.clickPosition = 1; // 第一个可点文本
                            clickListener.onClick(widget);
                        }
                    }
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Overriding updateDrawState replaces ClickableSpan's default link colour
                        // and underline with plain chat yellow.
                        ds.setColor(AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow));
                        ds.setUnderlineText(false);
                    }
                });
                spanBuilder.append("通过");
                spanBuilder.setForegroundColor(AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow));
                spanBuilder.append(" " + initiatorName + " ");
                spanBuilder.setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (clickListener != null) {
                            join.clickPosition = 2; // 第二个可点文本
                            clickListener.onClick(widget);
                        }
                    }
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow));
                        ds.setUnderlineText(false);
                    }
                });
                spanBuilder.append("发起的[战神远征]进入直播间");
                spanBuilder.setForegroundColor(AppEnvLite.getContext().getResources().getColor(R.color.chat_msg_yellow));
                return spanBuilder.create();
            } catch (Exception e) {
                // 解析失败则回退到普通进场文案
                String sentence = PreferenceManager.getJoinRoomText(join.joinFrom, join.NewJoinFrom, author.distance, userCount, ChatJsonUtils.isAuthorUidEqual(join.mRelateId, UserUtilsLite.getUid()));
                // Any exception while building the clickable line, such as settings not being JSON
                // object text, leads here. The plain line is then built as in buildJoinSpannable,
                // but without iconPrefix.
                if (!TextUtils.isEmpty(sentence)) {
                    List wordList = new ArrayList();
                    if ("discovery".equals(join.joinFrom) || "discovery".equals(join.NewJoinFrom) || 
                        "trends".equals(join.joinFrom) || "trends".equals(join.NewJoinFrom) || 
                        "newwelfare".equals(join.joinFrom) || "newwelfare".equals(join.NewJoinFrom) || 
                        "smallvideo".equals(join.joinFrom) || "smallvideo".equals(join.NewJoinFrom) || 
                        "is_flow_card".equals(join.joinFrom) || "is_flow_card".equals(join.NewJoinFrom) || 
                        (!TextUtils.isEmpty(join.joinFrom) && join.joinFrom.startsWith("null_") && join.joinFrom.length() > 14) || 
                        (!TextUtils.isEmpty(join.NewJoinFrom) && join.NewJoinFrom.startsWith("null_") && join.NewJoinFrom.length() > 14)) {
                        if (shouldUseSpace) {
                            wordList.add(nickname + " ");
                        } else {
                            wordList.add(nickname + " ");
                        }
                        wordList.add(sentence);
                    } else if (userCount <= 30) {
                        if (shouldUseSpace) {
                            wordList.add(StringUtils.format("%s%s%s%s", "", "", nickname, " "));
                        } else {
                            wordList.add(StringUtils.format("%s%s%s", "", nickname, " "));
                        }
                        wordList.add(sentence);
                    } else {
                        if (shouldUseSpace) {
                            // As in buildJoinSpannable, only this branch adds a leading space
                            // below API 21.
                            wordList.add(" " + nickname + " ");
                        } else {
                            wordList.add(nickname + " ");
                        }
                        wordList.add(sentence);
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int wordIndex = 0; wordIndex < wordList.size(); wordIndex++) {
                        stringBuilder.append((String) wordList.get(wordIndex));
                    }
                    SpannableStringBuilder joinBuilder = new SpannableStringBuilder(stringBuilder.toString());
                    // The colouring mirrors buildJoinSpannable; the nickname span starts at the
                    // nickname's first occurrence in the text.
                    if (userCount > 30) {
                        int nicknameIndex = stringBuilder.indexOf(nickname);
                        int allColor = BaseApplication.getContext().getResources().getColor(yellowColorIds[0]);
                        joinBuilder.setSpan(new ForegroundColorSpan(allColor), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        int nicknameColor = BaseApplication.getContext().getResources().getColor(yellowColorIds[1]);
                        joinBuilder.setSpan(new ForegroundColorSpan(nicknameColor), nicknameIndex, nicknameIndex + nickname.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        int nicknameIndex = stringBuilder.indexOf(nickname);
                        int prefixColor = BaseApplication.getContext().getResources().getColor(yellowColorIds[1]);
                        joinBuilder.setSpan(new ForegroundColorSpan(prefixColor), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        int nameColor = BaseApplication.getContext().getResources().getColor(yellowColorIds[0]);
                        joinBuilder.setSpan(new ForegroundColorSpan(nameColor), nicknameIndex, nicknameIndex + nickname.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (!shouldUseSpace) {
                        joinBuilder.setSpan(new ChatLeadingMargin(1, 0), 0, joinBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    return joinBuilder;
                }
            }
            return null;
        }

        /**
         * Below API 21 the texts go to buildColoredText, with no margin span; otherwise they go to
         * buildMarginedText with a zero-width margin. Either way colors must hold colour values
         * indexed by text position, not resource ids.
         */
        static SpannableStringBuilder buildCompatText(AuchorBean u, int[] colors, String... texts) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                // A null array yields an empty builder on this branch.
                if (texts == null) {
                    return new SpannableStringBuilder();
                }
                if (texts.length > 0) {
                    String temp = texts[0];
                    // Reassigns the first entry of the caller's array in place.
                    texts[0] = "" + temp;
                }
                return buildColoredText(false, "", colors, texts);
            } else {
                return buildMarginedText(0, colors, texts);
            }
        }

        /**
         * Follows the same steps as buildCompatText.
         */
        static SpannableStringBuilder buildCompatTextFallback(AuchorBean u, int[] colors, String... texts) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (texts == null) {
                    return new SpannableStringBuilder();
                }
                if (texts.length > 0) {
                    String temp = texts[0];
                    texts[0] = "" + temp;
                }
                return buildColoredText(false, "", colors, texts);
            } else {
                return buildMarginedText(0, colors, texts);
            }
        }
    }

    /**
     * A leading-margin span that indents the first lineCount lines of its paragraph by marginWidth
     * pixels, indents later lines by nothing, and draws nothing in the margin. As
     * LeadingMarginSpan2 defines, the framework passes first as true for those first lines.
     */
    static class ChatLeadingMargin implements LeadingMarginSpan.LeadingMarginSpan2 {
        private final int lineCount;
        private final int marginWidth;

        ChatLeadingMargin(int lines, int width) {
            this.lineCount = lines;
            this.marginWidth = width;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            // With lineCount 1 and width 40, the first line starts 40 pixels in and wrapped lines
            // start at 0.
            if (first) {
                return marginWidth;
            }
            return 0;
        }

        @Override
        public int getLeadingMarginLineCount() {
            return lineCount;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        }
    }

    /**
     * Joins the non-empty texts and colours each with the entry of colors at its own position, so
     * colors holds colour values, one for each text; an empty or null text is skipped with its
     * colour. The useWideLayout and prefix arguments are not read.
     */
    public static SpannableStringBuilder buildColoredText(boolean useWideLayout, String prefix, int[] colors, String... texts) {
        // Drops whatever an earlier call left in the shared buffer.
        textBuffer.delete(0, textBuffer.length());
        for (int i = 0; i < texts.length; i++) {
            // Empty or null entries add nothing to the text. A null array or null colors throws.
            if (!TextUtils.isEmpty(texts[i])) {
                textBuffer.append(texts[i]);
            }
        }

        SpannableStringBuilder spannableText = new SpannableStringBuilder(textBuffer.toString());
        // For texts {"Ann", null, " joined"} and colors {c0, c1, c2}, the result is "Ann joined"
        // with c0 on 0..3 and c2 on 3..10. c1 is never read, and currentIndex tracks where the
        // next kept text starts.
        int currentIndex = 0;
        for (int i = 0; i < texts.length; i++) {
            if (TextUtils.isEmpty(texts[i])) {
                continue;
            }
            // SPAN_EXCLUSIVE_INCLUSIVE makes a span grow when text is inserted at its end, but not
            // at its start.
            spannableText.setSpan(new ForegroundColorSpan(colors[i]), currentIndex, currentIndex + texts[i].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            currentIndex += texts[i].length();
        }
        return spannableText;
    }

    /**
     * Joins and colours like buildColoredText, with colors holding values by text position. Here
     * the spans are INCLUSIVE_INCLUSIVE, and the whole result also carries a ChatLeadingMargin
     * that indents its first line by margin pixels. If colors is too short to reach the index of a
     * kept text, the call throws.
     */
    public static SpannableStringBuilder buildMarginedText(int margin, int[] colors, String... texts) {
        textBuffer.delete(0, textBuffer.length());
        for (int i = 0; i < texts.length; i++) {
            if (!TextUtils.isEmpty(texts[i])) {
                textBuffer.append(texts[i]);
            }
        }

        SpannableStringBuilder spannableText = new SpannableStringBuilder(textBuffer.toString());
        int currentIndex = 0;
        for (int i = 0; i < texts.length; i++) {
            if (TextUtils.isEmpty(texts[i])) {
                continue;
            }
            spannableText.setSpan(new ForegroundColorSpan(colors[i]), currentIndex, currentIndex + texts[i].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            currentIndex += texts[i].length();
        }
        // Covers the text from 0, so the margin applies to the paragraph's first line; with margin
        // set to compactMarginWidth, that line starts that many pixels in.
        spannableText.setSpan(new ChatLeadingMargin(1, margin), 0, spannableText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableText;
    }

    /**
     * Same as buildMarginedText, except that resourceColors holds resource ids, resolved through
     * getColor. So yellowColorIds fits here while whiteYellowColors does not.
     */
    public static SpannableStringBuilder buildResourceColoredText(int margin, int[] resourceColors, String... texts) {
        textBuffer.delete(0, textBuffer.length());
        for (int i = 0; i < texts.length; i++) {
            if (!TextUtils.isEmpty(texts[i])) {
                textBuffer.append(texts[i]);
            }
        }

        SpannableStringBuilder spannableText = new SpannableStringBuilder(textBuffer.toString());
        int currentIndex = 0;
        for (int i = 0; i < texts.length; i++) {
            if (TextUtils.isEmpty(texts[i])) {
                continue;
            }
            // Only kept texts resolve a colour: texts {"a", "", "b"} with {r0, r1, r2} resolve r0
            // and r2, and r1 may even be an invalid id.
            int colorValue = BaseApplication.getContext().getResources().getColor(resourceColors[i]);
            spannableText.setSpan(new ForegroundColorSpan(colorValue), currentIndex, currentIndex + texts[i].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            currentIndex += texts[i].length();
        }
        spannableText.setSpan(new ChatLeadingMargin(1, margin), 0, spannableText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableText;
    }
}
