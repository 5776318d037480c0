/*
 * Base publish payload for a text post, extended by picture, video, voice and vote posts, which
 * set their own type code and override buildShareInfo. It carries the post fields, the chosen
 * share channel, and helpers that turn the tag and image lists into JSON array strings.
 */
package com.bralefen.dynamicpublish.bean;

import com.rallavel.lib.asocial.share.ShareManager;
import com.bralefen.share.ShareContentBuilder;
import com.bralefen.share.ShareInfo;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;

import java.util.List;

import org.json.JSONArray;

public class TextPublishData {
    /**
     * The local id is the creation time in milliseconds after a txt_ prefix. Subclass constructors
     * may overwrite it with their own prefix.
     */
    public String publishId = "txt_" + System.currentTimeMillis();//本地发布id
    public String releateId;//动态id
    public int type = 4;
    public String title;
    public String extra;
    public String tag;
    public String linkUrl;
    public boolean isAnonymous = false;
    public String location;
    public boolean isTop = false;
    public int sortOrder = 0;
    public String subtitle;
    public List<String> imageList;

    public List<String> tagList;

    public ShareManager.ShareChannel channel;

    private int weixinShareCount = 0;

    /**
     * For the WEIXIN channel the counter is raised before the check, so the first call returns
     * false and every later call returns true. Any other channel, including null, always returns
     * true.
     */
    public boolean canShareToWeixin() {
        if (ShareManager.ShareChannel.WEIXIN == channel) {
            weixinShareCount++;
            return weixinShareCount != 1;
        }
        return true;
    }

    /**
     * A null tagList gives an empty string. An empty list gives "[]". Each tag becomes one JSON
     * string element.
     */
    public String getTagListJson() {
        String tagListJson = "";
        if (tagList != null) {
            JSONArray jsonArray = new JSONArray();
            for (String tag : tagList) {
                jsonArray.put(tag);
            }
            tagListJson = jsonArray.toString();
        }
        return tagListJson;
    }

    /**
     * Same rule as getTagListJson: null gives an empty string, an empty list gives "[]".
     */
    public String getImageListJson() {
        String imageListJson = "";
        if (imageList != null) {
            JSONArray jsonArray = new JSONArray();
            for (String image : imageList) {
                jsonArray.put(image);
            }
            imageListJson = jsonArray.toString();
        }
        return imageListJson;
    }

    public boolean hasChannel() {
        return channel != null;
    }

    public ShareInfo buildShareInfo(int shareEnterType) {
        // The current user's uid is passed as both author arguments of the share URL.
        String realAuthor = UserUtils.getCurrentUser().uid;
        String shareUrl = ShareContentBuilder.buildLiveShareUrl(releateId, realAuthor, realAuthor);
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setOptionalShareData(UserUtilsLite.getUid(), "text_publish", "text");
        shareInfo.releateId = releateId;
        shareInfo.channel = this.channel;
        shareInfo.title = title;
        shareInfo.url = shareUrl;
        // The share source is fixed at 14, so shareEnterType has no effect for plain text posts.
        shareInfo.from = 14;
        return shareInfo;
    }
}
