/*
 * Builds plain AuchorBean instances. Two methods copy a chosen subset of fields from an existing
 * bean; one assembles a bean for the current user from values held by UserUtilsLite and UserUtils.
 * The copies are shallow, so object fields such as verifiedinfo and medal are shared with the
 * source bean. createCurrentUserBean returns a bare bean when there is no token, fills the fields
 * otherwise, and can then swap in the noble's mystery avatar and name.
 */
package com.bralefen.bean;

import android.text.TextUtils;

import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;

import java.util.ArrayList;

public class CreateAuthorBeanHelper {

    /**
     * Copies identity, level, follow state, verification and error message; the bean must be
     * non-null, and fields not listed keep AuchorBean's defaults.
     */
    public static AuchorBean copyBasicInfo(AuchorBean bean) {
        AuchorBean user = new AuchorBean();
        user.uid = bean.uid;
        user.nickname = bean.nickname;
        user.avatar = bean.avatar;
        user.level = bean.level;
        user.exp = bean.exp;
        user.followed = bean.followed;
        user.verifiedinfo = bean.verifiedinfo;
        user.errmsg = bean.errmsg;
        user.signature = bean.signature;
        user.vs_status = bean.vs_status;
        user.verified = bean.verified;
        return user;
    }

    /**
     * Adds gender, birthday, large avatar, medal list and location to the basic set, but leaves
     * out errmsg.
     */
    public static AuchorBean copyFullInfo(AuchorBean bean) {
        AuchorBean user = new AuchorBean();
        user.uid = bean.uid;
        user.gender = bean.gender;
        user.nickname = bean.nickname;
        user.avatar = bean.avatar;
        user.birthday = bean.birthday;
        user.avatar_l = bean.avatar_l;
        user.level = bean.level;
        user.exp = bean.exp;
        user.medal = bean.medal;
        user.followed = bean.followed;
        user.location = bean.location;
        user.verifiedinfo = bean.verifiedinfo;
        user.signature = bean.signature;
        user.vs_status = bean.vs_status;
        user.verified = bean.verified;
        return user;
    }

    public static AuchorBean createCurrentUserBean(boolean isReplaceName) {
        AuchorBean bean = new AuchorBean();
        // Without a token nothing is read from the stores, and a bean holding only default values
        // is returned.
        if (!UserUtilsLite.hasToken()) {
            return bean;
        }
        bean.uid = UserUtilsLite.getUid();
        bean.fake_uid = UserUtilsLite.getFakeUid();
        bean.display_uid = UserUtilsLite.getDisplayUid();
        bean.avatar = UserUtilsLite.getAvatar();
        bean.avatar_m = UserUtilsLite.getAvatarM();
        bean.avatar_l = UserUtilsLite.getAvatar1();
        bean.nickname = UserUtilsLite.getNickname();
        bean.signature = UserUtilsLite.getSignature();
        bean.astro = UserUtilsLite.getAstro();
        bean.gender = UserUtilsLite.getGender();
        bean.location = UserUtilsLite.getLocation();
        bean.exp = UserUtilsLite.getExp();
        bean.level = UserUtilsLite.getLevel();
        bean.newbiew = UserUtilsLite.isNewbie();
        bean.verified = UserUtilsLite.isVerified();
        // A fresh VerifiedBean is built here, so verifiedinfo is non-null for the mystery-name
        // step below.
        bean.verifiedinfo = new VerifiedBean();
        bean.verifiedinfo.type = UserUtilsLite.getVerifiedType();
        bean.verifiedinfo.realname = UserUtilsLite.getRealnameOrNickname();
        bean.verifiedinfo.credentials = UserUtilsLite.getCredentialsOrSignature();
        bean.verifiedinfo.official = UserUtilsLite.isOfficial();
        bean.equipments = UserUtils.getEquipments();
        bean.vip_club = UserUtils.getVipClubInfo();
        bean.hidden_privilege = UserUtils.getHiddenPrivilege();
        // Set to true here rather than read from storage.
        bean.vehicle_enable = true;
        // A NobleBean is attached only when a non-empty noble id is stored; otherwise noble stays
        // unset and the mystery swap below is skipped.
        if (!TextUtils.isEmpty(UserUtils.getNobleId())) {
            NobleBean nb = new NobleBean();
            nb.id = UserUtils.getNobleId();
            nb.mystery_online = UserUtils.isMysteryMod();
            nb.mystery_id = UserUtils.getMysteryId();
            bean.noble = nb;
        }
        int tuhaoMedal = UserUtils.getTuHaoMedal();
        // Only a positive value builds a one-entry medal list of kind "tuhao" holding the number
        // as text, e.g. 3 becomes "3"; zero or a negative value leaves medal unset.
        if (tuhaoMedal > 0) {
            ArrayList<MedalBean> medalsList = new ArrayList<>();
            MedalBean medalBean = new MedalBean();
            medalBean.kind = "tuhao";
            medalBean.medal = String.valueOf(tuhaoMedal);
            medalsList.add(medalBean);
            bean.medal = medalsList;
        }
        // The swap needs all three: the caller asks for it, mystery mode is on, and a noble
        // exists. Avatar, nickname and verified realname then come from the manager by noble id,
        // replacing the stored values set above.
        if (isReplaceName && UserUtils.isMysteryMod()) {
            if (bean.noble != null) {
                bean.avatar = NobilityManager.getInstance().getMysteryAvatar(bean.noble.id);
                bean.nickname = NobilityManager.getInstance().getMysteryName(bean.noble.id);
                bean.verifiedinfo.realname = NobilityManager.getInstance().getMysteryName(bean.noble.id);
            }
        }
        return bean;
    }
}
