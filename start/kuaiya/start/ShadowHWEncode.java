package kuaiya.start;

import com.hw.filter.HWEncode;
import com.interf.video_cap_interf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host piece for Robolectric (robolectric.properties): stand-in for the renderer's hardware video
 * encoder, com.hw.filter.HWEncode, which encodes what is drawn into a MediaCodec input surface;
 * Robolectric's MediaCodec has no input surface and never ends such a stream. This one takes the
 * settings and gives no surface, so no frame is drawn or encoded; at set_eof the stream ends with
 * onEof from its own thread, as the encoder's drain thread ends it.
 */
@Implements(HWEncode.class)
public class ShadowHWEncode {

    private video_cap_interf listener;

    @Implementation
    protected int init(video_cap_interf listener, int width, int height, int bitrate, int frameRate, int keyFrameInterval, int type) {
        this.listener = listener;
        return 0;
    }

    @Implementation
    protected Object getSurface() {
        return null;
    }

    @Implementation
    protected void set_eof() {
        final video_cap_interf ending = listener;
        if (ending != null) {
            new Thread(ending::onEof, "HWEncode").start();
        }
    }

    @Implementation
    protected void release() {
        listener = null;
    }
}
