/*
 * Checks that EffectViewFactory puts one effect view into a container and reports the user's
 * beauty choices as messages to a given handler. A recording handler copies each message it
 * receives, and a dialog listener records the ids of the dialogs the view asks for. The tests then
 * read the selected item's type and the messages' what and obj fields. Showing a second tab must
 * replace the first, not add to it.
 */
package com.bralefen.live.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bralefen.env.AppEnvLite;
import com.bralefen.live.hd.BeautyProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectViewFactoryTest {

    /**
     * Copies of every message the handler received, in order.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * Ids the factory passed to its dialog listener.
     */
    private final List<Integer> dialogs = new ArrayList<>();
    private Handler handler;
    private FrameLayout container;
    private EffectViewFactory factory;

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // The effect type is set through a static call, so it is reset before each test to keep
        // one test's tab from carrying into the next.
        EffectConstant.setEffectType(EffectConstant.TYPE_NORMAL);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Looper recycles a Message once handleMessage returns, so the test keeps a copy;
                // keeping msg itself would leave its fields cleared.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                messages.add(copy);
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        factory = new EffectViewFactory();
        factory.setDialogListener(dialogs::add);
    }

    private EffectView shown() {
        // Exactly one child: a second showEffectView call must swap the view rather than stack
        // another.
        assertEquals(1, container.getChildCount());
        return (EffectView) container.getChildAt(0);
    }

    @Test
    public void normalTabAppliesStoredFilterAndSendsSliderChanges() {
        factory.showEffectView(0, container, false, handler);
        shadowOf(Looper.getMainLooper()).idle();
        // the stored filter is applied as soon as the tab shows
        assertEquals(666, messages.get(0).what);

        BeautyView beautyView = shown().getBeautyView();
        BeautyView.BeautyItem selected = beautyView.getSelectedItem();
        assertNotNull(selected);
        assertEquals(555, selected.getType());

        messages.clear();
        // A move made by the user reports once, with what set to the selected item's type, 555,
        // and obj set to the new progress, 0.4.
        beautyView.onProgressChanged(null, 0.4f, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
        assertEquals(555, messages.get(0).what);
        assertEquals(0.4f, (Float) messages.get(0).obj, 0.0001f);

        // a programmatic slider move reports nothing
        beautyView.setProgress(0.8f, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
    }

    @Test
    public void resetItemAsksForConfirmationInsteadOfBeingSelected() {
        factory.showEffectView(0, container, false, handler);
        BeautyView beautyView = shown().getBeautyView();
        ViewGroup row = findItemRow(beautyView);
        // Clicking the row's first item asks the listener for dialog 2 and leaves the selection at
        // 555.
        row.getChildAt(0).performClick();
        assertEquals(1, dialogs.size());
        assertEquals(2, (int) dialogs.get(0));
        assertEquals(555, beautyView.getSelectedItem().getType());

        // The third item is selectable and moves the selection to 556.
        row.getChildAt(2).performClick();
        assertEquals(556, beautyView.getSelectedItem().getType());
    }

    @Test
    public void proTabReplacesTheNormalOne() {
        factory.showEffectView(0, container, false, handler);
        // The second call, for tab 1 with its flag true, leaves the container holding only the new
        // view, in the light style.
        factory.showEffectView(1, container, true, handler);
        EffectView view = shown();
        assertEquals(BeautyView.STYLE_LIGHT, view.getStyle());
        assertTrue(view.getBeautyView().getSelectedItem().getType() != 0);
    }

    /**
     * Searches depth-first for the first horizontal LinearLayout with more than one child and
     * takes it as the row of items; returns null when the tree holds none.
     */
    private static ViewGroup findItemRow(View view) {
        if (view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL
                && ((ViewGroup) view).getChildCount() > 1) {
            return (ViewGroup) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewGroup found = findItemRow(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
