/*
 * Prints debug messages to standard output, tagged with the given class's full name.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

public class GPLog {

    public static void GPLOG(Class clazz, String msg) {
        System.out.println("GPWebrtc < " + clazz.getName() + " > " + msg);
    }

}
