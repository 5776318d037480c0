/*
 * Turns text into numbers, falling back to a value the caller picks when the text is empty or
 * malformed, and shows counts with 万 or 亿 units. The many int, long and String formatters all lead
 * to formatWithUnit, and setNumberAndUnit splits its result across two TextViews by looking for
 * the unit suffix. It also maps a gift amount to banner seconds and works out an age from a
 * birthday string.
 */
package com.bralefen.utils;

import android.text.TextUtils;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Number parsing with fallbacks, and counts shown the Chinese way: 12345 as "1.2万", 123456789
 * as "1.2亿".
 */
public class NumberUtils {

    /**
     * These are the exact suffixes formatWithUnit appends, and setNumberAndUnit finds the unit by
     * checking which one the text ends with.
     */
    public static final String TEN_THOUSAND = "万";
    public static final String HUNDRED_MILLION = "亿";

    /**
     * Each of these is both the lower bound of its unit and the divisor for it.
     */
    private static final long WAN = 10_000L;
    private static final long YI = 100_000_000L;

    // ---- parsing ----
    public static int parseInt(String text, int fallback) {
        // Null and "" stop here; whitespace-only text gets through, trims to "", and the parse
        // throws, so it also yields the fallback.
        if (TextUtils.isEmpty(text)) {
            return fallback;
        }
        try {
            // Surrounding spaces are allowed (" 42 " gives 42), while out-of-range text such as
            // "3000000000" throws and yields the fallback.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static long parseLong(String text, long fallback) {
        if (TextUtils.isEmpty(text)) {
            return fallback;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static float parseFloat(String text, float fallback) {
        if (TextUtils.isEmpty(text)) {
            return fallback;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static int parseNumber(String text, int fallback) {
        return parseInt(text, fallback);
    }

    public static int toInt(String text, int fallback) {
        return parseInt(text, fallback);
    }

    public static long toLong(String text, long fallback) {
        return parseLong(text, fallback);
    }

    /**
     * With 0 as the fallback, callers cannot tell "0" apart from unreadable text.
     */
    public static long toNumber(String text) {
        return parseLong(text, 0L);
    }

    // ---- counts ----
    /** Below 10000 the plain number; then one decimal (dropped when zero) and 万 or 亿. */
    public static String formatWithUnit(long number) {
        if (Math.abs(number) < WAN) {
            return String.valueOf(number);
        }
        long unit = Math.abs(number) < YI ? WAN : YI;
        // The quotient is cut to one decimal toward zero: 12345 gives 1.2345, then "1.2万"; 99999
        // gives "9.9万" and never "10万"; -12345 gives "-1.2万". Trailing zeros are stripped (200000
        // gives 20.0, then 2E+1), and toPlainString turns that back into "20", not exponent form.
        String value = BigDecimal.valueOf(number).divide(BigDecimal.valueOf(unit), 1, RoundingMode.DOWN)
                .stripTrailingZeros().toPlainString();
        return value + (unit == WAN ? TEN_THOUSAND : HUNDRED_MILLION);
    }

    public static String formatNumber(long number) {
        return formatWithUnit(number);
    }

    public static String formatNumber(int number) {
        return formatWithUnit(number);
    }

    /** A count sent as text; text that is no number stays as it is. */
    public static String formatNumber(String number) {
        // Null and "" are returned as given, not as "0".
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        try {
            // Long.parseLong accepts whole numbers only, so "1.5" is returned unchanged just like
            // "abc".
            return formatWithUnit(Long.parseLong(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static String formatCount(long count) {
        return formatWithUnit(count);
    }

    public static String formatCount(int count) {
        return formatWithUnit(count);
    }

    public static String formatCount(String count) {
        return formatNumber(count);
    }

    public static String formatAmount(String amount) {
        return formatNumber(amount);
    }

    public static String formatGiftCount(String amount) {
        return formatNumber(amount);
    }

    public static String numberFormat(long number) {
        return formatWithUnit(number);
    }

    public static String format(long number) {
        return formatWithUnit(number);
    }

    /** The count with a unit, or fallback for a negative count (not known yet). */
    public static String format(long number, String fallback) {
        // -1 gives the fallback, while 0 is formatted as "0".
        return number < 0 ? fallback : formatWithUnit(number);
    }

    /** Shows 12345 as "1.2" in countView and "万" in unitView (unitView hidden without unit). */
    public static void setNumberAndUnit(long number, TextView countView, TextView unitView) {
        String text = formatWithUnit(number);
        // Values below 10000 carry no suffix, so unit is "" and the whole text goes to countView.
        String unit = text.endsWith(TEN_THOUSAND) ? TEN_THOUSAND : text.endsWith(HUNDRED_MILLION) ? HUNDRED_MILLION : "";
        if (countView != null) {
            // "1.2万" has length 4; dropping the 1-character unit leaves "1.2".
            countView.setText(text.substring(0, text.length() - unit.length()));
        }
        if (unitView != null) {
            unitView.setText(unit);
            // GONE rather than INVISIBLE, so a plain count takes no room for the empty unit.
            unitView.setVisibility(unit.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
        }
    }

    public static void setNumberAndUnit(int number, TextView countView, TextView unitView) {
        setNumberAndUnit((long) number, countView, unitView);
    }

    /** Seconds a gift banner stays: longer for dearer gifts. */
    public static float getDisplayTime(long amount) {
        // Amounts of 10000 or more give 8, 1000 to 9999 give 5, and everything lower, negatives
        // included, gives 3.
        if (amount >= 10000) {
            return 8f;
        }
        return amount >= 1000 ? 5f : 3f;
    }

    // ---- ages ----
    /** Full years since the birthday given in pattern; 0 when it cannot be read. */
    public static int getAge(String pattern, String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return 0;
        }
        try {
            // Locale.US makes the parse independent of the device language.
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(birthday);
            if (date == null) {
                return 0;
            }
            Calendar birth = Calendar.getInstance();
            birth.setTime(date);
            Calendar now = Calendar.getInstance();
            // The year difference is one too many when this year's birthday is still ahead: born
            // in June and now in March, the difference drops by one.
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            // A birthday in the future would give a negative age, so it is clamped to 0.
            return Math.max(0, age);
        } catch (ParseException e) {
            return 0;
        }
    }

    public static int getAgeByDate(String pattern, String birthday) {
        return getAge(pattern, birthday);
    }
}
