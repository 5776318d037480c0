/*
 * Shows one tag as a name label with an optional mark badge and turns taps on the label into
 * listener calls. The tag named "add" reports onAddClicked. Any other tag flips the label's
 * selected state, copies it into tag.selected and reports onTagSelected with the tag's stored
 * position.
 */
package com.bralefen.tagging.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.tagging.bean.Tag;
import com.ixvavan.kuaiya.R;

public class UnsetTagItemView extends RelativeLayout {
    private Tag tag;

    public TextView markView;
    public TextView nameView;

    UnsetTagContainerLayout.OnItemSelectedListener listener;
    public UnsetTagItemView(Context context) {
        super(context);
        initView(context);
    }

    public UnsetTagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UnsetTagItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.alq, this);
        nameView = findViewById(R.id.dp0);
        markView = findViewById(R.id.dp1);
    }

    /**
     * Returns the bound Tag rather than the standard view tag; it is null until bindTag has run.
     */
    @Override
    public Tag getTag() {
        return tag;
    }

    public void setOnItemSelectedListener(UnsetTagContainerLayout.OnItemSelectedListener l) {
        this.listener = l;
    }

    public void bindTag(Tag tag){
        this.tag = tag;
        nameView.setText(tag.getLabel());
        // The mark badge is shown only for marked values 1 and 3; any other value hides it.
        if (this.tag.marked == 1 || this.tag.marked == 3) {
            markView.setVisibility(View.VISIBLE);
        } else {
            markView.setVisibility(View.GONE);
        }
        // The add tag gets its own background and grey text; other tags get the normal background.
        if(this.tag.add) {
            nameView.setBackgroundResource(R.drawable.afg);
            nameView.setTextColor(0xFF999999);
        }else{
            nameView.setBackgroundResource(R.drawable.aff);
        }
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(UnsetTagItemView.this.tag.add){
                    if(listener!=null){
                        listener.onAddClicked();
                    }
                }else {
                    // The label's selected state is the source of truth, and tag.selected is
                    // copied from it after the flip, so the listener sees the new state.
                    v.setSelected(!v.isSelected());
                    UnsetTagItemView.this.tag.selected = v.isSelected();
                    if (UnsetTagItemView.this.listener != null) {
                        // tag.position is set by the parent's layoutTags, so it matches this
                        // view's child index.
                        listener.onTagSelected(UnsetTagItemView.this.tag, UnsetTagItemView.this.tag.position);
                    }
                }

            }
        });
    }



    @Override
    public boolean isSelected() {
        return nameView.isSelected();
    }

    /**
     * tag is dereferenced, so bindTag must be called before setSelected.
     */
    @Override
    public void setSelected(boolean selected) {
        tag.selected = selected;
        nameView.setSelected(selected);
    }


}
