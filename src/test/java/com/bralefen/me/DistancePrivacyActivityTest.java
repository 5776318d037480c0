package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Privacy settings: each permission row says whether it is granted; an ungranted row opens the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class DistancePrivacyActivityTest {

    @Test
    public void showsGrantedPermissionsAndSendsTheRestToSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DistancePrivacyActivity activity = Robolectric.buildActivity(DistancePrivacyActivity.class).setup().get();
        TextView camera = activity.findViewById(R.id.c1o);
        TextView phone = activity.findViewById(R.id.c1q);
        assertEquals("已开启", camera.getText().toString());
        assertEquals("去设置", phone.getText().toString());

        phone.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
