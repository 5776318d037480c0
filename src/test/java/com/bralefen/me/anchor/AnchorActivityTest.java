/*
 * Tests the order of the anchor sign-up pages inside AnchorActivity's fragment container. A click
 * moves from the select page to the join page, and back() returns to the select page.
 */
package com.bralefen.me.anchor;

import static org.junit.Assert.assertTrue;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.anchor.fragment.AnchorJoinFragment;
import com.bralefen.me.anchor.fragment.AnchorSelectFragment;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Becoming an anchor: the identity page first; choosing a family leads to joining one, and back returns. */
@RunWith(RobolectricTestRunner.class)
public class AnchorActivityTest {

    @Test
    public void choosingAFamilyLeadsToJoiningOne() {
        // Stores 0 for this preference before the activity is built, so the activity reads that
        // value when it starts.
        PreferenceManagerLite.setInt("start_live_hidden_protocol", 0);
        AnchorActivity activity = Robolectric.buildActivity(AnchorActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_me) instanceof AnchorSelectFragment);

        activity.findViewById(R.id.e20).performClick();
        // The page change is a fragment transaction; running pending transactions makes
        // findFragmentById see the new page right away.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_me) instanceof AnchorJoinFragment);

        // Called with null in place of a view; afterwards the select page is back in the
        // container.
        activity.back(null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_me) instanceof AnchorSelectFragment);
    }
}
