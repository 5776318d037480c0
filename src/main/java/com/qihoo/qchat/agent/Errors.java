/*
 * Groups error constants in pairs, with the numeric code in No and the matching text in Msg under
 * the same field name.
 */
package com.qihoo.qchat.agent;

public interface Errors {
    public class No {
        public static final int SDK_NOT_INIT = -999;
    }

    public class Msg {
        public static final String SDK_NOT_INIT = "sdk not init";
    }
}
