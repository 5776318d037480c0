/*
 * Round-trips a GuardAdapterBean through a Bundle that is written to and read back from a Parcel,
 * then checks that four fields survived.
 */
package com.bralefen.guard.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A guard bean put into a bundle (an intent's extras) and read back after the bundle was parcelled. */
@RunWith(RobolectricTestRunner.class)
public class GuardAdapterBeanParcelTest {

    @Test
    public void guardBeanComesBackOutOfAParcelledBundle() {
        GuardAdapterBean guard = new GuardAdapterBean();
        guard.setNickname("Guard A");
        guard.setRoleKey("role_7");
        guard.setMonstor(true);
        guard.setGiftLevel(3);
        Bundle extras = new Bundle();
        extras.putParcelable("guard", guard);

        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a Parcel flattens its contents, so the read goes through the
        // bean's Parcelable code rather than handing back the same object.
        parcel.writeBundle(extras);
        parcel.setDataPosition(0);
        // The bean's class loader lets the bundle find its Parcelable creator when unparcelling.
        Bundle back = parcel.readBundle(GuardAdapterBean.class.getClassLoader());
        parcel.recycle();
        // Only read after the parcel is recycled, which is fine because readBundle has already
        // copied the data out.
        GuardAdapterBean copy = back.getParcelable("guard", GuardAdapterBean.class);

        assertEquals("Guard A", copy.getNickname());
        assertEquals("role_7", copy.getRoleKey());
        assertTrue(copy.isMonstor());
        assertEquals(3, copy.getGiftLevel());
    }
}
