package com.bralefen.tagging.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.manager.EventBusManager;
import com.bralefen.tagging.bean.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * A title, an action and a grid of tags to pick from (UnsetTagView), ending in an "add" tag that
 * asks for a tag of one's own. Mode 1 keeps one tag picked (picking another one drops the first);
 * mode 0 picks up to the maximum, a pick beyond it being undone.
 */
public class UnsetTagContainerLayout extends LinearLayout {

    /** Hears a tag picked or dropped (its selected flag tells which) and the add tag tapped. */
    public interface OnItemSelectedListener {
        void onTagSelected(Tag tag, int position);

        void onAddClicked();
    }

    public static final int MODE_MULTIPLE = 0;
    public static final int MODE_SINGLE = 1;

    public final TextView titleView;
    public final TextView actionView;
    public final UnsetTagView tagView;

    private int tagMode = MODE_MULTIPLE;
    private int maxChecked = Integer.MAX_VALUE;
    private int maxLength = AddEditTagDialog.DEFAULT_MAX_LENGTH;
    private int minLength = 1;
    private AddEditTagDialog addDialog;

    public UnsetTagContainerLayout(Context context) {
        this(context, null);
    }

    public UnsetTagContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnsetTagContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        actionView = new TextView(context);
        actionView.setTextColor(Color.parseColor("#999999"));
        header.addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tagView = new UnsetTagView(context, null);
        tagView.setItemListener(itemListener);
        addView(tagView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTagMode(int mode) {
        this.tagMode = mode;
    }

    /** Room around the tag grid: horizontal and vertical padding in dp. */
    public void setTagStyle(int horizontalDp, int verticalDp) {
        float density = getResources().getDisplayMetrics().density;
        int h = (int) (horizontalDp * density);
        int v = (int) (verticalDp * density);
        tagView.setPadding(h, v, h, v);
    }

    public void setMaxChecked(int maxChecked) {
        this.maxChecked = maxChecked;
    }

    /** Length limits of a tag of one's own. */
    public void setLimits(int maxLength, int minLength) {
        this.maxLength = maxLength;
        this.minLength = minLength;
    }

    /** Shows the tags, followed by the add tag. */
    public void setTags(List<Tag> tags) {
        if (tags == null) {
            return;
        }
        List<Tag> shown = new ArrayList<>(tags);
        if (shown.isEmpty() || !shown.get(shown.size() - 1).add) {
            shown.add(new Tag(shown.size(), "+", false, false, true));
        }
        tagView.setTags(shown);
    }

    /** The picked tags, in the grid's order. */
    public ArrayList<Tag> getCheckedTags() {
        ArrayList<Tag> checked = new ArrayList<>();
        for (Tag tag : tagView.getTags()) {
            if (tag != null && !tag.add && tag.selected) {
                checked.add(tag);
            }
        }
        return checked;
    }

    public List<Tag> getSelectedTags() {
        return getCheckedTags();
    }

    private void setChecked(int position, boolean checked) {
        if (position >= 0 && position < tagView.getChildCount() && tagView.getChildAt(position) instanceof UnsetTagItemView) {
            tagView.getChildAt(position).setSelected(checked);
        }
    }

    private final OnItemSelectedListener itemListener = new OnItemSelectedListener() {
        @Override
        public void onTagSelected(Tag tag, int position) {
            if (tag.selected) {
                List<Tag> tags = tagView.getTags();
                if (tagMode == MODE_SINGLE) {
                    for (int i = 0; i < tags.size(); i++) {
                        if (i != position && tags.get(i).selected) {
                            setChecked(i, false);
                        }
                    }
                } else if (getCheckedTags().size() > maxChecked) {
                    setChecked(position, false);
                }
            }
            // a plain "tags changed" signal, as UnsetTagContainerLayoutNew posts: the screens
            // read the picked tags again on it
            EventBusManager.getInstance().getEventBus().post(new Tag());
        }

        @Override
        public void onAddClicked() {
            if (addDialog == null) {
                addDialog = new AddEditTagDialog(getContext());
                addDialog.setInputCallBack(new AddEditTagDialog.TagInputCallBack() {
                    @Override
                    public void input(String text) {
                        Tag tag = new Tag(tagView.getTags().size() - 1, text, true, false, false);
                        tag.isMe = true;
                        tagView.addTag(tag);
                        EventBusManager.getInstance().getEventBus().post(new Tag());
                    }
                });
            }
            addDialog.setLimits(maxLength, minLength);
            addDialog.setTags(tagView.getTags());
            addDialog.show();
        }
    };
}
