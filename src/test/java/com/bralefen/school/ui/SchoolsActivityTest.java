/*
 * Opens SchoolsActivity under Robolectric with a bare intent and waits until the daq list shows
 * 北京大学 as its first row. It then types 复旦 into the aff text view and waits until the list narrows
 * to the single row 复旦大学. shown reports only rows that are visible and laid out, so idleUntil's
 * polling decides when each assertion runs.
 */
package com.bralefen.school.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The school picker, opened as the explore feed's school entry opens it (a plain intent): the schools shown; a typed name leaves its school alone. */
@RunWith(RobolectricTestRunner.class)
public class SchoolsActivityTest {

    /** The school names the list shows now, each row laid out with a size. */
    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        // isShown sits in the loop condition, so a hidden list gives an empty result. Rows with
        // zero width or height are skipped because they have not been laid out.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.isShown() && row.getWidth() > 0 && row.getHeight() > 0) {
                names.add(((TextView) row.findViewById(R.id.school_name)).getText().toString());
            }
        }
        return names;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 15 seconds, running queued main-looper work and sleeping 10 ms between
        // checks. On timeout it returns quietly, and the assertion after it reports the failure.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void showsTheSchoolsAndATypedNameFindsItsSchool() throws InterruptedException {
        SchoolsActivity screen = Robolectric.buildActivity(SchoolsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SchoolsActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.daq);
        idleUntil(() -> shown(list).contains("北京大学"));
        assertEquals("北京大学", shown(list).get(0));

        ((TextView) screen.findViewById(R.id.aff)).setText("复旦");
        // The wait ends only when exactly one row is shown.
        idleUntil(() -> shown(list).size() == 1);
        assertEquals(Collections.singletonList("复旦大学"), shown(list));
    }
}
