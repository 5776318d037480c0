/*
 * Memberless marker type that the group hall section holders implement.
 */
package com.bralefen.knightgroup.bean;

public interface GroupHallBase {
}
