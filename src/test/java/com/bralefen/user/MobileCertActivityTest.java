/*
 * Opens MobileCertActivity with a masked phone and an operator extra. It finds the login view by
 * matching each child's text against beans_mobile_cert_login and taps it. It then checks the
 * failure toast, a cancelled result, that the screen is finishing and that no one is signed in.
 */
package com.bralefen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.env.AppEnvLite;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One-tap login with the SIM's number: the carrier stand-in gives no token, so the screen goes back not signed in. */
@RunWith(RobolectricTestRunner.class)
public class MobileCertActivityTest {

    @Test
    public void carrierAnswerWithoutATokenLeavesTheUserSignedOut() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileCertActivity.class)
                .putExtra("login_data_security_phone", "138****0011").putExtra("mobile_cert_operator", "CMCC");
        MobileCertActivity screen = Robolectric.buildActivity(MobileCertActivity.class, intent).setup().get();
        // The content frame's first child is the inflated page. Every direct child of the page is
        // cast to TextView, so this search relies on the page holding only text views.
        ViewGroup root = (ViewGroup) screen.findViewById(android.R.id.content);
        ViewGroup page = (ViewGroup) root.getChildAt(0);
        View login = null;
        // There is no break, so if several children carry the text the last one wins. If none
        // does, login stays null and the click below throws.
        for (int i = 0; i < page.getChildCount(); i++) {
            if (screen.getString(R.string.beans_mobile_cert_login).equals(((android.widget.TextView) page.getChildAt(i)).getText().toString())) {
                login = page.getChildAt(i);
            }
        }
        login.performClick();
        // Idling the main looper lets the posted failure handling run before the toast and result
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.beans_mobile_cert_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertFalse(UserUtilsLite.isLogin());
    }
}
