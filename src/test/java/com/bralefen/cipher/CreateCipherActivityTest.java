/*
 * Starts CreateCipherActivity for scene live with data 1001. It shows CipherShareDialogFragment,
 * which fills in the cipher from the server's answer and copies a share text to the clipboard. The
 * cancel button closes the dialog and the activity with it.
 */
package com.bralefen.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CreateCipherActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsAndCopiesTheServersCipherAndClosesWithTheDialog() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCipherActivity.class)
                .putExtra("scene", "live").putExtra("data", "1001");
        CreateCipherActivity activity = Robolectric.buildActivity(CreateCipherActivity.class, intent).setup().get();
        // The dialog is already attached once setup returns, so no extra idle is needed to find
        // it.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CipherShareDialogFragment");
        TextView cipher = dialog.requireView().findViewById(R.id.cipher_text);
        // the dialog shows the server's cipher once its answer is in
        long end = System.currentTimeMillis() + 15000;
        // contentEquals compares the CharSequence from getText directly. The loop polls for up to
        // 15 seconds, advancing the main looper 100 ms and sleeping 20 ms per pass.
        while (!"100001".contentEquals(cipher.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("100001", cipher.getText().toString());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the cipher between two # marks, then a space and the scene, so
        // 100001 and live give "#100001# live".
        assertEquals("#100001# live", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        dialog.requireView().findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the dialog finishes the activity too.
        assertTrue(activity.isFinishing());
    }
}
