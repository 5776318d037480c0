/*
 * Derives pinyin-based keys from Chinese text with pinyin4j: an index letter for a name's first
 * character, a string of initials, and a full toneless pinyin spelling. Each method builds its own
 * output format. Only the first reading the library returns for a character is used, so a
 * character with several readings always takes the first one listed.
 */
package com.qihoo.qchatkit.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PingYinUtil {

	/**
	 * Returns one uppercase index letter. Empty input, non-letter ASCII such as digits, and
	 * characters above 128 without a pinyin reading all give "#". Example: a name starting with
	 * "张" gives "Z", "bob" gives "B", and "7up" gives "#".
	 */
	public static String convFirstWordFirstLetter(String name) {
		if (TextUtils.isEmpty(name)) {
			return "#";
		}

		String letter = "#";
		char ch = name.substring(0, 1).toCharArray()[0];

		// Characters above 128 go to pinyin4j; everything else is handled as ASCII.
		if (ch > 128) {
			try {
				HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
				// Upper case without tones; the pinyin
				// initial is used as returned, without an extra uppercase step.
				format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
				format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

				String[] strs = PinyinHelper.toHanyuPinyinStringArray(ch, format);

				if (strs == null || strs.length < 1) {
					return letter;
				}

				String pinyin = strs[0];
				if (pinyin == null || pinyin.length() < 1) {
					return letter;
				}

				letter = "" + pinyin.charAt(0);
			} catch (Throwable t) {
				// On failure letter keeps its default "#", which is returned.
				t.printStackTrace();
			}
		} else {
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
				letter = ("" + ch).toUpperCase();
			}
		}

		return letter;
	}
	
	
    /** 
     * 汉字转换为汉语拼音首字母，英文字符不变 
     *  
     * @param chines 
     *            汉字 
     * @return 拼音 
     */  
    public static String converterToFirstSpell(String chines) {  
        // Keeps ASCII characters unchanged and replaces each character above 128 with its
        // uppercase pinyin initial; characters above 128 with no reading are dropped. Example:
        // "张a1" gives "Za1".
        String pinyinName = "";  
        if(null == chines || chines.length() < 1) {
        	return pinyinName;
        }
        
        char[] nameChar = chines.toCharArray();  
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();  
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);  
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  
        for (int i = 0; i < nameChar.length; i++) {  
            if (nameChar[i] > 128) {  
                try {  
                	String[] strs = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                	if(strs == null || strs.length < 1) {
                		continue;
                	} 
                	String pinyin = strs[0];
                	 
                	if(pinyin == null || pinyin.length() < 1) {
                		continue;
                	}
                    pinyinName += pinyin.charAt(0);  
                } catch (BadHanyuPinyinOutputFormatCombination e) {  
                    e.printStackTrace();  
                }  
            } else {  
                pinyinName += nameChar[i];  
            }  
        }  
        return pinyinName;  
    }  

	
	/**
	 * 获得拼音
	 */
	public static String getPingYin(String inputString) {
		// Uses lowercase, toneless output with "v" standing for ü. A null input throws from
		// trim().
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		char[] input = inputString.trim().toCharArray();
		String output = "";

		try {
			for (char curchar : input) {
				// Only characters from U+4E00 to U+9FA5 are converted; all others, and those
				// without a reading, are copied unchanged.
				if (java.lang.Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
					if (null == temp || temp.length <= 0) {
						output += java.lang.Character.toString(curchar);
					} else {
						output += temp[0];
					}
				} else
					output += java.lang.Character.toString(curchar);
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		// Lowercasing the whole result also lowers ASCII input, e.g. "中A" becomes "zhonga".
		return output.toLowerCase();
	}
}
