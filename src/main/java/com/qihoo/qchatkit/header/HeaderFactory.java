package com.qihoo.qchatkit.header;

import android.content.Context;

/**
 * Each call builds a new header; callers own the returned view and must add it to a layout
 * themselves.
 */
public class HeaderFactory {

    /**
     * 卡通头部
     * @param context
     * @return 刷新头
     */
    public static AbsRefreshHeader getCartoon(Context context) {
        return new RefreshHeaderCartoon(context);
    }

    /**
     * 辣椒头部
     * @param context
     * @return 刷新头
     */
    public static AbsRefreshHeader getChili(Context context) {
        return new RefreshHeaderChili(context);
    }

    /**
     * @param context
     * @return 刷新头
     */
    public static AbsRefreshHeader getMum(Context context) {
        return new RefreshHeaderMum(context);
    }
}
