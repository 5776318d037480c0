/*
 * Builds the manager on a bare RecyclerView with three Kotlin callbacks that return Unit, then
 * adds a gift followed by a voice. The list is measured and laid out by hand so that both rows
 * have view holders. A gift-row click must run the first callback, and the voice's delete button
 * must hand the voice to the second. Afterwards one row remains and getGiftModel still returns the
 * same gift.
 */
package com.bralefen.sayhello.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.sayhello.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** The extras of a greeting (a gift, a recorded voice), as a say-hello send screen holds them. */
@RunWith(RobolectricTestRunner.class)
public class SayHelloExtraManagerTest {

    @Test
    public void aGiftOpensThePanelAndAVoiceTakenOffLeavesTheGift() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list);
        // A one-element array lets the lambda record the click, since a local boolean could not be
        // changed from inside it.
        boolean[] panel = {false};
        List<SayHelloExtra> removed = new ArrayList<>();
        // The first callback runs on a gift click, the second receives removed extras, and the
        // third does nothing here.
        SayHelloExtraManager manager = new SayHelloExtraManager(list,
                () -> { panel[0] = true; return Unit.INSTANCE; },
                extra -> { removed.add(extra); return Unit.INSTANCE; },
                () -> Unit.INSTANCE);
        GiftModel gift = new GiftModel();
        gift.giftname = "Rose";
        SayHelloVoice voice = new SayHelloVoice(new SayHelloVoice.VoiceInfo("/tmp/hello.amr", 3), false);
        manager.addExtra(new SayHelloGift(gift));
        manager.addExtra(voice);
        // Idles the main looper before measuring so that any pending adapter updates are applied.
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView creates no rows until it is measured and laid out, and the 1080 by 200
        // size must fit both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 200);

        // Position 0 is the gift because it was added first.
        View giftRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Rose", ((TextView) giftRow.findViewById(R.id.say_hello_extra_gift_name)).getText().toString());
        giftRow.performClick();
        assertTrue(panel[0]);

        // Position 1 is the voice, and its delete button hands that exact object to the removal
        // callback.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.say_hello_extra_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, removed.size());
        assertSame(voice, removed.get(0));
        assertEquals(1, list.getAdapter().getItemCount());
        // The stored gift model is the same object that was passed to SayHelloGift.
        assertSame(gift, manager.getGiftModel());
    }
}
