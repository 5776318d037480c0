package kuaiya.start;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host piece for Robolectric (robolectric.properties): stand-in for the native config reader of
 * the plugin loader (com.bralefen.dynamicloader.Config, library dl-lib, not in this build). On a
 * device it gives DynamicLoaderMgr the JSON list of plugin files (native engines and models) to
 * fetch after install. This build's engines are Java stand-ins that load nothing from disk, so the
 * list is empty: the loader finds nothing to fetch and reports the loaded state, as it does on a
 * device once every listed file is on disk.
 */
@Implements(className = "com.bralefen.dynamicloader.Config")
public class ShadowDynamicLoaderConfig {

    @Implementation
    protected static String readConfig(AssetManager assetManager) {
        return "[]";
    }
}
