/*
 * Holds one feed entry: cover image and size, location, room flags, counters, tag lists, distance
 * and a special-mode type with its extra info. It travels inside FeedCardBean. The adapter reads
 * image, distance, showMode and showExtend. writeToParcel and the Parcel constructor follow
 * declaration order field by field. Any change must keep the two sequences identical, because
 * Parcel data has no field names.
 */
package com.bralefen.xiehou.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.wallet.Point;

import java.util.List;

public class FeedBean implements Parcelable {
        public String title;            //标题
        public String image;            //封面
        public String publishtime;      //发布时间
        public String location;         //地址
        /**
         * A nested Parcelable, written with writeParcelable and read back with Point's class
         * loader.
         */
        public Point point;			    // 定位点信息
        public int width;               //图片的宽
        public int height;              //图片的高
        public String sn;
        public String org_sn;
        /**
         * The is_ flags are strings rather than booleans, written with writeString, so any value
         * including null comes back unchanged.
         */
        public String is_vr;            //是否是VR直播间
        public int origin_status;
        public String is_ar;            //是否是AR直播间
        public int replay_status;       //能否回放
        public String is_privacy; 	    // 是否是私播
        public String trans_sn;		    //回放源
        public String sn_ext;		    //回放源
        public String is_link_sn;       //连麦回放
        public int master;
        public String live_cate;	    // 直播分类
        public String cate_icon;	    // 分类的icon
        public String is_link;          // 是否是连麦直播标志
        public String is_game;	        // 是否游戏直播标志
        public String game;		        // 游戏code
        public int special_room;		// 是否特殊直播间
        public String is_outdoors;      // 是否户外直播
        public String live_platform;    // 开播方来源
        public String live_version;     // 开播方版本号
        public String relateid;
        public String feedid;
        public boolean favorited;       //点赞
        /**
         * Counters are longs and are parceled with writeLong.
         */
        public long praises;            //赞
        public long watches;            //观看人数
        public long reposts;            //转发人数
        public long replies;            //评论人数
        /**
         * A long parceled between replies and share_redpacket.
         */
        public long feedCache;          //缓存时间
        public String share_redpacket;  //是否有分享红包
        public String small_videos;     //回放用
        /**
         * The five lists may each be null. writeStringList with createStringArrayList keeps null
         * distinct from empty.
         */
        public List<String> tags;       //标签列表
        public List<String> labels;     //标签列表
        public List<String> mentions;   //提到谁
        public List<String> featureCheck;//关键字列表
        public List<String> sign;       //水印
        /**
         * Kept as text. The adapter parses it with Double.valueOf and treats an empty value or a
         * value over 300 as "300km+".
         */
        public String distance;			//距离
        /**
         * The adapter compares this against two literal modes and hides the badge for any other
         * value or for null.
         */
        public String showMode;		//特殊直播间类型
        /**
         * May be null, but the adapter reads its desc whenever showMode matches one of its two
         * modes.
         */
        public ShowExtend showExtend;//特殊直播间扩展信息
    public FeedBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeString(this.publishtime);
        dest.writeString(this.location);
        // Nested objects use writeParcelable, which also handles null.
        dest.writeParcelable(this.point, flags);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.sn);
        dest.writeString(this.org_sn);
        dest.writeString(this.is_vr);
        dest.writeInt(this.origin_status);
        dest.writeString(this.is_ar);
        dest.writeInt(this.replay_status);
        dest.writeString(this.is_privacy);
        dest.writeString(this.trans_sn);
        dest.writeString(this.sn_ext);
        dest.writeString(this.is_link_sn);
        dest.writeInt(this.master);
        dest.writeString(this.live_cate);
        dest.writeString(this.cate_icon);
        dest.writeString(this.is_link);
        dest.writeString(this.is_game);
        dest.writeString(this.game);
        dest.writeInt(this.special_room);
        dest.writeString(this.is_outdoors);
        dest.writeString(this.live_platform);
        dest.writeString(this.live_version);
        dest.writeString(this.relateid);
        dest.writeString(this.feedid);
        // One byte, 1 for true; any non-zero byte reads back as true.
        dest.writeByte(this.favorited ? (byte) 1 : (byte) 0);
        dest.writeLong(this.praises);
        dest.writeLong(this.watches);
        dest.writeLong(this.reposts);
        dest.writeLong(this.replies);
        dest.writeLong(this.feedCache);
        dest.writeString(this.share_redpacket);
        dest.writeString(this.small_videos);
        dest.writeStringList(this.tags);
        dest.writeStringList(this.labels);
        dest.writeStringList(this.mentions);
        dest.writeStringList(this.featureCheck);
        dest.writeStringList(this.sign);
        dest.writeString(this.distance);
        dest.writeString(this.showMode);
        // The last write, mirrored by the last read in the constructor.
        dest.writeParcelable(this.showExtend, flags);
    }

    /**
     * Reads in exactly the order writeToParcel writes. A reordered or missing read shifts every
     * later field.
     */
    protected FeedBean(Parcel in) {
        this.title = in.readString();
        this.image = in.readString();
        this.publishtime = in.readString();
        this.location = in.readString();
        this.point = in.readParcelable(Point.class.getClassLoader());
        this.width = in.readInt();
        this.height = in.readInt();
        this.sn = in.readString();
        this.org_sn = in.readString();
        this.is_vr = in.readString();
        this.origin_status = in.readInt();
        this.is_ar = in.readString();
        this.replay_status = in.readInt();
        this.is_privacy = in.readString();
        this.trans_sn = in.readString();
        this.sn_ext = in.readString();
        this.is_link_sn = in.readString();
        this.master = in.readInt();
        this.live_cate = in.readString();
        this.cate_icon = in.readString();
        this.is_link = in.readString();
        this.is_game = in.readString();
        this.game = in.readString();
        this.special_room = in.readInt();
        this.is_outdoors = in.readString();
        this.live_platform = in.readString();
        this.live_version = in.readString();
        this.relateid = in.readString();
        this.feedid = in.readString();
        this.favorited = in.readByte() != 0;
        this.praises = in.readLong();
        this.watches = in.readLong();
        this.reposts = in.readLong();
        this.replies = in.readLong();
        this.feedCache = in.readLong();
        this.share_redpacket = in.readString();
        this.small_videos = in.readString();
        this.tags = in.createStringArrayList();
        this.labels = in.createStringArrayList();
        this.mentions = in.createStringArrayList();
        this.featureCheck = in.createStringArrayList();
        this.sign = in.createStringArrayList();
        this.distance = in.readString();
        this.showMode = in.readString();
        // ShowExtend's class loader lets readParcelable resolve its CREATOR.
        this.showExtend = in.readParcelable(ShowExtend.class.getClassLoader());
    }

    /**
     * This is the entry point Android uses to rebuild a FeedBean from a Parcel and to create typed
     * arrays of it.
     */
    public static final Creator<FeedBean> CREATOR = new Creator<FeedBean>() {
        @Override
        public FeedBean createFromParcel(Parcel source) {
            return new FeedBean(source);
        }

        @Override
        public FeedBean[] newArray(int size) {
            return new FeedBean[size];
        }
    };
}
