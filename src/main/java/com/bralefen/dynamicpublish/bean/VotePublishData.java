/*
 * Publish data for a vote post (type 3, with a vote_ local id). It holds the vote options, the
 * maximum number of choices and an end time. Sharing adds a vote marker to the title, and the vote
 * helper builds both the description (from the title and options) and the link.
 */
package com.bralefen.dynamicpublish.bean;

import com.bralefen.vote.VoteShareHelperKt;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.share.ShareInfo;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;

import java.util.ArrayList;
import java.util.List;

public class VotePublishData extends TextPublishData {

    public List<PhotoItem> photos = new ArrayList<>();
    public String[] imageUrls;
    public List<String> options;
    public int maxChoices;
    public long endTime;

    public VotePublishData() {
        publishId = "vote_" + System.currentTimeMillis();
        type = 3;
    }

    @Override
    public ShareInfo buildShareInfo(int shareEnterType) {
        String realAuthor = UserUtils.getCurrentUser().uid;
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.releateId = releateId;
        shareInfo.setOptionalShareData(UserUtilsLite.getUid(), "vote_publish", "vote");
        shareInfo.channel = this.channel;
        shareInfo.title = "【投票】" + title;
        shareInfo.desc = VoteShareHelperKt.buildShareDesc(title, options);
        // The share source is fixed at 13 regardless of shareEnterType.
        shareInfo.from = 13;
        shareInfo.url = VoteShareHelperKt.buildShareUrl(releateId, realAuthor, realAuthor);
        // Every vote share uses this one fixed image, whatever photos the vote carries.
        shareInfo.imageUrl = "https://image.media.example/07cf2133cc541d8e61228316605a3dc2.jpg";
        return shareInfo;
    }
}
