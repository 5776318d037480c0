/*
 * Reads the SelectPhotoBean passed as the "info" Parcelable extra and shows its file in
 * gallery_detail_photo. It finishes at once when the bean or its path is missing. Both top-bar
 * buttons go to onClick: the right one marks the bean selected and returns it as "info" with
 * RESULT_OK, and the left one just finishes, which leaves the default cancelled result.
 */
package com.ixvavan.kuaiya.imagepicker.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;

import java.io.File;

/**
 * Shows the photo picked in the picker's grid (the "info" SelectPhotoBean) in full; its button
 * hands the bean back, selected, as "info" with RESULT_OK, while back returns without a result.
 */
public class GalleryDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private SelectPhotoBean info;
    private TopBarView topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_detail);
        // The bean arrives unparcelled, so the later setSelected changes only this activity's
        // copy. That is why the bean is sent back in the result.
        info = getIntent() == null ? null : getIntent().getParcelableExtra("info");
        if (info == null || info.getPath() == null) {
            finish();
            return;
        }
        topBar = (TopBarView) findViewById(R.id.aro);
        topBar.rightButton.setText(StringUtils.getString(R.string.c_o));
        topBar.rightButton.setVisibility(View.VISIBLE);
        topBar.rightButton.setOnClickListener(this);
        topBar.leftButton.setOnClickListener(this);
        SimpleDraweeView photo = (SimpleDraweeView) findViewById(R.id.gallery_detail_photo);
        photo.setImageURI(Uri.fromFile(new File(info.getPath())));
    }

    @Override
    public void onClick(View v) {
        if (v == topBar.rightButton) {
            info.setSelected(true);
            Intent data = new Intent();
            data.putExtra("info", info);
            setResult(Activity.RESULT_OK, data);
        }
        // Both buttons close the screen; only the right one sets a result first.
        finish();
    }
}
