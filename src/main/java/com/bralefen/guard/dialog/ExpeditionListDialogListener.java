/*
 * Single-method callback with no arguments, so implementers receive no event data.
 */
package com.bralefen.guard.dialog;

public interface ExpeditionListDialogListener {
    void onClick();
}
