/*
 * Holds one user or anchor profile as public fields and derives display values from them: avatar
 * and id fallbacks, verification text, the shown level and room-dependent decorations. The chat
 * background, mini card, title card and mount getters ask the global ProomStateGetter singleton
 * whether the current room is a voice room, so their result depends on room state at call time.
 * Identity is the id returned by getUid (uid, else userid), which both equals and hashCode use.
 * Parceling writes fields in one fixed sequence in writeToParcel and reads them back in the same
 * sequence in the Parcel constructor, reached through CREATOR. clone copies only a subset of
 * fields.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bean.equipments.activity.TitleCardBean;
import com.bralefen.bean.feed.IStoreData;
import com.bralefen.bean.feed.ServerData;
import com.bralefen.bossclub.BossClubInfo;
import com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean;
import com.bralefen.proom.ProomStateGetter;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class AuchorBean extends BaseBean implements IStoreData {
	/**
	 * Matched exactly against MedalBean.kind in getTuHaoMedal to find the medal whose value is
	 * parsed as a number.
	 */
	public static final String TUHAO_MEDAL_TOKEN = "tuhao";
	/**
	 * Result type of getGenderTyle, which maps the gender string codes below onto these values.
	 */
	public enum GENDER_TYPE {
		MALE,FEMALE, UNKNOWN
	}
	/**
	 * getGenderTyle compares these codes ignoring case, so "m" counts as male; any other value,
	 * including null, maps to UNKNOWN.
	 */
	public static final String GENDER_MALE = "M";
	public static final String GENDER_FEMALE = "F";
	public static final String GENDER_UNKNOWN = "N";
	public static final String BIRTH_DATE_FORMAT = "yyyy-MM-dd";
	public boolean isAtRoom = false;
	/**
	 * Primary id; getUid falls back to userid when this is null or empty, and equals and hashCode
	 * are built on that result.
	 */
	public String uid;
	public long contribute_score;
	public long contribute_rank;
	public String userid;
	public String receverUids;
	public int pos;
	public String public_feature_levels;
	public boolean quanmaiType = false;  // 区分全麦用户与普通用户所用。true为全麦对象，否则为普通用户
	public String nickname;
	public String avatar;
	public String avatar_m;
	public String avatar_l;
	public String avatar_o;
	public String location;
	public boolean followed;
	public boolean isfaned;
	public String signature;
	public String gender;  // "M", "F" or "N"
	public String astro;
	public String giftTitle;
	public BossClubInfo bossClubInfo;
	public boolean isInvite;
	public String birthday;
	public String type;
	public int feeds;
	public int lives;
	public int watches;
	public long praises;
	public int followings;
	public int followers;
	public boolean blocked;
	public boolean verified;
	/**
	 * Source for getVerifiedType, the label, description and name getters, and isOfficial; each of
	 * them checks it for null first.
	 */
	public VerifiedBean verifiedinfo;
	public boolean isYouke;
	public long rank;
	public int level;
	public long exp;
	public boolean notice;
	/**
	 * Scanned in order by getTuHaoMedal; a null list or an empty one yields 0.
	 */
	public List<MedalBean> medal;
	public List<WallDetail> wallDetail;
	public List<MiniGame> minigames;

	public boolean forbidden; // 是否被举报禁播
	public String fieldControlType;
	public long living;
	/**
	 * The value 2 marks student verification; it drives isStudentVerified and the type-10 fallback
	 * in getVerifiedType.
	 */
	public int vs_status;
	public String vs_realname;
	public String vs_school;
	/**
	 * isShowSchool hides the school only for exactly "N", case-sensitive; null, "n" or any other
	 * value shows it.
	 */
	public String option_student;
	public boolean isCheck = false;  // 区分服务器 用户的vs_status,为了计算与显示
	public int issuperstart;  // 1:表示判定为超级主播
	public PersonFeed feed;
	public Tags tags;  // 标签
	// owner level
	public int authorlevel;
	public long authorexp;
	// charm level
	public int charmlevel;
	public long charmexp;
	public boolean charm_linked;
	public int show_live_guide;  // 1: show; else: not show
	public boolean show_game_center;
	public ScoreInfo score_info;

	public boolean newbiew;
	public boolean selected;
	public String distance;
	public int online;
	public String online_text;
	public String online_duration;
	/**
	 * Set through storeData from the IStoreData interface and carried across parceling.
	 */
	public ServerData mServerData;
	public boolean isNewNoble;
	public boolean isBoss;
	/**
	 * Source for the chat background, mini card, title card and mount; each lookup picks the voice
	 * or plain variant by room state.
	 */
	public EquipmentsBean equipments;
	/**
	 * Checked first by isEquipmentMountEnable; when false, the equipment data is never consulted.
	 */
	public boolean vehicle_enable;
	/**
	 * Preferred by getDisplayUidOrUid and getDisplayUid; an empty string counts as absent.
	 */
	public String display_uid;
	public int live_id;
	public String rrank;//总排行
	/**
	 * Its mystery_online flag forces the level reported by getShowLevel, and in some cases
	 * getVipClubLevel, to 999.
	 */
	public NobleBean noble;
	public KnightBean spanKnight;
	public int knight_status;
	public HiddenPrivilegeBean hidden_privilege;
	public boolean is_hide;
	public String works;
	public long lasttime;
	public String role_icon;
	public boolean signature_style;
	public String border_style;
	public ClubBean club;
	public KnightInfo knight;
	public boolean show_mystery_online;
	public List<String> list_id;
	public List<String> wall;
	public boolean isNaming = false;
	public String namingImage = "";
	public int feature_level;//权益等级
	public String channel_verify_text;

	public FanClubInfo fan_club;
	public KnightGroupInfo knight_info;
	public LevelIconInfo level_icon;
	public String last_live_text;
	public String fake_uid;
	
	public LevelPics levelPics;  // 定制用户头像框
	public Clubinfo clubinfo;  // 定制用户等级徽章
	public VoiceSignatureBean voiceSignature;  // 语音签名
	/**
	 * Counts as an active VIP club only when isVIPClub accepts it.
	 */
	public VIPClubInfo vip_club;

	/**
	 * Returns false when noble is null instead of throwing.
	 */
	public boolean isMysteryOnline() {
		return noble != null && noble.mystery_online;
	}

	/**
	 * Priority order: mystery online gives 999 even without a VIP club, then the VIP level, then
	 * the plain level. Example: noble null and vip_club with vip_level 5, show_vip 1, vip_status 0
	 * gives 5; the same with show_vip 0 gives level.
	 */
	public int getShowLevel() {
		if(noble != null && noble.mystery_online){
			return 999;
		} else if(isVIPClub()) {
			return vip_club.vip_level;
		} else {
			return level;
		}
	}

	/**
	 * Unlike getShowLevel, 999 needs a valid VIP club as well as mystery online; without a VIP
	 * club the result is 0 even when mystery online is set.
	 */
	public int getVipClubLevel(){
		if(isVIPClub() && noble != null && noble.mystery_online){
			return 999;
		} else if(isVIPClub()) {
			return vip_club.vip_level;
		}else{
			return 0;
		}
	}
	
	/**
	 * The voice variant is chosen whenever ProomStateGetter.getInstance().isVoiceRoom() is true. In that case the
	 * plain chatbg is never used as a fallback, even when only chatbg is set. null is returned
	 * when nothing applies.
	 */
	public String getChatBgUrl() {
		String url = null;
		// A null equipments or activity returns null without consulting the room state.
		if (equipments != null && equipments.activity != null) {
			if (ProomStateGetter.getInstance().isVoiceRoom()) {
				if (equipments.activity.chatbg_voice != null)
					url = equipments.activity.chatbg_voice.url;
			}
			else {
				if (equipments.activity.chatbg != null)
					url = equipments.activity.chatbg.url;
			}
		}
		return url;
	}
	/**
	 * The same selection applies as in getChatBgUrl: minicard_voice when ProomStateGetter.getInstance().isVoiceRoom()
	 * is true, otherwise minicard. There is no cross-fallback between the two.
	 */
	public String getMiniCardUrl() {
		String url = null;
		if (equipments != null && equipments.activity != null) {
			if (ProomStateGetter.getInstance().isVoiceRoom()) {
				if (equipments.activity.minicard_voice != null)
					url = equipments.activity.minicard_voice.url;
			}
			else {
				if (equipments.activity.minicard != null)
					url = equipments.activity.minicard.url;
			}
		}
		return url;
	}
	/**
	 * True only when the variant chosen by room state exists and has a non-empty url; the other
	 * variant is ignored even when it is usable.
	 */
	public boolean isTitleCardValid() {
		boolean valid = false;
		if (ProomStateGetter.getInstance().isVoiceRoom()) {
			if (equipments != null && equipments.activity != null) {
				if (equipments.activity.title_voice != null && !TextUtils.isEmpty(equipments.activity.title_voice.url)) {
					valid = true;
				}
			}
		}
		else {
			if (equipments != null && equipments.activity != null) {
				if (equipments.activity.title != null && !TextUtils.isEmpty(equipments.activity.title.url)) {
					valid = true;
				}
			}
		}
		return valid;
	}
	/**
	 * Returns the variant chosen by room state without checking its url, so the result can be
	 * non-null while isTitleCardValid is false.
	 */
	public TitleCardBean getTitleCardBean() {
		TitleCardBean title = null;
		if (ProomStateGetter.getInstance().isVoiceRoom()) {
			if (equipments != null && equipments.activity != null)
				title = equipments.activity.title_voice;
		}
		else {
			if (equipments != null && equipments.activity != null)
				title = equipments.activity.title;
		}
		return title;
	}
	/**
	 * 与getTitleCardBean的区别：这个方法在prooom的条件下也不禁用头衔。
	 */
	public boolean isTitleCardValidOutProom() {
		// Applies the same null and empty-url checks as the non-voice branch of isTitleCardValid,
		// but without asking ProomStateGetter.
		boolean valid = false;
		if (equipments != null && equipments.activity != null) {
			if (equipments.activity.title != null && !TextUtils.isEmpty(equipments.activity.title.url)) {
				valid = true;
			}
		}
		return valid;
	}
	/**
	 * Always the plain title, whatever the room state, and with no url check.
	 */
	public TitleCardBean getTitleCardBeanOutProom() {
		TitleCardBean title = null;
		if (equipments != null && equipments.activity != null)
			title = equipments.activity.title;
		return title;
	}

	/**
	 * Mounts are judged by a non-empty id rather than a url; both the vehicle_enable flag and the
	 * mount variant chosen by room state must pass.
	 */
	public boolean isEquipmentMountEnable() {
		if (!vehicle_enable)
			return false;
		if (ProomStateGetter.getInstance().isVoiceRoom()) {
			return (equipments != null && equipments.activity != null && equipments.activity.mounts_voice != null && !TextUtils.isEmpty(equipments.activity.mounts_voice.id));
		}
		else {
			return (equipments != null && equipments.activity != null && equipments.activity.mounts != null && !TextUtils.isEmpty(equipments.activity.mounts.id));
		}
	}

	/**
	 * Falls back to the raw uid field rather than getUid, so userid is never returned here, and
	 * the result can be null.
	 */
	public String getDisplayUidOrUid(){
		if(!TextUtils.isEmpty(display_uid)){
			return display_uid;
		} else {
			return uid;
		}
	}

	/**
	 * Returns "" rather than null when no display id is set.
	 */
	public String getDisplayUid(){
		if(!TextUtils.isEmpty(display_uid)){
			return display_uid;
		} else {
			return "";
		}
	}

	/**
	 * Treats an empty uid like a missing one; returns null when neither field is set.
	 */
	public String getUid() {
		if (!TextUtils.isEmpty(uid)) {
			return uid;
		} else {
			return userid;
		}
	}

	public String getFakeUid() {
		return fake_uid;
	}

	public String getAstro() {
		return astro;
	}

	public String getNobleId() {
		if (noble == null)
			return null;
		return noble.id;
	}

	public boolean isProomRoleIncoValid() {
		return !TextUtils.isEmpty(role_icon);
	}

	/**
	 * Each size-specific avatar falls back to the base avatar, which may itself be null or empty.
	 */
	public String getAvatarM() {
		return TextUtils.isEmpty(avatar_m) ? avatar : avatar_m;
	}
	public String getAvatarL() {
		return TextUtils.isEmpty(avatar_l) ? avatar : avatar_l;
	}
	public String getAvatarO() {
		return TextUtils.isEmpty(avatar_o) ? avatar : avatar_o;
	}

	/**
	 * Three-step chain: avatar_m, then avatar, then avatar_l. Example: avatar_m "" and avatar null
	 * returns avatar_l.
	 */
	public String tryGetAvatarM() {
		if (!TextUtils.isEmpty(avatar_m))
			return avatar_m;
		if (!TextUtils.isEmpty(avatar))
			return avatar;
		return avatar_l;
	}

	/**
	 * The first matching medal whose value parses wins. A parse failure, or a null element, is
	 * caught and printed, and the scan goes on. Example: matching medals "abc" then "3" return 3;
	 * no matching medal returns 0.
	 */
	public int getTuHaoMedal() {
		if(medal != null && medal.size() > 0) {
			for (MedalBean medalBean : medal) {
				try {
					if(TextUtils.equals(medalBean.kind,TUHAO_MEDAL_TOKEN)){
						return Integer.parseInt(medalBean.medal);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}
	public boolean isShowSchool() {
		return ! TextUtils.equals(option_student, "N");
	}

	/**
	 * Equality uses getUid, so a bean holding only userid "7" equals one whose uid is "7"; two
	 * beans with no id at all are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof AuchorBean)){
			return false;
		}
		AuchorBean auchor = (AuchorBean) o;
		return TextUtils.equals(getUid(), auchor.getUid());
	}

	/**
	 * Kept consistent with equals by hashing the same getUid value, with 0 for null.
	 */
	@Override
	public int hashCode() {
		String id = getUid();
		return id == null ? 0 : id.hashCode();
	}
	
	public GENDER_TYPE getGenderTyle() {
		if (GENDER_FEMALE.equalsIgnoreCase(gender)) {
			return GENDER_TYPE.FEMALE;
		}else if (GENDER_MALE.equalsIgnoreCase(gender)) {
			return GENDER_TYPE.MALE;
		}else {
			return GENDER_TYPE.UNKNOWN;
		}
	}


	/**
	 * vs_status 等于2的时候才代表有认证
	 */
	public boolean isStudentVerified() {
		if (vs_status == 2)
			return true;
		else
			return false;
	}
	
	/**
	 * 学生认证时，认证类型无效则返回 10
	 */
	public int getVerifiedType() {
		// When vs_status is not 2, verifiedinfo.type is returned as-is, including 0 or negative
		// values, and 0 when verifiedinfo is null. Example: vs_status 2 with type 0 gives 10, and
		// vs_status 1 with type 3 gives 3.
		int res = 0;
		if (vs_status == 2) {
			if (verifiedinfo != null && ((verifiedinfo.type) > 0)) {
				res = verifiedinfo.type;
			}else{
				res = 10;
			}
		}else{
			if (verifiedinfo != null) {
				res = verifiedinfo.type;
			}
		}
		return res;
	}
	/**
	 * Returns the first label even if that element is null or empty; "" only when the list is null
	 * or empty.
	 */
	public String getVerifiedLabel(){
		if(verifiedinfo!=null&&verifiedinfo.label!=null&&verifiedinfo.label.size()>0){
			return verifiedinfo.label.get(0);
		}
		return "";
	}
	/**
	 * Stricter than getVerifiedLabel: the first label must also be non-empty.
	 */
	public boolean isExistLable(){
		boolean isExist=false;
		if(verifiedinfo!=null&&verifiedinfo.label!=null&&verifiedinfo.label.size()>0){
			isExist=!TextUtils.isEmpty(verifiedinfo.label.get(0));
		}
		return isExist;
	}
	/**
	 * Fallback chain: credentials, then signature, then ""; never returns null, which
	 * getFirstRowDes relies on.
	 */
	public String getVerifiedDes() {
		if (verifiedinfo != null && ! TextUtils.isEmpty(verifiedinfo.credentials)) {
			return verifiedinfo.credentials;
		}else{
			if (! TextUtils.isEmpty(signature)) {
				return signature;
			}else {
				return "";
			}
		}
	}

	public String getFirstRowDes(){
		String tempDes = getVerifiedDes();
		// The regex splits on newline characters. Example: "a\nb" gives "a", "\nb" gives "", and
		// "" gives a one-element array, so the result is "".
		String[] ss = tempDes.split("\\n");
		if(ss != null && ss.length>0){
			return ss[0];
		}else{
			return "";
		}
	}

	/**
	 * len must be non-negative, since substring would throw otherwise.
	 */
	public String getVerifiedNameSubString(int len){
		String res = "";
		// Realname wins over nickname, and newlines are removed before measuring.
		if (verifiedinfo != null && ! TextUtils.isEmpty(verifiedinfo.realname)) {
			res = verifiedinfo.realname.replace("\n", "");
		}else{
			if (! TextUtils.isEmpty(nickname)) {
				res = nickname.replace("\n", "");
			}
		}
		// Example: realname "Alexander" with len 4 gives "Alex...", while len 9 gives the whole
		// name.
		if(res != null && res.length() > len){
			return res.substring(0,len) + "...";
		}else{
			return res;
		}
	}
	/**
	 * Same source and newline removal as getVerifiedNameSubString, without truncation; never null.
	 */
	public String getVerifiedName() {
		if (verifiedinfo != null && ! TextUtils.isEmpty(verifiedinfo.realname)) {
			return verifiedinfo.realname.replace("\n", "");
		} else {
			if (! TextUtils.isEmpty(nickname)) {
				return nickname.replace("\n", "");
			} else {
				return "";
			}
		}
	}

	/**
	 * false when no verification info is present.
	 */
	public boolean isOfficial() {
		if (verifiedinfo != null)
			return verifiedinfo.official;
		else
			return false;
	}

	/**
	 * 超级观众等级的图标
	 * 如果没有，返回 null
	 */
	public String getScoreInfoIcon(){
		ScoreInfo scoreInfo = score_info;
		if(scoreInfo!=null&&!TextUtils.isEmpty(scoreInfo.icon))
			return scoreInfo.icon;
		return null;
	}
	/**
	 * IStoreData hook: keeps the server data so it is included in toString and parceling.
	 */
	@Override
	public void storeData(ServerData data) {
		mServerData = data;
	}

	@Override
	public String toString() {
		// Debug text covering most fields; the Parcel format does not depend on it.
		return "AuchorBean{" +
				"isAtRoom=" + isAtRoom +
				", uid='" + uid + '\'' +
				", fake_uid='" + fake_uid + '\'' +
				", contribute_score='" + contribute_score + '\'' +
				", contribute_rank='" + contribute_rank + '\'' +
				", userid='" + userid + '\'' +
				", receverUids='" + receverUids + '\'' +
				", quanmaiType=" + quanmaiType +
				", nickname='" + nickname + '\'' +
				", avatar='" + avatar + '\'' +
				", avatar_m='" + avatar_m + '\'' +
				", avatar_l='" + avatar_l + '\'' +
				", avatar_o='" + avatar_o + '\'' +
				", location='" + location + '\'' +
				", followed=" + followed +
				", isfaned=" + isfaned +
				", signature='" + signature + '\'' +
				", gender='" + gender + '\'' +
				", astro='" + astro + '\'' +
				", birthday='" + birthday + '\'' +
				", type='" + type + '\'' +
				", feeds=" + feeds +
				", lives=" + lives +
				", watches=" + watches +
				", praises=" + praises +
				", followings=" + followings +
				", followers=" + followers +
				", blocked=" + blocked +
				", verified=" + verified +
				", verifiedinfo=" + verifiedinfo +
				", isYouke=" + isYouke +
				", rank=" + rank +
				", level=" + level +
				", exp=" + exp +
				", notice=" + notice +
				", medal=" + medal +
				", forbidden=" + forbidden +
				", fieldControlType='" + fieldControlType + '\'' +
				", living=" + living +
				", vs_status=" + vs_status +
				", vs_realname='" + vs_realname + '\'' +
				", vs_school='" + vs_school + '\'' +
				", option_student='" + option_student + '\'' +
				", isCheck=" + isCheck +
				", issuperstart=" + issuperstart +
				", feed=" + feed +
				", tags=" + tags +
				", authorlevel=" + authorlevel +
				", authorexp=" + authorexp +
				", charmlevel=" + charmlevel +
				", charmexp=" + charmexp +
				", charm_linked=" + charm_linked +
				", show_live_guide=" + show_live_guide +
				", show_game_center=" + show_game_center +
				", score_info=" + score_info +
				", newbiew=" + newbiew +
				", selected=" + selected +
				", distance='" + distance + '\'' +
				", online=" + online +
				", online_duration='" + online_duration + '\'' +
				", mServerData=" + mServerData +
				", isNewNoble=" + isNewNoble +
				", isBoss=" + isBoss +
				", equipments=" + equipments +
				", vehicle_enable=" + vehicle_enable +
				", display_uid='" + display_uid + '\'' +
				", live_id='" + live_id + '\'' +
				", rrank='" + rrank + '\'' +
				", noble=" + noble +
				", spanKnight=" + spanKnight +
				", knight_status=" + knight_status +
				", hidden_privilege=" + hidden_privilege +
				", is_hide=" + is_hide +
				", works='" + works + '\'' +
				", lasttime=" + lasttime +
				", role_icon='" + role_icon + '\'' +
				", signature_style=" + signature_style +
				", border_style='" + border_style + '\'' +
				", club=" + club +
				", knight=" + knight +
				", show_mystery_online=" + show_mystery_online +
				", list_id=" + list_id + '\'' +
				", wall=" + wall + '\'' +
				", last_live_text=" + last_live_text + '\'' +
				", vip_club=" + vip_club + '\'' +
				'}';
	}

	/**
	 * Leaves every field at its declared default.
	 */
	public AuchorBean() {
	}

	/**
	 * The write sequence here must match the reads in the Parcel constructor one for one, after
	 * the BaseBean data written by super. A new field needs a write and a read at the same
	 * position. Fields not written, such as pos, giftTitle, bossClubInfo and isInvite, come back
	 * at their defaults after a round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Booleans travel as one byte, 1 or 0, and are read back as true for any non-zero byte.
		dest.writeByte(this.isAtRoom ? (byte) 1 : (byte) 0);
		dest.writeString(this.uid);
		dest.writeLong(this.contribute_score);
		dest.writeLong(this.contribute_rank);
		dest.writeString(this.userid);
		dest.writeString(this.receverUids);
		dest.writeString(this.public_feature_levels);
		dest.writeByte(this.quanmaiType ? (byte) 1 : (byte) 0);
		dest.writeString(this.nickname);
		dest.writeString(this.avatar);
		dest.writeString(this.avatar_m);
		dest.writeString(this.avatar_l);
		dest.writeString(this.avatar_o);
		dest.writeString(this.location);
		dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isfaned ? (byte) 1 : (byte) 0);
		dest.writeString(this.signature);
		dest.writeString(this.gender);
		dest.writeString(this.astro);
		dest.writeString(this.birthday);
		dest.writeString(this.type);
		dest.writeInt(this.feeds);
		dest.writeInt(this.lives);
		dest.writeInt(this.watches);
		dest.writeLong(this.praises);
		dest.writeInt(this.followings);
		dest.writeInt(this.followers);
		dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
		dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.verifiedinfo, flags);
		dest.writeByte(this.isYouke ? (byte) 1 : (byte) 0);
		dest.writeLong(this.rank);
		dest.writeInt(this.level);
		dest.writeLong(this.exp);
		dest.writeByte(this.notice ? (byte) 1 : (byte) 0);
		// Typed lists are read back with each element type's CREATOR; a null list is written as
		// null and read back as null.
		dest.writeTypedList(this.medal);
		dest.writeTypedList(this.wallDetail);
		dest.writeTypedList(this.minigames);
		dest.writeByte(this.forbidden ? (byte) 1 : (byte) 0);
		dest.writeString(this.fieldControlType);
		dest.writeLong(this.living);
		dest.writeInt(this.vs_status);
		dest.writeString(this.vs_realname);
		dest.writeString(this.vs_school);
		dest.writeString(this.option_student);
		dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
		dest.writeInt(this.issuperstart);
		dest.writeParcelable(this.feed, flags);
		dest.writeParcelable(this.tags, flags);
		dest.writeInt(this.authorlevel);
		dest.writeLong(this.authorexp);
		dest.writeInt(this.charmlevel);
		dest.writeLong(this.charmexp);
		dest.writeByte(this.charm_linked ? (byte) 1 : (byte) 0);
		dest.writeInt(this.show_live_guide);
		dest.writeByte(this.show_game_center ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.score_info, flags);
		dest.writeByte(this.newbiew ? (byte) 1 : (byte) 0);
		dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
		dest.writeString(this.distance);
		dest.writeInt(this.online);
		dest.writeString(this.online_text);
		dest.writeString(this.online_duration);
		dest.writeParcelable(this.mServerData, flags);
		dest.writeByte(this.isNewNoble ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isBoss ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.equipments, flags);
		dest.writeByte(this.vehicle_enable ? (byte) 1 : (byte) 0);
		dest.writeString(this.display_uid);
		dest.writeInt(this.live_id);
		dest.writeString(this.rrank);
		dest.writeParcelable(this.noble, flags);
		dest.writeParcelable(this.spanKnight, flags);
		dest.writeInt(this.knight_status);
		dest.writeParcelable(this.hidden_privilege, flags);
		dest.writeByte(this.is_hide ? (byte) 1 : (byte) 0);
		dest.writeString(this.works);
		dest.writeLong(this.lasttime);
		dest.writeString(this.role_icon);
		dest.writeByte(this.signature_style ? (byte) 1 : (byte) 0);
		dest.writeString(this.border_style);
		dest.writeParcelable(this.club, flags);
		dest.writeParcelable(this.knight, flags);
		dest.writeByte(this.show_mystery_online ? (byte) 1 : (byte) 0);
		// Plain string lists; they pair with createStringArrayList in the reader.
		dest.writeStringList(this.list_id);
		dest.writeStringList(this.wall);
		dest.writeByte(this.isNaming ? (byte) 1 : (byte) 0);
		dest.writeString(this.namingImage);
		dest.writeInt(this.feature_level);
		dest.writeString(this.channel_verify_text);
		dest.writeParcelable(this.fan_club, flags);
		dest.writeParcelable(this.knight_info, flags);
		dest.writeParcelable(this.level_icon, flags);
		dest.writeString(this.last_live_text);
		dest.writeString(this.fake_uid);
		dest.writeParcelable(this.levelPics, flags);
		dest.writeParcelable(this.clubinfo, flags);
		dest.writeParcelable(this.voiceSignature, flags);
		// Last field written; the constructor must also read it last, or every later read would be
		// misaligned.
		dest.writeParcelable(this.vip_club, flags);
	}

	/**
	*复制部分字段
	*/
	@Override
	public AuchorBean clone(){
		 // The copy shares object references such as verifiedinfo, equipments, list_id and wall
		 // with this bean. Fields not listed, such as noble, vip_club, medal and level, stay at
		 // their defaults, so getShowLevel on a copy returns 0.
		 AuchorBean auchorBean =new AuchorBean();
		 auchorBean.uid=this.uid;
		 auchorBean.userid=this.userid;
		 auchorBean.contribute_score=this.contribute_score;
		 auchorBean.contribute_rank=this.contribute_rank;
		 auchorBean.receverUids=this.receverUids;
		 auchorBean.public_feature_levels=this.public_feature_levels;
		 auchorBean.quanmaiType=this.quanmaiType;

		 auchorBean.nickname=this.nickname;
		 auchorBean.avatar=this.avatar;
		 auchorBean.avatar_m=this.avatar_m;
		 auchorBean.avatar_l=this.avatar_l;
		 auchorBean.avatar_o=this.avatar_o;
		 auchorBean.location=this.location;
		 auchorBean.followed=this.followed;
		 auchorBean.isfaned=this.isfaned;
		 auchorBean.signature=this.signature;
		 auchorBean.gender=this.gender;
		 auchorBean.astro=this.astro;
		 auchorBean.lives=this.lives;
		 auchorBean.watches=this.watches;
		 auchorBean.praises=this.praises;
		 auchorBean.followings=this.followings;
		 auchorBean.followers=this.followers;
		 auchorBean.type=this.type;
		 auchorBean.blocked=this.blocked;
		 auchorBean.verified=this.verified;
		 auchorBean.verifiedinfo=this.verifiedinfo;
		 auchorBean.equipments=this.equipments;
		 auchorBean.vehicle_enable=this.vehicle_enable;
		 auchorBean.display_uid=this.display_uid;
		 auchorBean.live_id=this.live_id;
		 auchorBean.rrank=this.rrank;
		 auchorBean.lasttime=this.lasttime;
		 auchorBean.role_icon=this.role_icon;
		 auchorBean.list_id=this.list_id;
		 auchorBean.wall=this.wall;
		 auchorBean.last_live_text=this.last_live_text;
		 auchorBean.fake_uid=this.fake_uid;
		return auchorBean;
	}
	/**
	 * Reached through CREATOR; reads fields in exactly the sequence writeToParcel wrote them.
	 */
	protected AuchorBean(Parcel in) {
		super(in);
		this.isAtRoom = in.readByte() != 0;
		this.uid = in.readString();
		this.contribute_score = in.readLong();
		this.contribute_rank = in.readLong();
		this.userid = in.readString();
		this.receverUids = in.readString();
		this.public_feature_levels = in.readString();
		this.quanmaiType = in.readByte() != 0;
		this.nickname = in.readString();
		this.avatar = in.readString();
		this.avatar_m = in.readString();
		this.avatar_l = in.readString();
		this.avatar_o = in.readString();
		this.location = in.readString();
		this.followed = in.readByte() != 0;
		this.isfaned = in.readByte() != 0;
		this.signature = in.readString();
		this.gender = in.readString();
		this.astro = in.readString();
		this.birthday = in.readString();
		this.type = in.readString();
		this.feeds = in.readInt();
		this.lives = in.readInt();
		this.watches = in.readInt();
		this.praises = in.readLong();
		this.followings = in.readInt();
		this.followers = in.readInt();
		this.blocked = in.readByte() != 0;
		this.verified = in.readByte() != 0;
		// Each nested Parcelable is read with its own class's loader so that its CREATOR can be
		// found.
		this.verifiedinfo = in.readParcelable(VerifiedBean.class.getClassLoader());
		this.isYouke = in.readByte() != 0;
		this.rank = in.readLong();
		this.level = in.readInt();
		this.exp = in.readLong();
		this.notice = in.readByte() != 0;
		// Recreates the lists through each element type's CREATOR, pairing with writeTypedList.
		this.medal = in.createTypedArrayList(MedalBean.CREATOR);
		this.wallDetail = in.createTypedArrayList(WallDetail.CREATOR);
		this.minigames = in.createTypedArrayList(MiniGame.CREATOR);
		this.forbidden = in.readByte() != 0;
		this.fieldControlType = in.readString();
		this.living = in.readLong();
		this.vs_status = in.readInt();
		this.vs_realname = in.readString();
		this.vs_school = in.readString();
		this.option_student = in.readString();
		this.isCheck = in.readByte() != 0;
		this.issuperstart = in.readInt();
		this.feed = in.readParcelable(PersonFeed.class.getClassLoader());
		this.tags = in.readParcelable(Tags.class.getClassLoader());
		this.authorlevel = in.readInt();
		this.authorexp = in.readLong();
		this.charmlevel = in.readInt();
		this.charmexp = in.readLong();
		this.charm_linked = in.readByte() != 0;
		this.show_live_guide = in.readInt();
		this.show_game_center = in.readByte() != 0;
		this.score_info = in.readParcelable(ScoreInfo.class.getClassLoader());
		this.newbiew = in.readByte() != 0;
		this.selected = in.readByte() != 0;
		this.distance = in.readString();
		this.online = in.readInt();
		this.online_text = in.readString();
		this.online_duration = in.readString();
		this.mServerData = in.readParcelable(ServerData.class.getClassLoader());
		this.isNewNoble = in.readByte() != 0;
		this.isBoss = in.readByte() != 0;
		this.equipments = in.readParcelable(EquipmentsBean.class.getClassLoader());
		this.vehicle_enable = in.readByte() != 0;
		this.display_uid = in.readString();
		this.live_id = in.readInt();
		this.rrank = in.readString();
		this.noble = in.readParcelable(NobleBean.class.getClassLoader());
		this.spanKnight = in.readParcelable(KnightBean.class.getClassLoader());
		this.knight_status = in.readInt();
		this.hidden_privilege = in.readParcelable(HiddenPrivilegeBean.class.getClassLoader());
		this.is_hide = in.readByte() != 0;
		this.works = in.readString();
		this.lasttime = in.readLong();
		this.role_icon = in.readString();
		this.signature_style = in.readByte() != 0;
		this.border_style = in.readString();
		this.club = in.readParcelable(ClubBean.class.getClassLoader());
		this.knight = in.readParcelable(KnightInfo.class.getClassLoader());
		this.show_mystery_online = in.readByte() != 0;
		this.list_id = in.createStringArrayList();
		this.wall = in.createStringArrayList();
		this.isNaming = in.readByte() != 0;
		this.namingImage = in.readString();
		this.feature_level = in.readInt();
		this.channel_verify_text = in.readString();
		this.fan_club = in.readParcelable(FanClubInfo.class.getClassLoader());
		this.knight_info = in.readParcelable(KnightGroupInfo.class.getClassLoader());
		this.level_icon = in.readParcelable(LevelIconInfo.class.getClassLoader());
		this.last_live_text = in.readString();
		this.fake_uid = in.readString();
		this.levelPics = in.readParcelable(LevelPics.class.getClassLoader());
		this.clubinfo = in.readParcelable(Clubinfo.class.getClassLoader());
		this.voiceSignature = in.readParcelable(VoiceSignatureBean.class.getClassLoader());
		this.vip_club = in.readParcelable(VIPClubInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcel carries no file descriptors.
		return 0;
	}

	public boolean isVIPClub() {
		// All four conditions must hold. Example: vip_level 3 and show_vip 1 but vip_status 1
		// gives false, and the shown level falls back to level.
		if (vip_club != null && vip_club.vip_level > 0 && 1 == vip_club.show_vip && vip_club.vip_status == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Entry point used by the Parcel framework; it delegates to the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<AuchorBean> CREATOR = new Parcelable.Creator<AuchorBean>() {
		@Override
		public AuchorBean createFromParcel(Parcel source) {
			return new AuchorBean(source);
		}

		@Override
		public AuchorBean[] newArray(int size) {
			return new AuchorBean[size];
		}
	};
}
