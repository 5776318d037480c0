package com.bralefen.keybroad.view;

/**
 * Back pressed while an input field has the focus (BackEditText).
 */
public interface OnBackPressedListener {

    /** True keeps the back key from closing the keyboard. */
    boolean interceptBackPressed();

    /** Back pressed: true when the listener handled it (e.g. closed a panel). */
    boolean onBackPressed();
}
