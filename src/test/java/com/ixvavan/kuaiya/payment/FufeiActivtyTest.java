package com.ixvavan.kuaiya.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bralefen.env.AppEnvLite;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The top-up page: paying with neither a pack nor an amount asks for one; the agreement box toggles. */
@RunWith(RobolectricTestRunner.class)
public class FufeiActivtyTest {

    @Test
    public void payingWithNothingChosenAsksForAnAmountAndTheAgreementBoxUnticks() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FufeiActivty activity = Robolectric.buildActivity(FufeiActivty.class).setup().get();

        activity.findViewById(R.id.c14).performClick();
        assertEquals(activity.getString(R.string.bhd), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.c12).performClick();
        assertFalse(activity.findViewById(R.id.c12).isSelected());
    }
}
