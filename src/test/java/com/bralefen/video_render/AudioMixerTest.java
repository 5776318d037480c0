package com.bralefen.video_render;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The picked music mixed into the video's sound: each player's PCM goes to its own channel (opened
 * on its first buffer), and once every open channel holds a frame, their sum (held within 16 bits) goes to the encoder, whose output reaches the recorder.
 * The host's encoder here passes its input through, so the recorder hears the mixed PCM.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMixerTest {

    @Test
    public void musicAndVideoSoundAreAddedFrameByFrame() {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        List<ByteBuffer> aac = new ArrayList<>();
        RenderRecorderListener recorder = (RenderRecorderListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RenderRecorderListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCapAudioAAC")) {
                        ByteBuffer frame = (ByteBuffer) args[0];
                        aac.add(ByteBuffer.allocate((int) args[1]).put(frame.duplicate()).order(ByteOrder.LITTLE_ENDIAN));
                    }
                    return null;
                });
        AudioMixer mixer = new AudioMixer();
        mixer.init(2, recorder);

        mixer.onPlayerCapAudioPCM(1, 2048, pcm(1000, 30000), 0, 1, 44100, 16);
        assertEquals(1, aac.size());
        assertEquals(1000, aac.get(0).getShort(0));
        mixer.onPlayerCapAudioPCM(2, 2048, pcm(2000, 30000), 0, 1, 44100, 16);
        assertEquals(1, aac.size());
        mixer.onPlayerCapAudioPCM(1, 2048, pcm(1000, 30000), 23219, 1, 44100, 16);
        mixer.release();

        assertEquals(2, aac.size());
        ByteBuffer mixed = aac.get(1);
        assertEquals(2048, mixed.capacity());
        assertEquals(3000, mixed.getShort(0));
        assertEquals(Short.MAX_VALUE, mixed.getShort(2));
    }

    /** A frame (1024 mono samples) alternating two values. */
    private static ByteBuffer pcm(int even, int odd) {
        ByteBuffer b = ByteBuffer.allocateDirect(2048).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 1024; i++) {
            b.putShort((short) (i % 2 == 0 ? even : odd));
        }
        b.flip();
        return b;
    }
}
