package com.bralefen.me.fieldcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.me.SettingActivity;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Adding a room manager, from the managers screen's add button: a blank keyword is not searched; with nothing typed the button leaves. */
@RunWith(RobolectricTestRunner.class)
public class SearchFieldControlActivityTest {

    @Test
    public void blankKeywordIsRefusedAndEmptyInputLeaves() {
        // the settings' room managers row, then the managers screen's add button
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.anm).performClick();
        FieldControlActivity managers = Robolectric.buildActivity(FieldControlActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        managers.findViewById(R.id.ann).performClick();
        Intent started = shadowOf(managers).getNextStartedActivity();
        assertEquals(SearchFieldControlActivity.class.getName(), started.getComponent().getClassName());
        SearchFieldControlActivity activity = Robolectric.buildActivity(SearchFieldControlActivity.class, started).setup().get();
        EditText input = activity.findViewById(R.id.aff);
        TextView button = activity.findViewById(R.id.t9);

        input.setText("   ");
        assertEquals(activity.getString(com.qihoo.qchatkit.R.string.search), button.getText().toString());
        button.performClick();
        assertEquals(activity.getString(R.string.c7w), ShadowToast.getTextOfLatestToast());

        input.setText("");
        assertEquals(activity.getString(com.qihoo.qchatkit.R.string.cancel), button.getText().toString());
        button.performClick();
        assertTrue(activity.isFinishing());
    }
}
