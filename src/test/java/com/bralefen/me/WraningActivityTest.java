package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.ixvavan.kuaiya.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account warning: back is ignored; type 1 closes itself after 15 s, type 2 on its button. */
@RunWith(RobolectricTestRunner.class)
public class WraningActivityTest {

    private WraningActivity open(int type, String message) {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WraningActivity.class)
                .putExtra("type", type).putExtra("errmsg", message);
        return Robolectric.buildActivity(WraningActivity.class, intent).setup().get();
    }

    @Test
    public void countdownWarningClosesByItselfAndConfirmWarningOnItsButton() {
        WraningActivity timed = open(1, "spam");
        TextView message = timed.findViewById(R.id.l1);
        assertTrue(message.getText().toString().contains("spam"));
        assertEquals(View.VISIBLE, timed.findViewById(R.id.l0).getVisibility());
        timed.onBackPressed();
        assertFalse(timed.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.SECONDS);
        assertTrue(timed.isFinishing());

        WraningActivity confirm = open(2, "");
        assertEquals(View.GONE, confirm.findViewById(R.id.l1).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.SECONDS);
        assertFalse(confirm.isFinishing());
        confirm.findViewById(com.qihoo.qchatkit.R.id.btn_ok).performClick();
        assertTrue(confirm.isFinishing());
    }
}
