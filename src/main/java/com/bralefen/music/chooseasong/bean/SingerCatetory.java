/*
 * Parses a JSON category list into a flat list with one entry per sub-category, each carrying its
 * parent's category name. The first sub-category of every category gets first set to true, so a
 * caller can tell where a new parent group starts. Failures are caught, and whatever was parsed
 * before them is returned.
 */
package com.bralefen.music.chooseasong.bean;

import android.text.TextUtils;

import com.bralefen.utils.LivingLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingerCatetory {

    public String categoryName;
    /**
     * True only for the first sub-category within its parent category.
     */
    public boolean first = false;
    public String subCategoryId;
    public String subCategoryName;

    public static ArrayList<SingerCatetory> parseCategories(String data) {
        ArrayList<SingerCatetory> bean = new ArrayList<SingerCatetory>();
        if (TextUtils.isEmpty(data)) {
            LivingLog.logDebug("歌手分类", "歌手分类------数据是null，无法解析");
            return bean;
        }
        LivingLog.logDebug("歌手分类", "歌手分类------数据=====" + data);
        try {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A response without "categories" throws here, and the method returns the empty
                // list.
                JSONArray categories = jsonObject.getJSONArray("categories");
                if (categories != null) {
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject singerJsonObject = (JSONObject) (categories.get(i));
                        if (singerJsonObject != null) {
                            // A category without "sub_categories" throws here, which stops parsing
                            // at that category.
                            JSONArray subCategories = singerJsonObject.getJSONArray("sub_categories");
                            if (categories != null) {
                                for (int j = 0; j < subCategories.length(); j++) {
                                    SingerCatetory singerCatetory = new SingerCatetory();
                                    singerCatetory.categoryName = singerJsonObject.optString("category_name");
                                    String.valueOf(i);
                                    // For example, a category with sub-categories A and B yields
                                    // two entries: A with first true and B with first false.
                                    if(j == 0) {
                                        singerCatetory.first = true;
                                    } else {
                                        singerCatetory.first = false;
                                    }
                                    JSONObject subCategoriesJsonObject = (JSONObject) (subCategories.get(j));
                                    if (subCategoriesJsonObject != null) {
                                        // optString turns a missing "id" or "name" into an empty
                                        // string rather than null.
                                        singerCatetory.subCategoryId = subCategoriesJsonObject.optString("id");
                                        singerCatetory.subCategoryName = subCategoriesJsonObject.optString("name");
                                        String cover = subCategoriesJsonObject.optString("cover");
                                    }
                                    bean.add(singerCatetory);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return bean;
    }


}
