/*
 * Carries one unloaded count, fixed at construction, for posting as an event.
 */
package com.bralefen.virtualpreload.preload;

public class EventBusUnLoadZipNotifyBean {

    public int unLoadCounts = 0;

    public EventBusUnLoadZipNotifyBean(int unLoadCounts) {
        this.unLoadCounts = unLoadCounts;
    }
}
