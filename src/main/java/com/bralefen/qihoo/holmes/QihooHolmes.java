package com.bralefen.qihoo.holmes;

import android.content.Context;

/**
 * Both entry points are empty, so calling them has no effect.
 */
public class QihooHolmes {
    public static void init(Context context){
    }
    public static void initWithToken(Context context, String token){
    }
}
