// Stand-in for the cocos2d engine's helper object that MTCocos2dxEngine holds (the cocos2d engine
// is native and not in this build): nothing makes or uses one.
package com.welsatix.cocos2dx;

public class MTCocos2dxHelper {
}
