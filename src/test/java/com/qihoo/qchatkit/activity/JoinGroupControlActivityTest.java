package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JoinGroupControlActivityTest {

    @Test
    public void withoutALoggedInChatTheScreenShowsItsTitleAndTheEmptyState() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinGroupControlActivity.class);
        intent.putExtra("chat_id", 2000005L);
        JoinGroupControlActivity activity = Robolectric.buildActivity(JoinGroupControlActivity.class, intent)
                .setup().get();

        assertEquals(activity.getString(R.string.qc_join_requests_title),
                ((TextView) activity.findViewById(R.id.qc_chat_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.qc_chat_input_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qc_chat_empty).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.qc_chat_list)).getAdapter().getCount());
    }
}
