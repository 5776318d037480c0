/*
 * Task command ids and a formatter that renders an id for logs.
 */
package com.qihoo.qchat.net.longlink;

public class TaskCmd {
    public static final int NOOP = 1;
    public static final int SIGNALKEEP = 2;

    public static final int INIT_LOGIN = 16;
    public static final int LOGIN = 17;
    public static final int LOGOUT = 18;

    public static final int GET_MSG = 19;
    public static final int PUSH_MSG = 20;

    /**
     * Example: 19 and 20 both print as GET_MSG, so getString(20) gives "cmd 20(GET_MSG)"; an
     * unlisted id such as 3 gives "cmd 3(unk)".
     */
    public static String getString(int taskid) {
        String s = "unk";
        switch (taskid) {
            case NOOP:  s = "NOOP"; break;
            case SIGNALKEEP: s = "SIGNALKEEP"; break;

            case INIT_LOGIN: s = "INIT_LOGIN"; break;
            case LOGIN: s = "LOGIN"; break;
            case LOGOUT: s = "LOGOUT"; break;

            case GET_MSG:
            case PUSH_MSG:
                s = "GET_MSG";
                break;
        }

        return "cmd " + taskid + "(" + s + ")";
    }


}
