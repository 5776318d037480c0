/*
 * Turns a display name into sort data for the contacts list. convertToPinyin lowercases ASCII
 * letters, replaces each Chinese character with its first toneless pinyin reading through
 * pinyin4j, and drops everything else. getSortLetter takes the first letter of that string in
 * upper case, and getSortKey returns the whole string; each has a fallback for when nothing
 * converts. All calls share the single static output format, which is set before each conversion.
 */
package com.bralefen.contacts.helper;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactUtil {

    private static HanyuPinyinOutputFormat format;

    static {
        format = new HanyuPinyinOutputFormat();
    }

    /**
     * 根据中文字符串，获取首字母
     *
     * @return 首字母，如果是英文，直接首字母大写，如果是中文，转化为拼音，取拼音的首字母大写，如果不是中文，也不是英文，为 ‘#’
     */
    public static String getSortLetter(final String tmpstr) {
        // For "1王" the digit is dropped and "wang" gives "W", so the letter comes from the first
        // convertible character, not the first character. A name with no letters or Chinese, such
        // as "123", gives "#". tmpstr must not be null.
        String outstr = convertToPinyin(tmpstr);
        if (!TextUtils.isEmpty(outstr)) {
            return String.valueOf(outstr.toUpperCase().charAt(0));
        } else {
            return "#";
        }
    }

    /**根据中文字符串，转换为拼音，为空时返回 "~~~~"
     * */
    public static String getSortKey(final String tmpstr){
        // '~' sorts above every lowercase ASCII letter, so under plain string ordering this
        // fallback key falls after any pinyin key.
        final String outStr = convertToPinyin(tmpstr);
        if (!TextUtils.isEmpty(outStr)){
            return outStr;
        } else {
            return "~~~~";
        }
    }


    /**
     * 用汉语拼音库将中文也转换为拼音
     */
    private static String convertToPinyin(final String sourceStr) {
        // The shared format is reset on every call to lowercase, no tone marks, and ü written as
        // v.
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        StringBuffer buffer = new StringBuffer();

        char[] arrChar = sourceStr.toCharArray();
        try {
            for (int i = 0, len = sourceStr.length(); i < len; i++) {
                char tmp = arrChar[i];
                if (tmp >= 'a' && tmp <= 'z') {
                    buffer.append(tmp);
                }
                if (tmp >= 'A' && tmp <= 'Z') {
                    buffer.append((char) (tmp - 'A' + 'a'));
                }
                // PinyinHelper returns null for characters that are not Chinese, so an ASCII
                // letter is appended only once, by the checks above. For "Li明" the result is
                // "liming". A character with several readings contributes only the first entry of
                // the array.
                String[] tmpArr = PinyinHelper.toHanyuPinyinStringArray(tmp, format);
                if (tmpArr != null && tmpArr.length > 0) {
                    String tmpStrings = tmpArr[0];
                    buffer.append(tmpStrings);
                    buffer.append("");
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e1) {
            // If the format is rejected, whatever has been built so far is returned.
            e1.printStackTrace();
            return buffer.toString();
        }
        return buffer.toString();
    }

}
