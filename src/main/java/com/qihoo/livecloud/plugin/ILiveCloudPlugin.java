package com.qihoo.livecloud.plugin;

/**
 * A component of the live cloud SDK that may or may not be present in the app (its native library
 * and the plugins it needs). Callers check isPluginValid() before they use the component.
 */
public abstract class ILiveCloudPlugin {

    /** Short name of the component. */
    public abstract String getTag();

    /** True when the component and everything it depends on can be used. */
    public abstract boolean isPluginValid();
}
