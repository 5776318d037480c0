package com.bralefen.detail.Comment;

import com.bralefen.bean.AuchorBean;

import java.util.Comparator;

/** Orders a room's audience list: higher user level first; users without data last. */
public class ListComparator implements Comparator<AuchorBean> {

    @Override
    public int compare(AuchorBean a, AuchorBean b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        return Integer.compare(b.level, a.level);
    }
}
