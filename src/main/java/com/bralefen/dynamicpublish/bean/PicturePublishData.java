/*
 * Publish data for a picture post (type 2) that holds the selected photos and the uploaded image
 * URLs. It overrides share building so that the share content depends on how many images were
 * uploaded.
 */
package com.bralefen.dynamicpublish.bean;

import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.share.ShareContentBuilder;
import com.bralefen.share.ShareInfo;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;

import java.util.ArrayList;
import java.util.List;

public class PicturePublishData extends TextPublishData {

    public List<PhotoItem> photos = new ArrayList<>();
    public String[] imageUrls;

    public PicturePublishData() {
        // The parent's field initializer runs first and sets a txt_ id, which this line then
        // replaces with a pic_ one.
        publishId = "pic_" + System.currentTimeMillis();
        type = 2;
    }

    @Override
    public ShareInfo buildShareInfo(int shareEnterType) {
        String realAuthor = UserUtils.getCurrentUser().uid;
        String shareUrl = ShareContentBuilder.buildLiveShareUrl(releateId, realAuthor, realAuthor);
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.releateId = releateId;
        shareInfo.setOptionalShareData(UserUtilsLite.getUid(), "pic_publish", "pic");
        shareInfo.channel = this.channel;
        shareInfo.title = title;
        shareInfo.desc = title;
        shareInfo.content = title;
        shareInfo.isMe = true;
        shareInfo.nickName = UserUtilsLite.getRealnameOrNickname();
        shareInfo.author = realAuthor;

        shareInfo.from = shareEnterType;

        // With exactly one uploaded image, the share is image-only with no link. With two or more,
        // the first image becomes the thumbnail and the post link is added. With no array, only
        // the link is shared.
        if (imageUrls != null) {
            shareInfo.imageUrl = imageUrls[0];
            if (imageUrls.length == 1) {
                shareInfo.onlyImage = true;
            } else {
                shareInfo.url = shareUrl;
            }
        } else {
            shareInfo.url = shareUrl;
        }
        return shareInfo;
    }
}
