/*
 * Shows up to three avatar slots in a horizontal row and fills them from a list of image URLs. It
 * also offers a static entry point that opens the contribution list page. Construction inflates
 * the layout and collects the three slot views, in order, into avatarViews. setImages then walks
 * that list by index, so the i-th URL always goes to the i-th slot.
 */
package com.bralefen.profile.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class FansCountributeView extends LinearLayout {
    /**
     * Slot views in display order. setImages indexes this list, so its size caps how many images
     * are shown.
     */
    protected List<SimpleDraweeView> avatarViews = new ArrayList<SimpleDraweeView>();
    public FansCountributeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FansCountributeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Opens the contribution list as an in-app web page for the given uid, with sharing off, the
     * title shown and close enabled, then logs a click event. It needs no view instance.
     */
    public static void openContributeList(String uid, Context context) {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(StringUtils.getContributeUrl(false, true));
        inner.setUid(uid);
        inner.setShareEnabled(false);
        inner.setTitleVisible(true);
        inner.setCloseEnabled(true);
        inner.start();
        EventAgentWrapper.onEvent(context, "personal_contribute_list_click");
    }

    protected void initViews(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.inflate(context, R.layout.s9, this);
        RoundedImageView avatarView1 = (RoundedImageView) findViewById(R.id.czf);
        avatarViews.add(avatarView1);
        RoundedImageView avatarView2 = (RoundedImageView) findViewById(R.id.czo);
        avatarViews.add(avatarView2);
        RoundedImageView avatarView3 = (RoundedImageView) findViewById(R.id.czp);
        avatarViews.add(avatarView3);
    }

    /**
     * A null list returns early and leaves whatever the slots already show. Example with three
     * slots and paths [a, ""]: slot 0 loads a, slot 1 gets the placeholder because its path is
     * empty, and slot 2 gets the placeholder because it is past the end of the list. Paths beyond
     * the third are ignored.
     */
    public void setImages(List<String> imagePaths) {
        if (imagePaths == null) {
            return;
        }

        FrescoImageLoader imageLoader = FrescoImageLoader.getInstance();
        int count = imagePaths.size();
        int maxCount = avatarViews.size();
        for (int i = 0;i < maxCount;i ++) {
            SimpleDraweeView avatarView =avatarViews.get(i);
            if (i < count && !TextUtils.isEmpty(imagePaths.get(i))) {
                avatarView.setVisibility(VISIBLE);
                imageLoader.loadImage(avatarView, imagePaths.get(i), "other");
            } else {
                imageLoader.loadResource(avatarView,R.drawable.c8k);
            }
        }
    }
}
