/*
 * Builds and shows a full-screen popup that shares one feed item to external channels, to in-app
 * friends or as a command text. Call prepareShare or prepareShareWithFlag first: it fills
 * shareInfo (what external channels send) and hjShareInfo (the in-app deep link), sets shareUrl
 * and the flags, and records shareType. Then call show2 or showAt, which read shareType to build
 * the channel list and the title. Each channel handler reads the prepared shareInfo, hands the
 * share to ShareOperation, another activity or an HTTP request, and then closes the popup. The
 * context must be an Activity, because showing the popup and several handlers cast it.
 */
package com.bralefen.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager.ShareChannel;
import com.rallavel.lib.asocial.utils.ShareUtil;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.Image;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.bean.feed.VoiceFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.bean.feed.VoteOption;
import com.bralefen.bean.feed.WebDynamicFeed;
import com.bralefen.dialog.CommandShareDialog;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.newimchat.share.ShareLoadingActivity;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.vote.VoteShareHelperKt;
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also the click listener for the close view in the popup layout.
 */
public class ContentShareMenu implements View.OnClickListener {

    /**
     * Resolved once, when the class loads. In the video branch the own or other title is the
     * description, not the title; TITLE_DEFAULT is both title and description for live, replay,
     * picture and web dynamic shares.
     */
    public static final String TITLE_OWN = StringUtils.getString(R.string.caf);
    public static final String TITLE_OTHER = StringUtils.getString(R.string.video_share_title);
    public static final String TITLE_DEFAULT = StringUtils.getString(R.string.cab);

    public Context context;
    public BaseFocusFeed feed;

    /**
     * Performs channel shares and link copies. setShareInfo passes it shareInfo after every fill.
     */
    private ShareOperation shareOperation;

    /**
     * Changed in place: prepareShare fills it, and the handlers later set channel, url and, as a
     * fallback, imageUrl.
     */
    private ShareInfo shareInfo;
    /**
     * The in-app share target, filled by fillHjShareInfo. The friends/group handler passes it to
     * ShareLoadingActivity along with shareInfo.
     */
    private ShareInfo hjShareInfo;

    /**
     * The type last given to prepareShare. It picks the title text and the list entries (17 drops
     * QZONE, 4 adds download), and setShareInfo reads it for feedType.
     */
    private int shareType;

    /**
     * The base link without a channel suffix. shareToChannel rebuilds shareInfo.url from it on
     * every tap, so repeated taps never stack suffixes.
     */
    private String shareUrl;

    private PopupWindow popupWindow;
    private View contentView;
    private ShareView shareView;
    private TextView titleView;

    /**
     * Passed to doSocialShare. True for live, replay, video, picture and web dynamic; false for
     * vote, text and voice.
     */
    private boolean shareFlag;

    private String sourcePage;

    /**
     * Both heights come from dimension resources and are applied only when the activity is full
     * screen.
     */
    private int singleRowHeight;
    private int multiRowHeight;

    public DownloadVideoListener downloadListener;

    /**
     * Set by requestShareCommand before sending, so the async result is delivered the way the
     * tapped entry asked.
     */
    private int commandMode = 1; // 1: dialog, 2:sms
    /**
     * Blocks a second command request while one is pending. onResponse and onFailure both clear
     * it.
     */
    private boolean commandRequesting = false;
    /**
     * Set only by prepareShareWithFlag and never reset by prepareShare, so it stays for later
     * shares from this instance.
     */
    private boolean openInHj;


    /**
     * Replaced in the constructor by the stored preference. It chooses between the basic and the
     * full channel list.
     */
    private boolean useFullMenu = true;

    /** The share's end; the menu needs no outcome, but ShareManager drops a share with a picture when it has no listener. */
    private final ShareListener shareListener = new ShareListener() {
        @Override
        public void onSuccess(Object result, ShareChannel channel) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(String code, String message) {
        }
    };

    /**
     * Registers the listener before any share can run. The menu preference is read once here, so a
     * later change is not seen by this instance.
     */
    public ContentShareMenu(Context context, String sourcePage) {
        this.shareOperation = new ShareOperation();
        shareOperation.setShareListener(shareListener);
        this.shareInfo = new ShareInfo();
        this.hjShareInfo = new ShareInfo();
        this.context = context;
        this.sourcePage = sourcePage;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        this.useFullMenu = PreferenceManager.isFullShareMenuEnabled();
        singleRowHeight = context.getResources().getDimensionPixelSize(com.qihoo.qchatkit.R.dimen.share_layout_height_single);
        multiRowHeight = context.getResources().getDimensionPixelSize(com.qihoo.qchatkit.R.dimen.share_layout_height);
    }


    /**
     * Logs the channel event, then sets the channel before channel2Towhere is called, because that
     * value comes from the channel. When shareUrl is empty, shareInfo.url keeps what setShareInfo
     * stored.
     */
    private void shareToChannel(ShareChannel channel) {
        EventAgentWrapper.onContentShare(BaseApplication.getContext(), channel.getValue(), shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
        shareInfo.channel = channel;
        if (!TextUtils.isEmpty(shareUrl)) {
            shareInfo.url = ShareContentBuilder.appendTimeReference(shareUrl, shareInfo.channel2Towhere());
        }
        shareOperation.doSocialShare(context, shareFlag, false);
        dismiss();
    }

    /**
     * Null-guarded, since the result can arrive after the popup is closed.
     */
    private void showCommandError() {
        if (context != null) {
            ToastUtils.showToast(context, StringUtils.getString(R.string.ca6));
        }
    }

    /**
     * Mode 1 opens a dialog with the text and mode 2 sends it as an SMS with an empty recipient.
     * Any other mode shows nothing.
     */
    private void showCommandResult(String msg) {
        if (commandMode == 1) {
            if (context != null) {
                CommandShareDialog.create(context, msg).show();
            }
        } else if (commandMode == 2) {
            Utils.sendSms("", msg);
        }
    }

    /**
     * Fetches a server-made share text. Callers close the popup right after this call, so the
     * dialog or SMS appears later, from the response.
     */
    private void requestShareCommand(int mode, String towhere) {
        // Drops a tap while a request is pending. The flag is set before sending and cleared in
        // both callbacks.
        if (commandRequesting) {
            return;
        }
        commandRequesting = true;
        commandMode = mode;
        ModelRequestListener<ShareContentBean> listener = new ModelRequestListener<ShareContentBean>() {
            @Override
            public void onResponse(ShareContentBean content) {
                commandRequesting = false;
                // Counts as success only when the bean is non-null and its content is non-empty.
                // The text is then merged with shareInfo by buildShareText; every other case shows
                // the error toast.
                boolean done = false;
                if (content != null) {
                    LivingLog.log("log-share", "command-success, errno:" + content.errno + " bean:" + content);
                    if (content != null) {
                        String shareText = content.content;
                        if (!TextUtils.isEmpty(shareText)) {
                            done = true;
                            String shareMessage = ShareContentBuilder.buildShareText(shareText, shareInfo);
                            showCommandResult(shareMessage);
                        }
                    }
                }

                if (!done) {
                    showCommandError();
                }
            }

            @Override
            public void onAsyncResponse(ShareContentBean content) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, ShareContentBean content) {
                LivingLog.log("log-share", "command-failed, errno:" + errno + ", msg:" + msg);
                showCommandError();
                commandRequesting = false;
            }
        };

        // The parameters come from shareInfo, so prepareShare must have run. author is sent only
        // when non-empty, while title is always sent and falls back to an empty string.
        HttpRequest request = new ModelRequest(1, HttpConstant.Other.SHARE_CONTENT, listener);
        if (!TextUtils.isEmpty(shareInfo.author)) {
            request.addPostParameter("author", shareInfo.author);
        }
        request.addPostParameter("relateid", shareInfo.releateId);
        request.addPostParameter("type", shareInfo.from2Str());
        request.addPostParameter("towhere", towhere);
        if (!TextUtils.isEmpty(shareInfo.content)) {
            request.addPostParameter("title", shareInfo.content);
        } else {
            request.addPostParameter("title", "");
        }

        HttpClient.send(request);
    }

    /**
     * Returns the local file path of the picture at url if the image pipeline already holds it on
     * disk, and otherwise the url unchanged. A throwaway request is built only to derive the same
     * encoded cache key the pipeline uses when it loads that URL. For example, a URL already shown
     * in a feed maps to a file's absolute path, while one never loaded comes back as given. The
     * cast assumes the main disk cache returns file-backed resources.
     */
    private String resolveCachedImage(String url) {
        ImageRequest fakeRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .build();
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(fakeRequest, null);
        if (null != cacheKey) {
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            if (null != resource) {
                final File file = ((FileBinaryResource) resource).getFile();
                if (file != null && file.exists()) {
                    url = file.getAbsolutePath();
                }
            }
        }
        return url;
    }

    private String buildLiveUrl(String liveId, String author, String uid) {
        StringBuilder stringBuilder = new StringBuilder();
        String liveUrl = HttpConstant.HOST;
        stringBuilder.append("https://");
        stringBuilder.append(liveUrl);
        stringBuilder.append("/l/index?liveid=");
        stringBuilder.append(liveId);
        stringBuilder.append("&author=");
        stringBuilder.append(author);
        stringBuilder.append("&userid=");
        stringBuilder.append(uid);
        return stringBuilder.toString();
    }

    private void setupShareView() {
        // The list is fixed when the popup is created, so shareType must be set before showAt.
        List<ShareViewType> list = buildShareList();
        shareView.setShareTypes(list);
        boolean isFullScreen = Utils.isFullScreen((Activity) context);
        // in full screen mode
        if (isFullScreen) {
            // if the list size > 5, then set the view with double rows
            if (list.size() > 5) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, multiRowHeight);
                shareView.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, singleRowHeight);
                shareView.setLayoutParams(params);
            }
        }

        shareView.setListener(new SimpleShareViewListener() {
            @Override
            public void onWeixinShare() {
                shareToChannel(ShareChannel.WEIXIN);
            }

            @Override
            public void onWeixinCircleShare() {
                shareToChannel(ShareChannel.WEIXIN_CIRCLE);
            }

            @Override
            public void onWeiboShare() {
                shareToChannel(ShareChannel.WEIBO);
            }

            @Override
            public void onQqShare() {
                shareToChannel(ShareChannel.QQ);
            }

            @Override
            public void onQzoneShare() {
                // Fills a fallback picture only when none is set. The value stays in shareInfo for
                // later taps.
                if (shareInfo != null && TextUtils.isEmpty(shareInfo.imageUrl)) {
                    shareInfo.imageUrl = "https://image.media.example/07cf2133cc541d8e61228316605a3dc2.jpg";
                }
                shareToChannel(ShareChannel.QZONE);
            }

            @Override
            public void onHjImShare() {
                // Hands both the external and the in-app share info to the loading screen, which
                // does the in-app send.
                ShareLoadingActivity.start((Activity) context, shareInfo, hjShareInfo);
                EventAgentWrapper.onContentShare(BaseApplication.getContext(), ShareChannel.HJIM.getValue(), shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
                dismiss();
            }

            @Override
            public void onHjShare() {
                if (shareInfo != null && TextUtils.isEmpty(shareInfo.imageUrl)) {
                    shareInfo.imageUrl = "https://image.media.example/07cf2133cc541d8e61228316605a3dc2.jpg";
                }

                // Only the picture and the relation id go to the in-app post screen, along with
                // the openInHj flag.
                ShareHJBean shareHJBean = new ShareHJBean();
                shareHJBean.picPath = shareInfo.imageUrl;
                shareHJBean.relateId = shareInfo.releateId;
                ShareToHJActivity.startWithMultiImage((Activity) context, shareHJBean, openInHj);
                dismiss();

                EventAgentWrapper.onContentShare(BaseApplication.getContext(), "hj", shareHJBean.relateId, shareInfo.page, shareInfo.resourceType);

            }

            @Override
            public void onCommandShare() {
                EventAgentWrapper.onContentShare(BaseApplication.getContext(), "jkl", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
                // Mode 1 shows the returned text in a dialog, and the entry is logged under its
                // own event name.
                requestShareCommand(1, "cipher");
                dismiss();
            }

            @Override
            public void onSmsShare() {
                EventAgentWrapper.onContentShare(BaseApplication.getContext(), "sms", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
                // Mode 2 sends the returned text by SMS.
                requestShareCommand(2, "sms");
                dismiss();
            }

            @Override
            public void onDownloadVideo() {
                if (downloadListener != null) {
                    downloadListener.onDownloadClick();
                }
            }

            @Override
            public void onCopyLink() {
                // Copies from the shareInfo that prepareShare set up, then logs and closes.
                shareOperation.doCopy(context);
                EventAgentWrapper.onContentShare(BaseApplication.getContext(), "fuzhilianjie", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
                dismiss();
            }
        });

    }

    /**
     * Inflates a new view and popup on every show, so the list and the title reflect the current
     * shareType. The window covers the whole screen with a translucent background, and the close
     * view dismisses it through onClick.
     */
    private void createPopup(Context context) {
        contentView = LayoutInflater.from(context).inflate(getLayoutRes(), null);
        titleView = (TextView) contentView.findViewById(R.id.dhw);
        shareView = (ShareView) contentView.findViewById(R.id.di3);
        setupShareView();

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(com.qihoo.qchatkit.R.color.alpha20_black));
        popupWindow.setBackgroundDrawable(dw);
        contentView.findViewById(R.id.dhn).setOnClickListener(this);
    }

    /**
     * Fills the share data for one feed item and returns false when the type has no branch. Even
     * then, isMe, waterText, nickName and content are already overwritten. shareType is stored
     * first, because setShareInfo reads it.
     */
    public boolean prepareShare(int type, BaseFocusFeed feed, String author, String displayName, AuchorBean auchorBean) {
        this.shareType = type;
        this.feed = feed;
        boolean valid = true;

        String uid = UserUtilsLite.getUid();
        // isMe is true only when a token exists and the current uid equals author.
        if (!UserUtilsLite.hasToken() || uid == null || !uid.equals(author)) {
            shareInfo.isMe = false;
        } else {
            shareInfo.isMe = true;
        }
        shareInfo.waterText = ShareUtil.buildFeedShareText(feed);
        shareInfo.nickName = displayName;

        String title = feed.title;
        if (!TextUtils.isEmpty(title)) {
            title = StringUtils.formatTitle(title);
        }
        shareInfo.content = title;
        // The default link for every type. Vote and voice build their own link instead.
        String url = ShareContentBuilder.buildLiveShareUrl(feed.relateid, author, uid);
        String defaultTitle = TITLE_DEFAULT;

        if (type == 1) { // live
            // Title and description are both the default title. The cover is the cached local file
            // when there is one.
            setShareInfo(author, feed.relateid, url, defaultTitle, defaultTitle, resolveCachedImage(feed.image), auchorBean, null);
            fillHjShareInfo(feed);
            this.shareUrl = url;
            // from=0: 直播
            setPageInfo(sourcePage, "live");
            setShareFlags(true, 0);
        } else if (type == 2) { // replay
            setShareInfo(author, feed.relateid, url, defaultTitle, defaultTitle, resolveCachedImage(feed.image), auchorBean, null);
            fillHjShareInfo(feed);
            this.shareUrl = url;
            setPageInfo(sourcePage, "replay");
            // from=1: 回看
            setShareFlags(true, 1);
        } else if (type == 4) { // video

            String shareTitle = TITLE_OWN;
            if (!uid.equals(author)) {
                shareTitle = TITLE_OTHER;
            }
            String videoTitle = feed.title;
            VideoFeed videoFeed = (VideoFeed) feed;
            VideoParam mVideoParam = new VideoParam();
            mVideoParam.mVideoWidth = videoFeed.width;
            mVideoParam.mVideoHeight = videoFeed.height;
            mVideoParam.mp4 = videoFeed.watermark;
            // Prefers the watermarked file and falls back to the plain mp4 when the watermark is
            // empty.
            if (TextUtils.isEmpty(videoFeed.watermark)) {
                mVideoParam.mp4 = videoFeed.mp4;
            }

            // Mode 3 with a music title is a music-video share. It also sets song and roomId, and
            // the flag value is 9.
            if (videoFeed.mode == 3 && videoFeed.mv != null && !TextUtils.isEmpty(videoFeed.mv.music_title)) {
                //唱片的分享内容
                if (TextUtils.isEmpty(videoTitle)) {
                    videoTitle = StringUtils.getString(R.string.cp6);
                }
                setShareInfo(author, feed.relateid, url, videoTitle, shareTitle, resolveCachedImage(feed.image), auchorBean, mVideoParam);
                fillHjShareInfo(feed);
                this.shareInfo.song = videoFeed.mv.music_title;
                this.shareInfo.roomId = videoFeed.mv.relateid;
                this.shareUrl = url;
                setPageInfo(sourcePage, "mv");
                setShareFlags(true, 9);
            } else {
                if (TextUtils.isEmpty(videoTitle)) {
                    videoTitle = StringUtils.getString(R.string.a91);
                }
                fillHjShareInfo(feed);
                setShareInfo(author, feed.relateid, url, videoTitle, shareTitle, resolveCachedImage(feed.image), auchorBean, mVideoParam);
                this.shareUrl = url;
                setPageInfo(sourcePage, "video");
                // from=2: 短视频
                setShareFlags(true, 2);
            }

        } else if (type == 3) { // picture
            String image = feed.image;
            if (!TextUtils.isEmpty(image)) {
                if (image.startsWith("http")) {
                    if (feed.width > 720) {
                        image = StringUtils.getResizedImageUrl(feed.image);
                    } else {
                        String imagePath = resolveCachedImage(image);
                        if (!TextUtils.isEmpty(imagePath)) {
                            image = imagePath;
                        }
                    }
                } else if (image.startsWith("file://")) {
                    image = image.replace("file://", "");
                }
            }
            LivingLog.log("log-hj", "share image:" + feed.image + ", imagePath:" + image);
            fillHjShareInfo(feed);
            setShareInfo(author, feed.relateid, url, defaultTitle, defaultTitle, image, auchorBean, null);
            this.shareUrl = url;
            setPageInfo(sourcePage, "pic");
            // from=4: 图集
            setShareFlags(true, 4);

        } else if (type == 20) { // web dynamic
            String image = null;
            // Type 20 must carry a WebDynamicFeed. Its picture comes from the h5 info rather than
            // from feed.image.
            WebDynamicFeed webDynamicFeed = (WebDynamicFeed) feed;
            image = webDynamicFeed.h5Info.image;
            String imagePath = image;
            if (!TextUtils.isEmpty(image) && image.startsWith("http")) {
                if (feed.width > 720) {
                    // The width check uses feed.width, not the h5 image's own width, so the two
                    // can come from different pictures.
                    imagePath = StringUtils.getResizedImageUrl(image);
                } else {
                    String temp = resolveCachedImage(image);
                    if (!TextUtils.isEmpty(temp)) {
                        imagePath = temp;
                    }
                }
            }
            LivingLog.log("log-hj", "share WEB_DYNAMIC:" + feed.image + ", imagePath:" + imagePath);
            fillHjShareInfo(feed);
            setShareInfo(author, feed.relateid, url, defaultTitle, defaultTitle, imagePath, auchorBean, null);
            this.shareUrl = url;
            setPageInfo(sourcePage, "web_dynamic");
            // from=15: WebDynamic
            setShareFlags(true, 15);

        } else if (type == 16) { // vote
            /**
             * title 【投票】$title
             * desc $optionDesc
             */
            String imagePath = "https://image.media.example/07cf2133cc541d8e61228316605a3dc2.jpg";
            // Type 16 must carry a VoteFeed. The link is built from the vote author's uid, and the
            // description is made from the option texts, which stay empty when options is null.
            VoteFeed voteFeed = (VoteFeed) feed;
            List<Image> voteImgs = voteFeed.getVote_images();
            String voteUrl = VoteShareHelperKt.buildShareUrl(voteFeed.relateid, voteFeed.author.uid, uid);
            List<String> texts = new ArrayList<>();
            List<VoteOption> options = voteFeed.getOptions();
            if (options != null) {
                for (VoteOption voteOption : options) {
                    texts.add(voteOption.getText());
                }
            }
            String voteDesc = VoteShareHelperKt.buildShareDesc(voteFeed.title, texts);
            String voteTitle = "【投票】" + voteFeed.title;
            if (!TextUtils.isEmpty("https://image.media.example/07cf2133cc541d8e61228316605a3dc2.jpg")) {
                int width = 0;
                if (voteImgs != null && voteImgs.size() > 0) {
                    width = voteImgs.get(0).width;
                }

                if (width > 720) {
                    imagePath = StringUtils.getResizedImageUrl(feed.image);
                } else {
                    String temp = resolveCachedImage("https://image.media.example/07cf2133cc541d8e61228316605a3dc2.jpg");
                    if (!TextUtils.isEmpty(temp)) {
                        imagePath = temp;
                    }
                }
            }

            setShareInfo(author, feed.relateid, voteUrl, voteTitle, voteDesc, imagePath, auchorBean, null);
            setShareFlags(false, 13);
            shareUrl = voteUrl;

            fillHjShareInfo(feed);
        } else if (type == 17) { // text
            String titleContent = defaultTitle;
            if (!TextUtils.isEmpty(feed.title)) {
                titleContent = feed.title;
            }
            // The text share has no picture.
            setShareInfo(author, feed.relateid, url, titleContent, "", "", auchorBean, null);
            fillHjShareInfo(feed);
            // Cleared after setShareInfo, because that method swaps an empty description for the
            // default one.
            shareInfo.desc = "";
            this.shareUrl = url;
            setPageInfo(sourcePage, "text");
            setShareFlags(false, 14);
        } else if (type == 25) { // voice
            // Type 25 must carry a VoiceFeed. Its link comes from buildLiveUrl, and a fixed icon
            // URL is the picture.
            VoiceFeed voiceFeed = (VoiceFeed) feed;
            String voiceUrl = buildLiveUrl(voiceFeed.relateid, voiceFeed.author.uid, uid);
            setShareInfo(author, feed.relateid, voiceUrl, StringUtils.getString(com.qihoo.qchatkit.R.string.share_voice_title),
                    voiceFeed.title, "http://static.media.example/Object.access/hj-video/dm9pY2VzaWduX21vbWVudF9pY29uX2RlZmF1bHRAM3gucG5n", auchorBean, null);
            setShareFlags(false, 26);
            shareUrl = voiceUrl;

            fillHjShareInfo(feed);
        } else {
            valid = false;
        }

        return valid;
    }


    /**
     * Stores the in-app flag, then prepares as usual. The flag is read only when the in-app post
     * entry is tapped.
     */
    public boolean prepareShareWithFlag(int type, BaseFocusFeed feed, String author, String displayName, AuchorBean auchorBean, boolean openInHj) {
        this.openInHj = openInHj;
        return prepareShare(type, feed, author, displayName, auchorBean);
    }


    /**
     * Builds the in-app deep link and picture from feed.type, not from shareType. A null feed
     * leaves hjShareInfo unchanged.
     */
    public void fillHjShareInfo(BaseFocusFeed feed) {
        if (feed != null) {
            // The default link and the feed's own picture. The branches below change only live,
            // vote, text and voice.
            hjShareInfo.url = "app://app.example/goto/trendsDetail?relateid=" + feed.relateid + "&from=appfriends&share=shareToAppFriends&where=others";
            hjShareInfo.imageUrl = feed.image;

            int type = feed.type;
            if (type == 1) {
                hjShareInfo.url = "app://app.example/goto/trendsDetail?relateid=" + feed.relateid + "&from=appfriends&share=shareToAppFriends&where=living";
            } else if (type == 2) {

            } else if (type == 4) {

            } else if (type == 3) {

            } else if (type == 20) {

            } else if (type == 16) {
                hjShareInfo.imageUrl = "https://image.media.example/07cf2133cc541d8e61228316605a3dc2.jpg";
            } else if (type == 17) {
                hjShareInfo.imageUrl = "default";
            } else if (type == 25) {
                hjShareInfo.imageUrl = "http://static.media.example/Object.access/hj-video/dm9pY2VzaWduX21vbWVudF9pY29uX2RlZmF1bHRAM3gucG5n";
            }

            // For every type but voice, these two source pages replace the link with a video or
            // image link, even for live. Any other page keeps the link chosen above.
            if (type != 25) {
                if ("video_details".equals(sourcePage)) {
                    hjShareInfo.url = "app://app.example/goto/video?videoid=" + feed.relateid + "&from=appfriends&share=shareToAppFriends&where=others";
                } else if ("image_detail_share".equals(sourcePage)) {
                    hjShareInfo.url = "app://app.example/goto/image?imageid=" + feed.relateid + "&relateid=" + feed.relateid + "&from=appfriends&share=shareToAppFriends&where=others";
                }
            }


        }
    }

    /**
     * Read by the event logging in every handler. Vote and voice never call it, so they keep
     * whatever values were stored before.
     */
    public void setPageInfo(String page, String resourceType) {
        shareInfo.page = page;
        shareInfo.resourceType = resourceType;
    }


    /**
     * 每次内容转发都需要设置的参数。
     */
    public void setShareInfo(String author, String releateId, String url, String title, String desc, String imageUrl, AuchorBean auchorBean, VideoParam mVideoParam) {
        shareInfo.author = author;
        shareInfo.releateId = releateId;
        shareInfo.url = url;
        shareInfo.title = title;
        shareInfo.desc = desc;
        // An empty or null description becomes SharePopupMenu.DEFAULT_DESC.
        if (TextUtils.isEmpty(desc)) {
            shareInfo.desc = SharePopupMenu.DEFAULT_DESC;
        }

        shareInfo.imageUrl = imageUrl;
        shareInfo.mVideoParam = mVideoParam;

        // feedType is 25 only for voice shares and 0 for all others.
        if (shareType == 25) {
            this.shareInfo.feedType = this.shareType;
        } else {
            this.shareInfo.feedType = 0;
        }

        shareOperation.setShareInfo(shareInfo);

    }


    /**
     * Shown centred over the activity's window.
     */
    public PopupWindow show2() {
        return showAt(null);
    }

    /**
     * A null view centres the popup over the activity's decor view. The title follows shareType
     * (video, picture, vote, voice, or a general title for the rest).
     */
    public PopupWindow showAt(View view) {
        createPopup(context);

        // 设置标题
        if (shareType == 4) {
            titleView.setText(StringUtils.getString(R.string.csg));
        } else if (shareType == 3) {
            titleView.setText(StringUtils.getString(R.string.cce));
        } else if (shareType == 16) {
            titleView.setText(StringUtils.getString(R.string.cwp));
        } else if (shareType == 25) {
            titleView.setText(StringUtils.getString(R.string.cwg));
        } else {
            titleView.setText(StringUtils.getString(R.string.ca9));
        }

        Animation animation = AnimationUtils.loadAnimation(context, getAnimationRes());
        contentView.setAnimation(animation);
        View target = view == null ? ((Activity) context).getWindow().getDecorView() : view;
        popupWindow.showAtLocation(target, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    /**
     * Does nothing when no popup exists or it is already closed.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 分享栏数据
     */
    protected List<ShareViewType> buildBasicShareList() {
        List<ShareViewType> list = new ArrayList<ShareViewType>();
        // 朋友圈
        list.add(new ShareViewType("朋友圈", 1, ShareViewType.ICON_WEIXIN_CIRCLE));
        // 微信
        list.add(new ShareViewType("微信", 0, ShareViewType.ICON_WEIXIN));
        // QQ
        list.add(new ShareViewType("QQ", 3, ShareViewType.ICON_QQ));
        //QQ空间
        if (shareType != 17) {
            list.add(new ShareViewType("QQ空间", 4, ShareViewType.ICON_QZONE));
        }
        list.add(new ShareViewType("微博", 2, ShareViewType.ICON_WEIBO));

        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dhn:
            default:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * The basic entries plus, with a login token, friends/group, copy link and my feed, and
     * download for video. Example: a logged-in video share has 9 entries; a text share without
     * login has 4.
     */
    protected List<ShareViewType> buildFullShareList() {
        List<ShareViewType> list = new ArrayList<ShareViewType>();
        // 朋友圈
        list.add(new ShareViewType("朋友圈", 1, ShareViewType.ICON_WEIXIN_CIRCLE));
        // 微信
        list.add(new ShareViewType("微信", 0, ShareViewType.ICON_WEIXIN));
        // QQ
        list.add(new ShareViewType("QQ", 3, ShareViewType.ICON_QQ));
        // QQ空间
        if (shareType != 17) {
            list.add(new ShareViewType("QQ空间", 4, ShareViewType.ICON_QZONE));
        }
        // 微博
        list.add(new ShareViewType("微博", 2, ShareViewType.ICON_WEIBO));

        if (UserUtilsLite.hasToken()) {
            list.add(new ShareViewType("好友/群组", 14, ShareViewType.ICON_HJ_IM));
            list.add(new ShareViewType("复制链接", 7, ShareViewType.ICON_COPY_LINK));
            list.add(new ShareViewType("我的动态", 5, ShareViewType.ICON_MY_FEED));
            if (shareType == 4) {
                list.add(new ShareViewType("下载视频", 12, ShareViewType.ICON_DOWNLOAD));
            }
        }

        return list;
    }

    /**
     * Chosen by the preference read in the constructor.
     */
    protected List<ShareViewType> buildShareList() {
        if (!useFullMenu) {
            return buildBasicShareList();
        } else {
            return buildFullShareList();
        }
    }

    /**
     * Subclasses can swap the layout, which must still hold the title, share and close views
     * looked up in createPopup.
     */
    protected int getLayoutRes() {
        return R.layout.ada;
    }

    protected int getAnimationRes() {
        return com.qihoo.qchatkit.R.anim.push_up_in;
    }

    public boolean isShowing() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * from2 is stored as shareInfo.from, and flag becomes the value passed to doSocialShare.
     */
    public void setShareFlags(boolean flag, int from2) {
        shareFlag = flag;
        shareInfo.from = from2;
    }

    /**
     * Called when the download entry is tapped; the popup stays open.
     */
    public interface DownloadVideoListener {
        void onDownloadClick();
    }

    public void setDownloadListener(DownloadVideoListener downloadListener) {
        this.downloadListener = downloadListener;
    }
}
