package kuaiya.start;

import com.welsatix.cocos2dx.base.MTGameNativeListener;
import com.welsatix.cocos2dx.MTMagicPropsGameLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host piece for Robolectric (robolectric.properties): stand-in for the native side of the cocos
 * engine's magic-props layer (the gesture effects drawn over a short video; the engine library is
 * not in this build), the natives of com.welsatix.cocos2dx.MTMagicPropsGameLayer. Each call is
 * taken (0) and nothing is drawn; with no engine no touches are recorded, so no touch record is
 * reported or written.
 */
@Implements(MTMagicPropsGameLayer.class)
public class ShadowMTMagicPropsGameLayer {

    @Implementation
    protected static int nativeInit(MTMagicPropsGameLayer listener, int id, String info) {
        return 0;
    }

    @Implementation
    protected static int nativeSetListener(MTMagicPropsGameLayer layer, MTGameNativeListener listener) {
        return 0;
    }

    @Implementation
    protected static int nativeAddResInfo(MTMagicPropsGameLayer layer, String info) {
        return 0;
    }

    @Implementation
    protected static int nativeDone(MTMagicPropsGameLayer layer) {
        return 0;
    }

    @Implementation
    protected static int nativeCancel(MTMagicPropsGameLayer layer) {
        return 0;
    }

    @Implementation
    protected static int nativeCancelAll(MTMagicPropsGameLayer layer) {
        return 0;
    }

    @Implementation
    protected static int nativeResetResInfo(MTMagicPropsGameLayer layer) {
        return 0;
    }

    @Implementation
    protected static int nativeGetTouchInfos(MTMagicPropsGameLayer layer) {
        return 0;
    }

    @Implementation
    protected static int nativeWritehTouchInfos(MTMagicPropsGameLayer layer, String fileName) {
        return 0;
    }
}
