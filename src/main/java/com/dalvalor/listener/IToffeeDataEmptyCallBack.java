/*
 * Reports that a category of a given type has no data, together with whether the load succeeded.
 */
package com.dalvalor.listener;

import com.dalvalor.info.ToffeeTabCategory;
import com.dalvalor.manager.ToffeeCategoryType;

public interface IToffeeDataEmptyCallBack {
    void onDataEmpty(ToffeeCategoryType type, ToffeeTabCategory category, boolean isSucceed);
}
