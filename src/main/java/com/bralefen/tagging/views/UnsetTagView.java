/*
 * Lays out one item view per tag in a LabelLayout and restores the selection after each rebuild.
 * refresh rebuilds all children from the tag list, noting which tags are selected. It then clicks
 * each of those labels again, so the selection is reapplied through the same path as a user tap,
 * listener included.
 */
package com.bralefen.tagging.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.bralefen.tagging.bean.Tag;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class UnsetTagView extends LabelLayout {

    public UnsetTagContainerLayout.OnItemSelectedListener itemListener;
    private List<Tag> tags = new ArrayList<Tag>();
    /**
     * Rebuilt on every layoutTags call from tag.selected, so it holds child indexes from the
     * latest rebuild.
     */
    private List<Integer> selectedIndexes = new ArrayList<Integer>();
    private ViewGroup.MarginLayoutParams itemParams;

    public UnsetTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UnsetTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The new children start unselected, so performClick flips each one to selected, sets
     * tag.selected to true and calls onTagSelected again for it.
     */
    private void clickSelectedItems() {
        if(!selectedIndexes.isEmpty()){
            for(Integer index: selectedIndexes){
                UnsetTagItemView tagItemView = (UnsetTagItemView) getChildAt(index);
                if(tagItemView!=null) {
                    tagItemView.nameView.performClick();
                }
            }
        }
    }

    private void refresh(){
        layoutTags();
        clickSelectedItems();
    }

    public void addTag(Tag tag) {
        if (tag == null) {
            return;
        }
        // Inserts just before the current last entry, so the last tag stays last; with 3 tags the
        // new one lands at index 2. The list must not be empty.
        tags.add(tags.size() - 1, tag);
        refresh();
    }

    public void setTags(List<Tag> tags){
        if(tags==null){
            return;
        }
        // The caller's list is kept as is, so later changes made here through addTag also appear
        // in that list.
        this.tags = tags;
        refresh();
    }

    public void layoutTags() {
        if(itemParams==null){
            itemParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int margin = DisplayUtils.dp2px(getContext(), 6);
        int marginT = DisplayUtils.dp2px(getContext(), 8);
        // One params object with 6dp side and 8dp top margins is reused for every child added
        // below.
        itemParams.setMargins(margin, marginT, margin, 0);
        removeAllViews();
        selectedIndexes.clear();
        for (int i = 0; i < tags.size(); i++) {
            Tag tag = tags.get(i);
            tag.position = i;
            if(tag.selected) {
                selectedIndexes.add(i);
            }
            UnsetTagItemView itemView = new UnsetTagItemView(getContext());
            itemView.bindTag(tag);
            itemView.setOnItemSelectedListener(itemListener);
            addView(itemView, itemParams);
        }
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setItemListener(UnsetTagContainerLayout.OnItemSelectedListener itemListener) {
        this.itemListener = itemListener;
    }
}
