/*
 * Turns bracketed emoticon codes in chat text into inline image spans. A static initializer
 * registers each code with a drawable resource, storing a literal-matching Pattern in a map and
 * the raw text in an ordered list; addPattern keeps the two in step. containsKey, containsKeys and
 * getContainsKeys read that shared state to tell whether, and which, codes appear in a string.
 * addSmiles runs every pattern over a Spannable and attaches a square image span to each match,
 * sized from a pixel length or, when that is not positive, from the T5 dimension. getSmiledText
 * first wraps any CharSequence in a new Spannable; both tables are filled once at class load and
 * only read afterwards.
 */
package com.qihoo.qchatkit.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import com.qihoo.qchatkit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static and there is no per-instance state, so callers use the class directly;
 * its tables are complete as soon as the class has loaded.
 */
public class SmileUtils {
	
	/**
	 * Each constant is the exact text, brackets included, that the matchers look for. Which
	 * drawable it gets is decided by its addPattern call in the static block, not by the text or
	 * the constant's name.
	 */
	public static final String live_emoji_liubixue = "[流鼻血]";
	public static final String live_emoji_youxian = "[悠闲]";
	public static final String live_emoji_ku = "[酷]";
	public static final String live_emoji_shengqi = "[生气]";
	public static final String live_emoji_weixiao = "[逗你玩]";
	public static final String live_emoji_heiha = "[嘿哈]";
	public static final String live_emoji_touxiao = "[偷笑]";
	public static final String live_emoji_huaji = "[滑稽]";
	public static final String live_emoji_kaiche = "[开车]";
	public static final String live_emoji_deyi = "[得意]";
	public static final String live_emoji_chigua = "[吃瓜]";
	public static final String live_emoji_lvmaozi = "[绿帽子]";
	public static final String live_emoji_bishi = "[鄙视]";
	public static final String live_emoji_huachi = "[花痴]";
	public static final String live_emoji_shehui = "[社会]";
	public static final String live_emoji_tanshou = "[摊手]";
	public static final String live_emoji_tu = "[吐]";
	public static final String live_emoji_jingya = "[惊讶]";
	public static final String live_emoji_xiaoku = "[笑哭]";
	public static final String live_emoji_haixiu = "[害羞]";
	public static final String live_emoji_zhaoyizhao = "[找一找]";
	public static final String live_emoji_zhaxin = "[扎心]";
	public static final String live_emoji_bixin = "[比心]";
	public static final String live_emoji_666 = "[666]";
	public static final String live_emoji_piezui = "[撇嘴]";
	public static final String live_emoji_fadai = "[发呆]";
	public static final String live_emoji_daku = "[可怜]";
	public static final String live_emoji_bizui = "[闭嘴]";
	public static final String live_emoji_shuijiao = "[睡觉]";
	public static final String live_emoji_liulei = "[大哭]";
	public static final String live_emoji_dahan = "[无聊]";
	public static final String live_emoji_fahuo = "[发火]";
	public static final String live_emoji_tushe = "[舔屏]";
	public static final String live_emoji_daxiao = "[呲牙]";
	public static final String live_emoji_jiong = "[看不见]";
	public static final String live_emoji_bukaixin = "[不开心]";
	public static final String live_emoji_xiong = "[厉害]";
	public static final String live_emoji_han = "[数钱]";
	public static final String live_emoji_zhuakuang = "[问号脸]";
	public static final String live_emoji_yukuai = "[崇拜]";
	public static final String live_emoji_baiyan = "[翻白眼]";
	public static final String live_emoji_bushuang = "[如花]";
	public static final String live_emoji_chanzui = "[wink]";
	public static final String live_emoji_meishuixing = "[喝咖啡]";
	public static final String live_emoji_jingkong = "[惊恐]";
	public static final String live_emoji_liuhan = "[流汗]";
	public static final String live_emoji_hanxiao = "[憨笑]";
	public static final String live_emoji_fendou = "[加油]";
	public static final String live_emoji_zhouma = "[咒骂]";
	public static final String live_emoji_qiguai = "[好奇]";
	public static final String live_emoji_xu = "[嘘]";
	public static final String live_emoji_yun = "[晕]";
	public static final String live_emoji_fengle = "[吓]";
	public static final String live_emoji_shuai = "[惊讶]";
	public static final String live_emoji_qiaoda = "[同情]";
	public static final String live_emoji_zaijian = "[再见]";
	public static final String live_emoji_kulou = "[衰]";
	public static final String live_emoji_koubi = "[大叔]";
	public static final String live_emoji_guzhang = "[腼腆]";
	public static final String live_emoji_ciya = "[假笑]";
	public static final String live_emoji_zuohengheng = "[滚]";
	public static final String live_emoji_youhengheng = "[看手机]";
	public static final String live_emoji_haqian = "[头疼]";
	public static final String live_emoji_weiqu = "[求求了]";
	public static final String live_emoji_kuaikule = "[送钞票]";
	public static final String live_emoji_huaixiao = "[阴险]";
	public static final String live_emoji_qinqin = "[亲亲]";
	public static final String live_emoji_qiqiu = "[祈求]";
	public static final String live_emoji_emo = "[微笑]";
	public static final String live_emoji_ganmao = "[生病]";
	public static final String live_emoji_maomi = "[小丑]";
	public static final String live_emoji_ic = "[完美]";
	public static final String live_emoji_caidao = "[送花]";
	public static final String live_emoji_xigua = "[枯萎]";
	public static final String live_emoji_pijiu = "[胜利]";
	public static final String live_emoji_lanqiu = "[强]";
	public static final String live_emoji_kafei = "[弱]";
	public static final String live_emoji_fan = "[OK]";
	public static final String live_emoji_zhutou = "[拳头]";
	public static final String live_emoji_meigui = "[抱拳]";
	public static final String live_emoji_diaoxie = "[酸]";
	public static final String live_emoji_zuichun = "[嘴唇]";
	public static final String live_emoji_aixin = "[爱心]";
	public static final String live_emoji_xinsui = "[心碎]";
	public static final String live_emoji_dangao = "[奶茶]";
	public static final String live_emoji_zhadan = "[星星]";
	public static final String live_emoji_shandian = "[礼花]";
	public static final String live_emoji_zuqiu = "[去污粉]";
	public static final String live_emoji_bianbian = "[小太阳]";
	public static final String live_emoji_yueliang = "[6飞]";
	public static final String live_emoji_taiyang = "[秀]";
	public static final String live_emoji_qiang = "[可]";
	public static final String live_emoji_ruo = "[+1]";
	public static final String live_emoji_woshou = "[尬]";
	public static final String live_emoji_shengli = "[难]";
	public static final String live_emoji_baoquan = "[cpdd]";
	public static final String live_emoji_gouying = "[给力]";
	public static final String live_emoji_quantou = "[芜湖]";
	public static final String live_emoji_ok = "[小姐姐]";
	/**
	 * getSmiledText uses this factory to build a new Spannable from the caller's text, and
	 * addSmiles then attaches spans to that new object.
	 */
	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	/**
	 * The map is keyed by compiled Pattern. Pattern does not override equals, so two entries with
	 * the same text would make two separate keys. live_emoji_jingya and live_emoji_shuai both hold
	 * "[惊讶]"; addPattern keeps only the first registration, so that text always gets the
	 * live_emoji_jingya drawable. keys then holds that text once.
	 */
	private static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();
	/**
	 * Insertion-ordered copy of every registered text. addPattern uses it to detect duplicates,
	 * and containsKeys and getContainsKeys scan it, so their order follows the static block rather
	 * than the unordered map.
	 */
	private static final ArrayList<String> keys = new ArrayList<>();

	static{
		// Order matters here: for a repeated text, the first call wins, and this order is also the
		// order in which getContainsKeys reports its results. The block runs before any static
		// method can be called, so lookups never see a half-filled table.
		addPattern(emoticons, live_emoji_liubixue, R.drawable.live_emoji_liubixue);
		addPattern(emoticons, live_emoji_youxian, R.drawable.live_emoji_youxian);
		addPattern(emoticons, live_emoji_ku, R.drawable.live_emoji_ku);
		addPattern(emoticons, live_emoji_shengqi, R.drawable.live_emoji_shengqi);
		addPattern(emoticons, live_emoji_weixiao, R.drawable.live_emoji_weixiao);
		addPattern(emoticons, live_emoji_heiha, R.drawable.live_emoji_heiha);

		addPattern(emoticons, live_emoji_touxiao, R.drawable.live_emoji_touxiao);

		addPattern(emoticons, live_emoji_huaji, R.drawable.live_emoji_huaji);

		addPattern(emoticons, live_emoji_kaiche, R.drawable.live_emoji_kaiche);

		addPattern(emoticons, live_emoji_deyi, R.drawable.live_emoji_deyi);
		addPattern(emoticons, live_emoji_chigua, R.drawable.live_emoji_chigua);
		addPattern(emoticons, live_emoji_lvmaozi, R.drawable.live_emoji_lvmaozi);
		addPattern(emoticons, live_emoji_bishi, R.drawable.live_emoji_bishi);
		addPattern(emoticons, live_emoji_huachi, R.drawable.live_emoji_huachi);
		addPattern(emoticons, live_emoji_shehui, R.drawable.live_emoji_shehui);

		addPattern(emoticons, live_emoji_tanshou, R.drawable.live_emoji_tanshou);

		addPattern(emoticons, live_emoji_tu, R.drawable.live_emoji_tu);

		addPattern(emoticons, live_emoji_jingya, R.drawable.live_emoji_jingya);

		addPattern(emoticons, live_emoji_xiaoku, R.drawable.live_emoji_xiaoku);

		addPattern(emoticons, live_emoji_haixiu, R.drawable.live_emoji_haixiu);

		addPattern(emoticons, live_emoji_zhaoyizhao, R.drawable.live_emoji_zhaoyizhao);
		addPattern(emoticons, live_emoji_zhaxin, R.drawable.live_emoji_zhaxin);

		addPattern(emoticons, live_emoji_bixin, R.drawable.live_emoji_bixin);

		addPattern(emoticons, live_emoji_666, R.drawable.live_emoji_666);

		addPattern(emoticons, live_emoji_piezui, R.drawable.live_emoji_piezui);
		addPattern(emoticons, live_emoji_fadai, R.drawable.live_emoji_fadai);
		addPattern(emoticons, live_emoji_daku, R.drawable.live_emoji_daku);
		addPattern(emoticons, live_emoji_bizui, R.drawable.live_emoji_bizui);
		addPattern(emoticons, live_emoji_shuijiao, R.drawable.live_emoji_shuijiao);
		addPattern(emoticons, live_emoji_liulei, R.drawable.live_emoji_liulei);
		addPattern(emoticons, live_emoji_dahan, R.drawable.live_emoji_dahan);
		addPattern(emoticons, live_emoji_fahuo, R.drawable.live_emoji_fahuo);
		addPattern(emoticons, live_emoji_tushe, R.drawable.live_emoji_tushe);
		addPattern(emoticons, live_emoji_daxiao, R.drawable.live_emoji_daxiao);
		addPattern(emoticons, live_emoji_jiong, R.drawable.live_emoji_jiong);
		addPattern(emoticons, live_emoji_bukaixin, R.drawable.live_emoji_bukaixin);
		addPattern(emoticons, live_emoji_xiong, R.drawable.live_emoji_xiong);
		addPattern(emoticons, live_emoji_han, R.drawable.live_emoji_han);
		addPattern(emoticons, live_emoji_zhuakuang, R.drawable.live_emoji_zhuakuang);
		addPattern(emoticons, live_emoji_yukuai, R.drawable.live_emoji_yukuai);
		addPattern(emoticons, live_emoji_baiyan, R.drawable.live_emoji_baiyan);
		addPattern(emoticons, live_emoji_bushuang, R.drawable.live_emoji_bushuang);
		addPattern(emoticons, live_emoji_chanzui, R.drawable.live_emoji_chanzui);
		addPattern(emoticons, live_emoji_meishuixing, R.drawable.live_emoji_meishuixing);
		addPattern(emoticons, live_emoji_jingkong, R.drawable.live_emoji_jingkong);
		addPattern(emoticons, live_emoji_liuhan, R.drawable.live_emoji_liuhan);
		addPattern(emoticons, live_emoji_hanxiao, R.drawable.live_emoji_hanxiao);
		addPattern(emoticons, live_emoji_fendou, R.drawable.live_emoji_fendou);
		addPattern(emoticons, live_emoji_zhouma, R.drawable.live_emoji_zhouma);
		addPattern(emoticons, live_emoji_qiguai, R.drawable.live_emoji_qiguai);
		addPattern(emoticons, live_emoji_xu, R.drawable.live_emoji_xu);
		addPattern(emoticons, live_emoji_yun, R.drawable.live_emoji_yun);
		addPattern(emoticons, live_emoji_fengle, R.drawable.live_emoji_fengle);
		addPattern(emoticons, live_emoji_shuai, R.drawable.live_emoji_shuai);
		addPattern(emoticons, live_emoji_qiaoda, R.drawable.live_emoji_qiaoda);
		addPattern(emoticons, live_emoji_zaijian, R.drawable.live_emoji_zaijian);
		addPattern(emoticons, live_emoji_kulou, R.drawable.live_emoji_kulou);
		addPattern(emoticons, live_emoji_koubi, R.drawable.live_emoji_koubi);
		addPattern(emoticons, live_emoji_guzhang, R.drawable.live_emoji_guzhang);
		addPattern(emoticons, live_emoji_ciya, R.drawable.live_emoji_ciya);
		addPattern(emoticons, live_emoji_zuohengheng, R.drawable.live_emoji_zuohengheng);
		addPattern(emoticons, live_emoji_youhengheng, R.drawable.live_emoji_youhengheng);
		addPattern(emoticons, live_emoji_haqian, R.drawable.live_emoji_haqian);
		addPattern(emoticons, live_emoji_weiqu, R.drawable.live_emoji_weiqu);
		addPattern(emoticons, live_emoji_kuaikule, R.drawable.live_emoji_kuaikule);
		addPattern(emoticons, live_emoji_huaixiao, R.drawable.live_emoji_huaixiao);
		addPattern(emoticons, live_emoji_qinqin, R.drawable.live_emoji_qinqin);
		addPattern(emoticons, live_emoji_qiqiu, R.drawable.live_emoji_qiqiu);
		addPattern(emoticons, live_emoji_emo, R.drawable.live_emoji_emo);
		addPattern(emoticons, live_emoji_ganmao, R.drawable.live_emoji_ganmao);
		addPattern(emoticons, live_emoji_maomi, R.drawable.live_emoji_maomi);
		addPattern(emoticons, live_emoji_ic, R.drawable.live_emoji_ic);
		addPattern(emoticons, live_emoji_caidao, R.drawable.live_emoji_caidao);
		addPattern(emoticons, live_emoji_xigua, R.drawable.live_emoji_xigua);
		addPattern(emoticons, live_emoji_pijiu, R.drawable.live_emoji_pijiu);
		addPattern(emoticons, live_emoji_lanqiu, R.drawable.live_emoji_lanqiu);
		addPattern(emoticons, live_emoji_kafei, R.drawable.live_emoji_kafei);
		addPattern(emoticons, live_emoji_fan, R.drawable.live_emoji_fan);
		addPattern(emoticons, live_emoji_zhutou, R.drawable.live_emoji_zhutou);
		addPattern(emoticons, live_emoji_meigui, R.drawable.live_emoji_meigui);
		addPattern(emoticons, live_emoji_diaoxie, R.drawable.live_emoji_diaoxie);
		addPattern(emoticons, live_emoji_zuichun, R.drawable.live_emoji_zuichun);
		addPattern(emoticons, live_emoji_aixin, R.drawable.live_emoji_aixin);
		addPattern(emoticons, live_emoji_xinsui, R.drawable.live_emoji_xinsui);
		addPattern(emoticons, live_emoji_dangao, R.drawable.live_emoji_dangao);
		addPattern(emoticons, live_emoji_zhadan, R.drawable.live_emoji_zhadan);
		addPattern(emoticons, live_emoji_shandian, R.drawable.live_emoji_shandian);
		addPattern(emoticons, live_emoji_zuqiu, R.drawable.live_emoji_zuqiu);
		addPattern(emoticons, live_emoji_bianbian, R.drawable.live_emoji_bianbian);
		addPattern(emoticons, live_emoji_yueliang, R.drawable.live_emoji_yueliang);
		addPattern(emoticons, live_emoji_taiyang, R.drawable.live_emoji_taiyang);
		addPattern(emoticons, live_emoji_qiang, R.drawable.live_emoji_qiang);
		addPattern(emoticons, live_emoji_ruo, R.drawable.live_emoji_ruo);
		addPattern(emoticons, live_emoji_woshou, R.drawable.live_emoji_woshou);
		addPattern(emoticons, live_emoji_shengli, R.drawable.live_emoji_shengli);
		addPattern(emoticons, live_emoji_baoquan, R.drawable.live_emoji_baoquan);
		addPattern(emoticons, live_emoji_gouying, R.drawable.live_emoji_gouying);
		addPattern(emoticons, live_emoji_quantou, R.drawable.live_emoji_quantou);
		addPattern(emoticons, live_emoji_ok, R.drawable.live_emoji_ok);
	}

	/**
	 * Pattern.quote makes the brackets and symbols match literally. Without it, "[+1]" would be
	 * read as a character class and would match a single '+' or '1'. The same text is also kept in
	 * keys, in insertion order, for the plain substring checks. A text that is already registered
	 * keeps its first drawable.
	 */
	private static void addPattern(Map<Pattern, Integer> map, String smile, int resource) {
		// Linear scan of the list; it only runs during class loading, so its cost does not affect
		// later lookups.
		if (keys.contains(smile)) {
			return;
		}
		// The map entry and the list entry are added together, so both views always hold the same
		// set of texts.
		map.put(Pattern.compile(Pattern.quote(smile)), resource);
		keys.add(smile);
	}

	public static boolean addSmiles(Context context, Spannable spannable) {
		// -1111 is only a marker for "no size given": any value whose int part is zero or below
		// makes addSmiles use the T5 dimension.
		return addSmiles(context, spannable, -1111);
	}

	/**
	 * Runs each quoted pattern's find over key and stops at the first hit. Because the patterns
	 * match their text literally, the answer is the same as containsKeys, e.g. "hi[666]" gives
	 * true in both. Iteration order over the HashMap doesn't matter for a yes/no result.
	 */
	public static boolean containsKey(String key){
	    boolean b = false;
	    for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
	        Matcher matcher = entry.getKey().matcher(key);
	        if (matcher.find()) {
	            b = true;
	            break;
	        }
	    }
	    
	    // Stays false when no pattern matches, including for an empty key.
	    return b;
	}

	/**
	 * Plain substring version of containsKey that walks keys in insertion order and returns on the
	 * first text found in key.
	 */
	public static boolean containsKeys(String key){
		for (String emoji:keys) {
			if(key.contains(emoji)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Lists each emoticon text found in key, in keys order and at most once per entry. Each text
	 * appears in keys only once, so none is reported twice. The number of occurrences in key
	 * is not counted. An empty result means no emoticon was found.
	 */
	public static ArrayList<String> getContainsKeys(String key){
		ArrayList<String> mKeys = new ArrayList<>();
		for (String emoji:keys) {
			// Example: for "[酷][酷][吐]" the result is ["[酷]", "[吐]"], because "[酷]" is registered
			// before "[吐]" and repeats are not counted.
			if(key.contains(emoji)){
				mKeys.add(emoji);
			}
		}
		return mKeys;
	}

	public static Spannable getSmiledText(Context context, @NonNull CharSequence text) {
		// Same size marker as the two-argument addSmiles, so the images get the T5 size.
		return getSmiledText(context, text, -1111);
	}

	/**
	 * Returns true as soon as at least one image span has been set during this call, including
	 * when an existing span was replaced by an equal one.
	 */
	public static boolean addSmiles(Context context, Spannable spannable, float tsize) {
		boolean hasChanges = false;
		// Every registered text starts with '[' and ends with ']' and has no bracket inside, so
		// matches of different texts cannot overlap and the unspecified map order does not change
		// the result.
		for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
			// Matching reads the Spannable's characters. Adding or removing spans does not change
			// the text, so the positions from find stay valid while spans change inside the loop.
			Matcher matcher = entry.getKey().matcher(spannable);
			// Finds every non-overlapping occurrence from left to right. For "[酷]a[酷]" that gives
			// ranges 0–3 and 4–7, and each gets its own span.
			while (matcher.find()) {
				// Replace image spans lying inside the match; skip the match if one reaches outside it
				boolean set = true;
				// Only ImageSpans are considered, so other span kinds on the match, such as
				// styles, are kept as they are.
				for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class))
					if (spannable.getSpanStart(span) >= matcher.start()
							&& spannable.getSpanEnd(span) <= matcher.end())
						spannable.removeSpan(span);
					else {
						// This occurrence is left with the image span that reaches past it, and
						// the while loop moves on to the next occurrence.
						set = false;
						break;
					}
				if (set) {
					hasChanges = true;

					// A Drawable is fetched for each match and its bounds are then set for the
					// span built from it.
					Drawable drawable = context.getResources().getDrawable(entry.getValue());
					// The float is truncated toward zero: 14.9f gives a 14×14 image, while 0.5f
					// gives 0 and falls through to the T5 size.
					int lenth = (int)tsize;
					if(lenth>0){
						drawable.setBounds(0, 0, lenth, lenth);//这里设置图片的大小
					}else{
						// A non-positive size uses the T5 dimension for both width and height, so
						// the image is always square.
						drawable.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.T5), context.getResources().getDimensionPixelSize(R.dimen.T5));//这里设置图片的大小
					}
					// MyImageSpan is assigned to an ImageSpan, so the removal loop above finds it
					// on a later pass. Running addSmiles again on the same Spannable therefore
					// replaces spans instead of stacking them.
					ImageSpan span =new MyImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
					// EXCLUSIVE_EXCLUSIVE means text typed right before or after the code is not
					// pulled into the image span.
					spannable.setSpan(span, matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		// False means no match produced a span, either because no code was present or because
		// every match was blocked by an outer image span.
		return hasChanges;
	}
	
	/**
	 * mFontSize is used directly as the image's width and height in pixels after truncation to
	 * int; no font-metric conversion happens.
	 */
	public static Spannable getSmiledText(Context context, @NonNull CharSequence text, float mFontSize) {
		// The result is a separate Spannable built from text, and the spans below are added to it.
		Spannable spannable = spannableFactory.newSpannable(text);
		// The boolean result is dropped here, so callers that need to know whether any code was
		// found can call containsKeys on the text.
		addSmiles(context, spannable, mFontSize);
		return spannable;
	}
}
