/*
 * Public alias for the package-private video callback; adds no methods.
 */
package com.bralefen.h5plugin;

public interface H5Listener extends H5PlayVideoListener {
}
