package com.ixvavan.kuaiya.user.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.user.NewSmsLoginActivity;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Changing the bound number: the current number is shown, SMS verification follows, its result goes back. */
@RunWith(RobolectricTestRunner.class)
public class GenghuanhaomaActivityTest {

    @Test
    public void showsTheNumberAndHandsTheVerifiedResultBack() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenghuanhaomaActivity.class)
                .putExtra("mobile", "13800000007");
        GenghuanhaomaActivity screen = Robolectric.buildActivity(GenghuanhaomaActivity.class, intent).setup().get();
        assertEquals("13800000007", ((TextView) screen.findViewById(R.id.bpv)).getText().toString());

        screen.findViewById(R.id.rq).performClick();
        Intent verify = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewSmsLoginActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(2, verify.getIntExtra("type", 0));
        assertEquals("13800000007", verify.getStringExtra("mobile"));

        Intent verified = new Intent().putExtra("mobile", "13900000007");
        shadowOf(screen).receiveResult(verify, Activity.RESULT_OK, verified);
        assertTrue(screen.isFinishing());
        assertEquals("13900000007", shadowOf(screen).getResultIntent().getStringExtra("mobile"));
    }
}
