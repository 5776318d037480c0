/*
 * Waits for the router wrapper to return the registered router, then follows and unfollows user
 * 7001 through it. After each change the test reads ImApi's relation: following makes 7001 both
 * followed and a friend, and unfollowing clears both.
 */
package com.bralefen.router;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralefen.imchat.api.ImApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserRouterImplTest {

    @Test
    public void followChangeFromTheRouterReachesImRelations() throws Exception {
        UserRouter router = null;
        // ARouter is set up by the Application on its own thread.
        for (int i = 0; i < 50 && router == null; i++) {
            // Polls every 100 ms up to 50 times, about five seconds, until the wrapper returns a
            // router.
            Thread.sleep(100);
            router = UserRouterWrapper.getUserRouter();
        }
        assertTrue(router instanceof UserRouterImpl);
        // Gives 7001 a known starting relation before setFollow runs.
        ImApi.getInstance().updateRelation("7001", false, true);

        router.setFollow("7001", true);
        assertTrue(ImApi.getInstance().isFollowing("7001"));
        assertTrue(ImApi.getInstance().isFriend("7001"));
        // Unfollowing clears friend as well as following.
        router.setFollow("7001", false);
        assertFalse(ImApi.getInstance().isFollowing("7001"));
        assertFalse(ImApi.getInstance().isFriend("7001"));
    }
}
