/*
 * Builds share URLs, titles and share texts from string resources and a ShareInfo. The three URL
 * builders start from ShareOperation.SHARE_URL_PRE and add query parameters, while
 * appendShareParams and appendTimeReference add tracking parameters to an existing URL.
 * buildShareText picks a text from the caller's template or a resource fallback chosen by
 * shareInfo.from, isMe and whether the channel is Weibo. It then swaps the {nickname}, {title},
 * {origin_nickname} and {song} placeholders for ShareInfo values. fillShareTemplate runs the same
 * substitution on a template without any fallback.
 */
package com.bralefen.share;

import android.text.TextUtils;

import com.rallavel.lib.asocial.R;
import com.rallavel.lib.asocial.share.ShareManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.StringUtilsLite;

import java.util.regex.Matcher;

/**
 * Holds only static helpers and static strings, with no instance state, so its methods can be
 * called from any thread without setup.
 */
public class ShareContentBuilder {

    /**
     * All texts below are read once, when the class is initialised, through StringUtilsLite. In
     * buildShareText each from value selects one pair of them, and the Weibo-suffixed member is
     * used when the channel is WEIBO.
     */
    private static final String shareTextFromZeroOtherWeibo = StringUtilsLite.getString(R.string.G);
    private static final String shareTextFromZeroOther = StringUtilsLite.getString(R.string.n);
    private static final String shareTextFromOneOtherWeibo = StringUtilsLite.getString(R.string.O);
    private static final String shareTextFromOneOther = StringUtilsLite.getString(R.string.v);
    /**
     * Also used by formatTitle and as the fallback for from 7, so a change here affects both
     * titles and share texts.
     */
    private static final String titleTemplateWeibo = StringUtilsLite.getString(R.string.J);
    private static final String titleTemplate = StringUtilsLite.getString(R.string.q);
    private static final String shareTextFromZeroSelfWeibo = StringUtilsLite.getString(R.string.I);
    private static final String shareTextFromZeroSelf = StringUtilsLite.getString(R.string.p);
    private static final String shareTextFromOneSelfWeibo = StringUtilsLite.getString(R.string.L);
    private static final String shareTextFromOneSelf = StringUtilsLite.getString(R.string.s);
    private static final String shareTextFromFourSelfWeibo = StringUtilsLite.getString(R.string.H);
    private static final String shareTextFromFourSelf = StringUtilsLite.getString(R.string.o);
    private static final String shareTextFromFourOtherWeibo = StringUtilsLite.getString(R.string.F);
    private static final String shareTextFromFourOther = StringUtilsLite.getString(R.string.m);
    /**
     * This pair is also the fallback for from 10 and from 11, whatever isMe holds.
     */
    private static final String shareTextFromTwoSelfWeibo = StringUtilsLite.getString(R.string.M);
    private static final String shareTextFromTwoSelf = StringUtilsLite.getString(R.string.t);
    private static final String shareTextFromTwoOtherWeibo = StringUtilsLite.getString(R.string.R);
    private static final String shareTextFromTwoOther = StringUtilsLite.getString(R.string.w);
    private static final String shareTextFromThreeSelfWeibo = StringUtilsLite.getString(R.string.K);
    private static final String shareTextFromThreeSelf = StringUtilsLite.getString(R.string.r);
    private static final String shareTextFromThreeOtherWeibo = StringUtilsLite.getString(R.string.N);
    private static final String shareTextFromThreeOther = StringUtilsLite.getString(R.string.u);
    /**
     * The only fallback text with no Weibo variant; from 9 uses it on every channel.
     */
    private static final String shareTextFromNine = StringUtilsLite.getString(R.string.l);

    /**
     * Every parameter is joined with '&', so original must already hold a '?' query. The values
     * are appended verbatim, and referenceString is written twice, under both reference and qd.
     */
    public static String appendShareParams(String original, String qda, String userId, String referenceString) {
        String param = "&author=" + qda;
        param += "&userid=" + userId;
        param += "&version=" + AppEnvLite.getVersionName();
        // The time is in seconds: a millisecond clock of 1234567 gives time=1234.
        param += "&time=" + System.currentTimeMillis() / 1000;
        param += "&reference=" + referenceString;
        param += "&qd=" + referenceString;
        param += "&channel=" + AppEnvLite.getChannel();
        return original + param;
    }

    public static String formatTitle(boolean isWeiboChannel, String title) {
        String template = isWeiboChannel ? titleTemplateWeibo : titleTemplate;
        // quoteReplacement makes '$' and '\' in the title literal; a title of "a$1" stays "a$1"
        // instead of being read as a group reference.
        return template.replaceAll("\\{title\\}", Matcher.quoteReplacement(title));
    }

    /**
     * The query order is liveid, author, version, channel, then userid, and the values are not
     * encoded.
     */
    public static String buildLiveShareUrl(String liveId, String qda, String userId) {
        String shareUrl = ShareOperation.SHARE_URL_PRE;
        shareUrl += "?liveid=" + liveId;
        shareUrl += "&author=" + qda;
        shareUrl += "&version=" + AppEnvLite.getVersionName();
        shareUrl += "&channel=" + AppEnvLite.getChannel();
        shareUrl += "&userid=" + userId;
        return shareUrl;
    }

    /** The share page of a post (a published photo or video post, by its relate id). */
    public static String buildShareUrl(String relateId, String authorUid, String userId) {
        // Unlike buildLiveShareUrl, this carries no version or channel parameter, only the three
        // ids.
        return ShareOperation.SHARE_URL_PRE + "?liveid=" + relateId + "&author=" + authorUid + "&userid=" + userId;
    }

    /**
     * Same as buildLiveShareUrl except that the channel parameter is left out.
     */
    public static String buildShareUrlWithoutChannel(String liveId, String qda, String userId) {
        String shareUrl = ShareOperation.SHARE_URL_PRE;
        shareUrl += "?liveid=" + liveId;
        shareUrl += "&author=" + qda;
        shareUrl += "&version=" + AppEnvLite.getVersionName();
        shareUrl += "&userid=" + userId;
        return shareUrl;
    }

    /**
     * A null template starts as "". Each known from value then overwrites result with the
     * template, or with the resource fallback when the template is empty. Unlisted from values
     * keep the template unchanged.
     */
    public static String buildShareText(String template, ShareInfo shareInfo) {
        boolean isWeibo = ShareManager.ShareChannel.WEIBO == shareInfo.channel;

        // Absent fields become "" so their placeholders are removed rather than left in the text.
        String nickName = TextUtils.isEmpty(shareInfo.nickName) ? "" : shareInfo.nickName;
        String originalNickName = TextUtils.isEmpty(shareInfo.origin_nickname) ? "" : shareInfo.origin_nickname;
        String content = TextUtils.isEmpty(shareInfo.content) ? "" : shareInfo.content;
        String song = TextUtils.isEmpty(shareInfo.song) ? "" : shareInfo.song;

        String result = template == null ? "" : template;
        if (shareInfo.from == 0) {
            if (shareInfo.isMe) {
                result = isWeibo ? fallbackIfEmpty(template, shareTextFromZeroSelfWeibo) : fallbackIfEmpty(template, shareTextFromZeroSelf);
            } else {
                result = isWeibo ? fallbackIfEmpty(template, shareTextFromZeroOtherWeibo) : fallbackIfEmpty(template, shareTextFromZeroOther);
            }
        }else if(1 == shareInfo.from){
            if (shareInfo.isMe) {
                result = isWeibo?fallbackIfEmpty(template, shareTextFromOneSelfWeibo): fallbackIfEmpty(template, shareTextFromOneSelf);
            }else{
                result = isWeibo?fallbackIfEmpty(template, shareTextFromOneOtherWeibo): fallbackIfEmpty(template, shareTextFromOneOther);
            }
        }else if(2 == shareInfo.from){
            if (shareInfo.isMe) {
                result = isWeibo?fallbackIfEmpty(template, shareTextFromTwoSelfWeibo): fallbackIfEmpty(template, shareTextFromTwoSelf);
            }else{
                result = isWeibo?fallbackIfEmpty(template, shareTextFromTwoOtherWeibo): fallbackIfEmpty(template, shareTextFromTwoOther);
            }
        } else if (4 == shareInfo.from) {
            if (shareInfo.isMe) {
                result = isWeibo ? fallbackIfEmpty(template, shareTextFromFourSelfWeibo) : fallbackIfEmpty(template, shareTextFromFourSelf);
            } else {
                result = isWeibo ? fallbackIfEmpty(template, shareTextFromFourOtherWeibo) : fallbackIfEmpty(template, shareTextFromFourOther);
            }
        }else if (3 == shareInfo.from) {
            if (shareInfo.isMe) {
                result = isWeibo ? fallbackIfEmpty(template, shareTextFromThreeSelfWeibo) : fallbackIfEmpty(template, shareTextFromThreeSelf);
            } else {
                result = isWeibo ? fallbackIfEmpty(template, shareTextFromThreeOtherWeibo) : fallbackIfEmpty(template, shareTextFromThreeOther);
            }
        } else if (7 == shareInfo.from) {
            // from 7 reuses the title templates as share text.
            result = isWeibo ? fallbackIfEmpty(template, titleTemplateWeibo) : fallbackIfEmpty(template, titleTemplate);
        } else if (9 == shareInfo.from) {
            result = fallbackIfEmpty(template, shareTextFromNine);
        } else if (11 == shareInfo.from || 10 == shareInfo.from) {
            result =  isWeibo ? fallbackIfEmpty(template, shareTextFromTwoSelfWeibo) : fallbackIfEmpty(template, shareTextFromTwoSelf);
        } else if (12 == shareInfo.from) {
            // For from 12 on Weibo, the text is title plus serverContent, and a null part is
            // joined as the word "null". Other channels keep the caller's template, or "" when it
            // is null.
            result =  isWeibo ? shareInfo.title + shareInfo.serverContent : result;
        }

        String n = Matcher.quoteReplacement(nickName);
        String t = Matcher.quoteReplacement(content);
        String o = Matcher.quoteReplacement(originalNickName);
        String s = Matcher.quoteReplacement(song);

        try {
            // {title} is filled from content, not from shareInfo.title. For example, from=1,
            // isMe=false, a non-Weibo channel and an empty template use shareTextFromOneOther with
            // nickname and content substituted. If any replaceAll throws, result keeps its text
            // from before substitution.
            result = result.replaceAll("\\{nickname\\}", n).replaceAll("\\{title\\}", t).replaceAll("\\{origin_nickname\\}", o).replaceAll("\\{song\\}", s);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    /**
     * Has no fallback: a null or empty template is returned as it came in, and otherwise only the
     * placeholders are substituted.
     */
    public static String fillShareTemplate(String template, ShareInfo shareInfo) {
        if (!TextUtils.isEmpty(template)) {

            String nickName = TextUtils.isEmpty(shareInfo.nickName) ? "" : shareInfo.nickName;
            String originalNickName = TextUtils.isEmpty(shareInfo.origin_nickname) ? "" : shareInfo.origin_nickname;
            String content = TextUtils.isEmpty(shareInfo.content) ? "" : shareInfo.content;
            String song = TextUtils.isEmpty(shareInfo.song) ? "" : shareInfo.song;

            String n = Matcher.quoteReplacement(nickName);
            String t = Matcher.quoteReplacement(content);
            String o = Matcher.quoteReplacement(originalNickName);
            String s = Matcher.quoteReplacement(song);

            try {
                template = template.replaceAll("\\{nickname\\}", n).replaceAll("\\{title\\}", t).replaceAll("\\{origin_nickname\\}", o).replaceAll("\\{song\\}", s);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return template;
    }

    /**
     * A null or empty url gives null. The separator depends on whether a '?' already exists, so
     * "page" becomes "page?time=…&reference=r&qd=r" and "page?x=1" becomes
     * "page?x=1&time=…&reference=r&qd=r", with time in seconds.
     */
    public static String appendTimeReference(String url, String referenceString) {
        if(TextUtils.isEmpty(url)){
            return null;
        }
        if(url.indexOf("?") == -1){
            String param = "?time=" + System.currentTimeMillis() / 1000;
            param += "&reference=" + referenceString;
            param += "&qd=" + referenceString;
            return url + param;
        }else{
            String param = "&time=" + System.currentTimeMillis() / 1000;
            param += "&reference=" + referenceString;
            param += "&qd=" + referenceString;
            return url + param;
        }
    }

    /**
     * Returns source unless it is null or empty, in which case it returns the second argument;
     * that argument is a string, not a resource id.
     */
    private static String fallbackIfEmpty(String source, String resId) {
        if (TextUtils.isEmpty(source)) {
            return resId;
        }
        return source;
    }
}
