/*
 * Tests MTOgreScene's config building. One test loads a named config, adds a scene item, and adds
 * a story segment whose role and effect each carry a splice, then parses getSceneConfig() back and
 * checks each set value at its JSON path. The other test checks that bad loads, splices with no
 * role or effect, and an empty item name give negative codes.
 */
package com.welsatix.ogre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welsatix.ogre.base.MTOgreScene;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTOgreSceneTest {

    @Test
    public void storySegmentsKeepTheirRolesEffectsAndSplices() throws Exception {
        MTOgreScene scene = new MTOgreScene();
        assertEquals(0, scene.load("{\"name\":\"pk\"}"));
        scene.setBaseRes("/res/");
        scene.addSceneBegin("ambientBake");
        scene.addSceneItem("sender_tmp");
        scene.storySetRepeatCnt(2);
        // The calls between storyBuildSegBegin and storyBuildSegEnd fill the segment that the
        // check reads as segments[0].
        scene.storyBuildSegBegin();
        scene.storySetSegMagicName("fire");
        scene.storySetSegDuration(3000);
        scene.storyAddSegRole("role_a", "/res/", "", 1);
        // The splice lands on the role just added, as roles[0].splices[0], keeping unit "attack"
        // and type 2.
        assertEquals(0, scene.storySegRoleAddSplice(0.5f, "attack", 2));
        scene.storyAddSegEffect("fx_a", "/res/", "", 0);
        assertEquals(0, scene.storySegEffectAddSplice(1.5f, "boom"));
        scene.storyBuildSegEnd();

        JSONObject config = new JSONObject(scene.getSceneConfig());
        assertEquals("pk", config.getString("name"));
        assertEquals("sender_tmp", config.getJSONArray("scenes").getJSONObject(0).getJSONArray("items").getString(0));
        JSONObject story = config.getJSONObject("story");
        assertEquals(2, story.getInt("repeatCnt"));
        JSONObject seg = story.getJSONArray("segments").getJSONObject(0);
        assertEquals("fire", seg.getString("magicName"));
        JSONObject role = seg.getJSONArray("roles").getJSONObject(0);
        // mirror carries the last argument of storyAddSegRole, 1 here.
        assertEquals(1, role.getInt("mirror"));
        JSONArray splices = role.getJSONArray("splices");
        assertEquals("attack", splices.getJSONObject(0).getString("unit"));
        assertEquals(2, splices.getJSONObject(0).getInt("type"));
        assertEquals("boom", seg.getJSONArray("effects").getJSONObject(0).getJSONArray("splices").getJSONObject(0).getString("unit"));
    }

    @Test
    public void badInputIsRefused() {
        MTOgreScene scene = new MTOgreScene();
        assertTrue(scene.load(null) < 0);
        assertTrue(scene.load("not json") < 0);
        scene.storyBuildSegBegin();
        // a splice needs a role (or effect) to cut
        assertEquals(-1, scene.storySegRoleAddSplice(1f, "u", 0));
        assertEquals(-1, scene.storySegEffectAddSplice(1f, "u"));
        // The empty name is refused with -1 here even though addSceneBegin was never called on
        // this scene.
        assertEquals(-1, scene.addSceneItem(""));
    }
}
