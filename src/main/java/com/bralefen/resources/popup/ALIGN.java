package com.bralefen.resources.popup;

/**
 * Define enum for alignment of tooltip. Possibilities: [START, CENTER].
 */
public enum ALIGN {

    /**
     * Only START and CENTER exist; there is no end alignment.
     */
    START, CENTER
}
