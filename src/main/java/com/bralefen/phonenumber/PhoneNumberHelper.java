package com.bralefen.phonenumber;

import com.bralefen.phonenumber.model.PhoneNumberBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Orders the area-code list: the pinned entries (initial "☆") stay on top in their order, the
 * others follow by the first letter of their pinyin. Each group's first row shows its letter, and
 * the index maps each letter to that row.
 */
public class PhoneNumberHelper {

    public static final String PINNED = "☆";

    private static final PhoneNumberHelper INSTANCE = new PhoneNumberHelper();

    public static PhoneNumberHelper getInstance() {
        return INSTANCE;
    }

    public void sortAndIndex(List<PhoneNumberBean> beans, Map<String, Integer> letterPositions) {
        List<PhoneNumberBean> pinned = new ArrayList<>();
        List<PhoneNumberBean> others = new ArrayList<>();
        for (PhoneNumberBean bean : beans) {
            if (bean == null) {
                continue;
            }
            if (PINNED.equals(bean.initial) || bean.pinyin == null || bean.pinyin.isEmpty()) {
                pinned.add(bean);
            } else {
                others.add(bean);
            }
        }
        Collections.sort(others);
        beans.clear();
        beans.addAll(pinned);
        beans.addAll(others);
        letterPositions.clear();
        String last = null;
        for (int i = 0; i < beans.size(); i++) {
            PhoneNumberBean bean = beans.get(i);
            String letter = pinned.contains(bean) ? PINNED : bean.pinyin.substring(0, 1).toUpperCase();
            bean.isShowPY = !letter.equals(last);
            if (bean.isShowPY) {
                letterPositions.put(letter, i);
            }
            last = letter;
        }
    }
}
