/*
 * Exercises UserNetHelper's code, register and login calls against the StandInServer, catching
 * their outcomes as UserBean events on the app's EventBus. The test object subscribes itself in
 * setUp and unsubscribes in tearDown. next(type) idles the main looper and drains the queue until
 * an event of the wanted type arrives. The single test covers a code request, a refused and then
 * an accepted sign-up, two refused sign-ins and one good one.
 */
package com.bralefen.user.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.bean.UserBean;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Signing up and in by mobile number through UserNetHelper, its listeners and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MobileSignUpTest {

    private static final String MOBILE = "13800000001";

    private StandInServer server;
    /**
     * Filled by onUserEvent; a blocking queue so that next can poll it with a timeout.
     */
    private final LinkedBlockingQueue<UserBean> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onUserEvent(UserBean bean) {
        events.add(bean);
    }

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        EventBusManager.getInstance().getEventBus().register(this);
    }

    @After
    public void tearDown() {
        EventBusManager.getInstance().getEventBus().unregister(this);
        server.stop();
    }

    /**
     * Any event of another type is taken off the queue and dropped, so it cannot answer a later
     * call. The search gives up after 15 s with an AssertionError naming the type.
     */
    private UserBean next(int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling first lets replies handed to the main looper reach the bus before the queue
            // is polled.
            shadowOf(Looper.getMainLooper()).idle();
            UserBean bean = events.poll(10, TimeUnit.MILLISECONDS);
            if (bean != null && bean.type == type) {
                return bean;
            }
        }
        throw new AssertionError("no user event of type " + type);
    }

    private UserRequestRegisterParams register(String code) {
        UserRequestRegisterParams p = new UserRequestRegisterParams();
        p.mobile = MOBILE;
        // A fixed 32-hex-digit string sent as it is; the successful login later sends the same
        // string.
        p.password = "e14fcd72fc01736928c70c08a0328de5";
        p.code = code;
        p.weak = "Y";
        UserNetHelper.register(p, new RegisterResponseListener(p));
        return p;
    }

    private void login(String password) {
        UserRequestLoginParams p = new UserRequestLoginParams();
        p.mobile = MOBILE;
        p.password = password;
        UserNetHelper.login(p, new LoginResponseListener(p));
    }

    @Test
    public void codeThenSignUpThenSignInWithWrongCodeAndPasswordRefused() throws Exception {
        // The server records the code it issues under smsCodes, and the test reads it from there.
        UserNetHelper.getMobileCode(MOBILE, "reg", "", "", new GetMobileCodeListener());
        assertEquals(0, next(5).errno);
        String code = server.store().find("smsCodes", MOBILE).get("code").getAsString();

        // Picks a code that is sure to differ from the issued one: 222222 if the issued code is
        // 111111, otherwise 111111.
        register("111111".equals(code) ? "222222" : "111111");
        UserBean refused = next(14);
        assertEquals(1106, refused.errno);
        // A refused sign-up carries errno 1106 and no anchorBean.
        assertNull(refused.anchorBean);

        register(code);
        UserBean signedUp = next(14);
        assertEquals(0, signedUp.errno);
        assertNotNull(signedUp.anchorBean);
        String uid = signedUp.anchorBean.uid;
        // The uid in the reply must match the stored account, and the number must be saved in
        // preferences under phone_number.
        assertEquals(uid, server.store().find("accounts", MOBILE).get("uid").getAsString());
        assertEquals(MOBILE, PreferenceManagerLite.getString("phone_number"));

        // A wrong password and an empty one are both refused, but with different errno values:
        // 1114 and 1001.
        login("0000");
        assertEquals(1114, next(15).errno);
        login("");
        assertEquals(1001, next(15).errno);

        // The same string as at sign-up, so sign-in returns the uid from sign-up together with a
        // token.
        login("e14fcd72fc01736928c70c08a0328de5");
        UserBean signedIn = next(15);
        assertEquals(0, signedIn.errno);
        assertEquals(uid, signedIn.anchorBean.uid);
        assertNotNull(signedIn.anchorBean.token);
    }
}
