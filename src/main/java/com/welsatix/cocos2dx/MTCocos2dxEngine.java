/*
 * Holds only a package-private helper reference, which nothing here uses.
 */
package com.welsatix.cocos2dx;

public class MTCocos2dxEngine {
    private static final String TAG = "MTCocos2dxEngine";

    MTCocos2dxHelper mEngineHelper;
}
