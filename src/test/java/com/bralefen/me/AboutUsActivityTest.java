package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About us: the version label, whose five quick taps open log mode and the library entry. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void fiveQuickTapsOnTheVersionOpenLogModeAndTheLibrary() {
        // opened from the settings row, as the settings screen starts it
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.at).performClick();
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView version = activity.findViewById(R.id.ehx);
        assertEquals("v8.1.9.1029", version.getText().toString());
        View library = activity.findViewById(R.id.bo8);
        assertEquals(View.GONE, library.getVisibility());

        for (int i = 0; i < 5; i++) {
            version.performClick();
        }
        assertEquals(View.VISIBLE, library.getVisibility());
        assertEquals(false, version.isEnabled());

        library.performClick();
        assertEquals(ActivityLibrary.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
