/*
 * Shows one picked image as a thumbnail with a delete button. setImageUri decodes the content
 * behind a URI at half its width and height and records that URI. A tap on the delete button is
 * forwarded to the registered listener with this view, so the owner can remove it.
 */
package com.ixvavan.kuaiya.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FeedBackImageView extends FrameLayout implements View.OnClickListener {

    /**
     * Receives the view whose delete button was tapped.
     */
    public interface OnDeleteClickListener{
        void onDeleteClick(FeedBackImageView feedBackImageView);
    }

    ImageView imageView;
    ImageView deleteButton;
    OnDeleteClickListener deleteClickListener;
    Uri imageUri;

    private void initViews(){
        // Inflates into this layout and attaches the children directly to it.
        LayoutInflater.from(getContext()).inflate(R.layout.q4, this, true);
        imageView = (ImageView) findViewById(R.id.av_);
        deleteButton = (ImageView) findViewById(R.id.m6);
        deleteButton.setOnClickListener(this);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener deleteClickListener){
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m6){
            // Without a registered listener, a delete tap does nothing.
            if (deleteClickListener != null){
                deleteClickListener.onDeleteClick(this);
            }
        }
    }

    public FeedBackImageView(Context context) {
        this(context, null);
    }

    public FeedBackImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setImageUri(final Uri localUri){
        // A null URI is ignored, so the current image and URI stay unchanged.
        if (localUri == null) {
            return;
        }
        InputStream inputStream = null;
        try {
            inputStream = getContext().getContentResolver().openInputStream(localUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves each side, e.g. a 4000 × 3000 image decodes at 2000 ×
            // 1500.
            options.inSampleSize = 2;//图片宽高都为原来的二分之一，即图片为原来的四分之一
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            imageView.setImageBitmap(bitmap);
            // Only reached when the stream opened, so a missing file keeps the earlier URI and
            // shows a toast instead.
            imageUri = localUri;
        } catch (FileNotFoundException e) {
            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.a40), false);
        } finally {
            // The stream is closed on every path, and a failure to close is ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                    //ignore
                }
            }
        }
    }

    /**
     * Returns null until setImageUri has opened a URI.
     */
    public Uri getImageUri(){
        return imageUri;
    }

}
