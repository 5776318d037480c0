/*
 * Plain event holder for a red-point type and an event id, both 0 by default, with no parceling.
 */
package com.bralefen.sunshine.bean;

public class SunShineEventBusBean {

    public int redPointType = 0;

    public int eventId = 0;

    public SunShineEventBusBean() {
    }

}
