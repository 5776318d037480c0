/*
 * Splits the Alipay SDK's raw result at ";" and fills status, result and memo from the parts whose
 * key prefix matches. A part that is absent leaves its field null, and an empty input leaves all
 * three null.
 */
package com.bralefen.payment;

import android.text.TextUtils;

/**
 * The result string the Alipay SDK hands back, in the form
 * {@code resultStatus={9000};memo={...};result={...}}. 9000 is paid, 8000 processing, 6001 cancelled.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus must be tested before result, since "resultStatus={...}" also starts
            // with "result".
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    /** The text between the braces after "key=". */
    private static String valueOf(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        // The last "}" closes the value, so braces inside it survive; with no "}" after the prefix
        // the rest of the part is taken. For "memo={ok}", start is 6 and end is 8, giving "ok".
        int end = content.lastIndexOf("}");
        return end < start ? content.substring(start) : content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
