package com.bralefen.dialog;

import com.bralefen.utils.StringUtils;

/** Texts of the report dialogs, read by resource id. */
public class TextReportDialog {

    public static String getString(int resId) {
        return StringUtils.getString(resId);
    }
}
