package com.bralefen.bean.event;

/**
 * Asks the share entry to refresh the red dot of the treasure box.
 */
public class RefreshShareTreasureBoxDot {

}
