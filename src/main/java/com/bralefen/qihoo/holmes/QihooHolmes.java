package com.bralefen.qihoo.holmes;

import android.content.Context;

/**
 * Stand-in for the security-check SDK (not in this build): every entry point is empty, so calling
 * them has no effect.
 */
public class QihooHolmes {
    public static void init(Context context){
    }
    public static void init(Context context, String processName){
    }
    public static void start(Context context){
    }
    public static void initWithToken(Context context, String token){
    }
}
