/*
 * Groups a type index, total count and load state with a page list; it starts with an empty list
 * and load state zero.
 */
package com.bralefen.face.model;

import java.util.ArrayList;
import java.util.List;

public class EmojiTypeListModel {
    public int typeIndex;
    public int totalCount;
    public List<EmojiPageModel> pages;
    public int loadState;

    public EmojiTypeListModel(){
        pages = new ArrayList<>();
        loadState = 0;
    }
}
