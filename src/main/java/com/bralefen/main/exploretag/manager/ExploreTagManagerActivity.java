/*
 * Screen for editing the explore categories. The currently shown categories arrive through the
 * intent and fill the drag area, the server's full tag lists arrive through loadAllTags, and the
 * editor's complete callback sends the chosen ranks to the server. Only after the server answers
 * with success does it apply the city option, persist the list, post a TitleCategoryChangeBean on
 * the event bus and finish. The saving flag stops a second completion from sending another request
 * while one is pending.
 */
package com.bralefen.main.exploretag.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;
import com.bralefen.base.BaseActivity;
import com.bralefen.main.exploretag.manager.easytagdragview.EasyTipDragView;
import com.bralefen.main.exploretag.manager.easytagdragview.adapter.DragTipAdapter;
import com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExploreTagManagerActivity extends BaseActivity implements
        ExploreTagManager.LoadAllTagListener, EasyTipDragView.OnCompleteCallback,
        ExploreTagManager.SaveMyTagListener {
    private ExploreTagManager tagManager;
    private List<TitleCategoryBeanTip> categoryTips = new ArrayList<>();
    private EasyTipDragView tagDragView;
    /**
     * Used as a set of the rank names that came in through the intent. Every value is one shared
     * placeholder object, and only presence is checked.
     */
    private Map<String, Object> selectedRankNames = new HashMap<>();
    private DragTipAdapter dragAdapter;

    private List<com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip> getCurrentTips() {
        List<com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip> list = new ArrayList<>();
        for (TitleCategoryBeanTip tip : categoryTips) list.add(tip);
        return list;
    }

    /**
     * Rebuilds categoryTips from the parcelable array, skipping null elements, and records each
     * rank name. Every non-null element must be a TitleCategoryBean for the cast to succeed.
     */
    private void readCategoriesFromIntent(Intent intent) {
        Parcelable[] bodyParcelables = intent.getParcelableArrayExtra("categories");
        categoryTips.clear();
        Object object = new Object();
        for (Parcelable parcel : bodyParcelables) {
            if (parcel != null) {
                TitleCategoryBean category = (TitleCategoryBean) parcel;
                categoryTips.add(new TitleCategoryBeanTip(category));
                selectedRankNames.put(category.rank_name, object);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_tag_manager);

        Intent intent = getIntent();
        if (intent != null) {
            readCategoriesFromIntent(intent);
        }
        tagManager = new ExploreTagManager();
        tagManager.loadAllTags(this);
        tagDragView = (EasyTipDragView) findViewById(R.id.easy_tip_drag_view);
        tagDragView.setDragData(getCurrentTips());
        tagDragView.setAddData(new ArrayList<com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip>());
        // Taken after setDragData so that onComplete and onSaveSuccess read the editor's current
        // order from this adapter.
        dragAdapter = tagDragView.getDragTipAdapter();
        tagDragView.setOnCompleteCallback(this);
        tagDragView.open();
    }

    /**
     * First fills the add area with every server tag whose rank did not come in through the
     * intent. The last two calls then replace the drag area with myTags and the add area with
     * otherTags, so the server's split is what remains. Both lists must be non-null here.
     */
    @Override
    public void onLoadSuccess(List<TitleCategoryBean> myTags, List<TitleCategoryBean> otherTags) {
        List<TitleCategoryBean> all = new ArrayList<>();
        all.addAll(myTags);
        all.addAll(otherTags);
        List<com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip> otherTips = new ArrayList<>();
        for (TitleCategoryBean category : all) {
            if (selectedRankNames.get(category.rank_name) == null) {
                otherTips.add(new TitleCategoryBeanTip(category));
            }
        }
        tagDragView.setAddData(otherTips);

        tagDragView.setDragData(toTipList(myTags));
        tagDragView.setAddData(toTipList(otherTags));
    }

    @Override
    public void onLoadFailure() {

    }

    public List<com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip> toTipList(List<TitleCategoryBean> categories) {
        List<com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip> tips = new ArrayList<>();
        for (TitleCategoryBean category : categories) {
            tips.add(new TitleCategoryBeanTip(category));
        }
        return tips;
    }

    /**
     * True from the moment a save is sent until either save callback clears it; completions while
     * it is true are ignored.
     */
    private boolean saving;

    /**
     * Builds the rank list from the adapter's current data, not from the callback's argument,
     * which is only checked for null. Order is kept, and items that are not TitleCategoryBeanTip
     * are skipped.
     */
    @Override
    public void onComplete(ArrayList<com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip> t) {
        if (t != null && !saving) {
            List<String> ranks = new ArrayList<>();
            ArrayList<com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip> tips = dragAdapter.getData();
            for (com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip tip : tips) {
                if (tip != null && tip instanceof TitleCategoryBeanTip) {
                    ranks.add(((TitleCategoryBeanTip) tip).rank_name);
                }
            }
            saving = true;
            tagManager.saveMyTags(ranks, this);
        }
    }

    /**
     * Every adapter item must be a TitleCategoryBeanTip for the cast below. The city option is
     * applied before saving, so the persisted and posted beans carry the current city names.
     */
    @Override
    public void onSaveSuccess() {
        saving = false;
        if (dragAdapter != null) {
            ArrayList<com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip> tips = dragAdapter.getData();
            List<TitleCategoryBean> categories = new ArrayList<>();
            for (com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip c : tips) {
                categories.add((TitleCategoryBeanTip) c);
            }
            ExploreTagManager.applyCityOption(categories);
            ExploreTagManager.saveToPreference(categories);
            EventBusManager.getInstance().getBus().post(new TitleCategoryChangeBean(categories));
            finish();
        }
    }

    @Override
    public void onSaveFailure() {
        saving = false;
        ToastUtils.showToast(ExploreTagManagerActivity.this, StringUtils.getString(R.string.save_tags_failed), false);
    }

    /**
     * Adapts a category to the drag view's Tip by copying the listed fields. Fields not assigned
     * here keep the defaults set by the superclass constructor.
     */
    public static class TitleCategoryBeanTip extends TitleCategoryBean implements com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip {

        public TitleCategoryBeanTip(TitleCategoryBean titleCategoryBean) {
            this.rank_name = titleCategoryBean.rank_name;
            this.name = titleCategoryBean.name;
            this.icon = titleCategoryBean.icon;
            this.position = titleCategoryBean.position;
            this.display = titleCategoryBean.display;
            this.card_exist = titleCategoryBean.card_exist;
            this.card_name = titleCategoryBean.card_name;
            this.hasCard = titleCategoryBean.hasCard;
            this.hot_name = titleCategoryBean.hot_name;

        }

        @Override
        public void setId(int id) {
        }

        /**
         * Derived from rank_name, so two tips with the same rank share an id, and setId has no
         * effect on it.
         */
        @Override
        public int getId() {
            return rank_name.hashCode();
        }
    }

    /**
     * Event posted on the bus after a successful save, carrying the saved list.
     */
    public static class TitleCategoryChangeBean {

        public TitleCategoryChangeBean(List<TitleCategoryBean> newCategories) {
            this.newCategories = newCategories;
        }

        public List<TitleCategoryBean> newCategories;
    }
}
