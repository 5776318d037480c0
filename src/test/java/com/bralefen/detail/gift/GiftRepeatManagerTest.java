/*
 * Checks that GiftRepeatManager loads a combo gift package from an already unpacked folder. It
 * reads the package's config, resolves each video name to an absolute path inside that folder, and
 * reports the result through OnLoadPngListener. A later frames request for the same model gets the
 * same parsed bean back. unpacked builds the folder under files/gift_effect named from the URL's
 * MD5 and the version, so nothing is downloaded. Both failure cases, a missing config and a
 * missing URL, call onLoadFailed with the very model passed in.
 */
package com.bralefen.detail.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.repeat.RepeatComboBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GiftRepeatManagerTest {

    /**
     * One-element arrays hold the last bean or model each callback received. A fresh test instance
     * starts them at null, so a null loaded proves no success was reported.
     */
    private final RepeatComboBean[] loaded = new RepeatComboBean[1];
    private final GiftEffectModel[] failed = new GiftEffectModel[1];
    private final GiftRepeatManager.OnLoadPngListener listener = new GiftRepeatManager.OnLoadPngListener() {
        @Override
        public void onLoadFailed(GiftEffectModel model) {
            failed[0] = model;
        }

        @Override
        public void onLoadSuccess(GiftEffectModel model, RepeatComboBean bean) {
            loaded[0] = bean;
        }
    };

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
    }

    private static GiftEffectModel zipEffect(String url) {
        GiftEffectModel model = new GiftEffectModel();
        model.url = url;
        model.ver = "3";
        model.ext = "zip";
        return model;
    }

    /** The folder GiftVideoManager unpacks the model's zip into, made as if it was downloaded. */
    private static File unpacked(GiftEffectModel model, String config) throws Exception {
        // For version "3" the folder is files/gift_effect/<md5 of url>_3, the same name the load
        // has to look up.
        File folder = new File(new File(AppEnvLite.getContext().getFilesDir(), "gift_effect"),
                MD5Util.md5(model.url) + "_" + model.ver);
        folder.mkdirs();
        if (config != null) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, GiftRepeatManager.CONFIG))) {
                out.write(config.getBytes(StandardCharsets.UTF_8));
            }
        } else {
            // With no config, another file is written so the folder still exists and the only
            // thing missing is the config.
            new File(folder, "other.webm").createNewFile();
        }
        return folder;
    }

    @Test
    public void downloadedComboPackageLoadsWithItsVideosInsideTheFolder() throws Exception {
        GiftEffectModel model = zipEffect("https://cdn.test/combo/rocket.zip");
        // n carries a name and a size of 720 by 120, pk carries only a name, and there is no p
        // entry at all.
        File folder = unpacked(model, "{\"n\":{\"name\":\"normal.webm\",\"w\":720,\"h\":120},"
                + "\"pk\":{\"name\":\"pk.webm\"}}");

        GiftRepeatManager.getInstance().loadRepeatEffect(1, model, listener);
        shadowOf(Looper.getMainLooper()).idle();

        RepeatComboBean bean = loaded[0];
        // The bean holds the absolute path inside the folder, not the bare name from the config.
        assertEquals(new File(folder, "normal.webm").getAbsolutePath(), bean.getN().getPath());
        assertEquals(720, bean.getN().getW());
        assertEquals(120, bean.getN().getH());
        assertEquals(new File(folder, "pk.webm").getAbsolutePath(), bean.getPk().getPath());
        // A video key absent from the config leaves that part of the bean null.
        assertNull(bean.getP());

        // the frames form asks for the same package and gets the cached parse
        loaded[0] = null;
        GiftRepeatManager.getInstance().loadRepeatPng(0, model, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame, not equals: the frames request must return the cached instance rather than
        // parse the config again.
        assertSame(bean, loaded[0]);
    }

    @Test
    public void packageWithoutConfigOrEffectWithoutUrlFails() throws Exception {
        GiftEffectModel noConfig = zipEffect("https://cdn.test/combo/broken.zip");
        unpacked(noConfig, null);
        GiftRepeatManager.getInstance().loadRepeatEffect(1, noConfig, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(noConfig, failed[0]);
        assertNull(loaded[0]);

        // With a null URL there is no folder name to compute, and the load must still end in
        // onLoadFailed rather than an exception.
        GiftEffectModel noUrl = zipEffect(null);
        GiftRepeatManager.getInstance().loadRepeatEffect(1, noUrl, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(noUrl, failed[0]);
        assertTrue(loaded[0] == null);
    }
}
