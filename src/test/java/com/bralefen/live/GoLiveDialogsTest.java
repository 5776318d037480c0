package com.bralefen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bralefen.dialog.CustomDialogNew;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoLiveDialogsTest {

    @Test
    public void changeCoverDialogShowsTheLinkAndGoesLiveOnContinue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChangeLiveFaceDialog dialog = new ChangeLiveFaceDialog(activity);
        List<String> heard = new ArrayList<>();
        dialog.setContent("Change your cover. ", "Cover rules", null);
        dialog.setChangeListener(new ChangeLiveFaceDialog.ChangeListener() {
            @Override
            public void onContinueClick() {
                heard.add("continue");
            }

            @Override
            public void onUploadClick() {
                heard.add("upload");
            }
        });
        dialog.show();
        TextView description = dialog.findViewById(R.id.c47);
        assertEquals("Change your cover. Cover rules", description.getText().toString());

        dialog.findViewById(R.id.x1).performClick();
        assertEquals(List.of("continue"), heard);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startLiveRemindConfirmTellsOkThenDismissal() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StartLiveRemindDialog dialog = new StartLiveRemindDialog(activity);
        List<String> heard = new ArrayList<>();
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                heard.add("ok");
            }

            @Override
            public void Trigger(Object obj) {
                heard.add("dismissed");
            }
        });
        dialog.show();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.start_live_remind_confirm).performClick();
        assertEquals(List.of("ok", "dismissed"), heard);
        assertFalse(dialog.isShowing());
    }
}
