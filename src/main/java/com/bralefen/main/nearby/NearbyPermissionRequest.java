/*
 * Declares an empty final class with no members or behaviour.
 */
package com.bralefen.main.nearby;

public final class NearbyPermissionRequest {
}
