/*
 * Callback that receives an md5Str, optionally with a prefabExt, when data handling is finished.
 */
package com.bralefen.virtualimage.listener;

public interface IDataHandleListener {
    /**
     * 数据处理完成
     */
    void onDataHandled(String md5Str);

    /**
     * 数据处理完成
     */
    void onDataHandledWithExtra(String md5Str, String prefabExt);
}
