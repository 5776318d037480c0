/*
 * Holds one snapshot of a live room's mic layout: the mode, the layout with its detail slots, the
 * content entries for linked users, rank lists and an optional H5 game. Lookup methods scan
 * contents in order and match entries by link id or user uid. They then read that entry's author,
 * camera flag or layout_index. removeLayoutAndContentByUid edits contents and layout details
 * together, so both drop the same user's slot. Parcelling writes the base class first, then a
 * fixed subset of fields that the Parcel constructor must read back in the same order.
 */
package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.user.UserUtilsLite;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class LiveMicLayoutBean extends BaseBean {
    /**
     * Values stored in layout_mode. 2 and 3 count as link modes in isLinkMode and supportSpeaker,
     * and 0 is the value a new bean starts with because int fields default to zero.
     */
    public static final int MODE_FREE = 2;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_RADIO = 3;

    /**
     * Rebuilds a bean through the protected Parcel constructor, so that constructor's read order
     * decides what gets restored.
     */
    public static final Creator<LiveMicLayoutBean> CREATOR = new Creator<LiveMicLayoutBean>() {
        @Override
        public LiveMicLayoutBean createFromParcel(Parcel source) {
            return new LiveMicLayoutBean(source);
        }

        @Override
        public LiveMicLayoutBean[] newArray(int size) {
            return new LiveMicLayoutBean[size];
        }
    };
    private String business;
    private List<ContentsBean> contents;
    private String background;
    private boolean hidden_link_button;
    /**
     * Holds one of the MODE_ constants. getModeStr maps it to "fm", "free" or an empty string.
     */
    private int layout_mode;
    private LayoutBean layout;

    private PRoomBean extra;

    private int link_scene;
    private int link_num;
    // 当前直播间成员布局的版本号
    private long version;
    private List<PRoomUseRankBean> user2authorRank;
    private PRommH5GameBean game;

    public LiveMicLayoutBean() {
    }

    /**
     * Clears both lists in place instead of replacing them, so any code holding the list returned
     * by getContents or getDetails sees them empty too.
     */
    public void clearLayoutAndContents() {
        if (contents != null) {
            contents.clear();
        }
        if (layout != null && layout.getDetails() != null) {
            layout.getDetails().clear();
        }
    }

    public String getBackground() {
        return background;
    }

    public List<ContentsBean> getContents() {
        return contents;
    }

    /**
     * Returns the first entry whose content link id equals linkid. It skips null entries and
     * entries with null content, and returns null for an empty id or when nothing matches.
     */
    public ContentsBean getContentsBeanByLinkId(String linkid) {
        if (TextUtils.isEmpty(linkid)) {
            return null;
        }
        if (contents != null) {
            for (ContentsBean bean : contents) {
                if (bean != null && bean.getContent() != null) {
                    if (TextUtils.equals(linkid, bean.getContent().getLinkId())) {
                        return bean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * contents 中第一个人的 AuthorBean 数据
     */
    public AuchorBean getDefaultMicAuchor() {
        // Each link in the chain is checked, so a null or empty list, a null first entry, content
        // or author all return null instead of throwing.
        if (contents != null && contents.size() > 0 && contents.get(0) != null && contents.get(0).getContent() != null && contents.get(0).getContent().getAuthor() != null) {
            return contents.get(0).getContent().getAuthor();
        }
        return null;
    }

    public PRoomBean getExtra() {
        return extra;
    }

    public PRommH5GameBean getGame() {
        return game;
    }

    /**
     * Returns an empty string, never null, when the game, its detail or the icon is missing or
     * empty.
     */
    public String getIncomeIconUrl() {
        if (game != null && game.detail != null && !TextUtils.isEmpty(game.detail.icon)) {
            return game.detail.icon;
        }
        return "";
    }

    public LayoutBean getLayout() {
        return layout;
    }

    public int getLayout_mode() {
        return layout_mode;
    }

    /**
     * The loop has no break, so if several entries share the link id, the last one's layout_index
     * wins. For example, matches at layout_index 1 and then 3 return 3. An empty id or no match
     * returns 0, the same as a real seat at index 0.
     */
    public int getLinkPushIndex(String linkId) {
        int index = 0;
        if (TextUtils.isEmpty(linkId)) {
            return index;
        }
        if (getContents() != null) {
            for (ContentsBean bean : getContents()) {
                if (bean != null && bean.getContent() != null) {
                    if (TextUtils.equals(linkId, bean.getContent().getLinkId())) {
                        index = bean.getLayout_index();
                    }
                }
            }
        }

        return index;
    }

    public int getLink_num() {
        return link_num;
    }

    public int getLink_scene() {
        return link_scene;
    }

    /**
     * Matches on the entry's own getLinkId and only among entries where hasLinkUser is true, then
     * returns the first match's author.
     */
    public AuchorBean getLinkedAuchorByLinkId(String linkId) {
        if (TextUtils.isEmpty(linkId)) {
            return null;
        }
        if (contents != null && contents.size() > 0) {
            for (ContentsBean bean : contents) {
                if (bean != null && bean.hasLinkUser()) {
                    if (TextUtils.equals(bean.getLinkId(), linkId)) {
                        AuchorBean auchorBean = bean.getContent().getAuthor();
                        return auchorBean;
                    }
                }
            }
        }
        return null;
    }

    public List<AuchorBean> getLinkedAuchors() {
        List<AuchorBean> beans = new ArrayList<>();
        if (contents != null && contents.size() > 0) {
            for (ContentsBean bean : contents) {
                if (bean != null && bean.hasLinkUser()) {
                    AuchorBean auchorBean = bean.getContent().getAuthor();
                    // rank is a 1-based seat number: layout_index 0 gives rank 1. It is set on the
                    // object getAuthor returns, so it stays on that author object after the call.
                    auchorBean.rank = bean.getLayout_index() + 1;
                    beans.add(auchorBean);
                }
            }
        }
        return beans;
    }

    public List<AuchorBean> getLinkedAuchorsForGift() {
        List<AuchorBean> beans = new ArrayList<>();
        if (contents != null && contents.size() > 0) {
            for (ContentsBean bean : contents) {
                if (bean != null && bean.hasLinkUser()) {
                    AuchorBean auchorBean = bean.getContent().getAuthor();
                    // Leaves out the author whose uid equals the current user's uid from
                    // UserUtilsLite. It marks every other linked author as followed and numbers
                    // rank the same way as getLinkedAuchors.
                    if (!TextUtils.equals(auchorBean.getUid(), UserUtilsLite.getUid())) {
                        auchorBean.followed = true;
                        auchorBean.rank = bean.getLayout_index() + 1;
                        beans.add(auchorBean);
                    }
                }
            }
        }
        return beans;
    }

    /**
     * Returns the link id of the first entry whose author uid matches. An empty input or no match
     * gives an empty string, not null.
     */
    public String getLinkidByUserId(String useId) {
        if (TextUtils.isEmpty(useId)) {
            return "";
        }
        if (getContents() != null) {
            for (ContentsBean bean : getContents()) {
                if (bean != null && bean.getContent() != null && bean.getContent().getAuthor() != null) {
                    if (TextUtils.equals(useId, bean.getContent().getAuthor().getUid())) {
                        return bean.getContent().getLinkId();
                    }
                }
            }
        }

        return "";
    }

    /**
     * MODE_NORMAL and any value not listed fall through to an empty string.
     */
    public String getModeStr() {
        switch (layout_mode) {
            case MODE_RADIO:
                return "fm";
            case MODE_FREE:
                return "free";
        }
        return "";
    }

    public List<PRoomUseRankBean> getRankBeans() {
        return user2authorRank;
    }

    public long getVersion() {
        return version;
    }

    /**
     * Returns true when the link id is not found in contents. It returns false only for an empty
     * id or for a matching entry whose isShowVideo is false.
     */
    public boolean isCurrentTypeOpenCamera(String linkId) {
        if (TextUtils.isEmpty(linkId)) {
            return false;
        }
        if (TextUtils.isEmpty(linkId)) {
            return false;
        }
        if (getContents() != null) {
            for (ContentsBean bean : getContents()) {
                if (bean != null && bean.getContent() != null) {
                    if (TextUtils.equals(linkId, bean.getContent().getLinkId())) {
                        return bean.isShowVideo();
                    }
                }
            }
        }

        return true;
    }

    public boolean isHidden_link_button() {
        return hidden_link_button;
    }

    /**
     * True only for MODE_FREE and MODE_RADIO, the same test that supportSpeaker makes.
     */
    public boolean isLinkMode() {
        return layout_mode == MODE_FREE || layout_mode == MODE_RADIO;
    }

    public boolean isLinkidExist(String linkId) {
        if (TextUtils.isEmpty(linkId)) {
            return false;
        }
        if (getContents() != null) {
            for (ContentsBean bean : getContents()) {
                if (bean != null && bean.getContent() != null) {
                    if (TextUtils.equals(linkId, bean.getContent().getLinkId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isPRoom() {
        // Case-sensitive exact comparison, and a null business gives false.
        return TextUtils.equals(business, "public_room");
    }

    public boolean isRadioMode() {
        return layout_mode == MODE_RADIO;
    }

    /**
     * Returns false whatever the bean holds, as isStandardMode does below.
     */
    public boolean isShangmai() {
        return false;
    }

    public boolean isStandardMode() {
        return false;
    }

    public void removeLayoutAndContentByUid(String uid) {
        if (contents != null) {
            ContentsBean currentBean = null;
            // The break means only the first entry for that uid is removed, even if more share it.
            for (ContentsBean item : contents) {
                if (item != null) {
                    if (item.hasSameUser(uid)) {
                        currentBean = item;
                        break;
                    }
                }
            }
            if (currentBean != null) {
                contents.remove(currentBean);
                // The removed entry's layout_index is used as a position in the details list. A
                // negative index skips removal, and the size check stops out-of-range removal.
                // With 4 details and layout_index 2, the third detail goes and the last one shifts
                // down to index 2.
                int layout_index = currentBean.getLayout_index();
                if (layout_index > -1) {
                    // 移除该位置对应的 detail
                    if (layout != null && layout.getDetails() != null && layout.getDetails().size() > layout_index) {
                        layout.getDetails().remove(layout_index);
                    }
                }
            }
        }
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setContents(List<ContentsBean> contents) {
        this.contents = contents;
    }

    public void setExtra(PRoomBean extra) {
        this.extra = extra;
    }

    public void setGame(PRommH5GameBean game) {
        this.game = game;
    }

    public void setHidden_link_button(boolean hidden_link_button) {
        this.hidden_link_button = hidden_link_button;
    }

    public void setLayout(LayoutBean layout) {
        this.layout = layout;
    }

    public void setLayout_mode(int layout_mode) {
        this.layout_mode = layout_mode;
    }

    public void setLink_num(int link_num) {
        this.link_num = link_num;
    }

    public void setLink_scene(int link_scene) {
        this.link_scene = link_scene;
    }

    public void setRankBeans(List<PRoomUseRankBean> user2authorRank) {
        this.user2authorRank = user2authorRank;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * False when no layout is set.
     */
    public boolean showGift() {
        return this.layout != null && this.layout.isGift();
    }

    public boolean supportSpeaker() {
        return layout_mode == MODE_RADIO || layout_mode == MODE_FREE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is base state, link_scene, layout, contents, user2authorRank. Fields not
        // written here, such as business, layout_mode or version, come back from a parcel with
        // Java default values.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.link_scene);
        dest.writeParcelable(this.layout, flags);
        dest.writeTypedList(this.contents);
        dest.writeTypedList(this.user2authorRank);
    }

    @Override
    public String toString() {
        return "LiveMicLayoutBean{" +
                "version=" + version +
                ", business='" + business + '\'' +
                ", hidden_link_button=" + hidden_link_button +
                ", layout_mode=" + layout_mode +
                ", background=" + background +
                ", link_num=" + link_num +
                ", link_scene=" + link_scene +
                ", layout=" + layout +
                ", contents=" + contents +
                ", user2authorRank=" + user2authorRank +
                ", extra=" + extra +
                ", game=" + game +
                '}';
    }

    protected LiveMicLayoutBean(Parcel in) {
        // Reads in exactly the order writeToParcel wrote. Changing one side without the other
        // would misalign every later read.
        super(in);
        this.link_scene = in.readInt();
        this.layout = in.readParcelable(LayoutBean.class.getClassLoader());
        this.contents = in.createTypedArrayList(ContentsBean.CREATOR);
        this.user2authorRank = in.createTypedArrayList(PRoomUseRankBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
