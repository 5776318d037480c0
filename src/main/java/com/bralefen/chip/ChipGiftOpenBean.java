package com.bralefen.chip;

/**
 * The server's answer to opening a chip gift. type 1 shows the result in a dialog (when dialog is
 * set), type 2 opens jump_to in an H5 page, any other type flies the icon to the anchor;
 * is_null means the chip held nothing.
 */
public class ChipGiftOpenBean {
    public int type;
    public boolean is_null;
    public String jump_to;
    public DialogInfo dialog;

    /** What the result dialog shows. */
    public static class DialogInfo {
        public String title;
        public String content;
        public String image;
        public String button;
        public String jump_to;
    }
}
