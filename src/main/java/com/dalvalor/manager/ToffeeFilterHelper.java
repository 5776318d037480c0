/*
 * Builds a fixed catalog of filters from parallel arrays once, when the class is first loaded.
 * Index i of colors, assetNames and resIds, together with the i-th string of the
 * filter_descriptions resource array, forms one ToffeeFilterBean with id "filter" + i. The beans
 * are kept in filters in index order, and findFilter looks one up by that id.
 */
package com.dalvalor.manager;

import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeFilterBean;

import java.util.ArrayList;
import java.util.List;

public class ToffeeFilterHelper {

    /**
     * Parallel by index to assetNames, resIds and descriptions; reordering one array without the
     * others pairs the wrong values in each bean.
     */
    public static final int[] colors = {
            -4737097,
            -13911345,
            -1094580,
            -8547368,
            -17966,
            -2076538,
            -1926764,
            -1080319,
            -7618657,
            -16219,
            -17966,
            -10952992,
            -11350849,
            -20843,
            -13990712,
            -1202610,
            -7859694,
            -37967,
            -1590153,
            -10196871,
            -4994072,
            -11781910
    };

    public static final String[] assetNames = {
            "mlp_normal.png",
            "mlp_fresh",
            "mlp_nature",
            "ext_mlp_modeng",
            "ext_mlp_yinghua",
            "mlp_lolita",
            "mlp_vivid",
            "ext_mlp_meishixiangcun",
            "ext_mlp_shenmi",
            "mlp_rosy",
            "ext_mlp_xinxian",
            "mlp_beach",
            "ext_mlp_tonghua",
            "ext_mlp_brannan",
            "ext_mlp_haidao",
            "mlp_coral",
            "mlp_pink",
            "mlp_urban",
            "ext_mlp_valencia",
            "mlp_vintage",
            "ext_mlp_inkwell",
            "ext_mlp_clean"
    };

    public static final int[] resIds = {
            R.drawable.ic_filter_normal,
            R.drawable.ic_filter_fresh,
            R.drawable.ic_filter_nature,
            R.drawable.ic_filter_modeng,
            R.drawable.ic_filter_yinghua,
            R.drawable.ic_filter_lolita,
            R.drawable.ic_filter_vivid,
            R.drawable.ic_filter_meishixiangcun,
            R.drawable.ic_filter_shenmi,
            R.drawable.ic_filter_rosy,
            R.drawable.ic_filter_xinxian,
            R.drawable.ic_filter_beach,
            R.drawable.ic_filter_xinxian,
            R.drawable.ic_filter_brannan,
            R.drawable.ic_filter_yinghua,
            R.drawable.ic_filter_coral,
            R.drawable.ic_filter_pink,
            R.drawable.ic_filter_xinxian,
            R.drawable.ic_filter_valencia,
            R.drawable.ic_filter_vintage,
            R.drawable.ic_filter_inkwell,
            R.drawable.ic_filter_clean,
    };

    /**
     * Read during class initialization, so AppEnvLite.getContext() must already return a context
     * when this class is first touched; its length sets how many filters exist.
     */
    public static final String[] descriptions = AppEnvLite.getContext().getResources().getStringArray(R.array.filter_descriptions);

    public static final List<ToffeeFilterBean> filters = new ArrayList<>();

    static {
        // Indexes the other arrays by the description count, so each must have at least as many
        // entries or class initialization throws; for example, i = 3 gives filter3 with assetName
        // ext_mlp_modeng and ic_filter_modeng.
        for (int i = 0; i < descriptions.length; i++) {
            ToffeeFilterBean fil = new ToffeeFilterBean();
            fil.filterId = "filter" + i;
            fil.des = descriptions[i];
            fil.assetName = assetNames[i];
            fil.mColor = colors[i];
            fil.mResId = resIds[i];
            filters.add(fil);
        }
    }

    /**
     * Linear scan that returns the first bean whose filterId equals the argument, so "filter0"
     * gives the mlp_normal.png entry; null, empty or unknown ids give null.
     */
    public static ToffeeFilterBean findFilter(String filterId) {
        if (filters != null && !TextUtils.isEmpty(filterId)) {
            for (int i = 0; i < descriptions.length; i++) {
                ToffeeFilterBean filter = filters.get(i);
                if (filter != null && !TextUtils.isEmpty(filter.filterId) && filter.filterId.equals(filterId)) {
                    return filter;
                }
            }
        }
        return null;
    }
}
