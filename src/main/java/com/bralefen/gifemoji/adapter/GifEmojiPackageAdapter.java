package com.bralefen.gifemoji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralefen.face.model.EmojiModel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;

import java.util.List;

/**
 * Grid adapter for one page of hot GIF packages on the emoji panel: each cell shows the package's
 * icon and name (the cell's frame, id b4, is what the panel highlights when it is picked). Its
 * mode is the hot GIF emoji type (2), as the panel reads it for the page indicator.
 */
public class GifEmojiPackageAdapter extends BaseAdapter {

    public int mode = 2;
    private final LayoutInflater inflater;
    private final List<EmojiModel> packages;
    private final int pageSize;

    public GifEmojiPackageAdapter(Context context, List<EmojiModel> packages, int pageSize) {
        this.inflater = LayoutInflater.from(context);
        this.packages = packages;
        this.pageSize = pageSize;
    }

    /** At most one page of packages. */
    @Override
    public int getCount() {
        return Math.min(packages.size(), pageSize);
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gif_emoji_package_item, parent, false);
        }
        EmojiModel model = packages.get(position);
        ((SimpleDraweeView) convertView.findViewById(R.id.gif_package_icon)).setImageURI(model.emojiTag);
        ((TextView) convertView.findViewById(R.id.gif_package_name)).setText(model.emojiName);
        return convertView;
    }
}
