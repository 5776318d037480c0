/*
 * Holds a cart list of goods for one instance, keeping only goods with a non-empty unit so they
 * can be removed by unit later.
 */
package com.bralefen.virtualimage.manager;

import android.text.TextUtils;

import com.bralefen.virtualimage.info.VirtualGoodsInfo;

import java.util.ArrayList;
import java.util.List;

public class VirtualShoppingCartManager {
    private List<VirtualGoodsInfo> goods = new ArrayList<>();

    public int getCount() {
        if (goods != null) {
            return goods.size();
        } else {
            return 0;
        }
    }

    public void addGoods(VirtualGoodsInfo info) {
        if (info != null && !TextUtils.isEmpty(info.getUnit())) {
            goods.add(info);
        }
    }

    public List<VirtualGoodsInfo> getGoods() {
        return goods;
    }

    public void removeGoodsByUnit(String unit) {
        if(TextUtils.isEmpty(unit)){
            return;
        }
        // Walks backwards so removing index i skips no entry; every match with that unit goes, not
        // just the first.
        for (int i = goods.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(goods.get(i).getUnit(), unit)) {
                goods.remove(i);
            }
        }
    }

    public void clear() {
        if (goods != null) {
            goods.clear();
        }
    }
}
