package com.bralefen.huawei;

/**
 * The task fields of Huawei's install attribution, filled when HuaweiChannel reads the record;
 * empty until then or when the market gave none.
 */
public class HuaweiChannelNew {
    public static String taskId = "";
    public static String subTaskId = "";
    public static String rtaId = "";
}
