/*
 * Publish data for a video post (type 1). It holds the local video and cover paths, the cover
 * size, the duration, the uploaded cover and video URLs, flags about saving the video locally, and
 * an optional song with its description. Its share info attaches a VideoParam built from the cover
 * size and the uploaded video URL, besides the usual title, description and link.
 */
package com.bralefen.dynamicpublish.bean;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bralefen.dynamicpublish.R;
import com.bralefen.share.ShareContentBuilder;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.VideoParam;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtilsLite;

public class VideoPublishData extends TextPublishData {

    public String videoPath;//本地视频地址
    public String coverPath;//封面本地地址
    public int coverWidth;//封面宽
    public int coverHeight;//封面高
    public int duration;//时长
    public String coverUrl;
    public String videoUrl;

    public boolean saveVideo = false;
    public boolean hasVideoSaved = false;
    public String savedPath = null;

    @Nullable
    public String song;
    @Nullable
    public String songDesc;

    /**
     * Only the type code changes here. The txt_ local id from the parent is kept.
     */
    public VideoPublishData() {
        type = 1;
    }

    @Override
    public ShareInfo buildShareInfo(int shareEnterType) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.releateId = releateId;
        shareInfo.author = UserUtilsLite.getUid();
        shareInfo.nickName = UserUtilsLite.getNickname();
        // The share source is fixed at 2 regardless of shareEnterType.
        shareInfo.from = 2;
        shareInfo.setOptionalShareData(UserUtilsLite.getUid(), "video_publish", "video");
        String defaultTitle = StringUtilsLite.getString(R.string.video_share_title);
        // Both author arguments end up as the current uid, because shareInfo.author was set to it
        // above.
        shareInfo.url = ShareContentBuilder.buildLiveShareUrl(releateId, shareInfo.author, UserUtilsLite.getUid());
        // The share title always comes from the string resource. The post title goes only into
        // desc and content.
        shareInfo.title = defaultTitle;
        shareInfo.channel = this.channel;
        // A null or empty title makes desc fall back to the resource title. content still receives
        // the raw title, which may be null.
        if (!TextUtils.isEmpty(title)) {
            shareInfo.desc = title;
        } else {
            shareInfo.desc = defaultTitle;
        }
        shareInfo.content = title;
        shareInfo.imageUrl = coverUrl;
        VideoParam videoParam = new VideoParam();
        shareInfo.mVideoParam = videoParam;
        // The video size is taken from the cover size. For example, a 720x1280 cover gives
        // mVideoWidth 720 and mVideoHeight 1280.
        videoParam.mVideoWidth = coverWidth;
        videoParam.mVideoHeight = coverHeight;
        videoParam.mp4 = videoUrl;

        return shareInfo;
    }

    @Override
    public String toString() {
        return "VideoPublishData{" +
                "videoPath='" + videoPath + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", coverWidth=" + coverWidth +
                ", coverHeight=" + coverHeight +
                ", duration=" + duration +
                ", coverUrl='" + coverUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", saveVideo=" + saveVideo +
                ", hasVideoSaved=" + hasVideoSaved +
                ", savedPath='" + savedPath + '\'' +
                ", song='" + song + '\'' +
                ", songDesc='" + songDesc + '\'' +
                '}';
    }
}
