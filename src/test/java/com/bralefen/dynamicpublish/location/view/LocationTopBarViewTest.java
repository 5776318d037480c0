/*
 * Builds LocationTopBarView directly, with the attributes a layout would give it, and checks that
 * it shows those texts. The listener records which of its three callbacks each click reaches.
 */
package com.bralefen.dynamicpublish.location.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.dynamicpublish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The location picker's top bar, laid out as a layout would: its title and right text, each tap told apart. */
@RunWith(RobolectricTestRunner.class)
public class LocationTopBarViewTest {

    @Test
    public void theBarShowsItsTextsAndTellsWhichWasTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These two attributes are what the bar reads for its title and its right-hand text.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.locationTitleText, "Where are you")
                .addAttribute(R.attr.locationRightText, "Skip")
                .build();
        LocationTopBarView bar = new LocationTopBarView(activity, attrs);
        // The callbacks append to this list in the order they run, so the assertion below checks
        // both which ran and their order.
        List<String> taps = new ArrayList<>();
        bar.setClickListener(new LocationTopBarView.TopBarClickListener() {
            @Override
            public void onBackClick(View view) {
                taps.add("back");
            }

            @Override
            public void onTitleClick(View view) {
                taps.add("title");
            }

            @Override
            public void onRightClick(View view) {
                taps.add("right");
            }
        });

        assertEquals("Where are you", ((android.widget.TextView) bar.findViewById(R.id.z0)).getText().toString());
        assertEquals("Skip", bar.getRightView().getText().toString());
        bar.getRightView().performClick();
        bar.findViewById(R.id.A0).performClick();
        // The right view's click must reach onRightClick, and the click on R.id.A0 must reach
        // onBackClick. No onTitleClick is expected.
        assertEquals(List.of("right", "back"), taps);
    }
}
