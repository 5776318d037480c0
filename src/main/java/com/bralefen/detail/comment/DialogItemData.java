/*
 * One list row: which layout to use and the user it shows.
 */
package com.bralefen.detail.comment;

public class DialogItemData {
    public int viewType;

    public DialogPackageUser user;
}
