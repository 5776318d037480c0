/*
 * Builds the header shown above the singer's song list from its own layout. bind sets the title,
 * with a fallback string, loads the cover URL and picks one of three icon drawables at random on
 * each call. setTotal writes the song count into a formatted string.
 */
package com.bralefen.music.chooseasong.singer.songs;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseApplication;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.util.Random;

public class SingerSongsHeadView implements View.OnClickListener {

    private FragmentListener listener;

    private View rootView = null;

    private TextView titleView = null;

    private SimpleDraweeView cover = null;

    private ImageView icon = null;

    private TextView countView = null;

    private DisplayMetrics dm = new DisplayMetrics();

    /**
     * One fifth of the screen width in pixels, for example 216 on a screen 1080 pixels wide.
     */
    private int padding = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels / 5;

    public SingerSongsHeadView(Context context) {
        initViews(context);
    }

    private void initViews(Context context) {
        rootView = LinearLayout.inflate(context, R.layout.ahs, null);
        icon = rootView.findViewById(R.id.djj);
        cover = rootView.findViewById(R.id.djk);
        titleView = rootView.findViewById(R.id.djl);
        countView = rootView.findViewById(R.id.aa3);


    }

    public View getView() {
        return rootView;
    }

    public void bind(String title, String coverUrl) {

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(StringUtils.getString(R.string.bih));
        }

        FrescoImageLoader.getInstance().loadImage(cover,coverUrl,"music");
        // nextInt(3) returns 0, 1 or 2, so one of the three cases always matches and the icon is
        // always set.
        Random rand = new Random();
        int index = rand.nextInt(3);
        LivingLog.logDebug("随机索引", "index===" + index);
        switch (index) {
            case 0:
                icon.setImageResource(R.drawable.ch4);
                break;
            case 1:
                icon.setImageResource(R.drawable.ch5);
                break;
            case 2:
                icon.setImageResource(R.drawable.ch6);
                break;
        }

    }

    /**
     * A null or empty count is shown as "0" through the same format string, so the count line is
     * never left unset.
     */
    public void setTotal(String count) {
        if (!TextUtils.isEmpty(count)) {
            countView.setText(StringUtils.getString(R.string.bh8, count));
        } else {
            countView.setText(StringUtils.getString(R.string.bh8, String.valueOf(0)));
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

}
