/*
 * Lays out a LianMaiListAdapter with three SlaveLink rows in a real RecyclerView. It taps each
 * row's button and records which listener answers, along with the index and list type.
 */
package com.prinono.zego.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LianMaiListAdapterTest {

    /**
     * Builds a link whose linking flag and linkid are set directly, which are the two fields that
     * decide the tap.
     */
    private static SlaveLink link(String uid, String linking, String linkid) {
        AuchorBean user = new AuchorBean();
        user.uid = uid;
        SlaveLink link = new SlaveLink(user);
        link.linking = linking;
        link.linkid = linkid;
        return link;
    }

    /** A tap on a user already linked hangs up; a tap on any other user invites. */
    @Test
    public void linkedUsersGetHangUpAndOthersGetInvite() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // A height of 2000 px lets all three rows lay out. findViewHolderForAdapterPosition
        // returns null for rows that were not laid out.
        activity.setContentView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        LianMaiListAdapter adapter = new LianMaiListAdapter(activity, 1);
        StringBuilder taps = new StringBuilder();
        adapter.setOnItemClickListener((index, listType) -> taps.append("invite ").append(index).append('/').append(listType).append(';'));
        adapter.setOnKickLinkItemClickListener((index, listType) -> taps.append("kick ").append(index).append('/').append(listType).append(';'));
        list.setAdapter(adapter);
        // Expected outcome: linking "N" with no linkid invites. Linking "Y" hangs up, and so does
        // a null linking flag with linkid "77".
        adapter.updateItems(Arrays.asList(link("1", "N", ""), link("2", "Y", ""), link("3", null, "77")));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);

        for (int i = 0; i < 3; i++) {
            // The row's second child is the button being tapped.
            ViewGroup row = (ViewGroup) list.findViewHolderForAdapterPosition(i).itemView;
            ((Button) row.getChildAt(1)).performClick();
        }
        // The list type 1 given to the adapter's constructor reaches both listeners with each
        // index.
        assertEquals("invite 0/1;kick 1/1;kick 2/1;", taps.toString());
    }
}
