package com.bralefen.byteeffect;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.engine.logfile.ZipUtils;
import com.ixvavan.kuaiya.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the beauty effect engine finds its models, licence, composer and makeup files (unpacked
 * from the app's assets into the files folder), and its cloud switch.
 */
public final class ByteEffectConfig {

    private static final String TAG = "ByteEffectConfig";
    private static final String KEY_CONTROL = "byte_effect_config";
    private static final String KEY_SHOW_TIPS = "byte_effect_show_tips";
    static final String MODEL_ZIP = "ModelResource.zip";
    static final String MAKEUP_ZIP = "ComposeMakeup.zip";
    static final String LICENSE_NAME = "labcv_live.licbag";

    /** The engine may be used at all (set by the application). */
    public static boolean ENABLE_BYTE_EFFECT = true;

    private ByteEffectConfig() {
    }

    private static String baseDir() {
        Context c = AppEnvLite.getContext();
        return (c == null ? "" : c.getFilesDir().getAbsolutePath()) + File.separator + "byteeffect" + File.separator;
    }

    public static String getByteEffectModelPath() {
        return baseDir() + "ModelResource" + File.separator;
    }

    public static String getByteEffectLicensePathAndName() {
        return baseDir() + "LicenseBag" + File.separator + LICENSE_NAME;
    }

    public static String getByteEffectComposerPath() {
        return baseDir() + "ComposeMakeup" + File.separator + "composer" + File.separator;
    }

    public static String getByteEffectMakeupPath() {
        return baseDir() + "ComposeMakeup" + File.separator;
    }

    /** Unpacks the bundled models and makeup when the files on disk are missing or differ. */
    public static void copyModels() {
        if (!ENABLE_BYTE_EFFECT) {
            return;
        }
        if (!ByteEffectModelCheck.checkZipNeedCopyAndUnZip(getByteEffectModelPath())) {
            unpackAsset(MODEL_ZIP, baseDir());
        }
        if (!ByteEffectMakeupCheck.checkZipNeedCopyAndUnZip(baseDir())) {
            unpackAsset(MAKEUP_ZIP, baseDir());
        }
    }

    private static void unpackAsset(String asset, String destDir) {
        Context c = AppEnvLite.getContext();
        if (c == null) {
            return;
        }
        File tmp = new File(c.getCacheDir(), asset);
        try (InputStream in = c.getAssets().open(asset); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            Log.w(TAG, "no bundled " + asset + ": " + e.getMessage());
            tmp.delete();
            return;
        }
        try {
            ZipUtils.unzip(tmp.getAbsolutePath(), destDir);
        } catch (Exception e) {
            Log.w(TAG, "unzip " + asset, e);
        } finally {
            tmp.delete();
        }
    }

    /** Cloud control value {"enable": 0|1}; 0 turns the engine off on this phone. */
    public static void setControl(String value) {
        PreferenceManagerLite.setString(KEY_CONTROL, value == null ? "" : value);
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject json = new JSONObject(value);
                if (json.has("enable")) {
                    ENABLE_BYTE_EFFECT = json.optInt("enable", 1) == 1;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** The beauty tip is shown until the user has seen it once. */
    public static boolean getShowTips() {
        return PreferenceManagerLite.getBoolean(KEY_SHOW_TIPS, true);
    }

    public static void setShowTips(boolean show) {
        PreferenceManagerLite.setBoolean(KEY_SHOW_TIPS, show);
    }

    /** Tells the user that the beauty effects stopped because their licence ran out. */
    public static void showByteOutDate(Activity activity, Object extra) {
        Log.w(TAG, "effect licence expired: " + extra);
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, R.string.corerest_byte_effect_expired, Toast.LENGTH_LONG).show();
        }
    }
}
