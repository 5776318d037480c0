/*
 * Client-side checks for ID numbers, phone numbers and password strength. isPasswordStrong runs a
 * fixed sequence of rejections, from cheap regex tests through isIdCard, isPhoneNumber and
 * hasRepeatingPattern to the list from loadWorstPasswords, and returns true only if none matches.
 * loadWorstPasswords caches its list in the public static worstPasswords, so the asset file is
 * read once per process unless that list is empty. isPasswordLengthValid is a separate length gate
 * that isPasswordStrong does not call.
 */
package com.bralefen.utils;

import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class ValidateUtils {
    /**
     * 匹配身份证号
     */
    public static boolean isIdCard(String text) {
        // Pattern.matches must match the whole text: either exactly 15 digits, or 17 digits
        // followed by a digit or X/x, 18 characters in all.
        String rule = "(^\\d{15}$)|(^\\d{17}([0-9]|(X|x))$)";
        return Pattern.matches(rule, text);
    }

    /**
     * 检验手机号
     */
    public static boolean isPhoneNumber(String text) {
        // Whole-text match: an optional + and country digits, then 11 digits whose first is 1 and
        // second is 3, 4, 5 or 8, e.g. 13812345678 or +8613812345678.
        String rule = "(\\+\\d+)?1[3458]\\d{9}$";
        return Pattern.matches(rule, text);
    }


    /**
     * 弱密码
     */
    private static final String[] weakPasswordArray = {
            "112233", "123123", "123321", "654321", "abcabc",
            "abc123", "a1b2c3", "aaa111", "123qwe", "qwerty",
            "qweasd", "admin", "password", "p@ssword", "passwd", "iloveyou", "5201314", "asdfghjkl"
    };

    /**
     * Fixed-size list view backed by the array above; contains() compares exact, case-sensitive
     * strings.
     */
    private static final List<String> weakPasswordList = Arrays.asList(weakPasswordArray);

    /**
     * 前端简单检查密码是否合法
     * 不能为空
     * 至少6位，不能超过16位
     */
    public static boolean isPasswordLengthValid(String password) {
        // Both bounds are inclusive: 6 to 16 characters, counted as UTF-16 chars by length().
        return !TextUtils.isEmpty(password)
                && password.length() >= 6
                && password.length() <= 16;
    }


    /**
     * 校验是否有重复规律
     * aabb,abab,abccba,包括通用的形式即第二位不等于第一位的规律
     *
     * @return 有重复规律返回true
     */
    public static Boolean hasRepeatingPattern(String text) {
        // The text must be non-empty, since charAt(0) throws otherwise; isPasswordStrong checks
        // for empty text before calling here.
        char text0 = text.charAt(0);
        char text1 = 0;
        char text2 = 0;
        //记录第一次出现重复字符数量
        int first = 0;
        //记录当前字符出现的重复次数
        int repeat = 1;
        //记录不同字符数量
        int divisor = 0;
        //初始化为text当前字符
        char pos = text0;
        char c;
        // The loop splits the text into runs of equal characters. Every run must be as long as the
        // first run, and only the first three distinct characters seen may appear, so 'aabb',
        // 'abab' and 'abcabc' pass while 'aab' and 'abcd' fail.
        for (int i = 1; i < text.length(); i++) {
            c = text.charAt(i);
            if (pos == c) {
                // A text made of one repeated character, such as 'aaaa', only ever takes this
                // branch, so divisor stays 0 and the method returns false.
                repeat++;
            } else {
                //记录第一次字符重复次数
                if (first == 0) {
                    first = repeat;
                } else if (first != repeat) {
                    //重复次数不等于首次字符重复次数即返回false
                    return false;
                }
                //divisor等于0，则初始化text1,divisor加一
                if (divisor == 0) {
                    text1 = c;
                    divisor++;
                    pos = text1;
                    //同时还需要校验当前字符是否等于text0或者text1，不等于不是规律
                } else if (c != text0 && c != text1 && (divisor == 1)) {
                    text2 = c;
                    divisor++;
                    pos = text2;
                    //当前字符不等于text0或者text1，且已经有两个重复字符，则此字符一定不是规律中的字符
                    //否则下方else逻辑会将post赋值为当前字符,导致下次循环始终相等
                } else if (c != text0 && c != text1 && c != text2) {
                    return false;
                } else {
                    // A return to one of the known characters just switches the run being counted.
                    pos = c;
                }
                // Each new run starts at length 1; its length is compared with first when the next
                // change of character arrives, or at the end.
                repeat = 1;
            }
        }
        //有规律的，第二个重复字符已经出现，且最后操作字符为原字符。所以divisor>=1,且repeat==first
        return divisor >= 1 && repeat == first;
    }


    /**
     * 读取最差的500个密码文件
     *
     * @return 读取失败返回null
     */
    public static List<String> loadWorstPasswords() {
        // A cached non-empty list is returned as is; an empty list, such as from an empty file,
        // makes every call read the asset again.
        if (worstPasswords != null && !worstPasswords.isEmpty()) {
            return worstPasswords;
        }
        // The list is assigned before reading, so if reading fails part-way the lines read so far
        // stay cached and a later call returns them.
        worstPasswords = new ArrayList<>();
        try {

            InputStream inputStream = AppEnvLite.getContext().getAssets().open("500-worst-passwords.txt");

            // InputStream -> InputStreamReader -> BufferedReader
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                worstPasswords.add(line);
            }
            reader.close();
            inputStream.close();
            return worstPasswords;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an I/O failure the error is only printed and null is returned to the caller.
        return null;
    }

    /**
     * Shared cache filled by loadWorstPasswords; being public, it can be replaced or cleared from
     * elsewhere, and a cleared list makes the next call reload the file.
     */
    public static List<String> worstPasswords;


    /**
     * 前端简单检查密码是否合法
     *
     * @return true表示合法
     */
    public static Boolean isPasswordStrong(String password) {
        // The first rule that matches rejects the password; only text that passes all nine yields
        // true.
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        //由简单到复杂
        //1.全英文，不超过12位
        if (password.matches("[a-zA-Z]{1,12}")) {
            return false;
        }
        //2.数字不超过12位
        if (password.matches("[0-9]{1,12}")) {
            return false;
        }
        //3.身份证
        if (ValidateUtils.isIdCard(password)) {
            return false;
        }
        //4.手机号
        if (ValidateUtils.isPhoneNumber(password)) {
            return false;
        }

        //5.2-3个英文+6-8个数字  常见于护照号
        if (password.matches("^[a-zA-Z]{2,3}[0-9]{6,8}$")) {
            return false;
        }
        //6. 8位以下字母数字
        if (password.matches("[a-zA-Z0-9-_]{0,8}$")) {
            // Regardless of the earlier rules, any text of at most eight characters from this
            // class is rejected, e.g. 'Ab3_x9'.
            return false;
        }
        // 7 单字符连续出现至少3次
        if (password.matches("^([0-9a-zA-Z])(\\1){2,}$")) {
            // Catches one character repeated three or more times over the whole text, e.g.
            // thirteen 'a's, which rule 1 lets through above twelve letters.
            return false;
        }
        //8. "aabb,abab,abccba,包括通用的形式即第二位不等于第一位"
        if (hasRepeatingPattern(password)) {
            // 'abcabcabc' is rejected here, as its runs all have length 1 and it uses three
            // distinct characters.
            return false;
        }
        // 9.在最弱密码列表内
        if (loadWorstPasswords().contains(password)) {
            return false;
        }

        return true;
    }

}
