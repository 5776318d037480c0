package kuaiya.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.server.StandInServer;

/**
 * The program's start in Robolectric, its host here (README, "Start"): the server stand-in is
 * started and the app pointed at it; Robolectric creates the manifest's Application and the
 * launcher; the start then goes on as a new user does: the privacy agreement is accepted, asked
 * permissions are granted, the main screen's tabs are looked at, the user signs up with a phone
 * number and the code the server stand-in sends, looks at the Follow and Me tabs signed in, and
 * opens the first live of the first tab. Screens are kept as the system would (a stack; results go
 * back to the screen that asked; a single-task screen started again comes to the top). Each
 * screen's visible texts are printed and its PNG is saved in target/start/.
 * Run: mvn -o -B test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String LAUNCHER = "com.bralefen.cover.CoverActivity";
    private static final String MAIN = "com.bralefen.main.MainActivity";
    private static final String PHONE = "13800138000";
    private static final File OUT = new File("target/start");
    private static final StandInServer SERVER;

    static {
        try {
            SERVER = StandInServer.start().useForApp();
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    /** A screen on the stack, with the screen that started it and how. */
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Screen caller;
        Intent intent;
        int requestCode;
        int turns;
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Set<Dialog> seenDialogs = new HashSet<>();
    private Application app;
    private int shot = 1;
    private boolean lookedAround;
    private Activity watching;

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        for (File old : OUT.listFiles()) {
            old.delete();
        }
        app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        open(new Intent(app, Class.forName(LAUNCHER)), -1, null);
        for (int step = 0; step < 80 && watching == null; step++) {
            settle(1000);
            Screen top = stack.peek();
            ShadowActivity.IntentForResult next = shadowOf(top.activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() == null) {
                System.out.println("-> (the system's) " + next.intent);
                continue;
            }
            if (next != null) {
                open(next.intent, next.requestCode, top);
                if (top.activity.isFinishing() && stack.remove(top)) {
                    System.out.println("<- " + top.activity.getClass().getSimpleName() + " finished");
                    top.controller.pause().stop().destroy();
                }
                continue;
            }
            if (top.activity.isFinishing()) {
                close(top);
                continue;
            }
            grantAsked(top.activity);
            if (!answerDialog(top.activity)) {
                act(top);
            }
        }
        if (watching == null) {
            throw new AssertionError("the watch screen was not reached");
        }
    }

    /** What the user does on the screen on top; each screen's turns are counted. */
    private void act(Screen top) throws Exception {
        Activity a = top.activity;
        String name = a.getClass().getName();
        int turn = top.turns++;
        if (MAIN.equals(name)) {
            main(a);
        } else if (name.endsWith(".LoginAndRegisterActivity") && turn == 0) {
            tap(a, R.id.dgm);
            tap(a, R.id.oe);
        } else if (name.endsWith(".NewSmsLoginActivity") && turn == 0) {
            type(a, R.id.c_e, PHONE);
            tap(a, R.id.dkd);
        } else if (name.endsWith(".ReceiveSmsCodeActivity") && turn == 0) {
            ViewGroup boxes = a.findViewById(R.id.dkb);
            EditText input = (EditText) boxes.getChildAt(boxes.getChildCount() - 1);
            String code = sentCode("+86" + PHONE);
            System.out.println("-> type the code the server sent: " + code);
            input.setText(code);
        } else if (name.endsWith(".SetPwdActivity") && turn == 0) {
            type(a, R.id.cy8, "start123");
            tap(a, R.id.a80);
        } else if (name.endsWith(".SetNickNameActivity") && turn == 0) {
            type(a, R.id.ag6, "New viewer");
            tap(a, R.id.e3w);
        } else if (name.endsWith(".InproveUserInfoActivity") && turn == 0) {
            ViewGroup tags = a.findViewById(R.id.dps);
            tapText(tags.getChildAt(0).findViewById(R.id.dra), null);
            tap(a, R.id.ve);
        } else if (top.caller != null && turn > 2) {
            System.out.println("-> back");
            a.onBackPressed();
        }
    }

    /**
     * The main screen: before signing in each bottom tab but the publish button is tapped (Follow
     * and Me want a signed-in user and open the sign-in screen); signed in, Follow and Me are shown
     * and the first live of the first tab is opened.
     */
    private void main(Activity main) throws Exception {
        ViewGroup tabs = main.findViewById(R.id.bmt);
        if (!com.bralefen.user.UserUtilsLite.isLogin()) {
            if (!lookedAround) {
                lookedAround = true;
                tapTab(main, tabs, 1);
            }
            tapTab(main, tabs, 3);
        } else {
            for (int i : new int[]{3, 4, 0}) {
                tapTab(main, tabs, i);
            }
            System.out.println("-> tap the first live");
            if (!tapText(main.findViewById(R.id.bn5), "Evening songs")) {
                throw new AssertionError("no live listed on the first tab");
            }
        }
    }

    private void tapTab(Activity main, ViewGroup tabs, int i) throws Exception {
        String label = label(tabs.getChildAt(i));
        System.out.println("-> tap tab \"" + label + "\"");
        tabs.getChildAt(i).performClick();
        settle(2000);
        grantAsked(main);
        if (shadowOf(main).peekNextStartedActivityForResult() == null) {
            show("MainActivity-" + label, main.getWindow().getDecorView());
        }
    }

    /** Opens a started screen as the system would; a single-task screen already open comes to the top. */
    private void open(Intent intent, int requestCode, Screen caller) throws Exception {
        String name = intent.getComponent().getClassName();
        System.out.println("-> start " + name + (requestCode >= 0 ? " (for result " + requestCode + ")" : ""));
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        for (Screen s : stack) {
            if (s.activity.getClass().getName().equals(name) && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                while (stack.peek() != s) {
                    Screen above = stack.pop();
                    above.controller.pause().stop().destroy();
                }
                s.controller.newIntent(intent).resume();
                settle(1000);
                show(name.substring(name.lastIndexOf('.') + 1), s.activity.getWindow().getDecorView());
                return;
            }
        }
        Screen screen = new Screen();
        screen.caller = caller;
        screen.intent = intent;
        screen.requestCode = requestCode;
        if (caller != null) {
            caller.controller.pause();
        }
        screen.controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
        if (caller != null && requestCode >= 0) {
            shadowOf(screen.controller.get()).setCallingActivity(caller.activity.getComponentName());
        }
        screen.controller.setup();
        screen.activity = screen.controller.get();
        stack.push(screen);
        if (name.endsWith(".WatchesListActivity")) {
            watching = screen.activity;
            settle(4000);
        }
        settle(1500);
        show(screen.activity.getClass().getSimpleName(), screen.activity.getWindow().getDecorView());
    }

    /** A finished screen goes; its result goes back to the screen that asked for it. */
    private void close(Screen top) {
        stack.pop();
        ShadowActivity shadow = shadowOf(top.activity);
        System.out.println("<- " + top.activity.getClass().getSimpleName() + " finished"
                + (top.requestCode >= 0 ? " with result " + shadow.getResultCode() : ""));
        top.controller.pause().stop().destroy();
        Screen caller = stack.peek();
        if (caller != null) {
            if (top.requestCode >= 0 && top.caller == caller) {
                shadowOf(caller.activity).receiveResult(top.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            caller.controller.resume();
        }
    }

    /** Answers the dialog on the screen as the user would: agree, "I know", set a password. */
    private boolean answerDialog(Activity activity) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || !seenDialogs.add(dialog)) {
            return false;
        }
        View root = dialog.getWindow().getDecorView();
        show(activity.getClass().getSimpleName() + "-dialog", root);
        for (int answer : new int[]{R.string.base_privacy_agree, R.string.childmode_dialog_ok, R.string.cni}) {
            View yes = find(root, app.getString(answer), true);
            if (yes != null) {
                System.out.println("-> tap \"" + ((TextView) yes).getText() + "\"");
                yes.performClick();
                return true;
            }
        }
        return false;
    }

    private String sentCode(String mobile) throws Exception {
        for (int i = 0; i < 50; i++) {
            synchronized (SERVER.store()) {
                JsonObject sent = SERVER.store().find("smsCodes", mobile);
                if (sent != null) {
                    return sent.get("code").getAsString();
                }
            }
            settle(200);
        }
        throw new AssertionError("the server sent no code to " + mobile);
    }

    private static Object granted;

    /** Grants what the screen asked for, as a user tapping "allow", and hands the answer back. */
    private static void grantAsked(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked == null || asked == granted) {
            return;
        }
        granted = asked;
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        System.out.println("-> allow " + String.join(", ", asked.requestedPermissions));
        shadowOf(activity).receiveResult(activity.getPackageManager().buildRequestPermissionsIntent(asked.requestedPermissions),
                Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        System.out.println("-> tap " + describe(v));
        v.performClick();
    }

    private static void type(Activity a, int id, String text) {
        System.out.println("-> type \"" + text + "\"");
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the view that shows text (null: the first text shown) or the nearest tappable view around it. */
    private static boolean tapText(View root, String text) {
        View v = text == null ? firstText(root) : find(root, text, false);
        View tappable = null;
        while (v != null && (tappable = tappable(v)) == null) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (tappable != null) {
            System.out.println("-> tap " + describe(tappable));
            tappable.performClick();
        }
        return tappable != null;
    }

    private static View tappable(View v) {
        if (v.isShown() && v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tappable(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String describe(View v) {
        return v instanceof TextView ? "\"" + ((TextView) v).getText() + "\"" : v.getClass().getSimpleName();
    }

    private static String label(View tab) {
        return String.valueOf(((TextView) ((ViewGroup) tab).getChildAt(0)).getText());
    }

    /** Runs the main looper's posted work for the given app time, letting the server answers and pictures come in. */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private void show(String name, View root) throws Exception {
        for (int i = 0; i < 40 && picturesLoading(root); i++) {
            settle(100);
        }
        int n = shot++;
        System.out.println("== screen " + n + ": " + name);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String t : texts) {
            System.out.println("   " + t);
        }
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // a first drawing starts the pictures' fade-in, which is over when the clock has moved on
        root.draw(new Canvas(bitmap));
        settle(500);
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        File png = new File(OUT, n + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + png.getPath() + ")");
        List<String> unseen = new ArrayList<>();
        unseen(root, unseen);
        if (!unseen.isEmpty()) {
            System.out.println("   tappable but not seen: " + String.join(", ", unseen));
        }
    }

    /**
     * Tappable views of the screen that show nothing: no size, or no picture, text, background or
     * child (a panel of no size is one entry: what it holds is not looked at).
     */
    private static void unseen(View v, List<String> names) {
        if (!v.isShown()) {
            return;
        }
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            if (v.hasOnClickListeners()) {
                names.add(v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName());
            }
            return;
        }
        boolean drawn = v.getBackground() != null
                || v instanceof TextView && (((TextView) v).length() > 0 || ((TextView) v).getCompoundDrawables()[0] != null)
                || v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            drawn |= child.isShown() && child.getWidth() > 0 && child.getHeight() > 0;
            unseen(child, names);
        }
        if (v.hasOnClickListeners() && !drawn) {
            names.add(v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName());
        }
    }

    /** Whether a shown picture view has asked for its picture and not got it yet. */
    private static boolean picturesLoading(View v) {
        if (v instanceof com.facebook.drawee.view.DraweeView && v.isShown()) {
            com.facebook.drawee.view.DraweeView<?> d = (com.facebook.drawee.view.DraweeView<?>) v;
            return d.getController() != null && d.getHierarchy() instanceof com.facebook.drawee.generic.GenericDraweeHierarchy
                    && !((com.facebook.drawee.generic.GenericDraweeHierarchy) d.getHierarchy()).hasImage();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (picturesLoading(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The texts on screen (a pager's pages beside the shown one are off screen). */
    private static void collect(View v, List<String> texts) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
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

    /** The shown TextView with the text (with a click listener of its own when tappable). */
    private static View find(View v, String text, boolean tappable) {
        if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText()) && (!tappable || v.hasOnClickListeners())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, tappable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View firstText(View v) {
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0 && !(v instanceof EditText)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
