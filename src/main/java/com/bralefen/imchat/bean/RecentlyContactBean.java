/*
 * Subclass of ContactBean that adds no fields or methods of its own.
 */
package com.bralefen.imchat.bean;

public class RecentlyContactBean extends ContactBean{
}
