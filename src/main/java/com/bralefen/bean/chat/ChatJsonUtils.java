/*
 * Turns JSON objects from live-room and chat messages into beans: sender profiles, gifts with
 * their nested property and effect data, lotteries, link-PK state, virtual PK battles,
 * announcements and receiver statistics. Every method is static, and nearly all reads use the opt
 * getters, so a missing key yields an empty string, 0 or false instead of an exception, and a
 * nested bean is built only when its object is present. Gift parsing chains parseGiftBean into
 * parseGiftPropertyBean and then parseGiftPropertyAndroid. Virtual PK parsing builds a role map
 * first and passes it to each action parser. A static author cache is filled by setRoomAnchor,
 * emptied per key by clearRoomCache, and read by getUidByKey and isAuthorUidEqual.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.KnightBean;
import com.bralefen.bean.MedalBean;
import com.bralefen.bean.NobleBean;
import com.bralefen.bean.QuanmaiReceiver;
import com.bralefen.bean.VIPClubInfo;
import com.bralefen.bean.VerifiedBean;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftInteractiveInfo;
import com.bralefen.bean.comment.GiftKeepRepeat;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftPropertyEffect;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.bean.comment.PKActionItem;
import com.bralefen.bean.comment.VirtualPKInfo;
import com.bralefen.bean.comment.buff.BuffRoomEffectBean;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bossclub.BossClubInfo;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.focuslottery.bean.LotteryBean;
import com.bralefen.focuslottery.bean.LotteryGiftBean;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and no per-instance state, so callers use it without creating an
 * instance.
 */
public class ChatJsonUtils {

	/**
	 * This static cache keyed by author name is shared across callers and never bounded. Entries
	 * are added and removed only through setRoomAnchor and clearRoomCache, and HashMap gives no
	 * thread safety.
	 */
	private static Map<String, AuchorBean> authorCache = new HashMap<String, AuchorBean>();
	
	/**
	 * Reads the shared author cache and returns the cached author's uid. When no entry exists for
	 * the name, it returns an empty string rather than null, so callers cannot tell a missing
	 * author from one whose uid is empty.
	 */
	public static String getUidByKey(String authorName) {
		AuchorBean author = authorCache.get(authorName);
		if (author != null) {
			return author.getUid();
		}
		return "";
	}

	/**
	 * Reads the nested "info" object rather than the top level of its argument, and returns null
	 * when that object is absent. The argument itself must be non-null, since its optJSONObject is
	 * called without a check.
	 */
	public static LotteryBean parseLotteryBean(JSONObject info) {
		JSONObject object = info.optJSONObject("info");
		if (object != null) {
			LotteryBean lottery = new LotteryBean();
			// conditions stays unassigned when the array is missing and becomes an empty list when
			// the array is empty. Each entry goes through optString, so a number such as 3 is
			// stored as the string "3".
			JSONArray conditions = object.optJSONArray("conditions");
			if (conditions != null) {
				lottery.conditions = new ArrayList<String>();
				for (int i = 0; i < conditions.length(); i++) {
					lottery.conditions.add(conditions.optString(i));
				}
			}
			// A missing numeric key reads as 0 and a missing text key reads as "", so a bare
			// {"info":{}} still gives a bean with zeroed fields.
			lottery.id = object.optString("id");
			lottery.fans_price = object.optLong("fans_price");
			lottery.countdown = object.optLong("countdown");
			lottery.liveid = object.optString("liveid");
			lottery.name = object.optString("name");
			lottery.lottery_time = object.optLong("lottery_time");
			lottery.nper = object.optLong("nper");
			lottery.num = object.optLong("num");
			lottery.status = object.optInt("status");
			lottery.instruction = object.optString("instruction");
			// The gift sub-bean is created only when "gift" is a JSON object; otherwise
			// lottery.gift keeps its default.
			JSONObject gift = object.optJSONObject("gift");
			if (gift != null) {
				LotteryGiftBean giftBean = new LotteryGiftBean();
				giftBean.gift_id = gift.optString("gift_id");
				giftBean.gift_name = gift.optString("gift_name");
				giftBean.gift_price = gift.optInt("gift_price");
				lottery.gift = giftBean;
			}
			return lottery;
		}
		return null;
	}

	/**
	 * Returns false whenever no author is cached under the name. TextUtils.equals treats two nulls
	 * as equal, so a cached author with a null uid compared against a null uid returns true.
	 */
	public static boolean isAuthorUidEqual(String authorName, String uid) {
		AuchorBean author = authorCache.get(authorName);
		if (author == null) {
			return false;
		} else {
			if(TextUtils.equals(author.getUid(), uid))
				return true;
			else
				return false;
		}
    }

    /**
     * A second call with the same name replaces the earlier author, because HashMap keeps one
     * value per key.
     */
    public static void setRoomAnchor(String authorName,AuchorBean authorBean){
        authorCache.put(authorName,authorBean);
    }

	/**
	 * Removing a name that was never cached has no effect.
	 */
	public static void clearRoomCache(String authorName){
		authorCache.remove(authorName);
	}

    /**
     * Returns null only for a null argument. Any non-null object, even {}, yields a bean with
     * default fields. The declared JSONException comes from the medal loop, where getJSONObject
     * throws when an entry is not an object; that exception escapes to the caller, and the partly
     * filled bean is lost.
     */
    public static AuchorBean parseAuthorBean(JSONObject jsonObject) throws JSONException {
		if(jsonObject == null){
			return null;
		}
        // 解析聊天消息发送者的信息
		AuchorBean author = new AuchorBean();
		// Prefers "userid" and falls back to "uid" only when userid is absent or empty, because
		// optString returns "" for a missing key. For example, {"uid":"42"} gives uid "42", while
		// {"userid":"7","uid":"42"} gives "7".
		author.uid = jsonObject.optString("userid");
		if(TextUtils.isEmpty(author.uid)){
			author.uid = jsonObject.optString("uid");
		}
		author.display_uid = jsonObject.optString("display_uid");
		author.nickname = jsonObject.optString("nickname");
		author.avatar = jsonObject.optString("avatar");
		author.exp = jsonObject.optLong("exp");
		// optInt turns a missing or non-numeric level into 0.
		int levelInt = jsonObject.optInt("level");
		author.level = levelInt;
		author.newbiew = jsonObject.optBoolean("newbiew");
		
		// 每条信息中给出的距离可能不一样
		author.distance = jsonObject.optString("distance");
		// The explicit false fallbacks match what optBoolean already returns for a missing key.
		author.isNewNoble = jsonObject.optBoolean("is_new_noble",false);
		author.isBoss = jsonObject.optBoolean("is_boss", false);
		JSONObject bossClubObj = jsonObject.optJSONObject("bossClubInfo");
		if(bossClubObj != null) {
			author.bossClubInfo = JSONUtils.fromJson(BossClubInfo.class, bossClubObj.toString());
		}
		author.authorlevel = jsonObject.optInt("authorlevel");
		author.charmlevel = jsonObject.optInt("charmlevel");
		author.charmexp = jsonObject.optInt("charmexp");
		author.role_icon = jsonObject.optString("role_icon");
		author.contribute_score = jsonObject.optLong("contribute_score");
		author.contribute_rank = jsonObject.optLong("contribute_rank");
		// The check runs after the userid/uid fallback, so it measures whichever id was kept. It
		// only ever sets isYouke to true; a shorter uid leaves the field at its default.
		if(author.uid!=null && author.uid.length()>=18){
			
			author.isYouke = true;// uid 长度不小于 18，说明是游客
		}
		
		author.verified = jsonObject.optBoolean("verified");
		// verifiedinfo is created only when "verifiedinfo" is an object; a plain verified flag
		// without it leaves verifiedinfo at its default.
		JSONObject verified = jsonObject.optJSONObject("verifiedinfo");
		if (verified != null) {
			author.verifiedinfo = new VerifiedBean();
			author.verifiedinfo.type = verified.optInt("type");
			author.verifiedinfo.realname = verified.optString("realname");
			author.verifiedinfo.credentials = verified.optString("credentials");
			author.verifiedinfo.official = verified.optBoolean("official");
		}
		// A present medal array always produces a list, empty for [], and entries keep their array
		// order.
		JSONArray medals = jsonObject.optJSONArray("medal");
		if (medals != null) {
			author.medal = new ArrayList<MedalBean>();
			int medalLength = medals.length();
			
			for (int i = 0; i < medalLength; i++) {
				JSONObject medalObject = medals.getJSONObject(i);
				if (medalObject != null) {
					MedalBean medalBean = new MedalBean();
					medalBean.kind = medalObject.optString("kind");
					medalBean.medal = medalObject.optString("medal");
					author.medal.add(medalBean);
				}
			}
		}
		author.rank = jsonObject.optLong("rank");
		author.vehicle_enable = jsonObject.optBoolean("vehicle_enable");
		// Only id and the two mystery fields are copied into the noble bean; any other keys in the
		// object are ignored.
		JSONObject nobleObject = jsonObject.optJSONObject("noble");
		if (nobleObject != null) {
			NobleBean nobleBean = new NobleBean();
			nobleBean.id = nobleObject.optString("id");
			
			nobleBean.mystery_id = nobleObject.optString("mystery_id");
			nobleBean.mystery_online = nobleObject.optBoolean("mystery_online");
			
			author.noble = nobleBean;
		}
		// Both branches write to the same log tag. The absent case also logs an event, so a
		// missing knight object is counted as well as described.
		JSONObject knightObj = jsonObject.optJSONObject("knight");
		if(knightObj!=null){
			KnightBean spanKnight = new KnightBean();

			spanKnight.clubName = knightObj.optString("clubName");
			spanKnight.levelIcon = knightObj.optString("levelIcon");
			spanKnight.levelIconColor = knightObj.optString("levelIconColor");
			// Logs the three copied knight fields on every parsed author that has a knight object,
			// so this runs once per chat message that carries one.
			LivingLog.logInfo("KnightGroupTag_GITT",String.format("ChatJsonUtils clubName:%s,levelIcon:%s,levelIconColor:%s",spanKnight.clubName,spanKnight.levelIcon,spanKnight.levelIconColor));
			author.spanKnight=spanKnight;
		}else{
			LivingLog.logEvent("KnightGroupTag_GITT");
			LivingLog.logInfo("KnightGroupTag_GITT","ChatJsonUtils knightObj == null");
		}
		// vip_user falls back to false explicitly. The numeric fields member_level and
		// vip_position become 0 when missing.
		JSONObject clubJsonObjet = jsonObject.optJSONObject("club");
		if(clubJsonObjet != null){
			ClubBean club = new ClubBean();
			club.club_id = clubJsonObjet.optString("club_id");
			club.club_name = clubJsonObjet.optString("club_name");
			club.member_level = clubJsonObjet.optInt("member_level");
			club.vip_user = clubJsonObjet.optBoolean("vip_user",false);
			club.vip_name = clubJsonObjet.optString("vip_name");
			club.vip_position = clubJsonObjet.optInt("vip_position");
			author.club = club;
		}
		// vip_club is built only from a "vip_club" object. show_vip, vip_level and vip_status read
		// as 0 when absent.
		JSONObject vipObject = jsonObject.optJSONObject("vip_club");
		if(vipObject != null){
			VIPClubInfo vip_club = new VIPClubInfo();
			vip_club.show_vip = vipObject.optInt("show_vip");
			vip_club.vip_exp = vipObject.optString("vip_exp");
			vip_club.vip_level = vipObject.optInt("vip_level");
			vip_club.vip_icon = vipObject.optString("vip_icon");
			vip_club.vip_status = vipObject.optInt("vip_status");
			vip_club.join_tip = vipObject.optString("join_tip");
			author.vip_club = vip_club;
		}
		// This assignment runs after the earlier one and sets the field's final value.
		// parseBossClubInfo returns null when "bossClubInfo" is not an object, so in that case the
		// field ends up null.
		author.bossClubInfo = parseBossClubInfo(jsonObject.optJSONObject("bossClubInfo"));

		// equipments is set to null when the key is absent. Otherwise the nested object is
		// re-serialized and handed to JSONUtils.fromJson.
		JSONObject equipmentsJson = jsonObject.optJSONObject("equipments");
		author.equipments = equipmentsJson == null ? null : JSONUtils.fromJson(EquipmentsBean.class, equipmentsJson.toString());

		return author;
	}

	/**
	 * Returns null for a null argument. Otherwise it copies the fields one by one. width, height
	 * and leftpadding fall back to 0, and leftpadding is read as a double and narrowed to float.
	 */
	private static BossClubInfo parseBossClubInfo(JSONObject jsonObject){
		if(jsonObject == null)
			return null;
		BossClubInfo bossClubInfo = new BossClubInfo();
		bossClubInfo.uid = jsonObject.optString("uid");
		bossClubInfo.level = jsonObject.optInt("level");
		bossClubInfo.status = jsonObject.optInt("status");
		bossClubInfo.score = jsonObject.optLong("score");
		bossClubInfo.vest = jsonObject.optString("vest");
		bossClubInfo.icon = jsonObject.optString("icon");
		bossClubInfo.name = jsonObject.optString("name");
		bossClubInfo.width = jsonObject.optInt("width", 0);
		bossClubInfo.height = jsonObject.optInt("height", 0);
		bossClubInfo.leftpadding = (float) jsonObject.optDouble("leftpadding", 0);
		return bossClubInfo;
	}
	/**
	 * The argument must be non-null; the only caller checks it first. Every field except the bean
	 * itself is filled only inside the non-empty pkinfo branch. A context with a missing or empty
	 * pkinfo array therefore comes back with topic, punish, pk_method, gift_info and the rest left
	 * at their defaults.
	 */
	private static LinkPkGetPkInfoBean.ContextBean parseLinkPkContextBean(JSONObject contextObject){
		LinkPkGetPkInfoBean.ContextBean context = new LinkPkGetPkInfoBean.ContextBean();
		JSONArray pkinfoArray = contextObject.optJSONArray("pkinfo");
		if (pkinfoArray != null && pkinfoArray.length()>0)
		{
			List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoBeans = new ArrayList<>();
			int length = pkinfoArray.length();
			for (int i = 0; i < length; i++) {
				// Entries that are not objects are skipped, so the resulting list can be shorter
				// than the JSON array.
				JSONObject pkinfoObject = pkinfoArray.optJSONObject(i);
				if (pkinfoObject != null)
				{
					LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean = new LinkPkGetPkInfoBean.ContextBean.PkinfoBean();
					pkinfoBean.setUid(pkinfoObject.optString("uid"));
					pkinfoBean.setLiveid(pkinfoObject.optString("liveid"));
					pkinfoBean.setLinkid(pkinfoObject.optString("linkid"));
					pkinfoBean.setNo(pkinfoObject.optInt("no"));
					pkinfoBean.setScore(pkinfoObject.optInt("score"));
					// supporters is set only for a non-empty array. Supporters keep their array
					// order, and is_mvp reads false when missing.
					JSONArray supportersArray = pkinfoObject.optJSONArray("supporters");
					if (supportersArray != null && supportersArray.length()>0)
					{
						int length1 = supportersArray.length();
						List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean.SupportersBean> supporters  = new ArrayList<>();
						for (int j = 0; j < length1; j++) {
							JSONObject supportersObject = supportersArray.optJSONObject(j);
							LinkPkGetPkInfoBean.ContextBean.PkinfoBean.SupportersBean supportersBean = new LinkPkGetPkInfoBean.ContextBean.PkinfoBean.SupportersBean();
							supportersBean.setUid(supportersObject.optString("uid"));
							supportersBean.setAvatar(supportersObject.optString("avatar"));
							supportersBean.is_mvp = supportersObject.optBoolean("is_mvp");
							supporters.add(supportersBean);
						}
						pkinfoBean.setSupporters(supporters);
					}
					pkinfoBeans.add(pkinfoBean);
				}

			}
			// The fallback expression evaluates to 1, so a missing pk_method reads as 1 rather
			// than 0.
			context.pk_method = contextObject.optInt("pk_method",0+1);

			// gift_info is parsed with JSONUtils.fromJson from the object's string form, and only
			// when the key holds an object.
			JSONObject giftInfo = contextObject.optJSONObject("gift_info");
			if(giftInfo != null){
				context.gift_info = JSONUtils.fromJson(LinkPkGetPkInfoBean.ContextBean.GiftInfo.class, giftInfo.toString());
			}

			context.setPkinfo(pkinfoBeans);
			context.setTopic(contextObject.optString("topic"));
            // fastStart falls back to 0 explicitly. award_percent reads as 0 when missing.
            context.setFastStart(contextObject.optInt("fastStart",0));
			context.punish = contextObject.optString("punish");
			context.award_percent = contextObject.optInt("award_percent");
		}
		return context;
	}

	/**
	 * Copies the four download descriptors ver, ext, url and md5. It is used for each customRepeat
	 * effect_v3 entry, and its argument must be non-null; that caller skips non-object entries
	 * before calling.
	 */
	private static GiftEffectModel parseGiftEffectModel(JSONObject audioObj) {
		GiftEffectModel effect = new GiftEffectModel();
		effect.ver = audioObj.optString("ver");
		effect.ext = audioObj.optString("ext");
		effect.url = audioObj.optString("url");
		effect.md5 = audioObj.optString("md5");
		
		return effect;
	}
	/**
	 * Flat copy of the Android-specific gift flags. Missing integers become 0 and missing strings
	 * become "". The argument must be non-null; parseGiftPropertyBean checks it before calling.
	 */
	private static GiftPropertyAndroid parseGiftPropertyAndroid(JSONObject android) {
		GiftPropertyAndroid property = new GiftPropertyAndroid();
		property.graffitiGift = android.optInt("graffitiGift");
		property.repeatGift = android.optInt("repeatGift", 0);
		property.faceuGift = android.optInt("faceuGift");
		property.faceuRepeatNum = android.optString("faceuRepeatNum");
		property.effectGift = android.optInt("effectGift");
		property.interactiveGift = android.optInt("interactiveGift");
		property.business_id = android.optInt("business_id");
		property.repeat_gift_num = android.optInt("repeat_gift_num");
		property.repeat_gift_name = android.optString("repeat_gift_name");
		property.ugly_time = android.optInt("ugly_time");
		property.privilege = android.optInt("privilege");
		property.action = android.optString("action");
		property.effectPngGift = android.optInt("effectPngGift");
		property.effectWebmGift = android.optInt("effectWebmGift");
		property.effectH264Gift = android.optInt("effectH264Gift");
		property.effect3DGift = android.optInt("effect3DGift");
		property.effectVirtualGift = android.optInt("effectVirtualGift");
		property.effectVirtualGiftPublic = android.optInt("effectVirtualGiftPublic");
		property.rand_pic = android.optString("rand_pic");
		property.isWorldGift = android.optInt("isWorldGift");
		property.worldDesc = android.optString("worldDesc");
		property.worldHeadIcon = android.optString("worldHeadIcon");
		property.worldBackground = android.optString("worldBackground");
		property.worldIcon = android.optString("worldIcon");
		property.worldTitle = android.optString("worldTitle");
		property.worldDuration = android.optString("worldDuration");
		property.screenshottime = android.optString("screenshottime");
		property.buff_type = android.optString("buff_type");
		// optDouble without a fallback returns NaN for a missing key, so an absent buff_ratio is
		// stored as Float.NaN, not 0.
		property.buff_ratio = (float)android.optDouble("buff_ratio");
		property.buff_time = android.optInt("buff_time");
		// optString turns a nested object into its JSON text, and that text is handed to
		// JSONUtils.fromJson for BuffRoomEffectBean.
		property.buff_room_effect = JSONUtils.fromJson(BuffRoomEffectBean.class, android.optString("buff_room_effect"));
		property.labalGift = android.optInt("labalGift");
		property.duration = android.optInt("duration");

		// rand_pics is assigned only for a non-empty array, so [] and a missing key both leave it
		// unassigned. Every entry, including an empty string, is kept in order.
		JSONArray randPics = android.optJSONArray("rand_pics");
		if (randPics != null && randPics.length()>0)
		{
			property.rand_pics = new ArrayList<>();
			int length = randPics.length();
			for (int i = 0; i < length; i++) {
				String randPic = randPics.optString(i);
				property.rand_pics.add(randPic);
			}
		}
		property.pic = android.optString("pic");

		property.desctop = android.optString("desctop");
		property.desc = android.optString("desc");
		property.level = android.optInt("level");
		property.tagImage = android.optString("tagImage");
		property.click_toast = android.optString("click_toast");
		property.activity_gift = android.optString("activity_gift");
		property.new_guard_action = android.optString("new_guard_action");
		property.activity_skip_toast = android.optString("activity_skip_toast");
		// Unlike the effect blocks below, preview copies only ver, ext and url (no md5). It can
		// also carry an interactiveInfo sub-object.
		JSONObject preview = android.optJSONObject("preview");
		if (preview != null)
		{
			property.preview = new GiftEffectModel();
			property.preview.ver = preview.optString("ver");
			property.preview.ext = preview.optString("ext");
			property.preview.url = preview.optString("url");

			JSONObject interactiveInfo = preview.optJSONObject("interactiveInfo");
			if (interactiveInfo != null)
			{

				property.preview.interactiveInfo = new GiftInteractiveInfo();
				property.preview.interactiveInfo.sn = interactiveInfo.optString("sn");
				property.preview.interactiveInfo.ts_id = interactiveInfo.optString("ts_id");
				property.preview.interactiveInfo.hit = interactiveInfo.optInt("hit");
				property.preview.interactiveInfo.interactiveType = interactiveInfo.optInt("interactiveType");

				// The prize list is created only when the array is non-empty. optInt turns a
				// non-numeric entry into 0, so ["a",5] gives [0,5].
				JSONArray prizesJSONArray = interactiveInfo.optJSONArray("prizes");
				if (prizesJSONArray != null && prizesJSONArray.length()>0)
				{
					property.preview.interactiveInfo.prizes = new ArrayList<Integer>();
					int length = prizesJSONArray.length();
					for (int i = 0; i < length; i++) {
						int intPrize = prizesJSONArray.optInt(i);
						property.preview.interactiveInfo.prizes.add(intPrize);
					}
				}

			}
		}
		property.is_new_guard = android.optInt("is_new_guard");
		property.new_guard_life = android.optInt("new_guard_life");
		property.new_guard_level = android.optInt("new_guard_level");
		property.guard_show_space = android.optInt("guard_show_space");

		property.is_user_image = android.optInt("is_user_image");

		// effect, effectWebm and effectH264 are parsed the same way into separate
		// GiftPropertyEffect beans. Each one stays unassigned when its key is not an object.
		JSONObject effect = android.optJSONObject("effect");
		if (effect != null)
		{
			property.effect = new GiftPropertyEffect();
			property.effect.ver = effect.optString("ver");
			property.effect.ext = effect.optString("ext");
			property.effect.url = effect.optString("url");
			property.effect.md5 = effect.optString("md5");
		}

		JSONObject effectWebm = android.optJSONObject("effectWebm");
		if (effectWebm != null)
		{
			property.effectWebm = new GiftPropertyEffect();
			property.effectWebm.ver = effectWebm.optString("ver");
			property.effectWebm.ext = effectWebm.optString("ext");
			property.effectWebm.url = effectWebm.optString("url");
			property.effectWebm.md5 = effectWebm.optString("md5");
		}

		JSONObject effectH264 = android.optJSONObject("effectH264");
		if(effectH264!=null){
			property.effectH264 = new GiftPropertyEffect();
			property.effectH264.ver = effectH264.optString("ver");
			property.effectH264.ext = effectH264.optString("ext");
			property.effectH264.url= effectH264.optString("url");
			property.effectH264.md5 = effectH264.optString("md5");
		}
		
		return property;
	}

	/**
	 * Returns null for a null argument. amount is read before relativeInfo is built because
	 * displayTime there is derived from giftBean.amount. Moving the amount line below that block
	 * would feed getDisplayTime the default 0. The declared JSONException is passed on from
	 * parseGiftPropertyBean.
	 */
	public static GiftBean parseGiftBean(JSONObject giftObject) throws JSONException {
		if (giftObject == null) {
			return null;
		}
		GiftBean giftBean = new GiftBean();
		giftBean.subtype = giftObject.optInt("subtype");
		giftBean.giftid = giftObject.optString("giftid");
		giftBean.giftname = giftObject.optString("giftname");
		giftBean.amount = giftObject.optInt("amount");
		giftBean.icon = giftObject.optString("icon");
		giftBean.pic = giftObject.optString("pic");
		giftBean.content = giftObject.optString("content");
		// The top-level property and the relativeInfo property both use parseGiftPropertyBean,
		// which in turn parses property_android when present.
		JSONObject properyBeanObj = giftObject.optJSONObject("property");
		if (properyBeanObj != null) {
			giftBean.property = parseGiftPropertyBean(properyBeanObj);
		}
		JSONObject informationObj = giftObject.optJSONObject("relativeInfo");
		if (informationObj != null) {
			GiftRelativeInfo information = new GiftRelativeInfo();
			information.repeatId = informationObj.optString("repeatId");
			information.virtualimage = informationObj.optString("virtualimage");
			information.user_image = informationObj.optString("user_image");
			information.recVimage = informationObj.optString("recVimage");
			information.repeatNum = informationObj.optInt("repeatNum");
			JSONObject repeatObj = informationObj.optJSONObject("keepRepeat");
			if (repeatObj != null) {
				GiftKeepRepeat repeat = new GiftKeepRepeat();
				repeat.number = repeatObj.optInt("number");
				information.keepRepeat = repeat;
			}
			information.ktv = informationObj.optInt("ktv");
			information.pointArray = informationObj.optString("pointArray");
			// screenratio is read as text and converted by NumberUtils.parseFloat, with 1.0F
			// passed as the fallback value.
			String tempStr = informationObj.optString("screenratio");
			information.displayRatio = NumberUtils.parseFloat(tempStr, 1.0F);
			// Depends on amount already being set above; it uses the top-level amount, not any
			// value inside relativeInfo.
			information.displayTime = NumberUtils.getDisplayTime(giftBean.amount);
			JSONObject properyBeanObjRelativeInfo = informationObj.optJSONObject("property");
			if (properyBeanObjRelativeInfo != null) {
				information.property = parseGiftPropertyBean(properyBeanObjRelativeInfo);
			}
			// customRepeat is built only when present. isAllIn falls back to false, and number and
			// allInNum read as 0.
			JSONObject customRepeatObj = informationObj.optJSONObject("customRepeat");
			if(customRepeatObj != null) {
				information.customRepeat = new GiftCustomRepeatBean();
				information.customRepeat.type = customRepeatObj.optString("type");
				information.customRepeat.title = customRepeatObj.optString("title");
				information.customRepeat.number = customRepeatObj.optInt("number");
				information.customRepeat.isAllIn = customRepeatObj.optBoolean("isAllIn",false);
				information.customRepeat.allInNum = customRepeatObj.optInt("allInNum");

				// effect_v3 is created only for a non-empty array. Non-object entries are skipped,
				// so the list can be shorter than the array.
				JSONArray effect_v3_list = customRepeatObj.optJSONArray("effect_v3");
				if (effect_v3_list != null && effect_v3_list.length()>0)
				{
					information.customRepeat.effect_v3 = new ArrayList<>();
					int length = effect_v3_list.length();
					for (int i = 0; i < length; i++) {
						JSONObject effect_v3 = effect_v3_list.optJSONObject(i);
						if (effect_v3 != null)
						{
							GiftEffectModel effect = parseGiftEffectModel(effect_v3);
							information.customRepeat.effect_v3.add(effect);
						}
					}
				}
			}
				information.effect_repeat_num = informationObj.optInt("effect_repeat_num");
				information.effect_repeat_type = informationObj.optInt("effect_repeat_type");

				// parseVirtualPKInfo returns null for a null argument, so a missing virtualFight
				// leaves the field null without a separate check.
				JSONObject virtualFightObj = informationObj.optJSONObject("virtualFight");
				information.virtualFight = parseVirtualPKInfo(virtualFightObj);

			giftBean.relativeInfo = information;
		}
		// Unlike the preview prizes in parseGiftPropertyAndroid, this prize list is created for
		// any present array, so [] gives an empty list rather than none.
		JSONObject interactive_info = giftObject.optJSONObject("interactive_info");
		if (interactive_info != null) {
			giftBean.interactive_info = new GiftInteractiveInfo();
			JSONArray prizesArray = interactive_info.optJSONArray("prizes");
			if (prizesArray != null) {
				giftBean.interactive_info.prizes = new ArrayList<Integer>();
				for (int i = 0; i < prizesArray.length(); i++) {
					giftBean.interactive_info.prizes.add(prizesArray.optInt(i));
				}
			}

			giftBean.interactive_info.hit = interactive_info.optInt("hit");
			giftBean.interactive_info.interactiveType = interactive_info.optInt("interactiveType");
			giftBean.interactive_info.sn = interactive_info.optString("sn");
			giftBean.interactive_info.ts_id = interactive_info.optString("ts_id");

		}

		return giftBean;
	}

	/**
	 * The argument must be non-null. Time limit and the begin and end times are kept as strings,
	 * while punish_end_time and award_amount_diff are read as longs that become 0 when missing.
	 */
	public static LinkPkGetPkInfoBean parseLinkPkInfoBean(JSONObject info) {
		LinkPkGetPkInfoBean linkPkGetPkInfoBean = new LinkPkGetPkInfoBean();
		linkPkGetPkInfoBean.setPkid(info.optString("pkid"));
		linkPkGetPkInfoBean.setLiveid(info.optString("liveid"));
		linkPkGetPkInfoBean.setSponsor(info.optString("sponsor"));
		linkPkGetPkInfoBean.setTime_limit(info.optString("time_limit"));
		linkPkGetPkInfoBean.setIs_official(info.optString("is_official"));
		linkPkGetPkInfoBean.setBegin_time(info.optString("begin_time"));
		linkPkGetPkInfoBean.setEnd_time(info.optString("end_time"));
		linkPkGetPkInfoBean.setStatus(info.optInt("status"));
        linkPkGetPkInfoBean.setNew_status(info.optInt("new_status"));
		linkPkGetPkInfoBean.setWinner(info.optInt("winner"));
        linkPkGetPkInfoBean.punish_end_time = info.optLong("punish_end_time");
        linkPkGetPkInfoBean.award_amount_diff = info.optLong("award_amount_diff");
		{
			JSONObject contextObject = info.optJSONObject("context");
			if (contextObject != null) {
				linkPkGetPkInfoBean.setContext(parseLinkPkContextBean(contextObject));
			}
		}
		{
			// Any exception from PkInfoOutBean.parse is caught and printed. pkinfo then stays
			// unset, but the rest of the bean is still returned.
			JSONObject pkinfoObject = info.optJSONObject("pkinfo");
			if (pkinfoObject != null)
			{
				try {
					LinkPkGetPkInfoBean.ContextBean.PkInfoOutBean pkInfoOutBean = new LinkPkGetPkInfoBean.ContextBean.PkInfoOutBean();
					pkInfoOutBean.parse(pkinfoObject);
					linkPkGetPkInfoBean.setPkinfo(pkInfoOutBean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return linkPkGetPkInfoBean;
	}

	/**
	 * Shared by the gift's own property and by relativeInfo.property. It copies the flat fields,
	 * builds buff_effect when present, and delegates property_android to parseGiftPropertyAndroid.
	 * Like the Android parser, buff_ratio becomes NaN when the key is missing.
	 */
	private static GiftPropertyBean parseGiftPropertyBean(JSONObject properyobj) throws JSONException {
		GiftPropertyBean giftPropertyBean = new GiftPropertyBean();
		giftPropertyBean.repeatGift = properyobj.optInt("repeatGift");
		giftPropertyBean.effectGift = properyobj.optInt("effectGift");
		giftPropertyBean.privilege = properyobj.optInt("privilege");
		giftPropertyBean.effectPngGift = properyobj.optInt("effectPngGift");
		giftPropertyBean.desctop = properyobj.optString("desctop");
		giftPropertyBean.descexp = properyobj.optString("descexp");
		giftPropertyBean.desc = properyobj.optString("desc");
		giftPropertyBean.packname = properyobj.optString("packname");
		giftPropertyBean.level = properyobj.optInt("level");
		giftPropertyBean.level_icon = properyobj.optString("level_icon");
		giftPropertyBean.buff_type = properyobj.optString("buff_type");
		giftPropertyBean.buff_time = properyobj.optInt("buff_time");
		giftPropertyBean.buff_room_effect = JSONUtils.fromJson(BuffRoomEffectBean.class, properyobj.optString("buff_room_effect"));
		giftPropertyBean.buff_ratio = (float) properyobj.optDouble("buff_ratio");
		// buff_effect copies all four descriptors, including md5, into a GiftEffectModel only when
		// the key holds an object.
		JSONObject buff_effect_object = properyobj.optJSONObject("buff_effect");
		if (buff_effect_object != null)
		{
			giftPropertyBean.buff_effect = new GiftEffectModel();
			giftPropertyBean.buff_effect.ver = buff_effect_object.optString("ver");
			giftPropertyBean.buff_effect.ext = buff_effect_object.optString("ext");
			giftPropertyBean.buff_effect.url = buff_effect_object.optString("url");
			giftPropertyBean.buff_effect.md5 = buff_effect_object.optString("md5");
		}
		giftPropertyBean.business_id = properyobj.optInt("business_id");
		giftPropertyBean.repeat_gift_num = properyobj.optInt("repeat_gift_num");
		giftPropertyBean.repeat_gift_name = properyobj.optString("repeat_gift_name");
		giftPropertyBean.skin_index = properyobj.optInt("skin_index");
		giftPropertyBean.labalGift = properyobj.optInt("labalGift");
		giftPropertyBean.pic = properyobj.optString("pic");
		giftPropertyBean.duration = properyobj.optInt("duration");
		giftPropertyBean.is_only_effect = properyobj.optInt("is_only_effect");
		// Logs business_id and the repeat fields on every call, so each gift carrying a property
		// produces one line, or two when relativeInfo has its own property.
		LivingLog.logInfo("ChatJsonUtils", "**parseGiftProperty**business_id=" + giftPropertyBean.business_id + ",giftPropertyBean.repeat_gift_num=" + giftPropertyBean.repeat_gift_num + ",giftPropertyBean.repeat_gift_name=" + giftPropertyBean.repeat_gift_name);
		JSONObject propertyjson_android = properyobj.optJSONObject("property_android");
		if (propertyjson_android != null) {
			giftPropertyBean.property_android = parseGiftPropertyAndroid(propertyjson_android);
		}
		return giftPropertyBean;
	}

	/**
	 * Reads five fields with no null check, so the argument must be non-null. Missing type and
	 * version read as 0.
	 */
	public static LiveAnnouncement parseLiveAnnouncement(JSONObject announcementObject) {
		LiveAnnouncement announcement = new LiveAnnouncement();
		announcement.liveid = announcementObject.optString("liveid");
		announcement.authorid = announcementObject.optString("authorid");
		announcement.type = announcementObject.optInt("type");
		announcement.notice = announcementObject.optString("notice");
		announcement.version = announcementObject.optInt("version");
		return announcement;
	}
	/**
	 * Returns null for a null argument, so callers can pass optJSONObject results straight in.
	 * noble and equipments are handed to JSONUtils.fromJson as text taken with optString.
	 */
	private static  VirtualPKInfo.Plugin parseVirtualPlugin(JSONObject jpv) {
		VirtualPKInfo.Plugin plugin = null;
		if(jpv != null){
			plugin = new VirtualPKInfo.Plugin();
			plugin.liveId = jpv.optString("liveId");
			plugin.uid = jpv.optString("uid");
			plugin.userMystery = jpv.optBoolean("userMystery");
			plugin.noble = JSONUtils.fromJson(NobleBean.class, jpv.optString("noble"));
			plugin.equipments = JSONUtils.fromJson(EquipmentsBean.class, jpv.optString("equipments"));
			plugin.nickname = jpv.optString("nickname");
			plugin.roleKey = jpv.optString("roleKey");
			plugin.avatar = jpv.optString("avatar");
			plugin.gender = jpv.optString("gender");
			plugin.property = jpv.optString("property");
			plugin.endTime = jpv.optLong("endTime");
			plugin.conNow = jpv.optInt("conNow");
			plugin.conTotal = jpv.optInt("conTotal");
			plugin.conProgress = jpv.optInt("conProgress");
			plugin.levelStr = jpv.optString("levelStr");
			plugin.giftLevel = jpv.optInt("giftLevel");
			plugin.is_user_image = jpv.optInt("is_user_image");
			plugin.isMystery = jpv.optBoolean("isMystery");
			plugin.uniqId = jpv.optString("uniqId");
			plugin.screenshot = jpv.optString("screenshot");
			plugin.fightStatus = jpv.optInt("fightStatus");
			plugin.tagImg = jpv.optString("tagImg");
			plugin.randomInvading = jpv.optBoolean("randomInvading");
			// The JSON key "goto" is stored in gotoInvade.
			JSONObject invadeData = jpv.optJSONObject("invadeData");
			if (invadeData != null){
				plugin.invadeData = new VirtualPKInfo.InvadeUser();
				plugin.invadeData.invadeAuthorIcon = invadeData.optString("invadeAuthorIcon");
				plugin.invadeData.invadeAuthorName = invadeData.optString("invadeAuthorName");
				plugin.invadeData.invadeUserName = invadeData.optString("invadeUserName");
				plugin.invadeData.gotoInvade = invadeData.optString("goto");
			}



			// The animal, user and author bubbles are parsed the same way. messages stays
			// unassigned when the array is missing, and blank strings are dropped. ["hi","",null]
			// therefore yields ["hi"], and an array of only blanks gives an empty list.
			JSONObject jabu = jpv.optJSONObject("animalBubble");
			if (jabu != null) {
			  plugin.animalBubble = new VirtualPKInfo.Bubble();
			  plugin.animalBubble.keep = jabu.optLong("keep");
			  plugin.animalBubble.interval = jabu.optLong("interval");
			  JSONArray ja = jabu.optJSONArray("messages");
			  if (ja != null){
				plugin.animalBubble.messages = new ArrayList<String>();
				for (int ia = 0; ia < ja.length(); ia++){
				  String msg = ja.optString(ia);
				  if (!TextUtils.isEmpty(msg)){
					plugin.animalBubble.messages.add(msg);
				  }
				}
			  }
			}

			JSONObject jubu = jpv.optJSONObject("userBubble");
			if (jubu != null) {
			  plugin.userBubble = new VirtualPKInfo.Bubble();
			  plugin.userBubble.keep = jubu.optLong("keep");
			  plugin.userBubble.interval = jubu.optLong("interval");
			  JSONArray ja = jubu.optJSONArray("messages");
			  if (ja != null){
				plugin.userBubble.messages = new ArrayList<String>();
				for (int iu = 0; iu < ja.length(); iu++){
				  String msg = ja.optString(iu);
				  if (!TextUtils.isEmpty(msg)){
					plugin.userBubble.messages.add(msg);
				  }
				}
			  }
			}

			JSONObject jaubu = jpv.optJSONObject("authorBubble");
			if (jaubu != null) {
			  plugin.authorBubble = new VirtualPKInfo.Bubble();
			  plugin.authorBubble.keep = jaubu.optLong("keep");
			  plugin.authorBubble.interval = jaubu.optLong("interval");
			  JSONArray ja = jaubu.optJSONArray("messages");
			  if (ja != null){
				plugin.authorBubble.messages = new ArrayList<String>();
				for (int iau = 0; iau < ja.length(); iau++){
				  String msg = ja.optString(iau);
				  if (!TextUtils.isEmpty(msg)){
					plugin.authorBubble.messages.add(msg);
				  }
				}
			  }
			}

			// numList is created whenever the array exists and keeps each entry's author and time
			// in array order; time reads as 0 when missing.
			JSONObject je = jpv.optJSONObject("expedition");
			if (je != null) {
			  plugin.expedition = new VirtualPKInfo.Expedition();
			  JSONArray ja = je.optJSONArray("numList");
			  if (ja != null){
				plugin.expedition.numList = new ArrayList<VirtualPKInfo.ExpeditionTime>();
				for (int ie = 0; ie < ja.length(); ie++){
				  JSONObject jo = ja.optJSONObject(ie);
				  VirtualPKInfo.ExpeditionTime time = new VirtualPKInfo.ExpeditionTime();
				  time.author = jo.optString("author");
				  time.time = jo.optLong("time");
				  plugin.expedition.numList.add(time);
				}
			  }
			}
		}
	  return plugin;
	}

	/**
	 * The map comes from parseVirtualPKInfo and is keyed by role uniqueName. A matching role
	 * supplies the display name and the progress uids. The four split-action arrays are appended
	 * to with add and never assigned, so PKActionItem must create those lists itself.
	 */
	private static PKActionItem parsePkActionItem(JSONObject jpi, HashMap<String, VirtualPKInfo.Role> map) {
		PKActionItem pkai = new PKActionItem();
		pkai.duration = jpi.optInt("duration");
		pkai.isMirror = jpi.optInt("isMirror");
		pkai.uniqueName = jpi.optString("uniqueName");

		JSONObject jadsc = jpi.optJSONObject("actionDesc");
		if (jadsc != null) {
			pkai.actionDesc = new PKActionItem.ActionDesc();
			pkai.actionDesc.actionType = jadsc.optString("actionType");
			pkai.actionDesc.actionName = jadsc.optString("actionName");
			pkai.actionDesc.actionEffect = jadsc.optString("actionEffect");
		}
		// A missing uniqueName is read as "" and still looked up, so a role whose uniqueName is ""
		// would supply the name here. The uid copies below skip empty names.
		VirtualPKInfo.Role roleItem = map.get(pkai.uniqueName);
		if (roleItem != null){
			pkai.name = roleItem.name;
		}

		JSONArray jaa = jpi.optJSONArray("actionArray");
		if (jaa != null) {
			for (int iaa = 0; iaa < jaa.length(); iaa++){
				JSONObject jobj = jaa.optJSONObject(iaa);
				if (jobj != null) {
					PKActionItem.PKSpliteAction psa = parsePkSpliteAction(jobj);
					// parsePkSpliteAction returns null when unit is empty, so such entries are
					// dropped from every array.
					if (psa != null) {
						pkai.actionArray.add(psa);
					}
				}
			}
		}

		JSONArray jraa = jpi.optJSONArray("replaceActionArray");
		if (jraa != null) {
			for (int irf = 0; irf < jraa.length(); irf++){
				JSONObject jrobj = jraa.optJSONObject(irf);
				if (jrobj != null) {
					PKActionItem.PKSpliteAction prsa = parsePkSpliteAction(jrobj);
					if (prsa != null) {
						pkai.replaceActionArray.add(prsa);
					}
				}
			}
		}

		JSONArray jea = jpi.optJSONArray("effectArray");
		if (jea != null) {
			for (int iep = 0; iep < jea.length(); iep++){
				JSONObject jeobj = jea.optJSONObject(iep);
				if (jeobj != null) {
					PKActionItem.PKSpliteAction pesa = parsePkSpliteAction(jeobj);
					if (pesa != null) {
						pkai.effectArray.add(pesa);
					}
				}
			}
		}

		JSONArray jrea = jpi.optJSONArray("replaceEffectArray");
		if (jrea != null) {
			for (int ire = 0; ire < jrea.length(); ire++){
				JSONObject jreobj = jrea.optJSONObject(ire);
				if (jreobj != null) {
					PKActionItem.PKSpliteAction presa = parsePkSpliteAction(jreobj);
					if (presa != null) {
						pkai.replaceEffectArray.add(presa);
					}
				}
			}
		}




		// Blood is clamped to its total, and progress is computed only when the total is positive.
		// For example, blood 150 with total 100 stores blood 100 and progress 1.0, and blood 30
		// with total 120 gives 0.25. A zero total leaves progress at its default.
		JSONObject jsi = jpi.optJSONObject("startInfo");
		if (jsi != null){
			pkai.startInfo = new PKActionItem.PKProgress();
			if (!TextUtils.isEmpty(pkai.uniqueName)){
				if (roleItem != null){
					pkai.startInfo.uid = roleItem.uid;
				}
			}
			int iBloodTotal = jsi.optInt("blood_total");
			int iBlood = jsi.optInt("blood");
			if (iBlood > iBloodTotal){
				iBlood = iBloodTotal;
			}
			pkai.startInfo.bloodTotal = iBloodTotal;
			pkai.startInfo.blood = iBlood;
			if (iBloodTotal > 0){
				pkai.startInfo.bloodProgress = 1.0f * iBlood / iBloodTotal;
			}

			// Same clamp for anger: anger 5 with anger_total 20 gives angerProgress 0.25, and
			// anger 40 with total 20 is stored as 20 with progress 1.0.
			int iAngerTotal = jsi.optInt("anger_total");
			int iAnger = jsi.optInt("anger");
			if (iAnger > iAngerTotal){
				iAnger = iAngerTotal;
			}
			pkai.startInfo.angerTotal = iAngerTotal;
			pkai.startInfo.anger = iAnger;
			if (iAngerTotal > 0){
				pkai.startInfo.angerProgress = 1.0f * iAnger / iAngerTotal;
			}
		}

		// endInfo is parsed with the same rules as startInfo. It runs after startInfo because
		// bloodLost below reads the already-clamped start blood.
		JSONObject jei = jpi.optJSONObject("endInfo");
		if (jei != null){
			pkai.endInfo = new PKActionItem.PKProgress();
			if (!TextUtils.isEmpty(pkai.uniqueName)){
				if (roleItem != null){
					pkai.endInfo.uid = roleItem.uid;
				}
			}
			int iBloodTotal = jei.optInt("blood_total");
			int iBlood = jei.optInt("blood");
			if (iBlood > iBloodTotal){
				iBlood = iBloodTotal;
			}
			pkai.endInfo.bloodTotal = iBloodTotal;
			pkai.endInfo.blood = iBlood;
			if (iBloodTotal > 0){
				pkai.endInfo.bloodProgress = 1.0f * iBlood / iBloodTotal;
			}

			int iAngerTotal = jei.optInt("anger_total");
			int iAnger = jei.optInt("anger");
			if (iAnger > iAngerTotal){
				iAnger = iAngerTotal;
			}
			pkai.endInfo.angerTotal = iAngerTotal;
			pkai.endInfo.anger = iAnger;
			if (iAngerTotal > 0){
				pkai.endInfo.angerProgress = 1.0f * iAnger / iAngerTotal;
			}

			// blood lost between start and end
			if (pkai.startInfo != null){
				pkai.endInfo.bloodLost = pkai.startInfo.blood - pkai.endInfo.blood;
			}
		}

		return pkai;
	}

	/**
	 * unit decides whether the action is kept. A missing time becomes NaN through optDouble, and
	 * type reads as 0.
	 */
	private static PKActionItem.PKSpliteAction parsePkSpliteAction(JSONObject obj) {
		PKActionItem.PKSpliteAction pksa = new PKActionItem.PKSpliteAction();
		pksa.unit = obj.optString("unit");
		pksa.time = (float)obj.optDouble("time");
		pksa.type = obj.optInt("type");
		pksa.image = obj.optString("image");
		if (!TextUtils.isEmpty(pksa.unit)) {
			return pksa;
		} else {
			return null;
		}
	}


	/**
	 * Returns null for a null argument. Roles are parsed first so the name-to-role map is complete
	 * before any action is parsed. With duplicate uniqueName values, both roles stay in roles, but
	 * the map keeps only the later one for lookups.
	 */
	public static VirtualPKInfo parseVirtualPKInfo(JSONObject object) {
		VirtualPKInfo info = null;
		if(object != null){
			info = new VirtualPKInfo();
			info.duration = object.optLong("duration");
			HashMap<String, VirtualPKInfo.Role> musicRoleNames = new HashMap<String, VirtualPKInfo.Role>();

			JSONArray jsArray = object.optJSONArray("roles");
			if (jsArray != null) {
				info.roles = new ArrayList<VirtualPKInfo.Role>();
				for (int ir = 0; ir < jsArray.length(); ir++){
					JSONObject obj = jsArray.optJSONObject(ir);
					if (obj != null){
						VirtualPKInfo.Role roleItem = new VirtualPKInfo.Role();
						roleItem.uniqueName = obj.optString("uniqueName");
						roleItem.unit = obj.optString("unit");
						roleItem.gender = obj.optString("gender");
						roleItem.property = obj.optString("property");
						roleItem.type = obj.optInt("type");
						roleItem.isMirror = obj.optInt("isMirror");
						roleItem.name = obj.optString("name");
						roleItem.uid = obj.optString("uid");
						info.roles.add(roleItem);

						musicRoleNames.put(roleItem.uniqueName,roleItem);
					}
				}
			}

			// The scene key is "Scene" with a capital S, while its fields use bgImg and sceneId.
			JSONObject jobj = object.optJSONObject("Scene");
			if (jobj != null){
				info.bgImage = jobj.optString("bgImg");
				info.sceneId = jobj.optString("sceneId");
			}

			JSONArray jaa = object.optJSONArray("action");
			if (jaa != null) {
				info.actions = new ArrayList<VirtualPKInfo.Action>();

				for (int ia = 0; ia < jaa.length(); ia++){
					JSONObject ja = jaa.optJSONObject(ia);
					if (ja != null) {
						VirtualPKInfo.Action act = new VirtualPKInfo.Action();
						// The name uses the raw array index, so skipped non-object entries leave
						// gaps. If entry 1 is not an object, the actions are named pk_0 and pk_2.
						act.magicName = "pk_"+ia;
						// Each of the three parts is parsed only when present, and all three share
						// the same role map.
						JSONObject jda = ja.optJSONObject("da");
						if (jda != null) {
							act.da = parsePkActionItem(jda,musicRoleNames);
						}
						JSONObject jbda = ja.optJSONObject("beida");
						if (jbda != null) {
							act.beida = parsePkActionItem(jbda,musicRoleNames);
						}
						JSONObject jcm = ja.optJSONObject("common");
						if (jcm != null) {
							act.common = parsePkActionItem(jcm,musicRoleNames);
						}
						info.actions.add(act);

					}
				}
			}
			// resultMsg collects the outcome fields. titleList and stoneList are created whenever
			// their arrays exist, and non-object entries are skipped.
			JSONObject jrm = object.optJSONObject("resultMsg");
			if (jrm != null) {
				info.resultMsg = new VirtualPKInfo.Result();
				info.resultMsg.isWin = jrm.optBoolean("isWin");
				info.resultMsg.status = jrm.optInt("status");
				info.resultMsg.fightExp = jrm.optString("fightExp");
				info.resultMsg.occupyExp = jrm.optString("occupyExp");
				info.resultMsg.occupyTime = jrm.optString("occupyTime");
				info.resultMsg.from = jrm.optString("from");
				info.resultMsg.to = jrm.optString("to");
				JSONArray jtda = jrm.optJSONArray("titleList");
				if (jtda != null) {
					info.resultMsg.titleList = new ArrayList<VirtualPKInfo.FailHint>();
					for (int it = 0; it < jtda.length(); it++) {
						JSONObject joo = jtda.optJSONObject(it);
						if (joo != null) {
							VirtualPKInfo.FailHint fh = new VirtualPKInfo.FailHint();
							fh.title = joo.optString("title");
							fh.btnTitle = joo.optString("btnTitle");
							fh.actionType = joo.optString("actionType");
							info.resultMsg.titleList.add(fh);
						}
					}

				}
				JSONArray jadt = jrm.optJSONArray("stoneList");
				if (jadt != null) {
					info.resultMsg.stoneList = new ArrayList<VirtualPKInfo.Stone>();
					for (int ist = 0; ist < jadt.length(); ist++){
						JSONObject obs = jadt.optJSONObject(ist);
						if (obs != null) {
							VirtualPKInfo.Stone ss = new VirtualPKInfo.Stone();
							ss.color = obs.optString("color");
							ss.icon = obs.optString("icon");
							ss.name = obs.optString("name");
							ss.message = obs.optString("message");
							ss.num = obs.optInt("num");
							info.resultMsg.stoneList.add(ss);
						}
					}
				}

			}

			// invadeWindow copies the sender and receiver fields and an optional invadeData, whose
			// "goto" key maps to gotoInvade just as in the plugin parser.
			JSONObject iwobj = object.optJSONObject("invadeWindow");
			if(iwobj != null){
				info.invadeWindow = new VirtualPKInfo.InvadeWindow();
				info.invadeWindow.giftName = iwobj.optString("giftName");
				info.invadeWindow.giftIcon = iwobj.optString("giftIcon");
				info.invadeWindow.sender = iwobj.optString("sender");
				info.invadeWindow.senderName = iwobj.optString("senderName");
				info.invadeWindow.receiverName = iwobj.optString("receiverName");
				info.invadeWindow.receiver = iwobj.optString("receiver");
				info.invadeWindow. receiverAvatar = iwobj.optString("receiverAvatar");
				info.invadeWindow.isInvade = iwobj.optBoolean("isInvade");
				JSONObject invadeData = iwobj.optJSONObject("invadeData");
				if (invadeData != null){
					info.invadeWindow.invadeData = new VirtualPKInfo.InvadeUser();
					info.invadeWindow.invadeData.invadeAuthorIcon = invadeData.optString("invadeAuthorIcon");
					info.invadeWindow.invadeData.invadeAuthorName = invadeData.optString("invadeAuthorName");
					info.invadeWindow.invadeData.invadeUserName = invadeData.optString("invadeUserName");
					info.invadeWindow.invadeData.gotoInvade = invadeData.optString("goto");
				}
			}
			// plugin and prePlugin go through the same parser, and the local is reused for both. A
			// missing key gives null for that field.
			JSONObject jpv = object.optJSONObject("plugin");
			info.plugin = parseVirtualPlugin(jpv);

			jpv = object.optJSONObject("prePlugin");
			info.prePlugin = parseVirtualPlugin(jpv);
		}
		return info;
	}
	
	/**
	 * The author fields and the receiver totals are read from the same flat object. A
	 * JSONException from the medal loop in parseAuthorBean propagates. The income and balance
	 * values default to 0 when absent.
	 */
	public static QuanmaiReceiver parseQuanmaiReceiver(JSONObject jsonObject) throws JSONException {
		if(jsonObject == null) {
			return null;
		}
		AuchorBean auchorBean = parseAuthorBean(jsonObject);
		if(auchorBean == null) {
			return null;
		}
		
		QuanmaiReceiver receiver = new QuanmaiReceiver();
		receiver.auchorBean = auchorBean;
		receiver.receiver_income_p_seven_days = jsonObject.optLong("receiver_income_p_seven_days");
		receiver.receiver_balance = jsonObject.optLong("receiver_balance");
		receiver.receiver_income = jsonObject.optLong("receiver_income");
		receiver.receiver_income_b = jsonObject.optLong("receiver_income_b");
		receiver.receiver_income_p = jsonObject.optLong("receiver_income_p");
		
		return receiver;
	}

	/**
	 * Parses the whole message text and reads sync.bossClubInfo. Returns null when sync is missing
	 * or lacks that object. Malformed JSON is caught, printed, and also gives null.
	 */
	public static BossClubInfo parseBossClubInfoFromSync(String tag){
		try {
			JSONObject object = new JSONObject(tag);
			JSONObject syncObject = object.optJSONObject("sync");
			if(syncObject != null){
				JSONObject bossClubObj = syncObject.optJSONObject("bossClubInfo");
				return parseBossClubInfo(bossClubObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
