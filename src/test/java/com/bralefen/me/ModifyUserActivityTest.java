package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Edit profile: the signed-in user's stored nickname; an unverified user's nickname row opens the nickname editor. */
@RunWith(RobolectricTestRunner.class)
public class ModifyUserActivityTest {

    @Test
    public void showsTheNicknameAndItsRowOpensTheEditor() {
        PreferenceManagerLite.setString("nickname", "Li Ming");
        ModifyUserActivity activity = Robolectric.buildActivity(ModifyUserActivity.class).setup().get();
        assertEquals("Li Ming", ((TextView) activity.findViewById(R.id.cg5)).getText().toString());

        activity.findViewById(R.id.agy).performClick();
        assertEquals(ModifyUserNickNameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
