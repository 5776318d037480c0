/*
 * Callback for asking a filter holder to reset its filter.
 */
package com.bralefen.nearby.filter;

public interface NearbyFilterController {
    void resetFilter();
}
