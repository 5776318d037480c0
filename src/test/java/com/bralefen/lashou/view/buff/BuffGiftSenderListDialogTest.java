/*
 * Builds a buff badge whose running buff began 30 seconds ago and ends 90 seconds from now, and
 * hands it with a BuffGiftTimer to the senders' dialog. The dialog is filled from a
 * BuffSenderListBean and shown, and the test checks what its window renders: one text row per
 * sender and the bean's bottom text.
 */
package com.bralefen.lashou.view.buff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.ixvavan.kuaiya.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The buff senders' list, shown on the room's buff badge as its (missing) caller would. */
@RunWith(RobolectricTestRunner.class)
public class BuffGiftSenderListDialogTest {

    /**
     * Only the nickname is filled in, and the rows' text is checked against it.
     */
    private static AuchorBean user(String name) {
        AuchorBean bean = new AuchorBean();
        bean.nickname = name;
        return bean;
    }

    @Test
    public void theSendersShowWithTheRunningBuffsTimeLeft() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BuffGiftView badge = new BuffGiftView(activity);
        // The end lies 90 s ahead, so once a moment has passed the first row's time left reads
        // just under 01:30; the check below therefore matches only the 01:2 prefix.
        long now = System.currentTimeMillis();
        badge.setStartTime(now - 30_000);
        badge.setEndTime(now + 90_000);
        badge.setTimeState(now, true);

        BuffGiftSenderListDialog dialog = new BuffGiftSenderListDialog(badge, new BuffGiftTimer());
        BuffSenderListBean bean = new BuffSenderListBean();
        bean.list = Arrays.asList(user("Big Spender"), user("Top Fan"));
        bean.bottom_text = "Each buff lasts two minutes";
        dialog.setData(bean);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        View content = dialog.getWindow().getDecorView();
        RecyclerView list = content.findViewById(R.id.ux);
        // A RecyclerView creates its child rows only during layout, so the list is measured and
        // laid out by hand before its children are counted.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1000);
        assertEquals(2, list.getChildCount());
        String first = ((TextView) list.getChildAt(0)).getText().toString();
        assertTrue(first, first.startsWith("Big Spender  01:2"));
        assertEquals("Top Fan", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("Each buff lasts two minutes", ((TextView) content.findViewById(R.id.uv)).getText().toString());
    }
}
