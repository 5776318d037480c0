package com.bralefen.profile.me;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.main.MainActivity;
import com.bralefen.main.MainTabView;
import com.bralefen.me.SettingActivity;
import com.ixvavan.kuaiya.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Me tab of the main screen, as a signed-in user reaches it from the start. */
public final class MeTab {

    private static View tab;

    private MeTab() {
    }

    /**
     * Opens the main screen, taps its Me tab and then the tab's view with this id, again while the
     * tab's data from the server is still coming in and the tap starts nothing; gives the screen
     * that tap started.
     */
    public static Intent tap(int id) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bmt)).getChildAt(MainTabView.TAB_ME).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent started = null;
        long end = System.currentTimeMillis() + 15000;
        while (started == null && System.currentTimeMillis() < end) {
            tab = main.getSupportFragmentManager().findFragmentByTag("me_fragment").requireView();
            tab.findViewById(id).performClick();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return started;
    }

    /** The words the view with this id (or its first text) shows on the Me tab last tapped. */
    public static String label(int id) {
        View v = tab.findViewById(id);
        while (!(v instanceof TextView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return ((TextView) v).getText().toString();
    }

    /** The settings screen, from the Me tab's settings button. */
    public static SettingActivity settings() throws InterruptedException {
        return Robolectric.buildActivity(SettingActivity.class, tap(R.id.dgr)).setup().get();
    }
}
