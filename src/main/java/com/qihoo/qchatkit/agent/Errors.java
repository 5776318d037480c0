/*
 * Groups the SDK's error codes and message texts as constants, pairing each No code with the Msg
 * string of the same name.
 */
package com.qihoo.qchatkit.agent;

public interface Errors {

    /**
     * Its SDK_NOT_INIT is -999 and not final, unlike No.SDK_NOT_INIT, which is -9999.
     */
    class QChatNo {
        //模块未初始化
        public static int SDK_NOT_INIT = -999;
    }

    class Msg {
        public static final String EXCEPTION_ERROR = "exception:";
        public static final String SDK_NOT_INIT = "sdk not init";
        public static final String PARSE_JSON_FAILED = "parse json failed";
        public static final String INVALID_PARAMS = "invalid params";
        public static final String UNKNOWN_ERROR = "unknown error";
        public static final String SDK_NOT_LOGIN = "sdk not login";
    }

    class No {
        public static final int SDK_NOT_INIT = -9999;
        public static final int UNKNOWN_ERROR = -9001;
        public static final int EXCEPTION_ERROR = -9002;
        public static final int PARSE_JSON_FAILED = -9801;
        public static final int INVALID_PARAMS = -9901;
        public static final int SDK_NOT_LOGIN = -9998;
    }
}
