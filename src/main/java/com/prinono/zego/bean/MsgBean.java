/*
 * Holds one pushed room message whose members each carry a different kind of live-room update, and
 * moves it across a Parcel. Any member may be null. writeToParcel and the Parcel constructor
 * handle the members in one fixed sequence, so the reader finds each value where the writer put
 * it. CREATOR is the entry point Android uses to rebuild an instance. Nested beans are written
 * with writeParcelable, which records their class, and are read back with the class loader of the
 * declared type.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.ButtonStatusBean;
import com.bralefen.bean.LinkMicCompatBean;
import com.bralefen.bean.LotterySyncBean;
import com.bralefen.bean.ProomBean;
import com.bralefen.bean.StreamBean;
import com.bralefen.bean.link.LinkInfoBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.fansgroup.bean.ClubMissionProgressBean;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.bralefen.lashou.bean.ActivityIconBean;
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;
import com.bralefen.pk.competition.BattleReportBoardItemPushEntity;

import java.util.List;

public class MsgBean implements Parcelable {

    public LinkInfoBean link;
    public  H5WanBean h5_wan;
    public LiveAnnouncement room_notice;
    /**
     * messages is the only list member and goes through writeTypedList and createTypedArrayList,
     * so a null list is written as a -1 count and reads back as null, not as an empty list.
     */
    public List<LashouSubscriptDefaultBean> messages;

    /**
     * link_pk, link_pk_game and link_pk_topic share the LinkPkGetPkInfoBean type, so on read only
     * their place in the parcel tells them apart.
     */
    public LinkPkGetPkInfoBean link_pk;
    public StreamBean stream;

    public ButtonStatusBean buttonStatus;
    public LotterySyncBean lottery_v2;

    public PRoomLinkBean link_mic;
    public BattleReportBoardItemPushEntity battle_report_update_rank;
    public ActivityIconBean activity_icon;
    public ProomBean proom;
    public ClubMissionProgressBean club_task;
    public LinkMicCompatBean compat;
    public LinkPkGetPkInfoBean link_pk_game;
    public LinkPkGetPkInfoBean link_pk_topic;

    public MsgBean() {
    }

    @Override
    public String toString() {
        return "MsgBean{" +
                "link=" + link +
                ", h5_wan=" + h5_wan +
                ", room_notice=" + room_notice +
                ", messages=" + messages +
                ", link_pk=" + link_pk +
                ", stream=" + stream +
                ", buttonStatus=" + buttonStatus +
                ", lottery_v2=" + lottery_v2 +
                ", link_mic=" + link_mic +
                ", battle_report_update_rank=" + battle_report_update_rank +
                ", activity_icon=" + activity_icon +
                ", proom=" + proom +
                ", club_task=" + club_task +
                ", compat=" + compat +
                ", link_pk_game=" + link_pk_game +
                ", link_pk_topic=" + link_pk_topic +
                '}';
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.link, flags);
        dest.writeParcelable(this.h5_wan, flags);
        dest.writeParcelable(this.room_notice, flags);
        dest.writeTypedList(this.messages);
        dest.writeParcelable(this.link_pk,flags);
        dest.writeParcelable(this.stream,flags);
        dest.writeParcelable(this.buttonStatus, flags);
        dest.writeParcelable(this.lottery_v2, flags);
        dest.writeParcelable(this.link_mic, flags);
        dest.writeParcelable(this.activity_icon, flags);
        dest.writeParcelable(this.proom, flags);
        dest.writeParcelable(this.club_task, flags);
        dest.writeParcelable(this.compat, flags);
        dest.writeParcelable(this.link_pk_game, flags);
        dest.writeParcelable(this.link_pk_topic, flags);
    }

    /**
     * Reads the members in exactly the sequence writeToParcel wrote them. Each readParcelable gets
     * the class loader of the declared type so the nested class can be found, and a member written
     * as null comes back null.
     */
    protected MsgBean(Parcel in) {
        this.link = in.readParcelable(LinkInfoBean.class.getClassLoader());
        this.h5_wan = in.readParcelable(H5WanBean.class.getClassLoader());
        this.room_notice = in.readParcelable(LiveAnnouncement.class.getClassLoader());
        // A typed list stores no class names, so LashouSubscriptDefaultBean.CREATOR has to be
        // supplied to build each element.
        this.messages = in.createTypedArrayList(LashouSubscriptDefaultBean.CREATOR);
        this.link_pk = in.readParcelable(LinkPkGetPkInfoBean.class.getClassLoader());
        this.stream = in.readParcelable(StreamBean.class.getClassLoader());
        this.buttonStatus = in.readParcelable(ButtonStatusBean.class.getClassLoader());
        this.lottery_v2 = in.readParcelable(LotterySyncBean.class.getClassLoader());
        this.link_mic = in.readParcelable(PRoomLinkBean.class.getClassLoader());
        this.activity_icon = in.readParcelable(ActivityIconBean.class.getClassLoader());
        this.proom = in.readParcelable(ProomBean.class.getClassLoader());
        this.club_task = in.readParcelable(ClubMissionProgressBean.class.getClassLoader());
        this.compat = in.readParcelable(LinkMicCompatBean.class.getClassLoader());
        this.link_pk_game = in.readParcelable(LinkPkGetPkInfoBean.class.getClassLoader());
        this.link_pk_topic = in.readParcelable(LinkPkGetPkInfoBean.class.getClassLoader());
    }

    public static final Creator<MsgBean> CREATOR = new Creator<MsgBean>() {
        @Override
        public MsgBean createFromParcel(Parcel source) {
            return new MsgBean(source);
        }

        @Override
        public MsgBean[] newArray(int size) {
            return new MsgBean[size];
        }
    };
}
