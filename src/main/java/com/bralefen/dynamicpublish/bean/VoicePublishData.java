/*
 * Publish data for a voice post (type 5). It holds the recorded voice's id, URL and duration,
 * along with photos and image URLs. Its share info combines a fixed title resource, the post text
 * as the description, and a link built by the voice content helper.
 */
package com.bralefen.dynamicpublish.bean;

import com.bralefen.dynamicpublish.R;
import com.bralefen.dynamicpublish.voice.ContentPublishVoice;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.share.ShareInfo;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtilsLite;

import java.util.ArrayList;
import java.util.List;

public class VoicePublishData extends TextPublishData {

    public List<PhotoItem> photos = new ArrayList<>();
    public String voiceId = "";
    public String voiceUrl = "";
    public long voiceDuration = 0;
    public String[] imageUrls;

    public VoicePublishData() {
        type = 5;
    }

    @Override
    public ShareInfo buildShareInfo(int shareEnterType) {
        String realAuthor = UserUtils.getCurrentUser().uid;
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.releateId = releateId;
        shareInfo.channel = this.channel;
        shareInfo.title = StringUtilsLite.getString(R.string.voice_share_title);
        shareInfo.desc = title;
        // The share source is fixed at 26 regardless of shareEnterType.
        shareInfo.from = 26;
        shareInfo.url = ContentPublishVoice.Companion.buildShareUrl(releateId, realAuthor, realAuthor);
        // Every voice share uses this fixed thumbnail, not any of the post's own images.
        shareInfo.imageUrl = "http://static.media.example/Object.access/video/dm9pY2VzaWduX21vbWVudF9pY29uX2RlZmF1bHRAM3gucG5n";
        return shareInfo;
    }
}
