/*
 * Extends AuchorBean with extra account fields (phone binding and verification flags, task and
 * welfare states, phone region and code, sign-in, VIP info and author type) and moves the whole
 * record across Android Parcels. writeToParcel first lets the parent write its fields, then
 * appends this class's fields in a fixed order. The Parcel constructor reads the parent part
 * through super(in) and then reads the same fields in the same order, so any added field must go
 * into both methods at the same position. clone builds a new instance by assigning fields one by
 * one, sharing nested bean objects with the source.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 主播bean
 */

public class AuchorMeBean extends AuchorBean {

    /**
     * Codes for author_type, which starts at AUTHOR_TYPE_NO and otherwise gets its value from the
     * Parcel constructor or a direct assignment.
     */
    public final static int AUTHOR_TYPE_NO = 1;
    public final static int AUTHOR_TYPE_PERSONAL = 2;
    public final static int AUTHOR_TYPE_FAMILY = 3;

    /**
     * Codes for is_welfare; NO_WELFARE is its starting value.
     */
    public final static int NO_WELFARE = 0;
    public final static int WELFARE_DISPLAY = 1;

    /**
     * Android rebuilds instances through this CREATOR; createFromParcel runs the protected Parcel
     * constructor, which reads the parent part first.
     */
    public static final Parcelable.Creator<AuchorMeBean> CREATOR = new Parcelable.Creator<AuchorMeBean>() {
        @Override
        public AuchorMeBean createFromParcel(Parcel source) {
            return new AuchorMeBean(source);
        }

        @Override
        public AuchorMeBean[] newArray(int size) {
            return new AuchorMeBean[size];
        }
    };

    public String source;
    public boolean hasmb;
    public boolean isnew;
    public String sign;
    public String qrcode; //二维码图片
    public String token;
    public ProfilesBean profiles;
    public VerifiedResultBean verifiedresult;
    public TalentVerifiedBean talent_verification; //是否是达人的bean
    public boolean haspass;
    public boolean charm_hide_receiver;
    public boolean charm_hide_total_rank;
    /**
     * Two separate flags on one declaration; each is parcelled as its own byte, bindmobile first.
     */
    public boolean bindmobile,needbind;
    public boolean weak;
    public String usign;
    public String iden_source;
    public boolean iscert;//是否已认证
    /**
     * Starts true, so a bean made with the no-arg constructor reports true until the field is set;
     * reading from a Parcel replaces it with the written byte.
     */
    public boolean isadult = true;//是否已经实名认证

    public int is_author_task;
    public int is_welfare = NO_WELFARE; //主播福利 0,1
    public int author_type = AUTHOR_TYPE_NO; //1：无账号主播；2为个人主播；3为家族主播

    public UserTaskStateBean open_author_task;
    public UserTaskStateBean sun_task;

    public String mbregion; //手机归属地
    public String mbcode; //手机区号
    public SigninBean signin; //签到信息


    public long since_reg;

    public boolean is_modify_gender; //是否允许修改性别

    public VipInfoBean vipInfo; //vip 会员信息

    public int avatar_up_status;

    public AuchorMeBean() {
        super();
    }

    /**
     * Plain accessor for is_modify_gender with no extra checks.
     */
    public boolean isModifyGenderEnable(){
        return is_modify_gender;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must come first, because the Parcel constructor calls super(in)
        // before reading this class's fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.source);
        // Booleans become one byte each, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.hasmb ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isnew ? (byte) 1 : (byte) 0);
        dest.writeString(this.sign);
        dest.writeString(this.qrcode);
        dest.writeString(this.token);
        // Nested beans may be null; writeParcelable records the null and readParcelable returns
        // null for it.
        dest.writeParcelable(this.profiles, flags);
        dest.writeParcelable(this.verifiedresult, flags);
        dest.writeParcelable(this.talent_verification, flags);
        dest.writeByte(this.haspass ? (byte) 1 : (byte) 0);
        dest.writeByte(this.charm_hide_receiver ? (byte) 1 : (byte) 0);
        dest.writeByte(this.charm_hide_total_rank ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bindmobile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needbind ? (byte) 1 : (byte) 0);
        dest.writeByte(this.weak ? (byte) 1 : (byte) 0);
        dest.writeString(this.usign);
        dest.writeString(this.iden_source);
        dest.writeByte(this.iscert ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isadult ? (byte) 1 : (byte) 0);
        dest.writeInt(this.is_author_task);
        dest.writeInt(this.is_welfare);
        dest.writeParcelable(this.open_author_task, flags);
        dest.writeParcelable(this.sun_task, flags);
        dest.writeString(this.mbregion);
        dest.writeString(this.mbcode);
        dest.writeParcelable(this.signin, flags);
        dest.writeLong(this.since_reg);
        dest.writeByte(is_modify_gender ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.vipInfo, flags);
        // avatar_up_status and then author_type are the last two values, in that order, though
        // author_type is declared earlier; adding a field at the end of both the writer and the
        // reader keeps the two sequences aligned.
        dest.writeInt(this.avatar_up_status);
        dest.writeInt(this.author_type);
    }

    @Override
    public AuchorMeBean clone() {
        // Builds the copy field by field rather than through Object.clone, so only the fields
        // assigned below carry over; any other field, such as the parent's level and exp, keeps
        // the default the no-arg constructor gives.
        AuchorMeBean user = new AuchorMeBean();
        user.uid = this.uid;
        user.nickname = this.nickname;
        user.avatar = this.avatar;
        user.avatar_l = this.avatar_l;
        user.location = this.location;
        user.followed = this.followed;
        user.isfaned = this.isfaned;
        user.signature = this.signature;
        user.gender = this.gender;
        user.astro = this.astro;
        user.lives = this.lives;
        user.watches = this.watches;
        user.praises = this.praises;
        user.followings = this.followings;
        user.followers = this.followers;
        user.blocked = this.blocked;
        user.isnew = this.isnew;
        user.verified = this.verified;
        // verifiedinfo and the object fields below are copied by reference, so the copy and the
        // source share the same nested beans and lists, and a change inside one of them shows
        // through both.
        user.verifiedinfo = this.verifiedinfo;
        user.token = token;
        user.profiles = profiles;
        user.verifiedresult = verifiedresult;
        user.talent_verification = talent_verification;
        user.equipments = equipments;
        user.vehicle_enable = vehicle_enable;
        user.display_uid = display_uid;
        user.rrank = rrank;
        user.lasttime = lasttime;
        user.vipInfo = vipInfo;
        user.fake_uid = fake_uid;
        user.wall = wall;
        user.avatar_up_status = avatar_up_status;
        user.source = source;
        user.hasmb = hasmb;
        user.sign = sign;
        user.qrcode = qrcode;
        user.haspass = haspass;
        user.charm_hide_receiver = charm_hide_receiver;
        user.charm_hide_total_rank = charm_hide_total_rank;
        user.bindmobile = bindmobile;
        user.needbind = needbind;
        user.weak = weak;
        user.usign = usign;
        user.iden_source = iden_source;
        user.iscert = iscert;
        user.isadult = isadult;
        user.is_author_task = is_author_task;
        user.is_welfare = is_welfare;
        user.author_type = author_type;
        user.open_author_task = open_author_task;
        user.sun_task = sun_task;
        user.mbregion = mbregion;
        user.mbcode = mbcode;
        user.signin = signin;
        user.since_reg = since_reg;
        user.is_modify_gender = is_modify_gender;
        return user;
    }

    protected AuchorMeBean(Parcel in) {
        // Reads the parent's fields first, mirroring writeToParcel; each read below must keep the
        // writer's order and type, or every later value is taken from the wrong bytes.
        super(in);
        this.source = in.readString();
        this.hasmb = in.readByte() != 0;
        this.isnew = in.readByte() != 0;
        this.sign = in.readString();
        this.qrcode = in.readString();
        this.token = in.readString();
        // Each nested bean is read with its own class's loader so Android can locate that type's
        // CREATOR.
        this.profiles = in.readParcelable(ProfilesBean.class.getClassLoader());
        this.verifiedresult = in.readParcelable(VerifiedResultBean.class.getClassLoader());
        this.talent_verification = in.readParcelable(TalentVerifiedBean.class.getClassLoader());
        this.haspass = in.readByte() != 0;
        this.charm_hide_receiver = in.readByte() != 0;
        this.charm_hide_total_rank = in.readByte() != 0;
        this.bindmobile = in.readByte() != 0;
        this.needbind = in.readByte() != 0;
        this.weak = in.readByte() != 0;
        this.usign = in.readString();
        this.iden_source = in.readString();
        this.iscert = in.readByte() != 0;
        this.isadult = in.readByte() != 0;
        this.is_author_task = in.readInt();
        this.is_welfare = in.readInt();
        this.open_author_task = in.readParcelable(UserTaskStateBean.class.getClassLoader());
        this.sun_task = in.readParcelable(UserTaskStateBean.class.getClassLoader());
        this.mbregion = in.readString();
        this.mbcode = in.readString();
        this.signin =  in.readParcelable(SigninBean.class.getClassLoader());
        this.since_reg = in.readLong();
        this.is_modify_gender = in.readByte()!=0;
        this.vipInfo = in.readParcelable(VipInfoBean.class.getClassLoader());
        this.avatar_up_status = in.readInt();
        this.author_type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
