package kuaiya.start;

import android.app.Activity;
import android.app.Dialog;
import android.os.HandlerThread;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.childmode.ChildModeDialogHelper;
import com.bralefen.cloudcontrol.ControlManager;
import com.bralefen.dynamicpublish.atperson.PersonDbManager;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.finish.manager.LiveStopManager;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.lashou.warmup.LaShouNoticeManager;
import com.bralefen.manager.DbManager;
import com.bralefen.network.HttpClientNative;
import com.bralefen.network.HttpConstant;
import com.bralefen.profile.watchhistory.helper.WatchHistoryManager;
import com.bralefen.screenrecorder.ComposeVideoManager;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.virtualimage.manager.VirtualCommonManager;
import com.bralefen.virtualimage.manager.VirtualGoodsListManager;
import com.bralefen.virtualimage.manager.VirtualHallDataManager;
import com.bralefen.virtualimage.manager.VirtualMineListManager;
import com.bralefen.virtualpreload.preload.VirtualPreLoadStateMachine;
import com.dalvalor.manager.ToffeeCameraHistoryManager;
import com.dalvalor.manager.ToffeeCategoryType;
import com.dalvalor.manager.ToffeeFaceuCategoryManagerV2;
import com.dalvalor.manager.ToffeeFaceuListManager;
import com.lidroid.xutils.DbUtils;
import com.prinono.zego.MultiSyncPull;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qpush.report.StatAgent;
import com.qihoo.qpush.report.event.EventDispatcher;
import com.qihoo.qpush.report.network.NetworkTask;
import com.qihoo.qpush.report.storage.FileLocker;
import com.qihoo.qpush.report.storage.GlobalConfig2;
import com.qihoo.qpush.report.timer.ReportTimer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Host piece for Robolectric (registered in META-INF/services): before each test it puts back what
 * the app's process keeps from an earlier test of the same sandbox and a fresh process would not
 * have. Robolectric clears the main looper between tests, so the event bus's main-thread poster
 * can be left marked busy with its message gone (then no event posted off the main thread is
 * delivered again); screens of earlier tests that never unregistered still take events (and act on
 * them: an old settings screen logs the user out); OkHttp calls of an earlier test may still be running; the server setting may
 * name an earlier test's server; the screen size that DisplayUtils keeps is an earlier test's; the
 * databases that DbUtils keeps open, and the managers' handles on them (and the watch history's), are an earlier test's
 * files, where each test is a fresh install; the virtual image hall and its common config that an
 * earlier test loaded are that test's user's; the child mode that MainActivity set is an earlier test's; so are the do-not-disturb cases that its
 * screens set;
 * the chat kit that an earlier test's start signed in (MainActivity.onLoginSuccess) still holds its user,
 * its store of that test's messages and its long link: it is signed out as the app's sign-out does,
 * and its store (which the sign-out keeps) is dropped; the private chats' store (ImApi, kept in
 * memory) holds an earlier test's peers and messages; the room sync poller still polls an earlier
 * test's rooms with their versions for that test's screens: it is stopped as a room's close does,
 * and those screens' listeners are dropped; the short-video drafts that the history keeps in memory
 * are an earlier test's (a fresh process reads them from its own, empty, files); the push report agent
 * is started again with this test's application and server setting, and its upload timer is a new one
 * (its lock folder, where an earlier test's upload may still hold the lock, is this test's) and its
 * task thread a new one (an earlier test's config fetch may still hold it, so this test's start would
 * wait behind it and the uploads read the earlier test's files);
 * the app's base folder that FileUtilsLite keeps is an earlier test's; so is the short-video recorder's
 * low-end and face-effects verdicts that LocalVideoManager keeps, and the sign-in screen's last start (on that test's clock);
 * so are the render engine's widgets, by uid and on its screens (an unleft room's video stays on the main screen),
 * and the warm-up notices' check that an earlier test sent (its answer dropped): it is forgotten as a room's leave does.
 * It also gives the device its ANDROID_ID, which a device has and Robolectric's settings have not.
 */
public class FreshProcessState implements TestEnvironmentLifecyclePlugin {

    /** This class is loaded once per sandbox, as the app's classes are. */
    private static boolean first = true;

    /** As a device makes it: a random 64-bit number in hex, kept for the device. */
    private static final String ANDROID_ID = Long.toHexString(new SecureRandom().nextLong());

    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID);
        if (first) {
            first = false; // a new sandbox: nothing ran before this test
            return;
        }
        try {
            System.clearProperty(HttpConstant.SERVER_PROPERTY);
            Object client = field(HttpClientNative.class, null, "sInstance");
            if (client != null) {
                okhttp3.Dispatcher calls = ((HttpClientNative) client).getClient().dispatcher();
                calls.cancelAll();
                // a cancelled call still answers its screen (on the main looper, some on the event bus): wait for those
                // posts, so that the bus is freed below and the looper's reset after this drops them, not this test
                for (long end = System.currentTimeMillis() + 10000; calls.runningCallsCount() > 0 && System.currentTimeMillis() < end; ) {
                    Thread.sleep(10);
                }
            }
            EventBus bus = (EventBus) field(EventBus.class, null, "defaultInstance");
            if (bus != null) {
                freeMainPoster(bus);
                dropEarlierScreens(bus);
            }
            synchronized (DbUtils.class) {
                ((Map<?, ?>) field(DbUtils.class, null, "INSTANCES")).clear();
            }
            field(ControlManager.class, null, "instance", null);
            field(DbManager.class, null, "instance", null);
            field(PersonDbManager.class, null, "instance", null);
            field(WatchHistoryManager.class, null, "instance", null);
            field(ChildModeDialogHelper.class, null, "mode", null);
            // the do-not-disturb cases that an earlier test's screens set and never cleared, and its queued dialogs
            DialogDisturbWatcher.getInstance().reset(false);
            DialogDisturbWatcher.getInstance().clearPending();
            field(VirtualHallDataManager.class, null, "instance", null);
            field(VirtualCommonManager.class, null, "instance", null);
            // a fresh process has not started the avatar's preload, nor read its goods or what the user owns
            VirtualPreLoadStateMachine preload = (VirtualPreLoadStateMachine) field(VirtualPreLoadStateMachine.class, null, "instance");
            if (preload != null) {
                ((HandlerThread) field(VirtualPreLoadStateMachine.class, preload, "handlerThread")).quit();
                Object zips = field(VirtualPreLoadStateMachine.class, preload, "zipMachine");
                ((HandlerThread) field(zips.getClass(), zips, "handlerThread")).quit();
                field(VirtualPreLoadStateMachine.class, null, "instance", null);
            }
            field(VirtualGoodsListManager.class, null, "instance", null);
            field(VirtualMineListManager.class, null, "instance", null);
            field(ComposeVideoManager.class, null, "instance", null); // an earlier test's composed clip would be replayed to the next upload
            field(LiveStopManager.class, null, "instance", null); // an earlier test's stopped live, or its stop still awaited, is not this test's
            LaShouNoticeManager.getInstance().destroy(); // an earlier test's check still marked running: this test's would be dropped
            if (QChatAgent.getInstance().isLogined()) {
                QChatKitAgent.logout();
            }
            field(QChatAgent.class, QChatAgent.getInstance(), "mSaveExecutor", null);
            ImApi.getInstance().reset();
            MultiSyncPull sync = MultiSyncPull.Companion.getInstance();
            sync.stopSync();
            ((java.util.Set<?>) field(MultiSyncPull.class, sync, "syncListeners")).clear();
            field(StatAgent.class, null, "initDone", false);
            EventDispatcher.executor.shutdownNow();
            // its running task (an earlier test's event) would make this test's upload timer with that test's
            // folders, where the uploads then put this test's reports, sending none of them
            EventDispatcher.executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
            EventDispatcher.executor = java.util.concurrent.Executors.newSingleThreadExecutor();
            field(StatAgent.class, null, "executor", EventDispatcher.executor);
            field(NetworkTask.class, null, "appContext", null);
            field(GlobalConfig2.class, null, "appContext", null);
            field(ReportTimer.class, null, "instance", null);
            field(FileLocker.class, null, "lockDir", "");
            ((List<?>) field(ToffeeCameraHistoryManager.class, ToffeeCameraHistoryManager.getInstance(), "infos")).clear();
            // the kept stickers and the sticker tabs that a test put in their managers
            ToffeeFaceuListManager.getInstance().getList(ToffeeCategoryType.faceu).clear();
            ((java.util.Map<?, ?>) field(ToffeeFaceuCategoryManagerV2.class, ToffeeFaceuCategoryManagerV2.getInstance(), "categories")).clear();
            field(FileUtilsLite.class, null, "baseDir", null);
            // whether this device is a low-end one, and whether its face effects are blocked, worked out once from an
            // earlier test's settings (or marked by its application's start): the Me tab hides its Video drafts then
            field(LocalVideoManager.class, null, "lowEndState", -1);
            field(LocalVideoManager.class, null, "faceuState", -1);
            // the sign-in screen's last start, on an earlier test's clock: a start within 500 ms of it is dropped
            LoginAndRegisterActivity.lastStartTime = 0;
            // a room of an earlier test left its anchor's live widget filed by uid; a new room of that
            // anchor would take it over, its first frame long past; and on the engine's main screen, under this test's room
            ((Map<?, ?>) field(VideoRenderEngine.class, null, "liveWidgets")).clear();
            ((Map<?, ?>) field(VideoRenderEngine.class, null, "screenWidgets")).clear();
            DisplayUtils.screenWidth = 0;
            field(DisplayUtils.class, null, "sScreenHeight", 0);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Screens, views and dialogs of earlier tests that never unregistered: a new process has none. */
    private static void dropEarlierScreens(EventBus bus) throws ReflectiveOperationException {
        Map<?, ?> subscribers = (Map<?, ?>) field(EventBus.class, bus, "typesBySubscriber");
        List<Object> earlier = new ArrayList<>();
        synchronized (bus) {
            for (Object s : subscribers.keySet()) {
                if (s instanceof Activity || s instanceof Fragment || s instanceof android.app.Fragment
                        || s instanceof View || s instanceof Dialog) {
                    earlier.add(s);
                }
            }
        }
        for (Object s : earlier) {
            bus.unregister(s);
        }
    }

    private static void freeMainPoster(EventBus bus) throws ReflectiveOperationException {
        Object poster = field(EventBus.class, bus, "mainThreadPoster");
        if (poster == null) {
            return;
        }
        Object queue = field(poster.getClass(), poster, "queue");
        Method poll = queue.getClass().getDeclaredMethod("poll");
        poll.setAccessible(true);
        while (poll.invoke(queue) != null) {
            // the events whose delivery message is gone
        }
        field(poster.getClass(), poster, "handlerActive", false);
    }

    private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void field(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
