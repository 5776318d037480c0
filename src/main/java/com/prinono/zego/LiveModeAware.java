/*
 * Declares an empty interface with no methods or constants.
 */
package com.prinono.zego;

public interface LiveModeAware {
}
