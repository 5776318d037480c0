package kuaiya.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * The program's start in Robolectric, its host here (README, "Start"): the server stand-in is
 * started and the app pointed at it; Robolectric creates the manifest's Application and the
 * launcher; the start then goes on as a new user does: the privacy agreement is accepted, asked
 * permissions are granted, and each activity the app starts is launched in turn until the main
 * screen shows, whose bottom tabs are then tapped. Each screen's visible texts are printed and its
 * PNG is saved in target/start/.
 * Run: mvn -o -B test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String LAUNCHER = "com.bralefen.cover.CoverActivity";
    private static final String MAIN = "com.bralefen.main.MainActivity";
    private static final File OUT = new File("target/start");

    static {
        try {
            StandInServer.start().useForApp();
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Activity activity = Robolectric.buildActivity(Class.forName(LAUNCHER).asSubclass(Activity.class)).setup().get();
        int screen = 1;
        for (int step = 0; step < 12 && activity != null; step++) {
            settle(2000);
            show(screen++, activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                show(screen++, activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
                View agree = find(dialog.getWindow().getDecorView(), app.getString(com.ixvavan.kuaiya.R.string.base_privacy_agree));
                if (agree != null) {
                    System.out.println("-> tap \"" + ((TextView) agree).getText() + "\"");
                    agree.performClick();
                    settle(500);
                }
            }
            grantAsked(activity);
            if (MAIN.equals(activity.getClass().getName())) {
                settle(3000);
                show(screen++, "MainActivity", activity.getWindow().getDecorView());
                tapTabs(activity, screen);
                return;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                continue;
            }
            System.out.println("-> start " + next.getComponent().getClassName());
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
            activity = controller.setup().get();
        }
        throw new AssertionError("the main screen was not reached");
    }

    /**
     * Taps each bottom tab but the publish button, as a user looking around: a tab that comes up is
     * shown; a tab that wants a signed-in user opens the sign-in screen, which is shown and closed.
     */
    private static void tapTabs(Activity main, int screen) throws Exception {
        Application app = main.getApplication();
        Dialog notice = ShadowDialog.getLatestDialog();
        View ok = notice == null || !notice.isShowing() ? null
                : find(notice.getWindow().getDecorView(), app.getString(com.ixvavan.kuaiya.R.string.childmode_dialog_ok));
        if (ok != null) {
            System.out.println("-> tap \"" + ((TextView) ok).getText() + "\"");
            ok.performClick();
            settle(500);
        }
        ViewGroup tabs = main.findViewById(com.ixvavan.kuaiya.R.id.bmt);
        for (int i = 1; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            String label = String.valueOf(((TextView) ((ViewGroup) tab).getChildAt(0)).getText());
            if ("+".equals(label)) {
                continue;
            }
            System.out.println("-> tap tab \"" + label + "\"");
            tab.performClick();
            settle(2000);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("-> start " + next.getComponent().getClassName());
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                settle(1000);
                show(screen++, type.getSimpleName(), controller.get().getWindow().getDecorView());
                controller.pause().stop().destroy();
            } else {
                show(screen++, "MainActivity-" + label, main.getWindow().getDecorView());
            }
        }
    }

    private static Object granted;

    /** Grants what the screen asked for, as a user tapping "allow", and hands the answer back. */
    private static void grantAsked(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked == null || asked == granted) {
            return;
        }
        granted = asked;
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        System.out.println("-> allow " + String.join(", ", asked.requestedPermissions));
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** Runs the main looper's posted work for the given app time, letting the server answers come in. */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void show(int n, String name, View root) throws Exception {
        System.out.println("== screen " + n + ": " + name);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String t : texts) {
            System.out.println("   " + t);
        }
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(OUT, n + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + png.getPath() + ")");
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
