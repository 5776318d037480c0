package com.bralefen.tagging.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bralefen.manager.EventBusManager;
import com.bralefen.tagging.bean.SexTagBean;
import com.bralefen.tagging.bean.Tag;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of a user's tags to pick from (SetMyTagsActivity: live, makings, occupation): a title
 * with a hint and an action, the makings' male / female switch, and the tags. Picking a tag posts a
 * Tag on the event bus, switching the sex a SexTagBean, and the screen reads the picks again.
 */
public class TagContainerLayout extends LinearLayout {

    public static final int MODE_MULTIPLE = UnsetTagContainerLayout.MODE_MULTIPLE;
    public static final int MODE_SINGLE = UnsetTagContainerLayout.MODE_SINGLE;

    public final TextView titleView;
    public final TextView hintView;
    public final TextView actionView;
    public final View sexLayout;
    public final RadioButton maleButton;
    public final RadioButton femaleButton;
    private final UnsetTagView tagView;
    private int mode = MODE_SINGLE;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.tag_container_layout, this);
        titleView = findViewById(R.id.tag_container_title);
        hintView = findViewById(R.id.tag_container_hint);
        actionView = findViewById(R.id.tag_container_action);
        sexLayout = findViewById(R.id.tag_container_sex);
        maleButton = findViewById(R.id.tag_container_male);
        femaleButton = findViewById(R.id.tag_container_female);
        tagView = findViewById(R.id.tag_container_tags);
        tagView.setItemListener(itemListener);
        maleButton.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                postSex("M");
            }
        });
        femaleButton.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                postSex("F");
            }
        });
    }

    private static void postSex(String sex) {
        SexTagBean bean = new SexTagBean();
        bean.sex = sex;
        EventBusManager.getInstance().getEventBus().post(bean);
    }

    /** Shows the tags (those marked selected as picked); mode MODE_SINGLE lets one be picked at a time. */
    public void setTags(List<Tag> tags, int mode) {
        this.mode = mode;
        tagView.setTags(tags);
    }

    /** The picked tags, in the order shown. */
    public List<Tag> getSelectedTags() {
        List<Tag> selected = new ArrayList<>();
        for (Tag tag : tagView.getTags()) {
            if (tag != null && tag.selected) {
                selected.add(tag);
            }
        }
        return selected;
    }

    private final UnsetTagContainerLayout.OnItemSelectedListener itemListener = new UnsetTagContainerLayout.OnItemSelectedListener() {
        @Override
        public void onTagSelected(Tag tag, int position) {
            if (tag.selected && mode == MODE_SINGLE) {
                List<Tag> tags = tagView.getTags();
                for (int i = 0; i < tags.size(); i++) {
                    if (i != position && tags.get(i).selected && tagView.getChildAt(i) != null) {
                        tagView.getChildAt(i).setSelected(false);
                    }
                }
            }
            EventBusManager.getInstance().getEventBus().post(tag);
        }

        @Override
        public void onAddClicked() {
        }
    };
}
