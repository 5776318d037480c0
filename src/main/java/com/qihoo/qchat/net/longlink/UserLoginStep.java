/*
 * Login progress step codes and the labels used to log them.
 */
package com.qihoo.qchat.net.longlink;

public class UserLoginStep {

    public static final int DISCONNECTED = 0;
    public static final int CONNECTING  = 1;
    public static final int INIT    = 2;
    public static final int LOGIN   = 3;
    public static final int OK      = 4;
    public static final int ERR     = 5;

    /**
     * INIT maps to "Longlink.login1" and LOGIN to "Longlink.login2"; any value outside 0 to 5
     * gives "unk".
     */
    public static String getString(int step) {
        switch (step) {
            case OK:            return "Longlink.ok";
            case CONNECTING:    return "Longlink.connecting";
            case INIT:          return "Longlink.login1";
            case LOGIN:         return "Longlink.login2";
            case DISCONNECTED:  return "Longlink.disconnected";
            case ERR:           return "Longlink.err";
        }

        return "unk";
    }

}
