/*
 * Shows a titled block of selectable tags with a counter, a "more" area and an add-tag dialog, and
 * keeps a position-to-tag map of the current selection. Item taps and add taps arrive through
 * itemSelectedListener, which the tag view hands to each item, and onItemSelected applies them. It
 * updates the map, the tag view's selected indexes and the item views, then reports each change to
 * the UpdateListListener with selectAction or deselectAction. New tags typed into the dialog go
 * into TagManager's first list and the tag view. Each selection change or new tag posts an empty
 * Tag on the event bus.
 */
package com.bralefen.tagging.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralefen.base.BaseApplication;
import com.bralefen.manager.EventBusManager;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.tagging.bean.TagManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnsetTagContainerLayoutNew extends LinearLayout {
    public TextView titleView;
    public TextView countView;
    public UnsetTagViewNew tagView;
    public ConstraintLayout moreLayout;
    public ImageView arrowIcon;
    public TextView hintView;
    /**
     * selectAction and deselectAction are set to 0 and 1 in the static block below, and one of
     * them is passed as the third argument of each onTagSelectionChanged call.
     */
    public static int selectAction;
    public static int deselectAction;
    private List<Tag> tags = new ArrayList<Tag>();
    private List<Tag> selectedTags = new ArrayList<Tag>();
    /**
     * Keyed by child position in tagView, not by tag id; only onItemSelected puts or removes
     * entries, so it reflects taps routed through this layout.
     */
    public HashMap<Integer, Tag> selectedTags1 = new HashMap();
    private Context context;
    /**
     * setMaxCount replaces the default of 2; singleMode becomes true only through setMaxCount(1),
     * and no call here sets it back to false.
     */
    private int maxSelectCount = 2;
    private boolean singleMode = false;
    private UpdateListListener updateListener;

    /**
     * Both offsets are handed to the dialog on every show; dialogOffsetY also decides whether a
     * newly typed tag gets enableTagSuffixCount.
     */
    private int dialogOffsetX = 4;
    private int dialogOffsetY = 0;
    private AddEditTagDialog editDialog;

    static {
        BaseApplication.getContext().getResources().getDimension(R.dimen.a71);
        BaseApplication.getContext().getResources().getDimension(R.dimen.a72);
        selectAction = 0;
        deselectAction = 1;
    }

    public UnsetTagContainerLayoutNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public UnsetTagContainerLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // The layout is inflated into this view, so the children looked up below are found inside
        // it. tagView receives the shared itemSelectedListener, so its item taps come back to
        // onItemSelected.
        LayoutInflater.from(context).inflate(R.layout.alp, this);
        titleView = (TextView) findViewById(R.id.dpi);
        countView = (TextView) findViewById(R.id.dpg);
        tagView = (UnsetTagViewNew) findViewById(R.id.el1);
        tagView.setItemListener(itemSelectedListener);
        moreLayout = findViewById(R.id.clg);
        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setUpdateListener must run
                // before the more area can be tapped.
                updateListener.onMoreClicked();
            }
        });
        arrowIcon = findViewById(R.id.aae);
        hintView = findViewById(R.id.clh);
    }

    /**
     * keepSelection is stored by the tag view and passed to every item's bindTag when it rebuilds
     * its children.
     */
    public void addTag(Tag tag, boolean keepSelection) {
        tagView.addTag(tag, keepSelection);
    }

    public void setTags(List<Tag> tags, boolean keepSelection) {
        tagView.setTags(tags, keepSelection);
    }

    /**
     * Takes the same path as tapping the add item, so the dialog is created on first use.
     */
    public void showEditDialog() {
        itemSelectedListener.onAddClicked();
    }

    public void setDialogOffset(int x, int y) {
        dialogOffsetX = x;
        dialogOffsetY = y;
    }

    /**
     * Called only from onAddClicked when no dialog exists yet, so one dialog is built and reused.
     * The callback reads tagView's list at input time, not at creation time.
     */
    private void createEditDialog() {
        editDialog = new AddEditTagDialog(context);
        editDialog.setInputCallBack(new AddEditTagDialog.TagInputCallBack() {
            @Override
            public void input(String text) {
                List<Tag> tagList = tagView.getTags();
                // With no tag list, the typed text is dropped and no event is posted.
                if (tagList != null) {
                    int count = tagList.size();
                    // The first argument is the list size minus one; with 5 existing tags the new
                    // tag is built with 4.
                    Tag tag = new Tag(count - 1, text, true, false, false);
                    if (dialogOffsetY == 0) {
                        tag.enableTagSuffixCount = true;
                    }
                    tag.edit = true;
                    tag.isMe = true;
                    tag.count = 0;
                    tag.kind = 0;
                    tag.isFirstAddImpression = 1;
                    // The tag goes into TagManager's first list before it is appended to the view.
                    // The empty Tag posted afterwards acts only as a change signal.
                    TagManager.instance.getFirstList().add(tag);
                    addTag(tag, false);
                    EventBusManager.getInstance().getEventBus().post(new Tag());
                }
            }
        });
    }

    public interface UpdateListListener {
        void onMoreClicked();

        void onTagUpdated(Tag tag);

        void onTagSelectionChanged(Tag tag, int index, int action);
    }

    public void setMaxCount(int count) {
        maxSelectCount = count;
        // The counter text is formatted with 0 selected and the new maximum, for example 0 and 3
        // after setMaxCount(3).
        countView.setText(StringUtils.getString(R.string.cfl, 0, maxSelectCount));
        if (maxSelectCount == 1) {
            singleMode = true;
        }
    }

    public void setUpdateListener(UpdateListListener listener) {
        updateListener = listener;
    }


    /**
     * Adapter shared by all item views: selection goes to onItemSelected, add opens the dialog,
     * and edits are forwarded to the update listener.
     */
    OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onTagSelected(Tag tag, int position) {
            UnsetTagContainerLayoutNew.this.onItemSelected(tag, position);
        }

        @Override
        public void onAddClicked() {
            int count = selectedTags1.keySet().size();
            if (editDialog == null) {
                createEditDialog();
            }
            // The same dialog is reused, so the current tags and offsets are pushed into it before
            // every show.
            editDialog.setTags(tagView.getTags());
            editDialog.setOffset(dialogOffsetX,dialogOffsetY);
            editDialog.show();
        }

        @Override
        public void onTagEdit(Tag tag) {
            // No null check here either, so an update listener must be set before any item can
            // report an edit.
            updateListener.onTagUpdated(tag);
            EventBusManager.getInstance().getEventBus().post(new Tag());
        }
    };


    /**
     * By the time this runs, tag.selected already holds the item's toggled state, and position is
     * the tag's index among tagView's children.
     */
    public void onItemSelected(Tag tag, int position) {
        if (tagView != null) {
            int childCount = tagView.getChildCount();
            if (singleMode) {
                // The copy is taken before clearing so that tags which are losing their selection
                // can still be reported with their old Tag objects.
                HashMap<Integer, Tag> previousTags = new HashMap<Integer, Tag>(selectedTags1);
                selectedTags1.clear();
                for (int i = 0; i < childCount; i++) {
                    View tagItemView = tagView.getChildAt(i);
                    // Example in single mode: tag 1 is selected and tag 3 is tapped. Child 1 is
                    // unselected, its index is dropped and (tag1, 1, deselectAction) is sent, then
                    // tag 3 is stored and (tag3, 3, selectAction) is sent.
                    if (position != i) {
                        tagItemView.setSelected(false);
                        Tag previousTag = previousTags.get(i);
                        if (previousTag != null) {
                            tagView.removeSelectedIndex(i);
                            if (updateListener != null) {
                                this.updateListener.onTagSelectionChanged(previousTag, i, deselectAction);
                            }
                        }
                    } else if (tag.selected) {
                        selectedTags1.put(i,tag);
                        tagItemView.setSelected(true);
                        tagView.addSelectedIndex(i);
                        LivingLog.logInfo("tag_view ",selectedTags1.keySet().size() + " " + selectedTags1.toString());
                        if (updateListener != null) {
                            this.updateListener.onTagSelectionChanged(tag, i, selectAction);
                        }
                    }else {
                        selectedTags1.remove(i);
                        tagView.removeSelectedIndex(i);
                        LivingLog.logInfo("tag_view ",selectedTags1.keySet().size() + " " + selectedTags1.toString());
                        LivingLog.logFormat("tag_view",selectedTags1.keySet().size());
                        if (updateListener != null) {
                            this.updateListener.onTagSelectionChanged(tag, i, deselectAction);
                        }
                    }
                }
            } else {
                // In multi mode only the tapped child is touched; it is cast to MyTagItemView and
                // its label is set again from the tag before the map and indexes are updated.
                if(TagManager.instance.isSecondFlag()) {
                    for (int i = 0; i < childCount; i++) {
                        if (position == i) {
                            MyTagItemView tagItemView = (MyTagItemView) tagView.getChildAt(i);
                            tagItemView.tagName.setText(tag.getLabel());
                            if (tag.selected) {
                                selectedTags1.put(i, tag);
                                tagView.addSelectedIndex(i);
                                LivingLog.logInfo("tag_view ", selectedTags1.keySet().size() + " " + selectedTags1.toString());
                                if (updateListener != null) {
                                    this.updateListener.onTagSelectionChanged(tag, i, selectAction);
                                }
                            } else {
                                selectedTags1.remove(i);
                                tagView.removeSelectedIndex(i);
                                LivingLog.logInfo("tag_view ", selectedTags1.keySet().size() + " " + selectedTags1.toString());
                                LivingLog.logFormat("tag_view", selectedTags1.keySet().size());
                                if (updateListener != null) {
                                    this.updateListener.onTagSelectionChanged(tag, i, deselectAction);
                                }
                            }
                        }
                    }
                }else{
                    for (int i = 0; i < childCount; i++) {
                        if (position == i) {
                            MyTagItemView tagItemView = (MyTagItemView) tagView.getChildAt(i);
                            tagItemView.tagName.setText(tag.getLabel());
                            if (tag.selected) {
                                selectedTags1.put(i, tag);
                                tagView.addSelectedIndex(i);
                                LivingLog.logInfo("tag_view ", selectedTags1.keySet().size() + " " + selectedTags1.toString());
                                if (updateListener != null) {
                                    this.updateListener.onTagSelectionChanged(tag, i, selectAction);
                                }
                            } else {
                                selectedTags1.remove(i);
                                tagView.removeSelectedIndex(i);
                                LivingLog.logInfo("tag_view ", selectedTags1.keySet().size() + " " + selectedTags1.toString());
                                LivingLog.logFormat("tag_view", selectedTags1.keySet().size());
                                if (updateListener != null) {
                                    this.updateListener.onTagSelectionChanged(tag, i, deselectAction);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Posted on every call, even when tagView is null and nothing above ran.
        EventBusManager.getInstance().getEventBus().post(new Tag());
    }

    public static interface OnItemSelectedListener {
        void onTagSelected(Tag tag, int position);

        void onAddClicked();

        void onTagEdit(Tag tag);
    }

}
