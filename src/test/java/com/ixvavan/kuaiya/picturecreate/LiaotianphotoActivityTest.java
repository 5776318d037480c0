/*
 * Opens LiaotianphotoActivity with chat image extras, then posts chat Message events on the app's
 * EventBus. It checks that the page closes only for the message whose server id matches its own,
 * and that a page opened without those extras closes straight away.
 */
package com.ixvavan.kuaiya.picturecreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.bralefen.manager.EventBusManager;
import com.engine.imageloader.FrescoImageLoader;
import com.ixvavan.kuaiya.R;
import com.qihoo.qchat.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat picture opened full size, as ChatAdapter opens it; it closes when that message comes back (a recall). */
@RunWith(RobolectricTestRunner.class)
public class LiaotianphotoActivityTest {

    @Test
    public void loadsThePictureAndClosesOnlyForItsOwnMessage() {
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        // The id goes in as the string "42", while the events carry the number 42, so the page has
        // to match the two forms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiaotianphotoActivity.class)
                .putExtra("isIM", true).putExtra("thumbUrl", "http://127.0.0.1/t.jpg")
                .putExtra("originalUrl", "http://127.0.0.1/o.jpg").putExtra("msgSvrId", "42");
        LiaotianphotoActivity activity = Robolectric.buildActivity(LiaotianphotoActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.c8y).getVisibility());

        Message other = new Message();
        other.setMsgSvrId(41);
        // Each post is followed by an assertion with no looper idling, so the page must act on the
        // event during post itself.
        EventBusManager.getInstance().getEventBus().post(other);
        assertFalse(activity.isFinishing());
        Message same = new Message();
        same.setMsgSvrId(42);
        EventBusManager.getInstance().getEventBus().post(same);
        assertTrue(activity.isFinishing());

        // Only isIM is given, with no urls and no id, and the page finishes during setup.
        LiaotianphotoActivity empty = Robolectric.buildActivity(LiaotianphotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiaotianphotoActivity.class).putExtra("isIM", true)).setup().get();
        assertTrue(empty.isFinishing());
    }
}
