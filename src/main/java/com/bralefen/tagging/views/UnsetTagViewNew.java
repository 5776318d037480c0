/*
 * Lays out one MyTagItemView per tag in a LabelLayout and tracks which child indexes are selected.
 * Each refresh rebuilds every child from the tag list, then marks the recorded indexes as selected
 * directly, without calling the listener. The container adds and removes indexes as taps are
 * handled, and unselectTag clears highlights by matching text.
 */
package com.bralefen.tagging.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.bralefen.tagging.bean.Tag;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class UnsetTagViewNew extends LabelLayout {

    public UnsetTagContainerLayoutNew.OnItemSelectedListener itemListener;
    private List<Tag> tags = new ArrayList<Tag>();
    private List<Integer> selectedIndexes = new ArrayList<Integer>();
    private ViewGroup.MarginLayoutParams itemParams;
    /**
     * Set by addTag and setTags and passed to each item's bindTag on the next rebuild.
     */
    private boolean keepSelection = false;

    public UnsetTagViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UnsetTagViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the background and name views are set selected; unlike a click, this does not notify
     * the item listener.
     */
    private void updateSelectedStates() {
        if(!selectedIndexes.isEmpty()){
            for(Integer index: selectedIndexes){
                MyTagItemView tagItemView = (MyTagItemView) getChildAt(index);
                if(tagItemView!=null) {
                    tagItemView.tagBg.setSelected(true);
                    tagItemView.tagName.setSelected(true);
                }
            }
        }
    }

    private void refresh(){
        layoutTags();
        updateSelectedStates();
    }

    /**
     * No duplicate check is made, so the same index can be stored twice.
     */
    public void addSelectedIndex(Integer index){
        selectedIndexes.add(index);
    }

    public void addTag(Tag tag, boolean keepSelection) {
        // Stored before the null check, so a null tag still changes the flag used by later
        // rebuilds.
        this.keepSelection = keepSelection;
        if (tag == null) {
            return;
        }

        // Both branches append at the end, so a new tag always becomes the last child.
        if(tags.isEmpty()){
            tags.add(tag);
        }else{
            tags.add(tags.size(), tag);
        }
        refresh();
    }

    public void setTags(List<Tag> tags, boolean keepSelection){
        this.keepSelection = keepSelection;
        if(tags==null){
            return;
        }
        // The caller's list is kept as is, so tags appended later also appear in the caller's
        // list.
        this.tags = tags;
        refresh();
    }

    public void layoutTags() {
        if(itemParams==null){
            itemParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int margin = DisplayUtils.dp2px(getContext(), 6);
        int marginT = DisplayUtils.dp2px(getContext(), 8);
        itemParams.setMargins(margin, marginT, margin, 0);
        removeAllViews();
        // Indexes are rebuilt from tag.selected, which drops any indexes added since the last
        // rebuild that are not reflected in the tags.
        selectedIndexes.clear();
        for (int i = 0; i < tags.size(); i++) {
            Tag tag = tags.get(i);
            tag.position = i;
            if(tag.selected) {
                selectedIndexes.add(i);
            }
            MyTagItemView itemView = new MyTagItemView(getContext());
            itemView.bindTag(tag, keepSelection);
            itemView.setItemSelectedListener(itemListener);
            addView(itemView, itemParams);
        }
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void removeSelectedIndex(Integer index){
        // Because the argument is an Integer, this removes the first matching value rather than
        // the entry at that position; with [2, 5], removing 5 leaves [2].
        selectedIndexes.remove(index);
    }


    /**
     * Clears the highlight on each selected child whose text matches; the built label is never
     * applied to a view. Indexes are left in selectedIndexes.
     */
    public void unselectTag(Tag selectedTag) {
        String label;
        if (!selectedIndexes.isEmpty()) {
            for (Integer index : selectedIndexes) {
                MyTagItemView tagItemView = (MyTagItemView) getChildAt(index);
                if (selectedTag.count > 0) {
                    label = selectedTag.text + "(" + selectedTag.count + ")";
                } else {
                    label = selectedTag.text;
                }
                if (tagItemView != null && selectedTag.text.contentEquals(tagItemView.mTag.text)) {
                    tagItemView.tagBg.setSelected(false);
                    tagItemView.tagName.setSelected(false);
                }
            }
        }
    }
    public void setItemListener(UnsetTagContainerLayoutNew.OnItemSelectedListener itemListener) {
        this.itemListener = itemListener;
    }
}
