package com.engine.imageloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.user.LoginAndRegisterActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Pictures load through the app's Fresco start (Java memory, no native library): the sign-in
 * screen shows its icon. Decoding into Fresco's bitmap pool needs Robolectric's native graphics,
 * as in the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrescoImageLoaderTest {

    @Test
    public void signInScreenShowsItsIcon() throws Exception {
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        LoginAndRegisterActivity screen = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        SimpleDraweeView icon = screen.findViewById(R.id.mo);
        long end = System.currentTimeMillis() + 10000;
        while (!icon.getHierarchy().hasImage() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(icon.getHierarchy().hasImage());
    }
}
