/*
 * Callback that delivers a selected person item to its listener.
 */
package com.bralefen.dynamicpublish.atperson;

import org.jetbrains.annotations.NotNull;

public interface OnPersonSelectListener {
    void onPersonSelected(@NotNull PersonDataItem dataItem);
}
