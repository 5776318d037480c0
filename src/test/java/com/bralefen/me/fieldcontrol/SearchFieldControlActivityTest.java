package com.bralefen.me.fieldcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Adding a room manager: a blank keyword is not searched; with nothing typed the button leaves. */
@RunWith(RobolectricTestRunner.class)
public class SearchFieldControlActivityTest {

    @Test
    public void blankKeywordIsRefusedAndEmptyInputLeaves() {
        SearchFieldControlActivity activity = Robolectric.buildActivity(SearchFieldControlActivity.class).setup().get();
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
