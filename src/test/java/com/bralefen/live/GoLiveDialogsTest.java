package com.bralefen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.dialog.RandomCoverDialog;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** The prepare screen's part: it hears the cover the anchor chose. */
    public static class CoverHost extends Fragment implements RandomCoverDialog.OnPicClickListener {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onCoverChosen(String url, int type, boolean isUseRandom) {
            heard.add(url + "|" + type + "|" + isUseRandom);
        }

        @Override
        public void onRandomCoverRequested() {
            heard.add("random requested");
        }
    }

    @Test
    public void randomCoverPickedInTheSheetReachesThePrepareScreen() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CoverHost host = new CoverHost();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        RandomCoverDialog dialog = RandomCoverDialog.create(null);
        dialog.showNow(host.getChildFragmentManager(), "cover");

        dialog.getView().findViewById(R.id.c00).performClick();
        dialog.getView().findViewById(R.id.erv).performClick();
        // type 2 is the random cover, which has no url
        assertEquals(List.of("|2|true"), host.heard);
    }
}
