/*
 * Static lookup tables for beauty filters and face-deform parameters, all filled in static
 * initializers when the class loads. There are two filter families: filterKeys with its qhFilters
 * items, and byteFilterKeys with its byteFilters items. In each family a key's position in the key
 * array serves as its numeric id. buildFilterItems turns the first family into UI FilterItems in
 * array order. The index lookups fall back to 0, the "normal" entry, when a key is unknown.
 */
package com.bralefen.live.hd;

import android.text.TextUtils;
import android.util.SparseArray;

import com.bralefen.baseui.R;
import com.bralefen.live.effect.FilterView.FilterItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *美颜常量
 */

public class BeautyConstant {

    /**
     * A key's position is its id for filterKeyById, buildFilterItems and indexOfFilterKey. A key
     * added here without a qhFilters entry is dropped by buildFilterItems, and filterKeyById only
     * covers 0 to 16.
     */
    public static final String[] filterKeys = new String[]{
        "normal",
        "qiuse", "xiari", "abaose", "jingni",
        "liangli", "xiaoqingxin", "tianmi",
        "heibai", "rixi", "jiaopian","ziran",
        "liangbai", "fennen", "shaonv",
        "haibin", "shanhu" };

    /**
     * Maps each id from 0 to 16 to filterKeys at that id, which is one entry for each of the 17
     * keys. This static block must come after the array declaration because static initializers
     * run in textual order.
     */
    public static final SparseArray<String> filterKeyById = new SparseArray<>();
    static {
        filterKeyById.put(0, filterKeys[0]);
        filterKeyById.put(1, filterKeys[1]);
        filterKeyById.put(2, filterKeys[2]);
        filterKeyById.put(3, filterKeys[3]);
        filterKeyById.put(4, filterKeys[4]);
        filterKeyById.put(5, filterKeys[5]);
        filterKeyById.put(6, filterKeys[6]);
        filterKeyById.put(7, filterKeys[7]);
        filterKeyById.put(8, filterKeys[8]);
        filterKeyById.put(9, filterKeys[9]);
        filterKeyById.put(10, filterKeys[10]);
        filterKeyById.put(11, filterKeys[11]);
        filterKeyById.put(12, filterKeys[12]);
        filterKeyById.put(13, filterKeys[13]);
        filterKeyById.put(14, filterKeys[14]);
        filterKeyById.put(15, filterKeys[15]);
        filterKeyById.put(16, filterKeys[16]);
    }

    /**
     * imagePath holds a filter resource name such as "Filter_02_14" rather than a file path.
     * intensity is 0 for "normal" and 0.4 or 0.5 for the others.
     */
    public static final class ByteFilterItem {
        public String key;
        public String displayName;
        public String imagePath;
        public float intensity;
        public int iconRes;

        public ByteFilterItem(String key, String displayName, String imagePath, float intensity, int iconRes) {
            this.key = key;
            this.displayName = displayName;
            this.imagePath = imagePath;
            this.intensity = intensity;
            this.iconRes = iconRes;
        }
    }
    /**
     * type is 0 for the entries backed by "mlp_*.imageset" images and 1 for the three backed by
     * "hj_*" folders.
     */
    public static class QhFilterItem {
        public String key;
        public String displayName;
        public String imagePath;
        public int type;
        public int iconRes;

        public QhFilterItem(String key, String displayName, String imagePath, int type, int iconRes) {
            this.key = key;
            this.displayName = displayName;
            this.imagePath = imagePath;
            this.type = type;
            this.iconRes = iconRes;
        }
    }
    /**
     * Keyed by exactly the strings in filterKeys, so each of the 17 keys resolves to an item.
     */
    public static final Map<String, QhFilterItem> qhFilters;
    static {

        qhFilters = new HashMap<>();
        // The "normal" entry has an empty image path, meaning no image is attached.
        qhFilters.put(filterKeys[0], new QhFilterItem(filterKeys[0], "原图", "", 0, R.drawable.O));
        // Paths are joined with File.separator, for example "mlp_qs.imageset" + "/" + "mlp_qs.png"
        // on Android.
        qhFilters.put(filterKeys[1], new QhFilterItem(filterKeys[1], "秋色", "mlp_qs.imageset"+ File.separator+"mlp_qs.png", 0, R.drawable.P));
        qhFilters.put(filterKeys[2], new QhFilterItem(filterKeys[2], "夏日", "mlp_xr.imageset"+ File.separator+"mlp_xr.png", 0, R.drawable.V));
        qhFilters.put(filterKeys[3], new QhFilterItem(filterKeys[3], "阿宝色", "mlp_abs.imageset"+ File.separator+"mlp_abs.png", 0, R.drawable.G));
        qhFilters.put(filterKeys[4], new QhFilterItem(filterKeys[4], "静谧", "mlp_jm.imageset"+ File.separator+"mlp_jm.png", 0, R.drawable.L));
        qhFilters.put(filterKeys[5], new QhFilterItem(filterKeys[5], "靓丽", "mlp_ll.imageset"+File.separator+"mlp_ll.png", 0, R.drawable.N));
        qhFilters.put(filterKeys[6], new QhFilterItem(filterKeys[6], "小清新", "mlp_xqx.imageset"+File.separator+"mlp_xqx.png", 0, R.drawable.U));
        qhFilters.put(filterKeys[7], new QhFilterItem(filterKeys[7], "甜蜜", "mlp_tm.imageset"+File.separator+"mlp_tm.png", 0, R.drawable.T));
        qhFilters.put(filterKeys[8], new QhFilterItem(filterKeys[8], "黑白", "mlp_hb.imageset"+File.separator+"mlp_hb.png", 0, R.drawable.J));
        qhFilters.put(filterKeys[9], new QhFilterItem(filterKeys[9], "日系", "mlp_rx.imageset"+File.separator+"mlp_rx.png", 0, R.drawable.Q));
        qhFilters.put(filterKeys[10], new QhFilterItem(filterKeys[10], "胶片", "mlp_jp.imageset"+File.separator+"mlp_jp.png", 0, R.drawable.K));
        qhFilters.put(filterKeys[11], new QhFilterItem(filterKeys[11], "自然", "mlp_zr.imageset"+File.separator+"mlp_zr.png", 0, R.drawable.W));
        qhFilters.put(filterKeys[12], new QhFilterItem(filterKeys[12], "亮白", "mlp_lb.imageset"+File.separator+"mlp_lb.png", 0, R.drawable.M));
        qhFilters.put(filterKeys[13], new QhFilterItem(filterKeys[13], "粉嫩", "mlp_fn.imageset"+File.separator+"mlp_fn.png", 0, R.drawable.H));
        // These last three use type 1 and a different folder and file naming than the entries
        // above.
        qhFilters.put(filterKeys[14], new QhFilterItem(filterKeys[14], "少女", "hj_luolita"+File.separator+"hj_luolita_1.png", 1, R.drawable.S));
        qhFilters.put(filterKeys[15], new QhFilterItem(filterKeys[15], "海滨", "hj_haibin" + File.separator + "hj_haibin_1.png", 1, R.drawable.I));
        qhFilters.put(filterKeys[16], new QhFilterItem(filterKeys[16], "珊瑚", "hj_shanhu" + File.separator + "hj_shanhu_1.png", 1, R.drawable.R));

    }

    /**
     * Ids must be between 6 and 23. For any other id SparseArray.get returns null, so
     * getDeformName returns null and getDeformValue throws NullPointerException when unboxing to
     * float.
     */
    public static String getDeformName(int index) {
        return deformNames.get(index);
    }
    public static float getDeformValue(int index) {
        return deformValues.get(index);
    }
    /**
     * Both arrays are filled in the static block below, even though the accessors above are
     * declared first.
     */
    public static SparseArray<String> deformNames;
    public static SparseArray<Float> deformValues;
    static {
        deformNames = new SparseArray<String>();
        deformNames.put(6, "Internal_Deform_Face");
        deformNames.put(7, "Internal_Deform_CutFace");
        deformNames.put(8, "Internal_Deform_Zoom_Cheekbone");
        deformNames.put(9, "Internal_Deform_Zoom_Jawbone");
        deformNames.put(10, "Internal_Deform_Nose");
        deformNames.put(11, "Internal_Deform_MovNose");
        deformNames.put(12, "Internal_Deform_Chin");
        deformNames.put(13, "Internal_Deform_Forehead");
        deformNames.put(14, "Internal_Deform_RotateEye");
        deformNames.put(15, "Internal_Deform_ZoomMouth");
        deformNames.put(16, "Internal_Deform_MouthCorner");
        deformNames.put(17, "Internal_Eye_Spacing");
        deformNames.put(18, "Internal_Deform_Eye_Move");
        deformNames.put(19, "Internal_Deform_MovMouth");
        deformNames.put(20, "BEF_BEAUTY_WHITEN_TEETH");
        deformNames.put(21, "BEF_BEAUTY_BRIGHTEN_EYE");
        deformNames.put(22, "BEF_BEAUTY_SMILES_FOLDS");
        deformNames.put(23, "BEF_BEAUTY_REMOVE_POUCH");
        // Uses the same 18 ids as deformNames, and each starts at 0.0f.
        deformValues = new SparseArray<Float>();
        deformValues.put(6, 0.0f);
        deformValues.put(7, 0.0f);
        deformValues.put(8, 0.0f);
        deformValues.put(9, 0.0f);
        deformValues.put(10, 0.0f);
        deformValues.put(11, 0.0f);
        deformValues.put(12, 0.0f);
        deformValues.put(13, 0.0f);
        deformValues.put(14, 0.0f);
        deformValues.put(15, 0.0f);
        deformValues.put(16, 0.0f);
        deformValues.put(17, 0.0f);
        deformValues.put(18, 0.0f);
        deformValues.put(19, 0.0f);
        deformValues.put(20, 0.0f);
        deformValues.put(21, 0.0f);
        deformValues.put(22, 0.0f);
        deformValues.put(23, 0.0f);
    }

    /**
     * This array's position is the id returned by indexOfByteFilterKey, so "mitao" gives 7. It is
     * declared before the static block that reads it.
     */
    public static final String[] byteFilterKeys = new String[]{"normal",
            "cream", "lolita", "lianaichaotian", "oxgen", "lengyang", "makalong", "mitao", "yinhua", "haibianrenxiang", "wenrou"};

    /**
     * Private, so it is reached only through getByteFilter and findByteFilter, which do the same
     * lookup and return null for an unknown key.
     */
    private static Map<String, ByteFilterItem> byteFilters;
    static {
        byteFilters = new HashMap<>();
        byteFilters.put(byteFilterKeys[0], new ByteFilterItem(byteFilterKeys[0], "原图", "", 0, R.drawable.V1));
        byteFilters.put(byteFilterKeys[1], new ByteFilterItem(byteFilterKeys[1], "奶油", "Filter_02_14", 0.5f, R.drawable.R1));
        byteFilters.put(byteFilterKeys[2], new ByteFilterItem(byteFilterKeys[2], "洛丽塔", "Filter_05_10", 0.4f, R.drawable.T1));
        byteFilters.put(byteFilterKeys[3], new ByteFilterItem(byteFilterKeys[3], "恋爱超甜", "Filter_24_Po2", 0.5f, R.drawable.Y1));
        byteFilters.put(byteFilterKeys[4], new ByteFilterItem(byteFilterKeys[4], "氧气", "Filter_03_20", 0.4f, R.drawable.W1));
        byteFilters.put(byteFilterKeys[5], new ByteFilterItem(byteFilterKeys[5], "冷氧", "Filter_30_Po8", 0.4f, R.drawable.Q1));
        byteFilters.put(byteFilterKeys[6], new ByteFilterItem(byteFilterKeys[6], "马卡龙", "Filter_07_06", 0.5f, R.drawable.U1));
        byteFilters.put(byteFilterKeys[7], new ByteFilterItem(byteFilterKeys[7], "蜜桃", "Filter_06_03", 0.5f, R.drawable.S1));
        byteFilters.put(byteFilterKeys[8], new ByteFilterItem(byteFilterKeys[8], "樱花", "Filter_09_19", 0.5f, R.drawable.P1));
        byteFilters.put(byteFilterKeys[9], new ByteFilterItem(byteFilterKeys[9], "海边人像", "Filter_31_Po9", 0.5f, R.drawable.X1));
        byteFilters.put(byteFilterKeys[10], new ByteFilterItem(byteFilterKeys[10], "温柔", "Filter_23_Po1", 0.5f, R.drawable.Z1));
    }

    public static ByteFilterItem getByteFilter(String name) {
        return byteFilters.get(name);
    }

    /**
     * Each item's id is its position in filterKeys, so "xiari" gets 2. A key without a qhFilters
     * item would be skipped, which leaves a gap in the ids but not in the list.
     */
    public static List<FilterItem> buildFilterItems() {
        List<FilterItem> items = new ArrayList<>();
        for (int i = 0; i < filterKeys.length; i++) {
            QhFilterItem key = getQhFilter(filterKeys[i]);
            if (key != null) {
                FilterItem item = new FilterItem(i, key.key, key.imagePath, key.displayName, key.iconRes);
                items.add(item);
            }
        }
        return items;
    }

    public static ByteFilterItem findByteFilter(String filterKey) {
        return byteFilters.get(filterKey);
    }

    public static QhFilterItem getQhFilter(String filterKey) {
        return qhFilters.get(filterKey);
    }

    /**
     * An unknown or null key returns 0, the same as "normal", so a miss cannot be told apart from
     * the first entry. For example, "wenrou" gives 10 and "foo" gives 0.
     */
    public static int indexOfByteFilterKey(String key) {
        for (int i = 0; i < byteFilterKeys.length; i++) {
            if (TextUtils.equals(byteFilterKeys[i], key)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same fallback as above for filterKeys: "heibai" gives 8, while an unknown or null key gives
     * 0.
     */
    public static int indexOfFilterKey(String key) {
        for (int i = 0; i < filterKeys.length; i++) {
            if (TextUtils.equals(filterKeys[i], key)) {
                return i;
            }
        }
        return 0;
    }
}
