/*
 * Callbacks from a face-item list for refreshed data, a long click at a position and a click on an
 * item.
 */
package com.dalvalor.listener;

import android.view.View;

import com.dalvalor.info.ToffeeFaceItemBean;

public interface IToffeeDataChangedListener {
    void onDataChanged();
    void onItemLongClick(View view, int position);
    void onItemClick(ToffeeFaceItemBean faceuItem);
}
