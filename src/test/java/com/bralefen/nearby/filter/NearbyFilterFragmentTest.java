package com.bralefen.nearby.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.bralefen.env.AppEnvLite;
import com.bralefen.nearby.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NearbyFilterFragmentTest {

    /** A nearby page: shares the filter with its panel and puts the panel away on reset. */
    public static class HostActivity extends FragmentActivity implements SharedFilterViewModelStore, NearbyFilterController {
        int resets;

        @Override
        public void resetFilter() {
            resets++;
        }
    }

    @Test
    public void pickedGenderIsOnlyAppliedOnConfirm() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        SharedFilterViewModel shared = new ViewModelProvider(host, ViewModelProvider.AndroidViewModelFactory
                .getInstance(host.getApplication())).get(SharedFilterViewModel.class);
        shared.setContext(new NearbyContext(new NearbyPeopleFilter(NearbyPeopleFilter.GENDER_ALL, false), true));
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, NearbyFilterFragment.Companion.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        View panel = host.findViewById(android.R.id.content);
        assertTrue(panel.findViewById(R.id.filter_all).isSelected());
        panel.findViewById(R.id.filter_female).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.findViewById(R.id.filter_female).isSelected());
        assertFalse(panel.findViewById(R.id.filter_all).isSelected());
        // not shared before confirm
        assertEquals(NearbyPeopleFilter.GENDER_ALL, shared.getContextData().getValue().getFilter().getGender());

        panel.findViewById(R.id.filter_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NearbyPeopleFilter.GENDER_FEMALE, shared.getContextData().getValue().getFilter().getGender());
        assertEquals(1, host.resets);
    }
}
