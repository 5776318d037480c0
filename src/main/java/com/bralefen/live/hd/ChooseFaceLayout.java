/*
 * Lets a user pick a face effect from categorised grids: a horizontal strip of category icons sits
 * above a ViewPager whose pages are RecyclerView grids over each category's ItemData list.
 * Categories come from a saved JSON config, with a network fetch when it fails to parse, and
 * parseFaceuConfig puts a favorites category at index 0 that is rebuilt from saved JSON,
 * reconciled against server items and saved again on detach. Tapping an item either applies it at
 * once through gameHandler messages and gameCallBack scripts, or first downloads its resource. The
 * download result returns on weakHandler as message 11 or 12, and handleMessage applies the item
 * only if it is still selected. Selection state lives in selectedFaceuId, previousFaceuId and
 * selectedItem, and both adapters read the same faceDataList object.
 */
package com.bralefen.live.hd;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManagerLite;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.WeakHandler;
import com.bralefen.baseui.R;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.JSBridgePreloadManager;
import com.bralefen.h5.PlayGameCallBack;
import com.bralefen.live.bean.CharmFaceU;
import com.bralefen.live.bean.ItemData;
import com.bralefen.live.faceu.Check3DFaceuResourceListener;
import com.bralefen.live.faceu.FaceuListManager;
import com.bralefen.live.faceu.FaceuUtilsKt;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.recyclerview.GridItemDecoration;
import com.bralefen.views.recyclerview.SpaceItemDecoration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download and preload callbacks post their outcomes through weakHandler, which delivers them to
 * handleMessage here; released is checked there and lookup failures are caught and logged.
 */
public class ChooseFaceLayout extends RelativeLayout implements WeakHandler.IHandler {
    /**
     * Set by release() and never cleared; the zip, preload and handleMessage paths all return
     * early once it is true, so late results do not change items or send game messages.
     */
    boolean released = false;
    WeakHandler weakHandler = new WeakHandler(this);


    /**
     * Receives message 9812 carrying the ItemData to apply and the empty message 9813. It stays
     * null until setGameHandler; while it is null, the apply paths in handleItemDownload,
     * applyItem and handleMessage send nothing and record no favorite.
     */
    Handler gameHandler;
    /**
     * Index of the page now shown. It starts at 0, may be preset from the default_faceu_type
     * preference in parseFaceuConfig, and is passed to recordFavorite when an item is applied
     * without a download.
     */
    int currentCategory = 0;
    /**
     * Page that was selected before the latest onPageSelected; onPageSelected reads it before
     * overwriting it, to tell when the user is leaving the favorites page.
     */
    int lastCategory = 0;
    /**
     * effectId of the highlighted item. The value "empty_faceu_id" equals the effectId of the
     * placeholder at index 0 of each parsed category, so with nothing chosen the bind code
     * highlights those placeholder cells.
     */
    private String selectedFaceuId = "empty_faceu_id";
    /**
     * Selection before the latest tap on a different item; handleMessage case 12 puts it back into
     * selectedFaceuId when the new item's download fails, so the highlight returns to the earlier
     * item.
     */
    private String previousFaceuId = "empty_faceu_id";
    /**
     * Set only when an image-type item is tapped; before a different effect is applied,
     * gameCallBack gets "close" with its itemType and extra and the field is cleared.
     */
    private ItemData selectedItem = null;
    /**
     * The same list object is handed to CategoryViewAdapter and FaceuPagerAdapter, and
     * parseFaceuConfig clears and refills it in place, so both adapters see new content after a
     * notify.
     */
    protected List<FaceData> faceDataList = new ArrayList();
    /**
     * One instance reused across parses; parseFaceuConfig clears its items and adds it at index 0
     * of faceDataList. Its items start with the invalid placeholder, which recordFavorite relies
     * on when it inserts at position 1.
     */
    protected FaceData favoriteCategory = new FaceData();

    Context context;
    protected RecyclerView categoryRecyclerView;
    private ViewPager viewPager;
    private CategoryViewAdapter categoryAdapter;
    private FaceuPagerAdapter pagerAdapter;
    /**
     * True when a favorite was recorded while the favorites page was current, so its sort waits
     * until onPageSelected moves off page 0; recordFavorite clears it whenever it records from
     * another page.
     */
    boolean sortPending = false;
    /**
     * Maps effectId to the ItemData parsed from server categories only; saved favorites are kept
     * out, so it is the reference used to drop or refresh favorites. A duplicate effectId keeps
     * the item parsed last.
     */
    private HashMap<String, ItemData> itemCache = new HashMap<>();
    /**
     * Read once in init; FaceData.parseFromJson keeps special-type items only when it is true.
     */
    private boolean gameEnabled = false;

    /**
     * Pixel sizes chosen in init by orientation; itemSize is the width and height of each grid
     * cell and the spacings feed GridItemDecoration.
     */
    private int horizontalSpacing;
    private int verticalSpacing;
    private int itemSize;
    /**
     * Needed for icon padding in the item bind code; init sets it before any adapter exists.
     */
    DisplayMetrics displayMetrics;


    /**
     * Moves the pager only; the pager's onPageSelected then updates the strip highlight, refreshes
     * pages and logs the category event.
     */
    private CategoryClickListener categoryClickListener = new CategoryClickListener() {
        @Override
        public void onCategoryClick(int position) {
            currentCategory = position;
            if (viewPager != null) {
                viewPager.setCurrentItem(position);
            }
        }
    };
    /**
     * Receives "open" or "close" with an item's itemType and extra; only image-type items are
     * opened through it.
     */
    private PlayGameCallBack gameCallBack;
    /**
     * Charm entries by effectId from FaceuListManager.getCharmList; parseFaceuConfig copies
     * matching entries onto items of the charm category.
     */
    private Map<String, CharmFaceU> charmFaceMap = new HashMap<>();
    /**
     * First non-empty categoryId among the parsed charm entries; later entries never change it, so
     * only one category receives charm data.
     */
    private String charmCategoryId = "";

    /**
     * context is assigned before init, which reads resources and inflates the layout through it.
     */
    public ChooseFaceLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }


    /**
     * Order matters: sizes are computed before any cell is created, the layout is inflated before
     * views are looked up, initFaceuList fills faceDataList before the adapters receive it, and
     * setupPager runs last, which is why the fetch callbacks in initFaceuList check pagerAdapter
     * for null.
     */
    protected void init() {

        // Must be read before initFaceuList, because FaceData.parseFromJson filters special-type
        // items on it during the first parse.
        this.gameEnabled = PreferenceManagerLite.isGameEnabled();
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (Configuration.ORIENTATION_LANDSCAPE == ori) {
            this.horizontalSpacing = DisplayUtils.dip2px(15);
            this.verticalSpacing = DisplayUtils.dip2px(10);
            this.itemSize = DisplayUtils.dip2px(60);
        } else {
            this.horizontalSpacing = DisplayUtils.dip2px(12);
            this.verticalSpacing = DisplayUtils.dip2px(10);
            // Five cells share the screen width with six gaps, one on each side and four between.
            // Example: a 1080 px wide screen with dip2px(12) returning 36 px gives (1080 - 216) /
            // 5 = 172 px per cell.
            this.itemSize = (AppEnvLite.getContext().getResources().getDisplayMetrics().widthPixels - 6 * horizontalSpacing) / 5;
        }
        // Attaches the inflated layout as children of this view, which is why the findViewById
        // calls below find the pager and the strip.
        RelativeLayout.inflate(context, getLayoutResId(), this);
        this.viewPager = (ViewPager) findViewById(R.id.faceu_view_pager);
        this.categoryRecyclerView = (RecyclerView) findViewById(R.id.faceu_category_list);
        displayMetrics = getResources().getDisplayMetrics();
        initFaceuList();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        this.categoryRecyclerView.setLayoutManager(layoutManager);

        this.categoryAdapter = new CategoryViewAdapter();
        // Shares faceDataList by reference rather than copying it.
        this.categoryAdapter.setData(faceDataList);
        this.categoryAdapter.setClickListener(categoryClickListener);
        this.categoryRecyclerView.setAdapter(categoryAdapter);
        this.categoryRecyclerView.addItemDecoration(new SpaceItemDecoration(0, DisplayUtils.dip2px(18)));
        // currentCategory may already hold the preference value set while parsing, so the strip
        // starts on that category.
        this.categoryAdapter.selectCategory(currentCategory);

        setupPager();
    }

    /**
     * Records an applied item in favorites. The parameter is a category index and hides the field
     * of the same name; callers pass currentCategory or the category index from a download
     * message. A favorite with the same effectId gets the current time; from any page but 0 the
     * list is then re-sorted, or else a new item is inserted after the placeholder. From page 0
     * nothing is inserted and sorting waits. Example: [placeholder, B t=200, A t=100] with A
     * applied from page 3 at t=300 becomes [placeholder, A, B].
     */
    private void recordFavorite(int lastCategory, ItemData itemData) {
        if (itemData == null) return;

        long currentTime = System.currentTimeMillis();
        List<ItemData> favoriteItems = this.favoriteCategory.items;
        boolean exist = false;
        ItemData existItem = null;

        for (ItemData item : favoriteItems) {
            if (TextUtils.equals(item.effectId, itemData.effectId)) {
                exist = true;
                existItem = item;
                existItem.time = currentTime;
                break;
            }
        }
        if (lastCategory != 0) {
            if (exist) {
                Collections.sort(favoriteItems, new FavoriteCompare());
            } else {
                itemData.time = currentTime;
                // Position 1 keeps the placeholder first and puts the newest item next, the same
                // order FavoriteCompare gives.
                favoriteItems.add(1, itemData);
            }

            this.sortPending = false;
        } else {
            this.sortPending = true;
        }
    }

    /**
     * Five columns match the portrait cell size computed in init.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 5);
    }

    /**
     * The adapter reads the category's own items list, so flag changes on ItemData appear once its
     * page is notified.
     */
    protected InnerHorRecyclerViewAdapter createItemAdapter(int i) {
        return new InnerHorRecyclerViewAdapter(faceDataList.get(i).items);
    }


    /**
     * Rebinds the current page plus any attached neighbour that the ViewPager keeps beside it, so
     * cells visible during a swipe also show the new state.
     */
    private void refreshCurrentPage() {

        if (pagerAdapter != null) {
            pagerAdapter.refreshPageAndNeighbors(currentCategory);
        }
    }

    /**
     * Each array element becomes a CharmFaceU keyed by effectId, so a repeated effectId keeps the
     * last entry; an empty string parses nothing and leaves the map unchanged.
     */
    private void parseCharmFaces(String jsonStr) throws JSONException {

        if (TextUtils.isEmpty(jsonStr)) return;
        JSONArray jFactoryArray = new JSONArray(jsonStr);
        int count = jFactoryArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject jobj = (JSONObject) jFactoryArray.get(i);
            if (jobj != null) {
                CharmFaceU item = new CharmFaceU();
                item.fromJson(jobj);
                if (TextUtils.isEmpty(charmCategoryId)) {
                    charmCategoryId = item.categoryId;
                }
                charmFaceMap.put(item.effectId, item);
            }
        }
    }

    /**
     * Despite the parameter name, it is compared with effectId, so every copy of that effect in
     * any category, favorites included, is marked ready and not loading.
     */
    private void markItemReady(String categoryName) {

        if (TextUtils.isEmpty(categoryName)) return;
        for (FaceData faceData : faceDataList) {

            if (faceData != null && faceData.items != null) {
                for (ItemData itemData : faceData.items) {

                    if (categoryName.equals(itemData.effectId)) {
                        itemData.hidden = false;
                        itemData.faceuEnabled = true;
                        itemData.resultCached = true;
                    }
                }
            }
        }
    }

    /**
     * Downloads to its own temporary file under the effect directory. It is unzipped in
     * place and then deleted. The result comes back through weakHandler as message 11 (success) or
     * 12 (failure), carrying the category and item indices as arg1 and arg2.
     */
    private void downloadFaceuZip(String downloadUrl, int categoryIndex, int itemIndex) {
        PreDownloadFileRequest task = new PreDownloadFileRequest();
        // The nanoTime suffix gives each download its own temporary file name, so two downloads
        // started together do not write to the same file.
        File tmpFile = new File(FaceuUtilsKt.getFaceeffDir() + "ziptmp" + System.nanoTime());
        task.setUrl(downloadUrl);
        task.setFilePath(tmpFile.getAbsolutePath());
        task.setListener(new FileRequestListener<File>() {

            @Override
            public void onResponse(File downloadFile) {
                if (released) return;
                // Unzipping happens inside the network callback, before the result message is
                // posted.
                if (unzipFile(downloadFile.getAbsolutePath(), FaceuUtilsKt.getFaceeffDir())) {
                    weakHandler.sendMessage(weakHandler.obtainMessage(11, categoryIndex, itemIndex));
                } else {
                    weakHandler.sendMessage(weakHandler.obtainMessage(12, categoryIndex, itemIndex));
                }

                // The temporary zip is removed on both outcomes.
                FileUtilsLite.deleteFileRecursive(downloadFile);
            }

            @Override
            public void onAsyncResponse(File file) {
            }

            @Override
            public void onFailure(HttpError error) {
                // A network failure reports the same message 12 as a failed unzip.
                if (released) return;
                weakHandler.sendMessage(weakHandler.obtainMessage(12, categoryIndex, itemIndex));
            }
        });
        task.start();
    }

    /**
     * Wires the pager after faceDataList is filled; the listener keeps the strip, the deferred
     * favorites sort, lastCategory and the analytics event in step with the visible page.
     */
    private void setupPager() {

        pagerAdapter = new FaceuPagerAdapter();
        pagerAdapter.setData(faceDataList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                currentCategory = position;

                if (categoryAdapter != null) {
                    categoryAdapter.selectCategory(position);
                }

                // A deferred sort runs only when the user leaves page 0 for another page.
                // sortPending stays true until recordFavorite records from a page other than 0, so
                // until then each later move off page 0 sorts again.
                if (sortPending && position != 0 && lastCategory == 0) {

                    Collections.sort(favoriteCategory.items, new FavoriteCompare());
                    if (pagerAdapter != null) {
                        pagerAdapter.refreshPage(0);
                    }
                }

                if (pagerAdapter != null) {

                    pagerAdapter.refreshPage(position);
                }

                LivingLog.logInfo("faceu-fa", "----pageSelect, position:" + position + ", lastCategory:" + lastCategory);
                // Updated after the check above, so that check sees the page being left.
                lastCategory = position;

                // A failed lookup or event call is swallowed so it cannot break page switching.
                try {

                    FaceData faceData = faceDataList.get(position);
                    if (faceData != null) {
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "liveroom_cuteface", "category_id", String.valueOf(faceData.categoryId));
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Skipped for an empty list; with data it may jump straight to the preferred category.
        if (faceDataList.size() > 0) {
            viewPager.setCurrentItem(currentCategory);
        }
    }

    /**
     * Charm data is parsed first so charmCategoryId and charmFaceMap are ready when
     * parseFaceuConfig attaches them. Returns parseFaceuConfig's result: 0 on success, -1 on any
     * exception.
     */
    private int loadData() {
        try {
            String charmList = FaceuListManager.getCharmList();
            // A malformed charm list is logged and skipped; the face config is still parsed.
            parseCharmFaces(charmList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String faceuList = FaceuListManager.getSavedList();
        return parseFaceuConfig(faceuList);
    }

    /**
     * A saved config that parses leaves faceDataList ready. Otherwise a fresh config is fetched,
     * and on success it is parsed and the adapters notified. Example: a malformed saved config
     * throws after the favorites category is added, so parse returns -1 with faceDataList holding
     * favorites only; if the fetch then fails, onLoadFailed sees a non-empty list and adds
     * nothing.
     */
    private void initFaceuList() {

        if (loadData() != 0) {
            FaceuListManager.getInstance().fetchFaceuConfig(new FaceuListManager.LoadFaceuListener() {
                @Override
                public void onLoadSuccess(String response) {

                    // Reparsing clears and refills faceDataList; pagerAdapter.setData then sizes a
                    // new page array for the new count.
                    parseFaceuConfig(response);
                    if (pagerAdapter != null) {
                        pagerAdapter.setData(faceDataList);
                        pagerAdapter.notifyDataSetChanged();
                    }
                    if (categoryAdapter != null) {
                        categoryAdapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onLoadFailed() {

                    // The list is empty only if parsing failed before favorites was added, such as
                    // on malformed saved favorites; the pager then gets a favorites page holding
                    // just the placeholder.
                    if (faceDataList.size() == 0) {
                        favoriteCategory.categoryId = "my_favorite_cate";
                        favoriteCategory.normalImageUrl = "http://images.example/6e3c2b81f27b9a5ea8e80e6d0f0459b1.jpg";
                        favoriteCategory.selectImageUrl = "http://images.example/1850ccebe1623648e235f97813aff3d3.jpg";

                        ItemData emptyItem = new ItemData();
                        emptyItem.invalid = true;
                        emptyItem.effectId = "empty_faceu_id";
                        emptyItem.dataType = 0;

                        favoriteCategory.items.add(emptyItem);

                        faceDataList.add(favoriteCategory);

                        if (pagerAdapter != null) {

                            pagerAdapter.setData(faceDataList);
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

        } else {
            if (faceDataList.size() == 0) {
                favoriteCategory.categoryId = "my_favorite_cate";
                favoriteCategory.normalImageUrl = "http://images.example/6e3c2b81f27b9a5ea8e80e6d0f0459b1.jpg";
                favoriteCategory.selectImageUrl = "http://images.example/1850ccebe1623648e235f97813aff3d3.jpg";

                ItemData emptyItem = new ItemData();
                emptyItem.invalid = true;
                emptyItem.effectId = "empty_faceu_id";
                emptyItem.dataType = 0;

                favoriteCategory.items.add(emptyItem);

                faceDataList.add(favoriteCategory);
            }
        }
    }


    /**
     * Returns 0 when the config was applied, including an empty string or one without a faceu
     * array, and -1 after any exception, which can leave faceDataList partly rebuilt. Favorites
     * come first, then server categories, then favorites are reconciled against itemCache.
     */
    private int parseFaceuConfig(String jsonStr) {
        int result = -1;
        try {
            // Clearing first lets the saved parse and a later fetched parse run one after another
            // without duplicating categories or favorites.
            this.itemCache.clear();
            faceDataList.clear();
            this.favoriteCategory.items.clear();
            // Starts at 1 because 0 is the favorites dataType. It advances only for server
            // categories that are kept, so it matches the category's index in faceDataList.
            int categoryIndex = 1;
            String favoJson = FaceuListManager.getFavorite();
            if (!TextUtils.isEmpty(favoJson)) {

                JSONObject jobj = new JSONObject(favoJson);
                // Saved favorites get dataType 0 and stay out of itemCache because isMyFavorite is
                // true; parseFromJson also inserts their placeholder.
                this.favoriteCategory.parseFromJson(jobj, 0, true);
            } else {
                favoriteCategory.categoryId = "my_favorite_cate";
                favoriteCategory.normalImageUrl = "http://images.example/6e3c2b81f27b9a5ea8e80e6d0f0459b1.jpg";
                favoriteCategory.selectImageUrl = "http://images.example/1850ccebe1623648e235f97813aff3d3.jpg";

                ItemData emptyItem = new ItemData();
                emptyItem.invalid = true;
                emptyItem.effectId = "empty_faceu_id";
                emptyItem.dataType = 0;

                this.favoriteCategory.items.add(emptyItem);
            }
            faceDataList.add(favoriteCategory);
            // No server categories: favorites alone, still reported as success.
            if (TextUtils.isEmpty(jsonStr)) return 0;
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.optJSONArray("faceu");
            if (jsonArray == null) {
                return 0;
            }

            int length = jsonArray.length();

            // The stored value is accepted from 0 up to the number of server categories. Example:
            // with 4 categories, 3 selects the third server category when none are dropped, since
            // favorites sit at 0; 5 is ignored and the previous value is kept.
            int defaultFaceuType = PreferenceManagerLite.getInt("default_faceu_type", 1);
            if (defaultFaceuType > -1 && defaultFaceuType <= length) {

                this.currentCategory = defaultFaceuType;
                this.lastCategory = defaultFaceuType;
            }
            for (int i = 0; i < length; i++) {
                JSONObject jobj = (JSONObject) jsonArray.get(i);

                // The running categoryIndex becomes each item's dataType, which later travels as
                // arg1 of download messages to find the category again.
                FaceData faceData = new FaceData().parseFromJson(jobj, categoryIndex, false);
                if (!faceData.hasNoItems()) {
                    faceDataList.add(faceData);
                    categoryIndex++;
                }

                // Only the category matching charmCategoryId is touched; items without a charm
                // entry keep a null charmFaceU and show unlocked.
                if (TextUtils.equals(faceData.categoryId, charmCategoryId) && Utils.isNotEmpty(faceData.items)) {

                    for (ItemData item : faceData.items) {
                        if (item != null && !TextUtils.isEmpty(item.effectId)) {

                            CharmFaceU charmFace = charmFaceMap.get(item.effectId);
                            if (charmFace != null) {
                                item.charmFaceU = charmFace;
                            }
                        }
                    }
                }
            }

            // Walks favorites after all server items are cached. A favorite whose effectId is no
            // longer cached is removed, and one whose resourceVersion differs is swapped for the
            // server ItemData in the same slot. Example: [placeholder, X v1, Y] with the server
            // offering X v2 and no Y ends as [placeholder, X v2].
            for (int i = 0; i < this.favoriteCategory.items.size(); i++) {
                ItemData favorItem = favoriteCategory.items.get(i);
                if (!TextUtils.equals(favorItem.effectId, "empty_faceu_id")) {
                    if (!itemCache.containsKey(favorItem.effectId)) {
                        // Stepping i back keeps the element that slid into slot i from being
                        // skipped.
                        favoriteCategory.items.remove(i);
                        i--;
                    } else {
                        ItemData item = itemCache.get(favorItem.effectId);
                        if (!TextUtils.equals(favorItem.resourceVersion, item.resourceVersion)) {
                            //remove by identity
                            favoriteCategory.items.remove(favorItem);
                            favoriteCategory.items.add(i, item);
                        }
                    }
                }
            }
            // Reached only when every step above succeeded.
            result = 0;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns false if anything throws and true otherwise, including for an archive with no
     * entries. Each entry is written under dir; directories and missing parents are created first,
     * and an existing file is overwritten.
     */
    private boolean unzipFile(String zipFile, String dir) {
        boolean result = true;
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                // Entries whose name contains "../" are not extracted at all.
                if (entryName.contains("../")) {
                    continue;
                }

                if (entry.isDirectory()) {
                    // Directory entry names end with a slash, which is dropped: "a/b/" becomes
                    // "a/b".
                    entryName = entryName.substring(0, entryName.length() - 1);
                    File parentFile = new File(dir + File.separator + entryName);
                    parentFile.mkdirs();
                } else {

                    // For "a/b/c.png" the parent is "a/b", created if it does not exist yet.
                    int lastIndex = entryName.lastIndexOf("/");
                    if (lastIndex != -1) {
                        String parentName = entryName.substring(0, lastIndex);
                        File parentFile = new File(dir + File.separator + parentName);
                        if (parentFile.isDirectory() == false) {
                            parentFile.mkdirs();
                        }
                    }
                    File outFile = new File(dir + File.separator + entryName);
                    // The FileOutputStream below creates or truncates the file either way, so the
                    // boolean result here does not change the outcome.
                    outFile.createNewFile();
                    try (FileOutputStream fos = new FileOutputStream(outFile)) {
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so each pass copies one entry.
                        while ((count = zis.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                            fos.flush();
                        }
                        fos.close();
                    }
                }
            }
            zis.close();
        } catch (Throwable e) {
            result = false;
        }
        return result;
    }

    /**
     * Clears only when the selection is an image-type item, since selectedItem is set for no other
     * kind.
     */
    public void resetIfSelected() {
        if (this.selectedItem != null && TextUtils.equals(selectedItem.effectId, selectedFaceuId)) {
            resetSelection();
        }
    }

    protected int getLayoutResId() {
        return R.layout.layout_choose_face;
    }

    public void setGameCallBack(PlayGameCallBack gameCallBack) {

        this.gameCallBack = gameCallBack;
    }

    public interface CategoryClickListener {

        void onCategoryClick(int position);
    }

    /**
     * Resets selection state and rebinds the pages; it sends nothing to gameHandler or
     * gameCallBack.
     */
    public void resetSelection() {
        previousFaceuId = "empty_faceu_id";
        selectedFaceuId = "empty_faceu_id";
        selectedItem = null;
        refreshCurrentPage();
    }

    /**
     * Only sets the flag; callbacks already in flight still run but return early.
     */
    public void release() {
        this.released = true;
    }

    /**
     * arg1 is a category index into faceDataList and arg2 an item position in that category, both
     * fixed when the download started. Case 11 marks the item ready everywhere and applies it only
     * if it is still selected and gameHandler is set; case 12 marks it unavailable and moves the
     * selection back. An index that no longer fits, for example after faceDataList was rebuilt by
     * a fetch, ends in the catch and is logged.
     */
    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 11:
                if (released) return;

                try {

                    FaceData category = faceDataList.get(msg.arg1);
                    ItemData item = category.items.get(msg.arg2);
                    item.hidden = false;
                    item.faceuEnabled = true;
                    item.resultCached = true;

                    markItemReady(item.effectId);
                    // If the user chose something else while waiting, the item is only marked
                    // ready and not applied.
                    if (TextUtils.equals(item.effectId, selectedFaceuId) && gameHandler != null) {
                        boolean isFaceUGame = item.isImageType();
                        // Special-type items and the final branch for other kinds take the same
                        // steps: any open image item is closed first, then message 9812 carries
                        // the item.
                        if (item.isSpecialType()) {
                            if (this.selectedItem != null) {
                                if (gameCallBack != null) {
                                    gameCallBack.callGameScript("close", selectedItem.itemType, selectedItem.extra);
                                }
                                selectedItem = null;
                            }
                            gameHandler.sendMessage(gameHandler.obtainMessage(9812, item));

                        } else if (isFaceUGame) {
                            gameHandler.sendEmptyMessage(9813);
                            if (gameCallBack != null) {
                                gameCallBack.callGameScript("open", item.itemType, item.extra);
                                LogManagerLite.getInstance().log("faceu-game", "OnClickItemFaceu--select download success isFaceUGame:" + isFaceUGame + ",action:open " + " type:" + item.itemType + ",extra:" + item.extra);
                            }
                        } else {
                            if (this.selectedItem != null) {
                                if (gameCallBack != null) {
                                    gameCallBack.callGameScript("close", selectedItem.itemType, selectedItem.extra);
                                }
                                selectedItem = null;
                            }
                            gameHandler.sendMessage(gameHandler.obtainMessage(9812, item));
                        }
                        // Passing the category index means a finished download for a favorites
                        // item, category 0, only updates its time and defers the sort.
                        recordFavorite(msg.arg1, faceDataList.get(msg.arg1).items.get(msg.arg2));
                    }
                    refreshCurrentPage();

                } catch (Exception e) {
                    LogManagerLite.getInstance().logException("faceu-game", e);
                }
                break;
            case 12:
                if (released) return;
                try {
                    FaceData category = faceDataList.get(msg.arg1);
                    ItemData item = category.items.get(msg.arg2);
                    item.hidden = false;
                    // A failed item is shown as not loading and not enabled, so the cell drops its
                    // spinner.
                    item.faceuEnabled = false;
                    item.resultCached = false;

                    if (item.isImageType()) {
                        LogManagerLite.getInstance().log("faceu-game", "OnClickItemFaceu--select download failure isFaceUGame:" + item.isImageType());
                    }
                    // The failed item loses the highlight to the earlier selection, or to the
                    // placeholders if there was none.
                    if (TextUtils.equals(selectedFaceuId, item.effectId)) {
                        if (!TextUtils.equals(previousFaceuId, "empty_faceu_id"))
                            selectedFaceuId = previousFaceuId;
                        else
                            selectedFaceuId = "empty_faceu_id";
                    }

                    refreshCurrentPage();

                } catch (Exception e) {
                    LogManagerLite.getInstance().logException("faceu-game", e);
                }
                break;
        }
    }

    public void setGameHandler(Handler gameHandler) {
        this.gameHandler = gameHandler;
    }

    /**
     * Saves favorites when the view leaves the window; toJsonString returns null when only the
     * placeholder is left, and then nothing is written.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (this.favoriteCategory != null) {
            String json = this.favoriteCategory.toJsonString();
            if (!TextUtils.isEmpty(json)) {
                FaceuListManager.saveFavorite(json);
            }
        }

    }

    /**
     * Sorts the invalid placeholder ahead of other items and the rest by time, newest first.
     * Example: times 300 and 100 put the 300 item first.
     */
    protected class FavoriteCompare implements Comparator<ItemData> {

        @Override
        public int compare(ItemData o1, ItemData o2) {

            if (o1.invalid) {
                return -1;
            } else if (o2.invalid) {
                return 1;
            } else {
                if (o1.time < o2.time) {
                    return 1;
                } else if (o1.time > o2.time) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Drives the category strip; selectedIndex picks the highlighted icon. Page 0 uses local
     * favorites drawables, while other pages load their select or normal image and prefetch the
     * other state so a later switch can show it from cache.
     */
    protected class CategoryViewAdapter extends RecyclerView.Adapter<CategoryViewAdapter.CateViewHolder> {

        private List<FaceData> faceDataList;
        private CategoryClickListener clickListener;
        private int selectedIndex = 0;

        @Override
        public int getItemCount() {

            return this.faceDataList != null ? this.faceDataList.size() : 0;
        }

        @Override
        public void onBindViewHolder(CateViewHolder holder, final int position) {

            if (this.faceDataList == null) return;
            final FaceData data = this.faceDataList.get(position);
            if (data == null || holder == null) {
                return;
            }

            // Each click rebinds every cell through notifyDataSetChanged, and the pager's
            // onPageSelected then calls selectCategory for the same position. Nothing happens, not
            // even the highlight, while clickListener is null.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCategoryClick(position);
                        selectedIndex = position;
                        notifyDataSetChanged();
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "liveroom_cuteface", "category_id", String.valueOf(data.categoryId));
                    }
                }
            });

            if (position == 0) {

                if (selectedIndex == position) {
                    holder.iconView.setImageResource(R.drawable.faceu_favorite_selected);
                } else {
                    holder.iconView.setImageResource(R.drawable.faceu_favorite_normal);
                }

            } else {

                if (selectedIndex == position) {

                    FrescoImageLoader.getInstance().displayImage(holder.iconView, data.selectImageUrl, "faceu");
                    FrescoImageLoader.getInstance().prefetchImage(data.normalImageUrl, AppEnvLite.getContext());
                } else {

                    FrescoImageLoader.getInstance().displayImage(holder.iconView, data.normalImageUrl, "faceu");
                    FrescoImageLoader.getInstance().prefetchImage(data.selectImageUrl, AppEnvLite.getContext());
                }
            }
        }

        @Override
        public CateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faceu_category, parent, false);
            return new CateViewHolder(itemView);
        }


        public void setClickListener(CategoryClickListener clickListener) {

            this.clickListener = clickListener;
        }

        public void setData(List<FaceData> faceDataList) {

            this.faceDataList = faceDataList;
        }

        /**
         * Called from init and onPageSelected; besides the highlight it scrolls the strip so the
         * chosen icon comes into view.
         */
        public void selectCategory(int category) {

            this.selectedIndex = category;
            this.notifyDataSetChanged();

            if (categoryRecyclerView != null) {

                categoryRecyclerView.smoothScrollToPosition(category);
            }
        }

        public class CateViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView iconView;

            public CateViewHolder(View itemView) {
                super(itemView);
                iconView = (SimpleDraweeView) itemView.findViewById(R.id.faceu_category_icon);
            }
        }
    }

    /**
     * Inner class so parseFromJson can read gameEnabled and fill the layout's itemCache. After
     * parseFromJson, items starts with an invalid placeholder whose effectId is "empty_faceu_id".
     */
    public class FaceData {

        public String categoryId;
        public String normalImageUrl;
        public String selectImageUrl;

        public List<ItemData> items = new ArrayList<>();

        protected FaceData() {

            ;
        }

        /**
         * Appends to items rather than replacing them, so callers pass a fresh FaceData or one
         * whose items were cleared. An item is kept only when the app version lies between its
         * minVersion and maxVersion; special-type items also need gameEnabled. dataType is stamped
         * on the placeholder and every item.
         */
        public FaceData parseFromJson(JSONObject jobj, int dataType, boolean isMyFavorite) throws JSONException {

            categoryId = jobj.optString("fenlei_id");
            normalImageUrl = jobj.optString("fenlei_img_normal");
            selectImageUrl = jobj.optString("fenlei_img_select");
            ItemData emptyItem = new ItemData();
            emptyItem.invalid = true;
            emptyItem.effectId = "empty_faceu_id";
            emptyItem.dataType = dataType;
            items.add(emptyItem);

            JSONArray jArr = jobj.optJSONArray("fenlei_arr");
            if (jArr != null) {
                int count = jArr.length();

                for (int i = 0; i < count; i++) {
                    JSONObject jobj2 = (JSONObject) jArr.get(i);

                    ItemData item = new ItemData();
                    item.fromJson(jobj2);
                    item.dataType = dataType;

                    // Both bounds are inclusive, reading compareVersion as negative, zero or
                    // positive for less, equal or greater: an item with minVersion "1.0" and
                    // maxVersion "2.0" is kept on app version "1.0" or "2.0".
                    if (AppEnvLite.compareVersion(item.minVersion, AppEnvLite.getVersionName()) <= 0 && AppEnvLite.compareVersion(item.maxVersion, AppEnvLite.getVersionName()) >= 0) {

                        if (item.isSpecialType()) {
                            if (gameEnabled) {
                                items.add(item);
                                if (!isMyFavorite) {
                                    itemCache.put(item.effectId, item);
                                }
                            }
                        } else {
                            items.add(item);
                            if (!isMyFavorite) {
                                itemCache.put(item.effectId, item);
                            }
                        }
                    }
                }
            }
            return this;
        }

        /**
         * Fewer than two means only the placeholder is present; parseFaceuConfig drops such
         * categories.
         */
        public boolean hasNoItems() {

            return items.size() < 2;
        }

        /**
         * Returns null when only the placeholder remains or on any exception. Otherwise each item
         * whose toJson is non-null is written, in list order, under the same keys parseFromJson
         * reads.
         */
        public String toJsonString() {

            try {
                if (items.size() > 1) {
                    JSONObject jobj = new JSONObject();
                    jobj.put("fenlei_id", categoryId);
                    jobj.put("fenlei_img_normal", normalImageUrl);
                    jobj.put("fenlei_img_select", selectImageUrl);
                    JSONArray jArr = new JSONArray();
                    for (ItemData item : items) {

                        JSONObject jobj2 = item.toJson();
                        if (jobj2 != null) {
                            jArr.put(jobj2);
                        }
                    }
                    jobj.put("fenlei_arr", jArr);
                    return jobj.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * One page of the grid. Cells compare effectId with selectedFaceuId for the highlight, so the
     * same effect in favorites and in its category are highlighted together.
     */
    public class InnerHorRecyclerViewAdapter extends RecyclerView.Adapter<InnerHorRecyclerViewAdapter.ViewHolder> {

        List<ItemData> items;

        public InnerHorRecyclerViewAdapter(List<ItemData> items) {

            setItems(items);
        }

        @Override
        public int getItemCount() {

            return (this.items != null) ? this.items.size() : 0;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            if (this.items == null) return;
            final ItemData item = this.items.get(position);
            if (item == null) return;
            if (TextUtils.equals(item.effectId, selectedFaceuId)) {
                holder.selectedFrame.setVisibility(View.VISIBLE);
            } else {
                holder.selectedFrame.setVisibility(View.INVISIBLE);
            }
            // The placeholder cell clears the selection: it sends 9813 and closes any open image
            // item.
            if (item.invalid) {
                holder.progressBar.setVisibility(View.INVISIBLE);
                int padding = (int) (displayMetrics.density * 10);
                holder.iconView.setPadding(padding, padding, padding, padding);
                holder.iconView.setImageResource(R.drawable.faceu_none);
                holder.iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previousFaceuId = "empty_faceu_id";
                        selectedFaceuId = "empty_faceu_id";
                        // Shown at once; refreshCurrentPage then rebinds the rest of the page.
                        holder.selectedFrame.setVisibility(View.VISIBLE);
                        refreshCurrentPage();
                        if (gameHandler != null)
                            gameHandler.sendEmptyMessage(9813);

                        if (selectedItem != null) {
                            if (gameCallBack != null) {
                                gameCallBack.callGameScript("close", selectedItem.itemType, selectedItem.extra);
                            }
                            selectedItem = null;
                        }
                    }
                });
                holder.statusIcon.setVisibility(View.INVISIBLE);

            } else {

                // Real items get half the placeholder's padding.
                int smallPadding = (int) (displayMetrics.density * 5);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                FrescoImageLoader.getInstance().loadImage(holder.iconView, item.imageNormal, "faceu");

                // hidden means a download or resource check is running, shown as a spinner.
                if (item.hidden) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }

                final CharmFaceU charmFace = item.charmFaceU;

                // Charm data with a status other than 1 locks the item: a tap shows a toast with
                // the needed charm level instead of selecting, and the charm views replace the
                // status icon.
                final boolean hasCharmCopy = charmFace != null && charmFace.status != 1;
                holder.iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (hasCharmCopy) {
                            ToastUtils.showToast(v.getContext(), StringUtilsLite.getString(R.string.faceu_charm_locked_tip, charmFace.charmLevel));
                        } else {

                            onItemClick(position);
                        }
                    }
                });

                if (!item.hidden) {
                    // The status icon shows only for items that are not loading and report not
                    // available.
                    holder.statusIcon.setVisibility(item.isAvailable() ? View.INVISIBLE : View.VISIBLE);
                } else {
                    holder.statusIcon.setVisibility(View.INVISIBLE);
                }

                holder.charmBackground.setVisibility(hasCharmCopy ? View.VISIBLE : View.GONE);
                holder.charmIcon.setVisibility(hasCharmCopy ? View.VISIBLE : View.GONE);
                holder.charmLabel.setVisibility(hasCharmCopy ? View.VISIBLE : View.GONE);
                // Must come after the status line above, since it keeps that result unless the
                // item is locked.
                holder.statusIcon.setVisibility(hasCharmCopy ? View.INVISIBLE : holder.statusIcon.getVisibility());
                if (hasCharmCopy) {
                    holder.charmLabel.setText(StringUtilsLite.getString(R.string.faceu_charm_value, Integer.valueOf(charmFace.charmLevel)));
                }
            }
        }

        /**
         * Tapping the selected item unselects it; tapping another one saves the old selection in
         * previousFaceuId, moves the selection and then applies or downloads the item.
         * Special-type items go through prepareFaceuDownload, every other kind through
         * handleItemDownload.
         */
        private void onItemClick(int position) {

            final ItemData item = this.items.get(position);

            String effectId = item.effectId;
            boolean isFaceUGame = item.isSpecialType();
            boolean isImageType = item.isImageType();
            String action = item.itemType;
            String extra = item.extra;
            // clicking the selected item unselects it
            if (TextUtils.equals(selectedFaceuId, item.effectId)) {
                previousFaceuId = "empty_faceu_id";
                selectedFaceuId = "empty_faceu_id";
                if (gameHandler != null) {
                    gameHandler.sendEmptyMessage(9813);
                }

                // Only image-type items are closed through gameCallBack and cleared from
                // selectedItem here.
                if (isImageType) {
                    LogManagerLite.getInstance().log("faceu-game", "OnClickItemFaceu--unselect isFaceUGame:" + isImageType + ",action:" + "close " + " type:" + action + ",extra:" + extra);
                    selectedItem = null;
                    if (gameCallBack != null) {
                        gameCallBack.callGameScript("close", action, extra);
                    }
                }
                refreshCurrentPage();

            } else {

                previousFaceuId = selectedFaceuId;
                selectedFaceuId = item.effectId;
                if (item.isImageType()) {
                    selectedItem = item;
                }
                // A second tap while the item is loading only moves the highlight; the running
                // download applies it through handleMessage when it finishes, because the
                // selection matches again.
                if (item.hidden) {

                    refreshCurrentPage();
                    return;
                }

                if (isFaceUGame) {
                    prepareFaceuDownload(item, position);
                } else {
                    handleItemDownload(item, position);
                    refreshCurrentPage();
                }
                // Logged only for selections that were not already loading, after the apply or
                // download has started.
                HashMap<String, String> extra_faceuon = new HashMap<>();
                extra_faceuon.put("faceID", item.effectId);
                extra_faceuon.put("facu_type", String.valueOf(item.faceuType));

                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "record_faceu_on", extra_faceuon);
            }
        }

        /**
         * Special-type items need the dynamically loaded engine first; until that download has
         * finished, the click is ignored with a toast. If the default 3D resource directory is
         * missing, the item shows as loading until checkDefault3DResource reports back. On error,
         * a toast is shown and the item stops showing as loading.
         */
        private void prepareFaceuDownload(final ItemData item, final int position) {

            if (!DynamicLoaderMgr.getInstance().isDownloadFinished()) {
                ToastUtils.showToast(AppEnvLite.getContext(), "3D引擎下载中，请稍后再试~");
                return;
            }
            if (item == null) return;
            if (TextUtils.isEmpty(FaceuUtilsKt.getResourceDir())) {
                item.hidden = true;
                refreshCurrentPage();
                FaceuUtilsKt.checkDefault3DResource(new Check3DFaceuResourceListener() {
                    @Override
                    public void onResourceReady(@NonNull String path, @NonNull String version) {
                        // position is the tapped position, reused as arg2 if applyItem has to
                        // download.
                        applyItem(item, position);
                        refreshCurrentPage();
                    }

                    @Override
                    public void onResourceError(@NonNull String path, @NonNull String errorMessage) {
                        ToastUtils.showToast(AppEnvLite.getContext(), errorMessage);
                        // Clearing hidden removes the spinner; the item stays selected.
                        item.hidden = false;
                        refreshCurrentPage();
                    }
                });
            } else {

                applyItem(item, position);
                refreshCurrentPage();
            }
        }

        /**
         * A ready resource is applied at once, but only with gameHandler set. Image-type items get
         * 9813 and an "open" script; others close any open image item and go out as 9812; then the
         * favorite is recorded. A missing resource marks the item loading and starts a JS preload
         * for image-type items or a zip download for the rest.
         */
        private void handleItemDownload(ItemData item, final int position) {
            if (item == null) return;
            if (FaceuUtilsKt.isItemResourceReady(item)) {

                if (gameHandler != null) {
                    if (item.isImageType()) {

                        if (gameHandler != null) {
                            gameHandler.sendEmptyMessage(9813);
                        }
                        LogManagerLite.getInstance().log("faceu-game", "OnClickItemFaceu--select not need download isFaceUGame:" + item.isImageType() + ",action:" + "open " + " type:" + item.itemType + ",extra:" + item.extra);
                        if (gameCallBack != null) {

                            gameCallBack.callGameScript("open", item.itemType, item.extra);
                        }
                    } else {
                        if (selectedItem != null) {
                            if (gameCallBack != null) {
                                gameCallBack.callGameScript("close", selectedItem.itemType, selectedItem.extra);
                            }
                            selectedItem = null;
                        }
                        gameHandler.sendMessage(gameHandler.obtainMessage(9812, item));
                    }
                    recordFavorite(currentCategory, item);
                }
            } else {
                item.hidden = true;

                if (item.isImageType()) {
                    String appName = item.effectId;
                    String appVersion = item.resourceVersion;
                    String downloadUrl = item.url;
                    // dataType is the category index parseFaceuConfig assigned, sent with position
                    // as arg1 and arg2.
                    final int dataType = item.dataType;
                    LogManagerLite.getInstance().log("faceu-game", "OnClickItemFaceu--select  need download isFaceUGame:" + item.isImageType() + ",appname:" + appName + ",version:" + appVersion + ",downloadUrl:" + downloadUrl);

                    JSBridgePreloadManager.getInstance().preload(appName, appVersion, downloadUrl,
                            new JSBridgePreloadManager.PreloadListener() {
                                @Override
                                public void onResult(int result) {

                                    if (released) return;

                                    // Only result 1 counts as success; any other value is reported
                                    // as message 12.
                                    if (result == 1) {

                                        weakHandler.sendMessage(weakHandler.obtainMessage(11, dataType, position));
                                    } else {

                                        weakHandler.sendMessage(weakHandler.obtainMessage(12, dataType, position));
                                    }
                                }
                            });
                } else {
                    // The old effect directory is removed before the zip is fetched, so files of
                    // an older resource do not mix with the new ones.
                    FileUtilsLite.deleteDirRecursive(FaceuUtilsKt.getFaceeffDir() + item.effectId + File.separator);
                    downloadFaceuZip(item.url, item.dataType, position);
                }
            }
        }

        /**
         * Used for special-type items once the shared 3D resource exists. Downloaded effect files
         * are applied with 9812 and recorded as a favorite. Otherwise the item is marked loading
         * and its zip fetched, with the result arriving through handleMessage.
         */
        private void applyItem(ItemData item, int position) {
            if (FaceuUtilsKt.isFaceeffDownloaded(item)) {

                item.hidden = false;
                if (gameHandler != null) {

                    gameHandler.sendMessage(gameHandler.obtainMessage(9812, item));
                    recordFavorite(currentCategory, item);
                }
            } else {
                item.hidden = true;
                FileUtilsLite.deleteDirRecursive(FaceuUtilsKt.getFaceeffDir() + item.effectId + File.separator);
                downloadFaceuZip(item.url, item.dataType, position);
            }
        }

        /**
         * The view passed in must contain a child with id 1, which onCreateViewHolder sets; the
         * charm views start hidden and the bind code shows them only for locked items.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView iconView;
            public ImageView statusIcon;
            public ProgressBar progressBar;
            public RelativeLayout selectedFrame;
            public View charmBackground;
            public ImageView charmIcon;
            public TextView charmLabel;

            public ViewHolder(View itemView) {
                super(itemView);
                // view who has resource id 1 is item content
                View contentView = itemView.findViewById(1);

                iconView = (SimpleDraweeView) contentView.findViewById(R.id.faceu_icon);
                statusIcon = (ImageView) contentView.findViewById(R.id.faceu_status_icon);

                progressBar = (ProgressBar) contentView.findViewById(R.id.faceu_progress);
                selectedFrame = (RelativeLayout) contentView.findViewById(R.id.faceu_selected_frame);

                charmBackground = contentView.findViewById(R.id.faceu_charm_background);
                charmBackground.setVisibility(View.GONE);

                charmIcon = (ImageView) contentView.findViewById(R.id.faceu_charm_icon);
                charmIcon.setVisibility(View.GONE);

                charmLabel = (TextView) contentView.findViewById(R.id.faceu_charm_label);
                charmLabel.setVisibility(View.GONE);
            }
        }

        private void setItems(List<ItemData> items) {

            this.items = items;
        }

        protected int getItemLayoutResId() {

            return R.layout.item_faceu;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LinearLayout linearLayout = new LinearLayout(parent.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // A fixed itemSize square, so each cell matches the size computed in init.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);

            ViewGroup paddingSquare = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(getItemLayoutResId(), parent, false);
            // This id is how ViewHolder finds the inflated cell inside the wrapper.
            paddingSquare.setId(1);
            linearLayout.addView(paddingSquare, params);
            return new ViewHolder(linearLayout);
        }
    }


    /**
     * One RecyclerView page per category. pageViews keeps the live page at each position so
     * refreshPage and refreshPageAndNeighbors can notify it; destroyItem clears the slot again.
     */
    protected class FaceuPagerAdapter extends PagerAdapter {

        private List<FaceData> faceDataList;
        private RecyclerView[] pageViews;

        /**
         * The current page is rebound even if detached, but a neighbour only while it still has a
         * parent. Example: for page 0 only page 1 is checked, since index -1 is skipped.
         */
        public void refreshPageAndNeighbors(int currentPagePosition) {
            if (pageViews != null && pageViews.length > currentPagePosition && currentPagePosition >= 0) {
                RecyclerView currentCategoryView = pageViews[currentPagePosition];
                if (currentCategoryView != null && currentCategoryView.getAdapter() != null) {
                    currentCategoryView.getAdapter().notifyDataSetChanged();
                }

                // refresh neighbor pages
                int leftNeighborIndex = currentPagePosition - 1;
                int rightNeighborIndex = currentPagePosition + 1;
                if (rightNeighborIndex < pageViews.length) {
                    RecyclerView rightNeighborView = pageViews[rightNeighborIndex];
                    if (rightNeighborView != null && rightNeighborView.getParent() != null) {
                        if (rightNeighborView.getAdapter() != null) {
                            rightNeighborView.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
                if (leftNeighborIndex > -1) {
                    RecyclerView leftNeighborView = pageViews[leftNeighborIndex];
                    if (leftNeighborView != null && leftNeighborView.getParent() != null) {
                        if (leftNeighborView.getAdapter() != null) {
                            leftNeighborView.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        public void refreshPage(int position) {

            if (pageViews != null && pageViews.length > position && position >= 0) {

                RecyclerView faceuView = pageViews[position];
                if (faceuView != null && faceuView.getAdapter() != null) {

                    faceuView.getAdapter().notifyDataSetChanged();
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
            // The slot is cleared only if it still holds this view, so when setData has allocated
            // a new array, destroying an old page leaves the new slots alone.
            if (position < pageViews.length && pageViews[position] == object) {
                pageViews[position] = null;
            }
        }

        @Override
        public int getCount() {
            return (this.faceDataList != null) ? this.faceDataList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (this.faceDataList == null || this.pageViews == null) {
                return super.instantiateItem(container, position);
            }
            RecyclerView faceuView = new RecyclerView(container.getContext());
            RecyclerView.LayoutManager layoutManager = createLayoutManager();
            faceuView.setLayoutManager(layoutManager);
            // Each instantiation builds a new adapter over the category's shared items list.
            faceuView.setAdapter(createItemAdapter(position));
            faceuView.addItemDecoration(new GridItemDecoration(horizontalSpacing, verticalSpacing));

            pageViews[position] = faceuView;
            container.addView(faceuView);
            return faceuView;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {

            return view == obj;
        }

        /**
         * A null or empty list is ignored and the previous data kept. Otherwise a fresh pageViews
         * array sized to the list replaces the old one, so earlier pages cannot be refreshed until
         * they are created again. Example: one favorites page followed by a fetched config of five
         * categories gives an array of five empty slots.
         */
        public void setData(List<FaceData> faceDataList) {

            if (faceDataList != null && faceDataList.size() != 0) {

                this.faceDataList = faceDataList;
                this.pageViews = new RecyclerView[faceDataList.size()];
            }
        }
    }

    public ChooseFaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ChooseFaceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        init();
    }
}
