package com.dalvalor.manager;

import android.text.TextUtils;

import com.dalvalor.info.ToffeeBaseListResponseBean;
import com.dalvalor.info.ToffeeTabCategory;
import com.dalvalor.network.AbsCameraHttpListener;
import com.dalvalor.network.ToffeeGsonUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Categories (tabs) of the face materials: the server's list is kept per material kind, and its
 * last answer is cached so that a later start shows the tabs before the server answers.
 */
public class ToffeeFaceuCategoryManagerV2 extends ToffeeMaterialManager<ToffeeTabCategory> {

    private static final ToffeeFaceuCategoryManagerV2 sInstance = new ToffeeFaceuCategoryManagerV2();

    private final Map<ToffeeCategoryType, List<ToffeeTabCategory>> categories = new EnumMap<>(ToffeeCategoryType.class);

    public static ToffeeFaceuCategoryManagerV2 getInstance() {
        return sInstance;
    }

    /** The face tabs: the cached ones first, then the server's. */
    public void loadCategories(GetCategoryCallBack<ToffeeTabCategory> callBack) {
        loadCategories(ToffeeCategoryType.faceu, callBack, ToffeeTabCategory.class);
    }

    /** Tabs of the kind as last received, or null when none came yet. */
    public synchronized List<ToffeeTabCategory> getCategories(ToffeeCategoryType type) {
        List<ToffeeTabCategory> list = categories.get(type);
        return list == null ? null : new ArrayList<>(list);
    }

    @Override
    protected ArrayList<ToffeeTabCategory> parseCache(String cacheJson) {
        if (TextUtils.isEmpty(cacheJson)) {
            return null;
        }
        try {
            ToffeeBaseListResponseBean<ToffeeTabCategory> bean = ToffeeGsonUtils.fromJson(cacheJson,
                    AbsCameraHttpListener.type(ToffeeBaseListResponseBean.class, ToffeeTabCategory.class));
            return bean == null ? null : bean.data;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected synchronized void handleResult(List<ToffeeTabCategory> list, ToffeeCategoryType type, String msg, int errno) {
        categories.put(type, new ArrayList<>(list));
    }
}
