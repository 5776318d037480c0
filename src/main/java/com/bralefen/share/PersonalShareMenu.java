package com.bralefen.share;

import android.app.Activity;

import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

/**
 * The share panel of a personal page: shares the page link of a user with the server's share text
 * for profiles when the share mode asks for it.
 */
public class PersonalShareMenu extends SharePopupMenu {

    public static final String SHARE_TITLE = StringUtils.getString(R.string.share_personal_title_me);
    public static final String SHARE_CONTENT = StringUtils.getString(R.string.share_personal_content_me);

    private final String uid;

    public PersonalShareMenu(Activity activity, String uid) {
        super(activity);
        this.uid = uid;
        shareInfo.releateId = uid;
    }

    /** requestContent: fetch the server's share text first; from: the kind of content (ShareInfo.from). */
    public void setShareMode(boolean requestContent, int from) {
        this.requestContent = requestContent;
        shareInfo.from = from;
    }

    public void setShareInfo(String relateId, String url, String title, String content, String imageUrl, boolean isMe,
                             String author, String nickName, String originNickName, AuchorBean auchorBean) {
        setShareInfo(relateId, url, title, content, imageUrl, shareInfo.page);
        shareInfo.isMe = isMe;
        shareInfo.author = author;
        shareInfo.nickName = nickName;
        shareInfo.origin_nickname = originNickName;
        if (auchorBean != null && (nickName == null || nickName.isEmpty())) {
            shareInfo.nickName = auchorBean.getVerifiedName();
        }
    }

    /** The statistics of the share: which resource, from which page, what kind. */
    public void setStatInfo(String relateId, String page, String resourceType) {
        shareInfo.releateId = relateId == null ? uid : relateId;
        shareInfo.page = page;
        shareInfo.resourceType = resourceType;
    }
}
