package kuaiya.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.webkit.RoboCookieManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host piece for Robolectric (robolectric.properties): Robolectric's cookie manager (RoboCookieManager,
 * what CookieManager.getInstance gives) reads a cookie's host with java.net.URL and throws
 * IllegalArgumentException ("wrong URL") for a URL it can't take, e.g. "https://about:blank".
 * A device's WebView cookie manager ignores a cookie for such a URL; so does this one. Any other
 * cookie is kept as Robolectric keeps it.
 */
@Implements(RoboCookieManager.class)
public class ShadowRoboCookieManager {

    @RealObject
    private RoboCookieManager realObject;

    @Implementation
    protected void setCookie(String url, String value) {
        try {
            reflector(Kept.class, realObject).setCookie(url, value);
        } catch (IllegalArgumentException wrongUrl) {
            // no host to keep the cookie for: ignored
        }
    }

    @ForType(RoboCookieManager.class)
    interface Kept {
        @Direct
        void setCookie(String url, String value);
    }
}
