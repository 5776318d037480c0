/*
 * Defines a class with no members, so its instances carry no data.
 */
package com.bralefen.virtualimage.info;

public class VirtualWearInfo {
}
