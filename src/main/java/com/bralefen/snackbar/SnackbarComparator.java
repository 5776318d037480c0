/*
 * Orders push pop-window beans by ascending weight, so after a sort the highest weight comes last.
 * A null on either side compares as equal, and any other type fails the cast.
 */
package com.bralefen.snackbar;

import com.bralefen.push.bean.PushPopWindowBean;

import java.util.Comparator;

public class SnackbarComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        if (o1 != null && o2 != null) {
            PushPopWindowBean lhs = (PushPopWindowBean) o1;
            PushPopWindowBean rhs = (PushPopWindowBean) o2;
            if (lhs.weight > rhs.weight) {
                return 1;
            } else if (lhs.weight < rhs.weight) {
                return -1;
            } else {
                return 0;
            }
        }
        return 0;
    }
}
