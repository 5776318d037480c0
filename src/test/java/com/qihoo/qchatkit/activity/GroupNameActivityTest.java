package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bralefen.env.AppEnvLite;
import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Renaming a group: Done waits for an edit, long names are refused, and without an IM session the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class GroupNameActivityTest {

    @Test
    public void editedNameIsCheckedAndSentOnlyWithASignedInChat() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupNameActivity.class)
                .putExtra("key_intent_group_name_content", "Fans").putExtra("chat_id", 88L);
        GroupNameActivity activity = Robolectric.buildActivity(GroupNameActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.et_group_name);
        assertEquals("Fans", input.getText().toString());
        assertFalse(activity.findViewById(R.id.txt_right).isClickable());

        input.setText("Fans of the night");
        activity.findViewById(R.id.txt_right).performClick();
        assertEquals(activity.getString(R.string.group_name_length_limit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        input.setText("Night fans");
        activity.findViewById(R.id.txt_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
