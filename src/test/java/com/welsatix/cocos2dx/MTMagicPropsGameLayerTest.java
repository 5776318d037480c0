/*
 * Tests the path from a saved draft to the effects kept by the magic-props layer. The test writes
 * a small clip in the record directory, registers its metadata and first frame with the shadow
 * retriever, and saves a draft for it. It then opens the draft through the video control manager
 * and builds the preview activity from the intent that was started. Once the render view has its
 * layer, the test picks two finger effects and checks the resources the layer keeps. tearDown
 * removes the draft and releases the control manager.
 */
package com.welsatix.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.dalvalor.R;
import com.dalvalor.activity.ToffeeLocalVideoPreviewActivity;
import com.dalvalor.db.CameraInfo;
import com.dalvalor.manager.ToffeeCameraHistoryManager;
import com.dalvalor.manager.ToffeeLocalVideoControlManager;
import com.dalvalor.manager.ToffeeRecordCheckHelper;
import com.dalvalor.utils.ToffeeUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.welsatix.cocos2dx.base.MTLayerResourceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The short-video preview starts the cocos magic-props layer; the finger effects picked there become its resources. */
@RunWith(RobolectricTestRunner.class)
public class MTMagicPropsGameLayerTest {

    @After
    public void tearDown() {
        ToffeeCameraHistoryManager.getInstance().deleteByVideoId("v2");
        ToffeeLocalVideoControlManager.getInstance().releaseAll();
    }

    @Test
    public void theFingerEffectsPickedInThePreviewAreKeptByItsMagicPropsLayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The environment and Fresco image loader are set up before the draft opens, because the
        // preview uses them.
        AppEnvLite.init(app, "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(app, false);
        File dir = new File(ToffeeRecordCheckHelper.getRecordDir(app));
        dir.mkdirs();
        File clip = new File(dir, "clip2.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // The clip only needs to exist as a file: 64 zero bytes. Its duration, size and frame
            // come from the shadow retriever below.
            out.write(new byte[64]);
        }
        DataSource source = DataSource.toDataSource(clip.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // A frame at time 0, a tenth of the 720 × 1280 size, that the preview can show for the
        // clip.
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        CameraInfo draft = new CameraInfo();
        draft.videoId = "v2";
        draft.type = CameraInfo.DRAFT;
        draft.mTitle = "finger clip";
        draft.dirs = dir.getPath() + File.separator;
        // files holds the clip's path run through ToffeeUtils.listToString, and dirs ends with a
        // separator.
        draft.files = ToffeeUtils.listToString(new ArrayList<>(Arrays.asList(clip.getPath())));
        ToffeeCameraHistoryManager.getInstance().saveCameraInfo(draft);

        // the draft opens in the preview, whose render view starts the cocos scene and its magic-props layer
        ToffeeLocalVideoControlManager.getInstance().startEditVideo("v2", "finger clip", new ArrayList<>(), "draft", false, false);
        // startEditVideo starts the preview activity. The started intent is taken here and the
        // activity is built from it with setup.
        Intent open = shadowOf(app).getNextStartedActivity();
        ActivityController<ToffeeLocalVideoPreviewActivity> controller = Robolectric.buildActivity(ToffeeLocalVideoPreviewActivity.class, open).setup();
        ToffeeLocalVideoPreviewActivity preview = controller.get();
        View renderView = preview.findViewById(R.id.render_view);
        MTMagicPropsGameLayer layer = null;
        // The layer appears later than setup, so the loop idles the main looper and reads the
        // render view's mMagicPropsLayer field until it is set, for up to 15 s.
        for (long end = System.currentTimeMillis() + 15000; layer == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            layer = ReflectionHelpers.getField(renderView, "mMagicPropsLayer");
            Thread.sleep(10);
        }
        assertNotNull(layer);

        // the user opens the finger effects and picks the first two, fire and magic
        preview.findViewById(R.id.finger_entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView effects = preview.findViewById(R.id.w0);
        // The list needs a measure and layout at 1080 × 200 before it binds any rows. Without
        // them, findViewHolderForAdapterPosition has no holder to return.
        effects.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        effects.layout(0, 0, 1080, 200);
        effects.findViewHolderForAdapterPosition(0).itemView.performClick();
        effects.findViewHolderForAdapterPosition(1).itemView.performClick();

        // the layer keeps each pick's particles, keyed from the effect's emit frame, with their images and plists
        List<MTLayerResourceInfo> kept = layer.getResInfoList();
        // Each pick adds one entry, in pick order: fire at index 0 and magic at index 1.
        assertEquals(2, kept.size());
        List<MTLayerResourceInfo.ResinfosBean> fire = kept.get(0).resinfos;
        assertEquals(2, fire.size());
        // Each particle resource shares its base path between the png image and the plist.
        assertEquals("600110", fire.get(0).res_id);
        assertEquals("peffect/fire/fire_smoke.png", fire.get(0).res_path);
        assertEquals("peffect/fire/fire_smoke.plist", fire.get(0).res_plist);
        assertEquals("600111", fire.get(1).res_id);
        assertEquals("peffect/magic/shine.png", kept.get(1).resinfos.get(1).res_path);
        controller.pause().stop().destroy();
    }
}
