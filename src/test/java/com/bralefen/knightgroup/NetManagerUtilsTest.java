/*
 * Calls NetManagerUtils.getMyClubInfo directly, with no screen, once as user 3001 and once as
 * 3999, and checks the club info each gets back. The myClub helper signs the user in, captures the
 * answer or the failure errno in atomic references, and polls the main looper until one is set or
 * 15000 ms pass. A failure fails inside the helper. A timeout returns null, which throws once
 * clubInfo is read.
 */
package com.bralefen.knightgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetManagerUtilsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes uid and token before the request, so each call is made as the given user. It relies
     * on setUp having initialised the environment and started the server.
     */
    private KnightGroupMyClubInfo myClub(String uid) throws InterruptedException {
        PreferenceManagerLite.setString("uid", uid);
        UserUtilsLite.setToken("token-" + uid);
        // The anonymous listener can only capture effectively final locals, so the results are
        // written into holders instead of reassigned variables.
        AtomicReference<KnightGroupMyClubInfo> answer = new AtomicReference<>();
        AtomicReference<Integer> failed = new AtomicReference<>();
        NetManagerUtils.getMyClubInfo(new ModelRequestListener<KnightGroupMyClubInfo>() {
            @Override
            public void onResponse(KnightGroupMyClubInfo response) {
                answer.set(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, KnightGroupMyClubInfo response) {
                failed.set(errno);
            }

            // Left empty: only onResponse and onFailure set a holder, so only they end the wait.
            @Override
            public void onAsyncResponse(KnightGroupMyClubInfo info) {
            }
        });
        long end = System.currentTimeMillis() + 15000;
        // Stops on an answer, a failure or the 15000 ms deadline. The 5 ms sleep keeps the loop
        // from spinning.
        while (answer.get() == null && failed.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Any failure fails here, even if an answer was also set.
        assertNull(failed.get());
        return answer.get();
    }

    @Test
    public void memberGetsTheirClubOthersNone() throws Exception {
        KnightGroupMyClubInfo mine = myClub("3001");
        assertNotNull(mine.clubInfo);
        // The id is compared as the int 501, the club the activity tests address with the string
        // "501".
        assertEquals(501, mine.clubInfo.clubId);
        assertEquals("Night Riders", mine.clubInfo.clubName);

        // A user in no club gets a response whose clubInfo is null, not a failure, since the
        // helper has already asserted no errno.
        assertNull(myClub("3999").clubInfo);
    }
}
