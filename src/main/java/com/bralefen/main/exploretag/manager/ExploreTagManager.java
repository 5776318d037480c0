/*
 * Keeps the explore tab's category list in a process-wide static cache. The cache is filled from
 * JSON text saved in preferences, or from a built-in default config when nothing is saved.
 * loadCategories passes that text to parseCategories, which keeps only displayed entries, marks
 * tangram entries and applies the current city map option before swapping the cache under
 * cacheLock. getCategories then hands out filtered copies. requestCategories fetches a fresh list,
 * writes it to preferences and forces a reload, while saveToPreference lets the tag editor write
 * an edited list back. Instance methods fetch the full tag lists and save the user's chosen ranks.
 */
package com.bralefen.main.exploretag.manager;

import android.text.TextUtils;
import android.util.Log;

import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.google.gson.Gson;
import com.bralefen.main.exploretag.map.customview.localmenu.MapOptionMenu;
import com.bralefen.main.exploretag.map.customview.localmenu.MyMapOption;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.XpackVarConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All category state is static, so the eager instance and any instance created elsewhere share the
 * same cache.
 */
public class ExploreTagManager {
    /**
     * Null until the first load. The list is replaced by a new one rather than edited, and
     * getCategories and getNameByRank copy it before iterating. An empty list means a load ran but
     * parsed nothing.
     */
    private static List<TitleCategoryBean> categoryCache;
    /**
     * Lock taken by saveToPreference and parseCategories when they replace categoryCache.
     */
    private static Object cacheLock = new Object();
    private static ExploreTagManager instance = new ExploreTagManager();

    /**
     * Replaces the cache with a copy of the caller's list and persists it as a JSON object holding
     * one array under the CATEGORIES key, the same shape parseCategories reads back. Null or empty
     * input returns before either step, so neither the cache nor the stored text can be cleared
     * through this method. A JSONException during serialisation is only logged; the cache has
     * already been updated by then, so memory and storage can differ until the next successful
     * save.
     */
    public static void saveToPreference(List<TitleCategoryBean> categories) {
        if (categories == null || categories.size() == 0) {
            return;
        }
        synchronized (cacheLock) {
            categoryCache = new ArrayList<>(categories);
        }
        try {
            JSONArray array = new JSONArray();
            for (TitleCategoryBean category : categories) {
                array.put(category.toJson());
            }
            JSONObject json = new JSONObject();
            json.put(TitleCategoryBean.CATEGORIES, array);
            // Overwrites the same preference that loadCategories reads and requestCategories
            // writes, so the next forced or first load parses this edited list.
            PreferenceManagerLite.putString("explore_category_v2", json.toString());
        } catch (JSONException e) {
            Log.e("ExploreTagManager", "saveInPreference: " + e.getMessage());
        }
    }

    /**
     * Setting the cache back to null makes the next ensureCategoriesLoaded call reparse from
     * preferences.
     */
    public static void clearCache() {
        categoryCache = null;
    }

    /**
     * Collects the names of tangram entries whose mode is 1. Other modes, non-object elements and
     * a null array are skipped, and a null array gives an empty list. For example,
     * [{"mode":1,"name":"live"},{"mode":0,"name":"game"}] yields ["live"]. optString returns an
     * empty string for a missing name, so such an entry with mode 1 adds an empty string.
     */
    private static List<String> parseTangramNames(JSONArray arrayTangram) {
        List<String> list = new ArrayList<>();
        if (arrayTangram == null) return list;
        int length = arrayTangram.length();
        for (int i = 0; i < length; i++) {
            JSONObject obj = arrayTangram.optJSONObject(i);
            if (obj == null) continue;
            if (obj.optInt("mode", 0) == 1 && obj.optString("name") != null) {
                list.add(obj.optString("name"));
            }
        }
        return list;
    }

    /**
     * Returns a fresh copy of the cache with two filters applied in turn, so callers can change
     * the result without touching the shared list. A prior load is required, since the copy is
     * taken straight from categoryCache.
     */
    public static List<TitleCategoryBean> getCategories() {
        // 开关未打开时，移除猜你喜欢和推荐标签
        List<TitleCategoryBean> categories = new ArrayList<>(categoryCache);
        if (!UserUtilsLite.isRecommendEnabled()) {
            Iterator<TitleCategoryBean> iterator = categories.iterator();
            while (iterator.hasNext()) {
                TitleCategoryBean bean = iterator.next();
                // An entry is dropped if it is marked guess-like or if its name equals the
                // literal, whichever holds first.
                if (bean.isGuessLike() || "推荐".equals(bean.name)) {
                    iterator.remove();
                }
            }
        }
        // Xpack 模式下只保留 live 标签
        if (XpackVarConfig.getXpackEnabled()) {
            // Runs after the first filter and keeps only entries whose rank_name is exactly
            // "live". With the built-in default config, that leaves the single entry ranked
            // "live". TextUtils.equals treats a null rank_name as unequal, so such entries are
            // removed too.
            Iterator<TitleCategoryBean> iter = categories.iterator();
            while (iter.hasNext()) {
                TitleCategoryBean bean = iter.next();
                if (!TextUtils.equals(bean.rank_name, "live")) {
                    iter.remove();
                }
            }
        }
        return categories;
    }

    /**
     * The class has no instance fields, so this eager instance only gives callers access to the
     * instance methods.
     */
    public static ExploreTagManager getInstance() {
        return instance;
    }

    /**
     * Loads only if nothing is cached yet. After any load, even one that parsed nothing, it
     * returns immediately.
     */
    public static void ensureCategoriesLoaded() {
        loadCategories(false);
    }

    /**
     * With force false, this does nothing once the cache is non-null. Otherwise it empties the
     * cache, reads the saved text, falls back to the built-in config when that text is null or
     * empty, and parses the result into the cache.
     */
    public static void loadCategories(boolean force) {
        String text;
        if (categoryCache == null || force) {
            // Set before parsing so that, if parsing fails, the cache is an empty non-null list
            // and later non-forced calls do not retry.
            categoryCache = new ArrayList<>();
            text = PreferenceManagerLite.getString("explore_category_v2");
        } else {
            return;
        }
        // Built-in fallback in the same shape the server sends. Each element has a card object, an
        // optional sub list and a category object with display, position, rank_name and style.
        // Every entry here has display 1, so parseCategories keeps all of them.
        String strDefaultCategoryConfig = "{\n" +
                "  \"categories\": [\n" +
                "    {\n" +
                "      \"card\": {\n" +
                "        \"card_name\": \"ad_app_new\",\n" +
                "        \"exist\": \"N\"\n" +
                "      },\n" +
                "      \"sub\": [],\n" +
                "      \"category\": {\n" +
                "        \"display\": 1,\n" +
                "        \"fixed\": 1,\n" +
                "        \"icon\": \"http://image.example/fdbccd4c0211ea648d0a0406485938bb.jpg\",\n" +
                "        \"name\": \"动态\",\n" +
                "        \"position\": 2,\n" +
                "        \"rank_name\": \"hotnewfeeds\",\n" +
                "        \"style\": 1\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"card\": {\n" +
                "        \"card_name\": \"ad_app_new\",\n" +
                "        \"exist\": \"Y\"\n" +
                "      },\n" +
                "      \"category\": {\n" +
                "        \"display\": 1,\n" +
                "        \"fixed\": 1,\n" +
                "        \"icon\": \"http://image.example/601dda9969dfd189cf9d66ae849a2716.jpg\",\n" +
                "        \"name\": \"热门\",\n" +
                "        \"position\": 3,\n" +
                "        \"rank_name\": \"live\",\n" +
                "        \"style\": 1\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"card\": {\n" +
                "        \"card_name\": \"category_52\",\n" +
                "        \"exist\": \"Y\"\n" +
                "      },\n" +
                "      \"category\": {\n" +
                "        \"display\": 1,\n" +
                "        \"fixed\": 1,\n" +
                "        \"icon\": \"http://img.example/Object.access/app-img/YTAzNGU2NDFkYjVhYWY1ZTc0Y2UyYzZiYTU5NDE4MTMucG5n\",\n" +
                "        \"name\": \"推荐\",\n" +
                "        \"rank_name\": \"tag_jingxuan\",\n" +
                "        \"style\": 2,\n" +
                "        \"position\": 4\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"card\": {\n" +
                "        \"card_name\": \"category_30\",\n" +
                "        \"exist\": \"Y\"\n" +
                "      },\n" +
                "      \"category\": {\n" +
                "        \"display\": 1,\n" +
                "        \"fixed\": 1,\n" +
                "        \"icon\": \"http://img.example/Object.access/app-img/OTQ5NGJiNmMxZmIwNWEzYjAzNWEzNmVjNTdjZTFkMjAucG5n\",\n" +
                "        \"name\": \"跳舞\",\n" +
                "        \"rank_name\": \"tag_跳舞\",\n" +
                "        \"style\": 2,\n" +
                "        \"position\": 5\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"card\": {\n" +
                "        \"card_name\": \"category_59\",\n" +
                "        \"exist\": \"Y\"\n" +
                "      },\n" +
                "      \"category\": {\n" +
                "        \"display\": 1,\n" +
                "        \"fixed\": 1,\n" +
                "        \"icon\": \"http://img.example/Object.access/app-img/ZmFmZjVmMDk3ZTY1MTk2MDcxNzdkODQzYTEyYWU5YWYucG5n\",\n" +
                "        \"name\": \"交友\",\n" +
                "        \"rank_name\": \"tag_快呀台\",\n" +
                "        \"style\": 2,\n" +
                "        \"position\": 6\n" +
                "      },\n" +
                "      \"sub\": [\n" +
                "        {\n" +
                "          \"card_name\": \"card_remen\",\n" +
                "          \"exist\": \"Y\",\n" +
                "          \"name\": \"热门\",\n" +
                "          \"rank_name\": \"tag_快呀台\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"card\": {\n" +
                "        \"card_name\": \"banner_tag_新人\",\n" +
                "        \"exist\": \"Y\"\n" +
                "      },\n" +
                "      \"category\": {\n" +
                "        \"display\": 1,\n" +
                "        \"fixed\": 1,\n" +
                "        \"icon\": \"http://image.example/361a841046fc6cce6dd84dd520d7d285.jpg\",\n" +
                "        \"name\": \"新人\",\n" +
                "        \"position\": 7,\n" +
                "        \"rank_name\": \"latest\",\n" +
                "        \"style\": 2\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"card\": {\n" +
                "        \"card_name\": \"ad_app_new\",\n" +
                "        \"exist\": \"N\"\n" +
                "      },\n" +
                "      \"category\": {\n" +
                "        \"display\": 1,\n" +
                "        \"fixed\": 1,\n" +
                "        \"icon\": \"http://image.example/570af03c89fc7d2ffe6fc3e1bee07df2.jpg\",\n" +
                "        \"name\": \"同城\",\n" +
                "        \"position\": 8,\n" +
                "        \"rank_name\": \"local_\",\n" +
                "        \"style\": 2,\n" +
                "        \"is_red_packet\": \"1\"\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"card\": {\n" +
                "        \"card_name\": \"category_31\",\n" +
                "        \"exist\": \"Y\"\n" +
                "      },\n" +
                "      \"category\": {\n" +
                "        \"display\": 1,\n" +
                "        \"fixed\": 1,\n" +
                "        \"icon\": \"http://img.example/Object.access/app-img/OGJiNDkwNGJmNDQ3ZDU4MzI1ZjM4OTM1ZTVmYzg3ZjIucG5n\",\n" +
                "        \"name\": \"弹唱\",\n" +
                "        \"rank_name\": \"tag_唱歌\",\n" +
                "        \"style\": 2,\n" +
                "        \"position\": 9\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"card\": {\n" +
                "        \"card_name\": \"category_35\",\n" +
                "        \"exist\": \"Y\"\n" +
                "      },\n" +
                "      \"category\": {\n" +
                "        \"display\": 1,\n" +
                "        \"fixed\": 1,\n" +
                "        \"icon\": \"http://img.example/Object.access/app-img/NTc4MThjYWM3MzJkMzUxMTAwMWVmNmU4MDBkM2I1YWMucG5n\",\n" +
                "        \"name\": \"颜值\",\n" +
                "        \"rank_name\": \"tag_颜值\",\n" +
                "        \"style\": 2,\n" +
                "        \"position\": 10\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"card\": {\n" +
                "        \"card_name\": \"category_33\",\n" +
                "        \"exist\": \"Y\"\n" +
                "      },\n" +
                "      \"category\": {\n" +
                "        \"display\": 1,\n" +
                "        \"fixed\": 1,\n" +
                "        \"icon\": \"http://img.example/Object.access/app-img/ZTAyZWQ1OTlhOTE4Y2VjYmZmODg2ODQ4MjRlZGZiYWMucG5n\",\n" +
                "        \"name\": \"脱口秀\",\n" +
                "        \"rank_name\": \"tag_脱口秀\",\n" +
                "        \"style\": 2,\n" +
                "        \"position\": 11\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"card\": {\n" +
                "        \"card_name\": \"banner_tag_户外生活\",\n" +
                "        \"exist\": \"Y\"\n" +
                "      },\n" +
                "      \"category\": {\n" +
                "        \"display\": 1,\n" +
                "        \"fixed\": 1,\n" +
                "        \"icon\": \"http://image.example/5084d0eabf2925b0b22c0a36ed800c16.jpg\",\n" +
                "        \"name\": \"玩乐\",\n" +
                "        \"position\": 12,\n" +
                "        \"rank_name\": \"outdoors\",\n" +
                "        \"style\": 2\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"card\": {\n" +
                "        \"card_name\": \"banner_tag_游戏直播\",\n" +
                "        \"exist\": \"Y\"\n" +
                "      },\n" +
                "      \"sub\": [\n" +
                "        {\n" +
                "          \"card_name\": \"card_quanbu\",\n" +
                "          \"exist\": \"Y\",\n" +
                "          \"name\": \"全部\",\n" +
                "          \"rank_name\": \"game\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"card_name\": \"card_chiji\",\n" +
                "          \"exist\": \"Y\",\n" +
                "          \"name\": \"吃鸡\",\n" +
                "          \"rank_name\": \"tag_吃鸡\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"card_name\": \"card_wangzhe\",\n" +
                "          \"exist\": \"Y\",\n" +
                "          \"name\": \"王者荣耀\",\n" +
                "          \"rank_name\": \"tag_王者荣耀\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"category\": {\n" +
                "        \"display\": 1,\n" +
                "        \"fixed\": 1,\n" +
                "        \"icon\": \"http://image.example/e33e99b5fa75be03f499b1be090a81ec.jpg\",\n" +
                "        \"name\": \"游戏\",\n" +
                "        \"position\": 16,\n" +
                "        \"rank_name\": \"game\",\n" +
                "        \"style\": 2\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"card\": {\n" +
                "        \"card_name\": \"ad_app_student_channel\",\n" +
                "        \"exist\": \"Y\"\n" +
                "      },\n" +
                "      \"category\": {\n" +
                "        \"display\": 1,\n" +
                "        \"fixed\": 1,\n" +
                "        \"icon\": \"http://image.example/3716964c0737c35906c701be58a13f19.jpg\",\n" +
                "        \"name\": \"校园\",\n" +
                "        \"rank_name\": \"schools\",\n" +
                "        \"style\": 2,\n" +
                "        \"position\": 20\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"card\": {\n" +
                "        \"card_name\": \"category_53\",\n" +
                "        \"exist\": \"Y\"\n" +
                "      },\n" +
                "      \"category\": {\n" +
                "        \"display\": 1,\n" +
                "        \"fixed\": 1,\n" +
                "        \"icon\": \"http://img.example/Object.access/app-img/ZmFiZmRkNjM5MDEwNzM2OWI2OWIwYzMyMjJjNDMxMDYucG5n\",\n" +
                "        \"name\": \"男神\",\n" +
                "        \"rank_name\": \"tag_男神驾到\",\n" +
                "        \"style\": 2,\n" +
                "        \"position\": 21\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"card\": {\n" +
                "        \"card_name\": \"category_51\",\n" +
                "        \"exist\": \"Y\"\n" +
                "      },\n" +
                "      \"category\": {\n" +
                "        \"display\": 1,\n" +
                "        \"fixed\": 1,\n" +
                "        \"position\": 100,\n" +
                "        \"style\": 2,\n" +
                "        \"icon\": \"http://img.example/Object.access/app-img/YmY3YjJiNDlhYTJlOTE4ZmM2ODRmYzk5NDJlN2RhODgucG5n\",\n" +
                "        \"name\": \"综合\",\n" +
                "        \"rank_name\": \"tag_综合\"\n" +
                "      },\n" +
                "      \"sub\": [\n" +
                "        {\n" +
                "          \"card_name\": \"category_63\",\n" +
                "          \"exist\": \"Y\",\n" +
                "          \"name\": \"放映厅\",\n" +
                "          \"rank_name\": \"tag_放映厅\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"card_name\": \"category_48\",\n" +
                "          \"exist\": \"Y\",\n" +
                "          \"name\": \"城市之声\",\n" +
                "          \"rank_name\": \"tag_城市之声\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"card_name\": \"category_51\",\n" +
                "          \"exist\": \"Y\",\n" +
                "          \"name\": \"娱乐明星\",\n" +
                "          \"rank_name\": \"tag_娱乐明星\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"card_name\": \"category_56\",\n" +
                "          \"exist\": \"Y\",\n" +
                "          \"name\": \"正能量\",\n" +
                "          \"rank_name\": \"tag_正能量\"\n" +
                "        }\n" +
                "      ]\n" +
                "    }\n" +
                "  ]\n" +
                "}";
        // TextUtils.isEmpty covers both a null and an empty string coming back from preferences.
        if (TextUtils.isEmpty(text)) {
            text = strDefaultCategoryConfig;
        }
        // The boolean result is ignored. On failure, the cache stays as the empty list set above.
        parseCategories(text);
    }

    /**
     * Asks the server for the category list, sending the user's gender code as a post parameter. A
     * response is stored only when data.categories parses into at least one item. Its whole data
     * object is then written to preferences and reloaded with force, so the cache is rebuilt
     * through parseCategories, with its display and tangram handling, rather than from the list
     * parsed here.
     */
    public static void requestCategories() {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                LogManagerLite lm = LogManager.getInstance();
                try {
                    JSONObject data = json.optJSONObject("data");
                    // If data is missing, this line throws inside the try, and the catch below
                    // logs the response instead of letting the exception leave the callback.
                    JSONArray titleArr = data.optJSONArray("categories");
                    // This parse only checks that the payload is non-empty; parseCategoryList
                    // keeps every object element regardless of display.
                    List<TitleCategoryBean> titles = parseCategoryList(titleArr);
                    if (titles == null || titles.size() <= 0) {
                        lm.log(HttpConstant.TitleCategory.GET_CATEGORIES + " parse exception, no content:" + json.toString());
                    } else {
                        PreferenceManagerLite.putString("explore_category_v2", data.toString());
                        // Re-reads the text just written, so the cache and the stored copy come
                        // from the same string.
                        loadCategories(true);
                    }
                } catch (Exception e) {
                    lm.log(HttpConstant.TitleCategory.GET_CATEGORIES + " parse exception " + json.toString());
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                LogManagerLite lm = LogManager.getInstance();
                lm.log(HttpConstant.TitleCategory.GET_CATEGORIES + " failed" +
                        "HttpError: " + (error == null ? "null" : error.getMessage()) +
                        " errno:" + errno +
                        " msg:" + errmsg +
                        " jsonObject:" + (json != null ? json.toString() : "null"));
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.TitleCategory.GET_CATEGORIES, listener);
        int gender = UserUtilsLite.getGenderCode();
        request.addPostParameter("gender", String.valueOf(gender));
        HttpClient.addRequest(request);
    }

    /**
     * Turns stored or default JSON text into the cache and returns whether it did. Each element is
     * read with fromJSON, flagged useTangram when its rank_name is in the tangram list, and kept
     * only when display equals 1. The cache is swapped only if at least one element survives. An
     * absent or empty array, a list with no displayed item, or any exception (bad JSON, a
     * non-object element failing the cast) returns false and leaves the cache as it was.
     */
    private static boolean parseCategories(String categoryStr) {
        try {
            JSONObject json = new JSONObject(categoryStr);
            JSONArray categoryArr = json.optJSONArray(TitleCategoryBean.CATEGORIES);
            List<String> tangramList = parseTangramNames(json.optJSONArray(TitleCategoryBean.TANGRAMS));
            if (categoryArr == null || categoryArr.length() == 0) {
                return false;
            }
            List<TitleCategoryBean> titleCategories = new ArrayList<>();
            int length = categoryArr.length();
            for (int i = 0; i < length; ++i) {
                JSONObject obj = (JSONObject) categoryArr.opt(i);
                TitleCategoryBean item = TitleCategoryBean.fromJSON(obj);
                item.useTangram = tangramList.contains(item.rank_name);
                if (item != null && item.display == 1) {
                    titleCategories.add(item);
                }
            }
            if (titleCategories.size() > 0) {
                synchronized (cacheLock) {
                    categoryCache = new ArrayList<>(titleCategories);
                    // Applied while the lock is still held, so the city entry's names are set on
                    // the new list before the lock is released.
                    applyCityOption(categoryCache);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Converts each object element with fromJSON, skipping non-objects, and does not filter on
     * display. Returns null, not an empty list, when the array itself is null, so callers see
     * either null or a possibly empty list.
     */
    private static List<TitleCategoryBean> parseCategoryList(JSONArray categoryArr) {
        if (categoryArr == null) {
            return null;
        }
        List<TitleCategoryBean> list = new ArrayList<>();
        for (int i = 0; i < categoryArr.length(); ++i) {
            JSONObject categoryJSON = categoryArr.optJSONObject(i);
            if (categoryJSON != null) {
                TitleCategoryBean category = TitleCategoryBean.fromJSON(categoryJSON);
                list.add(category);
            }
        }
        return list;
    }

    /**
     * Gives the first entry that reports isCity the current map option's request name, and also
     * its display name when that option is not the default. Later city entries are left alone
     * because of the break, and a null list is ignored. The beans are changed in place, so calling
     * this on the cached list changes the cached beans.
     */
    public static void applyCityOption(List<TitleCategoryBean> titleCategories) {
        if (titleCategories == null) return;
        for (TitleCategoryBean bean : titleCategories) {
            if (bean.isCity()) {
                MyMapOption mapOption = MapOptionMenu.getCurrentOption();
                if (!mapOption.isDefault()) {
                    bean.displayName = mapOption.displayName;
                }
                bean.requestName = mapOption.getRequestName();
                break;
            }
        }
    }

    /**
     * Returns the name of the first cached entry whose rank_name matches exactly, iterating a copy
     * of the cache. Returns null for a null rank, before any load, or when nothing matches. It
     * reads the unfiltered cache, so it can find entries that getCategories would remove.
     */
    public String getNameByRank(String rank) {
        if (rank == null || categoryCache == null) return null;
        List<TitleCategoryBean> categories = new ArrayList<>(categoryCache);
        for (TitleCategoryBean c : categories) {
            if (rank.equals(c.rank_name)) {
                return c.name;
            }
        }
        return null;
    }

    /**
     * Callback for loadAllTags. Either list passed to onLoadSuccess is null when the response
     * lacks the matching array.
     */
    public interface LoadAllTagListener {
        void onLoadSuccess(List<TitleCategoryBean> myTags, List<TitleCategoryBean> otherTags);

        void onLoadFailure();
    }

    /**
     * Callback for saveMyTags. Success is reported for any response the HTTP layer delivers to
     * onResponse, without its contents being inspected.
     */
    public interface SaveMyTagListener {
        void onSaveSuccess();

        void onSaveFailure();
    }

    /**
     * Fetches the user's chosen and remaining tags in one request and passes the parsed
     * my_categories and other_categories arrays, without display filtering, to the listener.
     * Nothing is cached or persisted here. The listener must be non-null, since both callbacks
     * call it unconditionally.
     */
    public void loadAllTags(LoadAllTagListener listener) {
        JsonRequestListener requestListener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                response.optInt("errno");
                JSONObject data = response.optJSONObject("data");
                List<TitleCategoryBean> myCategories = parseCategoryList(data.optJSONArray("my_categories"));
                List<TitleCategoryBean> otherCategories = parseCategoryList(data.optJSONArray("other_categories"));
                listener.onLoadSuccess(myCategories, otherCategories);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject extra) {
                listener.onLoadFailure();
            }
        };
        JsonRequest request = new JsonRequest(HttpConstant.TitleCategory.GET_ALL_TAGS, requestListener);
        HttpClient.addRequest(request);
    }

    /**
     * Sends the chosen rank names, in list order, as one JSON array string under ranknames, for
     * example ["live","game"]. A null listener is allowed. The cache and preferences are not
     * touched here; that is left to the caller.
     */
    public void saveMyTags(List<String> ranks, final SaveMyTagListener saveListener) {
        JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (saveListener != null) saveListener.onSaveSuccess();
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject extra) {
                if (saveListener != null) saveListener.onSaveFailure();
            }
        };
        JsonRequest request = new JsonRequest(1, HttpConstant.TitleCategory.SAVE_MY_TAGS, requestListener);
        request.addPostParameter("ranknames", new Gson().toJson(ranks));
        HttpClient.addRequest(request);
    }

}
