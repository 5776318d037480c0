package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.env.AppEnvLite;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.finish.LiveFinishActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account warning: back is ignored; type 2 (after a warned live) closes on its button, type 1 by itself after 15 s. */
@RunWith(RobolectricTestRunner.class)
public class WraningActivityTest {

    @Test
    public void confirmWarningClosesOnItsButtonAndCountdownWarningByItself() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // the host's finish page of a live that ended with a warning opens it
        ReplayFeed feed = new ReplayFeed();
        feed.author = new AuchorBean();
        Intent finish = new Intent(RuntimeEnvironment.getApplication(), LiveFinishActivity.class)
                .putExtra("reason", "").putExtra("warning", true).putExtra("info", feed);
        LiveFinishActivity page = Robolectric.buildActivity(LiveFinishActivity.class, finish).setup().get();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(WraningActivity.class.getName(), started.getComponent().getClassName());
        WraningActivity confirm = Robolectric.buildActivity(WraningActivity.class, started).setup().get();
        assertEquals(View.GONE, confirm.findViewById(R.id.l1).getVisibility());
        confirm.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.SECONDS);
        assertFalse(confirm.isFinishing());
        confirm.findViewById(com.qihoo.qchatkit.R.id.btn_ok).performClick();
        assertTrue(confirm.isFinishing());

        // type 1's only starter (MainActivity on user event 41) gets no such event: SystemPushParser
        // builds the event but never sends it, so this one is opened with the intent MainActivity would give
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WraningActivity.class)
                .putExtra("type", 1).putExtra("errmsg", "spam");
        WraningActivity timed = Robolectric.buildActivity(WraningActivity.class, intent).setup().get();
        assertTrue(((TextView) timed.findViewById(R.id.l1)).getText().toString().contains("spam"));
        assertEquals(View.VISIBLE, timed.findViewById(R.id.l0).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.SECONDS);
        assertTrue(timed.isFinishing());
    }
}
