/*
 * An H5Inner is a mutable builder. Each option setter stores one extra into mExtras through put
 * and returns the builder, so calls chain, and the many same-signature methods only forward to one
 * primary method. Colours stay resource ids until buildIntent resolves them against the opening
 * context. start turns the builder into an intent and launches it, adding a new-task flag for
 * non-Activity contexts. Subclasses keep this path and change only defaults, extra keys, or the
 * target screen after super.buildIntent has chosen the web branch.
 */
package com.bralefen.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

import java.io.Serializable;
import java.util.Map;

/**
 * Opens H5 pages. H5Inner builds the intent of the in-app web screen (ActivityH5Inner): the url
 * and the page options as extras. Links that are no web page (app:// and the like) go to the
 * dispatcher screen (ActivityH5Dispatch), which routes them. The subclasses open the page as a
 * popup over the current screen.
 */
public class JumpUtils {

    /**
     * setClassName(context, ...) pairs these class-name strings with the passed context's package,
     * so they resolve only within this app.
     */
    static final String WEB_ACTIVITY = "com.bralefen.dispatch.ActivityH5Inner";
    static final String DISPATCH_ACTIVITY = "com.bralefen.dispatch.ActivityH5Dispatch";

    public static class H5Inner {
        /**
         * Kept exactly as passed; prepareUrl is applied only when buildIntent picks the web
         * screen. It is protected so SubscriptH5Inner.from can copy it.
         */
        protected String mUrl;
        /**
         * Collects every option set through put. buildIntent copies it rather than handing it
         * over, so the builder stays reusable after building an intent.
         */
        protected final Bundle mExtras = new Bundle();
        /** Colour resources, turned into colours when the page opens. */
        private int mBgColorRes;
        /**
         * Zero means no title colour is set; buildIntent adds centerTextColor only when this is
         * non-zero. mBgColorRes and bgColor follow the same rule.
         */
        private int mTitleColorRes;

        protected H5Inner(String url) {
            mUrl = url;
        }

        // ---- making one ----
        public static H5Inner create(String url) {
            return new H5Inner(url);
        }

        /** The url with the extra query parameters added. */
        public static H5Inner create(String url, Map<String, String> params) {
            return new H5Inner(appendParams(url, params));
        }

        /**
         * with, url, newBuilder, from, of, newInstance, fromUrl and withUrl all return the same as
         * create(url).
         */
        public static H5Inner with(String url) {
            return create(url);
        }

        public static H5Inner url(String url) {
            return create(url);
        }

        public static H5Inner newBuilder(String url) {
            return create(url);
        }

        public static H5Inner from(String url) {
            return create(url);
        }

        public static H5Inner of(String url) {
            return create(url);
        }

        public static H5Inner newInstance(String url) {
            return create(url);
        }

        public static H5Inner fromUrl(String url) {
            return create(url);
        }

        public static H5Inner withUrl(String url) {
            return create(url);
        }

        /** Agreements and rules: titled pages that cannot be shared. */
        public static H5Inner newAgreementBuilder(String url) {
            // Stores share=false and hideTopbar=false; later setters on the returned builder can
            // still change either one.
            return create(url).setShowShare(false).setShowTitle(true);
        }

        // ---- opening right away ----
        public static void openUrl(Context context, String url) {
            // openUrl, open and jumpToWeb build with no options and start at once, so the page
            // gets only the url.
            create(url).start(context);
        }

        public static void open(Context context, String url) {
            create(url).start(context);
        }

        public static void jumpToWeb(Context context, String url) {
            create(url).start(context);
        }

        /** Opens the url in the phone's browser instead of the app. */
        public static void openExternal(Context context, String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LivingLog.logWarning("JumpUtils", "no browser for " + url);
            }
        }

        public static void openOutside(Context context, String url) {
            openExternal(context, url);
        }

        // ---- urls ----
        /** Adds the parameters (those with a value) to the url's query. */
        public static String appendParams(String url, Map<String, String> params) {
            // A null or empty url, or no parameters, returns the url unchanged, so null stays
            // null.
            if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
                return url;
            }
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    builder.appendQueryParameter(e.getKey(), e.getValue());
                }
            }
            return builder.build().toString();
        }

        public static String appendQueryParams(String url, Map<String, String> params) {
            return appendParams(url, params);
        }

        public static String buildUrl(String url, Map<String, String> params) {
            return appendParams(url, params);
        }

        /**
         * The url of an "inner" dispatch link with the room's parameters added (empty ones left
         * out): authorId, liveId, gift, pay_for_uid, pkid, one extra name/value pair and from.
         */
        public static String buildUrl(String url, String authorId, String liveId, String gift, String payForUid,
                                      String pkid, String extraName, String extraValue, String from) {
            if (TextUtils.isEmpty(url)) {
                return url;
            }
            Uri.Builder b = Uri.parse(url).buildUpon();
            add(b, "authorId", authorId);
            add(b, "liveId", liveId);
            add(b, "gift", gift);
            add(b, "pay_for_uid", payForUid);
            add(b, "pkid", pkid);
            // The extra pair needs a name. With a name but an empty value, add skips it as well.
            if (!TextUtils.isEmpty(extraName)) {
                add(b, extraName, extraValue);
            }
            add(b, "from", from);
            return b.build().toString();
        }

        /** As buildUrl, for the popup ("center_inner") links, with canreplace. */
        public static String buildCenterUrl(String url, String authorId, String liveId, String gift, String payForUid,
                                            String pkid, String extraName, String extraValue, String canReplace, String from) {
            String built = buildUrl(url, authorId, liveId, gift, payForUid, pkid, extraName, extraValue, from);
            // An empty url or an empty canReplace returns buildUrl's result without canreplace.
            if (TextUtils.isEmpty(built) || TextUtils.isEmpty(canReplace)) {
                return built;
            }
            // The built url is parsed again and appended to, so canreplace always comes after from
            // as the last parameter.
            return Uri.parse(built).buildUpon().appendQueryParameter("canreplace", canReplace).build().toString();
        }

        private static void add(Uri.Builder b, String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                b.appendQueryParameter(key, value);
            }
        }

        /** A loadable url: trimmed, "//host" and bare "host/path" get https; about: pages stay as they are. */
        public static String prepareUrl(String url) {
            if (url == null) {
                return null;
            }
            // Only the trimmed form is returned. An all-space url becomes "" and, being empty,
            // comes back unchanged.
            String u = url.trim();
            if (u.startsWith("//")) {
                return "https:" + u;
            }
            if (!u.isEmpty() && !u.contains("://") && !u.startsWith("javascript:") && !u.startsWith("file:")
                    && !u.startsWith("about:")) {
                return "https://" + u;
            }
            return u;
        }

        public static String wrapUrl(String url) {
            return prepareUrl(url);
        }

        public static String formatUrl(String url) {
            return prepareUrl(url);
        }

        // ---- options ----
        protected H5Inner put(String key, Object value) {
            // The value's runtime type picks the Bundle setter, in this order. Parcelable is
            // tested before Serializable, so a type that is both is stored as Parcelable. String
            // implements Serializable and so reaches putSerializable. A null value stores nothing
            // and cannot clear an earlier value under the same key.
            if (value instanceof Boolean) {
                mExtras.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                mExtras.putInt(key, (Integer) value);
            } else if (value instanceof Float) {
                mExtras.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                mExtras.putLong(key, (Long) value);
            } else if (value instanceof Parcelable) {
                mExtras.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                mExtras.putSerializable(key, (Serializable) value);
            } else if (value != null) {
                mExtras.putString(key, value.toString());
            }
            return this;
        }

        public String getUrl() {
            return mUrl;
        }

        public H5Inner setTitle(String title) {
            return put("title", title);
        }

        public H5Inner setShowShare(boolean show) {
            return put("share", show);
        }

        public H5Inner setShareEnabled(boolean enabled) {
            return setShowShare(enabled);
        }

        public H5Inner setShareVisible(boolean visible) {
            return setShowShare(visible);
        }

        public H5Inner setSharable(boolean sharable) {
            return setShowShare(sharable);
        }

        public H5Inner showShare(boolean show) {
            return setShowShare(show);
        }

        public H5Inner setShare(boolean share) {
            return setShowShare(share);
        }

        /** The web screen's top bar with the title; shown unless turned off. */
        public H5Inner setShowTitle(boolean show) {
            // The flag is stored inverted: setShowTitle(false) puts hideTopbar=true.
            return put("hideTopbar", !show);
        }

        public H5Inner setShowTitleBar(boolean show) {
            return setShowTitle(show);
        }

        public H5Inner setShowTopBar(boolean show) {
            return setShowTitle(show);
        }

        public H5Inner setTitleVisible(boolean visible) {
            return setShowTitle(visible);
        }

        public H5Inner showTitle(boolean show) {
            return setShowTitle(show);
        }

        public H5Inner setRightText(String text) {
            return put("rightText", text);
        }

        public H5Inner setRightUrl(String url) {
            return put("rightUrl", url);
        }

        public H5Inner setRightTextUrl(String url) {
            return setRightUrl(url);
        }

        public H5Inner setRightTextColor(String color) {
            return put("rightTextColor", color);
        }

        /** The page's background colour, from a colour resource. */
        public H5Inner setBackgroundColor(int colorRes) {
            // Only the id is kept. Passing 0 turns the colour off again, since buildIntent skips
            // zero.
            mBgColorRes = colorRes;
            return this;
        }

        public H5Inner setTitleBarColor(int colorRes) {
            return setBackgroundColor(colorRes);
        }

        public H5Inner setTitleBackgroundColor(int colorRes) {
            return setBackgroundColor(colorRes);
        }

        public H5Inner setPrimaryColor(int colorRes) {
            return setBackgroundColor(colorRes);
        }

        /** The title's colour, from a colour resource. */
        public H5Inner setTitleColor(int colorRes) {
            mTitleColorRes = colorRes;
            return this;
        }

        public H5Inner setTitleTextColor(int colorRes) {
            return setTitleColor(colorRes);
        }

        public H5Inner setSecondaryColor(int colorRes) {
            return setTitleColor(colorRes);
        }

        /** Opens the page as a dialog over the current screen. */
        public H5Inner setHalfScreen(boolean half) {
            return put("support_dialog", half);
        }

        public H5Inner halfScreen(boolean half) {
            return setHalfScreen(half);
        }

        public H5Inner setDialogMode(boolean dialog) {
            return setHalfScreen(dialog);
        }

        public H5Inner dialog(boolean dialog) {
            return setHalfScreen(dialog);
        }

        public H5Inner setPopupMode(boolean popup) {
            return setHalfScreen(popup);
        }

        public H5Inner setDialogStyle(boolean dialog) {
            return setHalfScreen(dialog);
        }

        /** The dialog's height as a share of the screen. */
        public H5Inner setHeightRatio(float ratio) {
            // The float autoboxes to Float, which put matches before Long.
            return put("dialog_ratio", ratio);
        }

        public H5Inner ratio(float ratio) {
            return setHeightRatio(ratio);
        }

        public H5Inner setRatio(float ratio) {
            return setHeightRatio(ratio);
        }

        public H5Inner hwRatio(boolean hwRatio) {
            return put("is_hwratio", hwRatio);
        }

        public H5Inner setSizeByRatio(boolean byRatio) {
            return hwRatio(byRatio);
        }

        public H5Inner setTransparent(boolean transparent) {
            return put("dialog_no_dim", transparent);
        }

        public H5Inner setTransparentBackground(boolean transparent) {
            return setTransparent(transparent);
        }

        public H5Inner setCloseEnabled(boolean closeable) {
            return put("handle_close_event", closeable);
        }

        public H5Inner closeable(boolean closeable) {
            return setCloseEnabled(closeable);
        }

        public H5Inner setCloseable(boolean closeable) {
            return setCloseEnabled(closeable);
        }

        public H5Inner setShowClose(boolean show) {
            return setCloseEnabled(show);
        }

        public H5Inner setLandscape(boolean landscape) {
            return put("if_orientation_change", landscape);
        }

        public H5Inner setFrom(String from) {
            return put("scene", from);
        }

        public H5Inner setFlag(boolean flag) {
            return put("backFinish", flag);
        }

        public H5Inner setNeedToken(boolean needToken) {
            return put("need_token", needToken);
        }

        public H5Inner setNeedLogin(boolean needLogin) {
            return put("need_login", needLogin);
        }

        public H5Inner setOption(boolean option) {
            return put("option", option);
        }

        public H5Inner setFullScreen(boolean fullScreen) {
            return put("full_screen", fullScreen);
        }

        public H5Inner setShowMoreMenu(boolean show) {
            return put("show_more_menu", show);
        }

        public H5Inner setExtraText(String text) {
            return put("extra_text", text);
        }

        public H5Inner setExtraParam(String param) {
            return put("extra_param", param);
        }

        public H5Inner setTag(String tag) {
            return put("tag", tag);
        }

        public H5Inner setEnterAnim(int anim) {
            return put("enter_anim", anim);
        }

        public H5Inner setExitAnim(int anim) {
            return put("exit_anim", anim);
        }

        public H5Inner setWidth(int width) {
            return put("dialog_width", width);
        }

        public H5Inner setHeight(int height) {
            return put("dialog_height", height);
        }

        public H5Inner setWidthDp(int dp) {
            // Stores DisplayUtils.dip2px(dp) under dialog_width. H5RoundDialog overrides this to
            // store the dp number itself under width.
            return setWidth(DisplayUtils.dip2px(dp));
        }

        public H5Inner setHeightDp(int dp) {
            return setHeight(DisplayUtils.dip2px(dp));
        }

        public H5Inner screenHeight(int height) {
            return put("screen_height", height);
        }

        public H5Inner setPopupSize(int height) {
            return setHeight(height);
        }

        public H5Inner setCancelable(boolean cancelable) {
            return put("cancelable", cancelable);
        }

        public H5Inner setCanceledOnTouchOutside(boolean cancel) {
            return put("cancel_outside", cancel);
        }

        public H5Inner setShowAsDialog(boolean dialog) {
            return setHalfScreen(dialog);
        }

        public H5Inner setCancelOnTouchOutside(boolean cancel) {
            return setCanceledOnTouchOutside(cancel);
        }

        /** Whether the page's url gets the app's common parameters; on unless turned off. */
        public H5Inner setNeedCommonParams(boolean need) {
            return put("need_common_params", need);
        }

        public H5Inner setExtraData(String data) {
            return put("extra_data", data);
        }

        public H5Inner setSessionId(String sessionId) {
            return put("sessionId", sessionId);
        }

        public H5Inner setOwnerType(String ownerType) {
            return put("ownerType", ownerType);
        }

        public H5Inner setReferrer(String referrer) {
            return put("referrer", referrer);
        }

        public H5Inner setReferrerExtra(String extra) {
            return put("referrer_extra", extra);
        }

        public H5Inner setFromDisturbMode(boolean fromDisturb) {
            return put("from_disturb", fromDisturb);
        }

        public H5Inner setFeed(Object feed) {
            // Stored under "feed", with the Bundle setter chosen by put. WebDynamicH5Inner stores
            // it under "parcelable" instead.
            return put("feed", feed);
        }

        // ---- ids of the room and people the page is about ----
        public H5Inner setRoomId(String id) {
            // setRoomId, setLiveId, liveId and setRelateId all write liveId, so the last call
            // wins. The authorId and uid groups below behave the same way.
            return put("liveId", id);
        }

        public H5Inner setLiveId(String id) {
            return put("liveId", id);
        }

        public H5Inner liveId(String id) {
            return put("liveId", id);
        }

        public H5Inner setRelateId(String id) {
            return put("liveId", id);
        }

        public H5Inner setAuthorId(String id) {
            return put("authorId", id);
        }

        public H5Inner authorId(String id) {
            return put("authorId", id);
        }

        public H5Inner setAnchorUid(String id) {
            return put("authorId", id);
        }

        public H5Inner setAnchorId(String id) {
            return put("authorId", id);
        }

        public H5Inner setAuthorUid(String id) {
            return put("authorId", id);
        }

        public H5Inner setUid(String id) {
            return put("uid", id);
        }

        public H5Inner setUserId(String id) {
            return put("uid", id);
        }

        public H5Inner setTargetUid(String id) {
            return put("uid", id);
        }

        public H5Inner setUidParam(String id) {
            return put("uid", id);
        }

        public H5Inner setGiftId(String id) {
            return put("giftId", id);
        }

        public H5Inner setFeedId(String id) {
            return put("feedId", id);
        }

        // ---- opening ----
        /** The intent that opens the page: the web screen for http(s), the dispatcher otherwise. */
        public Intent buildIntent(Context context) {
            Intent intent = new Intent();
            // A null url is treated as empty and so falls into the dispatcher branch.
            String url = mUrl == null ? "" : mUrl;
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("//")) {
                intent.setClassName(context, WEB_ACTIVITY);
                intent.putExtra("URL", prepareUrl(url));
                // A copy, so the resolved colours never land in mExtras and a second buildIntent
                // call starts from the same options.
                Bundle extras = new Bundle(mExtras);
                if (mBgColorRes != 0) {
                    // getColor resolves the id against the opening context's resources; an id that
                    // does not exist throws Resources.NotFoundException here.
                    extras.putInt("bgColor", context.getResources().getColor(mBgColorRes, null));
                }
                if (mTitleColorRes != 0) {
                    extras.putInt("centerTextColor", context.getResources().getColor(mTitleColorRes, null));
                }
                intent.putExtras(extras);
            } else {
                // The dispatcher receives only the parsed url as data; no extras or colours travel
                // with it. Subclasses test getData() to tell this branch from the web one.
                intent.setClassName(context, DISPATCH_ACTIVITY);
                intent.setData(Uri.parse(url));
            }
            return intent;
        }

        public void start(Context context) {
            // A null context or an empty url starts nothing and reports nothing.
            if (context == null || TextUtils.isEmpty(mUrl)) {
                return;
            }
            Intent intent = buildIntent(context);
            // The no-argument forms pass AppEnvLite's context, which is not an Activity, so they
            // always get FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LivingLog.logWarning("JumpUtils", "cannot open " + mUrl);
            }
        }

        /**
         * The no-argument open, launch, jump, openAsPage and show all end here.
         */
        public void start() {
            start(AppEnvLite.getContext());
        }

        public void open(Context context) {
            start(context);
        }

        public void open() {
            start();
        }

        public void launch(Context context) {
            start(context);
        }

        public void launch() {
            start();
        }

        public void jump() {
            start();
        }

        public void openAsPage() {
            start();
        }

        public void startFrom(Context context) {
            start(context);
        }

        public void startWith(Context context) {
            start(context);
        }

        public void openIn(Context context) {
            start(context);
        }

        public void show(Context context) {
            start(context);
        }

        public void show() {
            start();
        }

        /**
         * The result comes back to the activity's onActivityResult under requestCode. The intent
         * comes from the same buildIntent; a null activity or an empty url does nothing.
         */
        public void startForResult(Activity activity, int requestCode) {
            if (activity != null && !TextUtils.isEmpty(mUrl)) {
                activity.startActivityForResult(buildIntent(activity), requestCode);
            }
        }

        public void openForResult(Activity activity, int requestCode) {
            startForResult(activity, requestCode);
        }
    }

    /** An H5 page opened as a popup over the live room (lashou subscripts, shops). */
    public static class SubscriptH5Inner extends H5Inner {

        protected SubscriptH5Inner(String url) {
            super(url);
            // Set in the constructor, so every popup subclass starts with support_dialog=true; a
            // later setHalfScreen(false) still overrides it.
            setHalfScreen(true);
        }

        public static SubscriptH5Inner create(String url) {
            return new SubscriptH5Inner(url);
        }

        public static SubscriptH5Inner createSubscript(String url) {
            return create(url);
        }

        public static SubscriptH5Inner build(String url) {
            return create(url);
        }

        public static SubscriptH5Inner newInstance(String url) {
            return create(url);
        }

        /** The same page and options, opened as a popup. */
        public static SubscriptH5Inner from(H5Inner inner) {
            // Copies the url, every extra and both colour ids; the source builder is left
            // unchanged.
            SubscriptH5Inner popup = new SubscriptH5Inner(inner.mUrl);
            popup.mExtras.putAll(inner.mExtras);
            popup.setBackgroundColor(inner.mBgColorRes);
            popup.setTitleColor(inner.mTitleColorRes);
            // Needed again because putAll copied the source's own support_dialog, which may be
            // false and would override the constructor's true.
            popup.setHalfScreen(true);
            return popup;
        }
    }

    /**
     * An H5 page in a round-cornered dialog of a given size in dp: the round web dialog
     * (WebViewDialogActivity, route /activity/h5rounddialog), which reads "width" and "height".
     */
    public static class H5RoundDialog extends SubscriptH5Inner {

        /**
         * Used only when super.buildIntent chose the web screen; the URL and all options stay on
         * the intent.
         */
        private static final String ROUND_DIALOG_ACTIVITY = "com.bralefen.detail.backpack.WebViewDialogActivity";

        protected H5RoundDialog(String url) {
            super(url);
        }

        public static H5RoundDialog create(String url) {
            return new H5RoundDialog(url);
        }

        public static H5RoundDialog with(String url) {
            return create(url);
        }

        /**
         * These overrides apply even when called through an H5Inner reference returned by a
         * chained setter, because calls dispatch on the runtime type.
         */
        @Override
        public H5Inner setWidth(int width) {
            return put("width", width);
        }

        @Override
        public H5Inner setHeight(int height) {
            return put("height", height);
        }

        @Override
        public H5Inner setWidthDp(int dp) {
            // No pixel conversion here: setWidthDp(300) stores width=300 as the dp number itself.
            return setWidth(dp);
        }

        @Override
        public H5Inner setHeightDp(int dp) {
            return setHeight(dp);
        }

        @Override
        public Intent buildIntent(Context context) {
            Intent intent = super.buildIntent(context);
            if (intent.getData() == null) {
                intent.setClassName(context, ROUND_DIALOG_ACTIVITY);
            }
            return intent;
        }
    }

    /** An H5 page as a dialog in the middle of the screen ("center_inner" links). */
    public static class H5Dialog extends SubscriptH5Inner {

        /**
         * Adds nothing to SubscriptH5Inner: the page opens with support_dialog=true on the base
         * screens.
         */
        protected H5Dialog(String url) {
            super(url);
        }

        public static H5Dialog create(String url) {
            return new H5Dialog(url);
        }
    }

    /** The H5 page behind a web-dynamic feed cover. */
    /** A web feed's page: the web-dynamic screen, with the feed where that screen reads it. */
    public static class WebDynamicH5Inner extends H5Inner {

        private static final String WEB_DYNAMIC_ACTIVITY = "com.ixvavan.kuaiya.web.dynamic.WebDynamicActivity";

        protected WebDynamicH5Inner(String url) {
            super(url);
        }

        public static WebDynamicH5Inner create(String url) {
            return new WebDynamicH5Inner(url);
        }

        @Override
        public H5Inner setFeed(Object feed) {
            // The web-dynamic screen reads the feed under "parcelable". put still picks the setter
            // from the feed's runtime type, and a null feed stores nothing.
            return put("parcelable", feed);
        }

        @Override
        public Intent buildIntent(Context context) {
            Intent intent = super.buildIntent(context);
            // Same swap as H5RoundDialog: the class changes only when the web branch left the data
            // empty, so the URL and the options are kept.
            if (intent.getData() == null) {
                intent.setClassName(context, WEB_DYNAMIC_ACTIVITY);
            }
            return intent;
        }
    }
}
