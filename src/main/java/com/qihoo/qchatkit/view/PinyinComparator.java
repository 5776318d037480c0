/*
 * Orders group members for a sorted list: null members come first, then members with an empty full
 * pinyin, then the rest by full pinyin. Any name whose short pinyin starts with '#' is placed
 * after the others.
 */
package com.qihoo.qchatkit.view;

import android.text.TextUtils;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QHGroupMember;

import java.util.Comparator;

public class PinyinComparator implements Comparator {


    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be QHGroupMember, and any other type throws ClassCastException.
        BizUser user1 = (QHGroupMember) o1;
        BizUser user2 = (QHGroupMember) o2;
        if (user1 == null) {
            return user2 == null ? 0 : -1;
        }
        if (user2 == null) {
            return 1;
        }
        if (TextUtils.isEmpty(user1.getNicknamePYFull())) {
            return TextUtils.isEmpty(user2.getNicknamePYFull()) ? 0 : -1;
        }
        if (TextUtils.isEmpty(user2.getNicknamePYFull())) {
            return 1;
        }

        char isNum1 = user1.getNicknamePY().charAt(0);
        char isNum2 = user2.getNicknamePY().charAt(0);
        if (isNum1 == '#' && isNum2 != '#') {
            return 1;
        }
        if (isNum1 != '#' && isNum2 == '#') {
            return -1;
        }
        return user1.getNicknamePYFull().compareTo(user2.getNicknamePYFull());
    }
}
