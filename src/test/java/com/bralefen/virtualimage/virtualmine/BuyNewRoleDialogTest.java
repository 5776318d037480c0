/*
 * Shows the role-buying dialog on a bare activity and checks four things: a fresh bean comes out
 * as "M", tapping b76 swaps which of b75 and b77 is shown, the buy hands back the same bean now
 * set to "F", and close hides the dialog.
 */
package com.bralefen.virtualimage.virtualmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import com.bralefen.base.BaseApplication;
import com.bralefen.virtualimage.info.VirtualCurrentBean;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Buying a new virtual role: the dialog (no first-commit caller) shown on a page, as its caller would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BuyNewRoleDialogTest {

    @Test
    public void theChosenGenderGoesToTheBuy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<VirtualCurrentBean> bought = new ArrayList<>();
        BuyNewRoleDialog dialog = new BuyNewRoleDialog(activity);
        dialog.setCallBack(bought::add);
        VirtualCurrentBean role = new VirtualCurrentBean();
        // showWithBean writes the starting gender into the bean it is given, so an empty bean
        // reads "M" right after.
        dialog.showWithBean(role);
        assertEquals("M", role.currentGender);

        dialog.findViewById(R.id.b76).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.b77).getVisibility());
        // b75 stays INVISIBLE rather than GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.b75).getVisibility());
        dialog.findViewById(R.id.pm).performClick();
        // The callback gets the very object passed to showWithBean, with the chosen gender written
        // into it.
        assertSame(role, bought.get(0));
        assertEquals("F", role.currentGender);

        dialog.findViewById(com.qihoo.qchatkit.R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
