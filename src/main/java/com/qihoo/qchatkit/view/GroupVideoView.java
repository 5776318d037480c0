/*
 * Inflates the group video layout into itself and exposes its cover, controls, seek bar, texture
 * surface, loading and close views as public fields for outside code to drive.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.qchatkit.R;
import com.qihoo.videocloud.view.QHVCTextureView;

public class GroupVideoView extends RelativeLayout {

    public SimpleDraweeView videoCoverView;

    public RelativeLayout controlLayout;

    public ImageView bigPlayBtn;

    public ImageView playBtn;

    public TextView timeView;

    public TextView durationView;

    public SeekBar seekBar;

    /**
     * The surface where video frames are rendered.
     */
    public QHVCTextureView textureView;

    public RelativeLayout loadingView;

    public ImageView closeView;

    /**
     * Both constructors inflate the layout at once, so the fields are set as soon as construction
     * ends.
     */
    public GroupVideoView(Context context) {
        super(context);
        initView(context);
    }

    public GroupVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the children directly. findViewById returns null
        // for an id missing from the layout, and a wrong view type fails at the cast.
        LayoutInflater.from(context).inflate(R.layout.view_group_video_view, this);
        controlLayout = (RelativeLayout)findViewById(R.id.vc_layout);
        textureView = (QHVCTextureView) findViewById(R.id.qhvc_textureview);

        videoCoverView = (SimpleDraweeView) findViewById(R.id.video_cover_view);
        bigPlayBtn = (ImageView) findViewById(R.id.big_play_view);
        playBtn = (ImageView) findViewById(R.id.play_pause_view);
        timeView = (TextView) findViewById(R.id.time_view);
        durationView = (TextView) findViewById(R.id.duration_view);
        seekBar = (SeekBar) findViewById(R.id.seek_Bar);
        loadingView = (RelativeLayout) findViewById(R.id.img_loading_view);
        closeView = (ImageView) findViewById(R.id.close_view);
    }
}
