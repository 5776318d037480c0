package com.bralefen.school.bean;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * One school of the school list: its name, the name's pinyin (lower case, no tones; other
 * characters kept as they are), and the index letter of its section.
 */
public class SchoolBean {

    private String name;
    private String pinYin = "";
    private String firstchar;
    private boolean showPinYin = true;

    public SchoolBean() {
    }

    public SchoolBean(SchoolBean other) {
        this.name = other.name;
        this.pinYin = other.pinYin;
        this.firstchar = other.firstchar;
        this.showPinYin = other.showPinYin;
    }

    public String getName() {
        return name;
    }

    /** Sets the name and works out its pinyin. */
    public void setName(String name) {
        this.name = name;
        this.pinYin = toPinYin(name);
    }

    public String getPinYin() {
        return pinYin;
    }

    /** The section letter: "A".."Z", "#" for names that start with no letter, or a label such as the hot-schools one. */
    public String getFirstchar() {
        return firstchar;
    }

    public void setFirstchar(String firstchar) {
        this.firstchar = firstchar;
    }

    public boolean isShowPinYin() {
        return showPinYin;
    }

    public void setShowPinYin(boolean showPinYin) {
        this.showPinYin = showPinYin;
    }

    /** "A".."Z" from the first pinyin letter, else "#". */
    public static String letterOf(String pinYin) {
        if (!TextUtils.isEmpty(pinYin)) {
            char c = Character.toUpperCase(pinYin.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    private static String toPinYin(String name) {
        if (name == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] spells = null;
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
                try {
                    spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    spells = null;
                }
            }
            if (spells != null && spells.length > 0) {
                sb.append(spells[0]);
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
