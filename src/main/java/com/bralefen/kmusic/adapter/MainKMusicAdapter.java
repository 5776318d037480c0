/*
 * Shows a growing list of songs and turns a tap on a row's button into a chooseSong call on the
 * listener the owner sets. addSongs appends pages to one internal list, and getView binds each row
 * from that list by position, so the row number follows the list's order across every page added.
 */
package com.bralefen.kmusic.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.fragment.KMusicMainFragment;
import com.bralefen.music.listener.FragmentListener;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The karaoke panel's song list (KMusicMainFragment): a row per song (cover, name, singer) whose
 * sing button hands the song to the panel's host at once.
 */
public class MainKMusicAdapter extends BaseAdapter {

    /**
     * Supplies the activity whose inflater builds new rows.
     */
    private final KMusicMainFragment fragment;
    private final List<Songs> songs = new ArrayList<>();
    /**
     * May stay null; a tap on the sing button then does nothing.
     */
    private FragmentListener fragmentListener;

    public MainKMusicAdapter(KMusicMainFragment fragment) {
        this.fragment = fragment;
    }

    public void setFragmentListener(FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    /** A page of songs goes after the ones shown. */
    public void addSongs(List<Songs> page) {
        // An empty or null page leaves the list as it is and skips the redraw.
        if (page == null || page.isEmpty()) {
            return;
        }
        songs.addAll(page);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so a view is inflated only when none is handed back; every field
            // below is rebound on each call.
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.kd, parent, false);
        }
        final Songs item = songs.get(position);
        TextView name = convertView.findViewById(R.id.a58);
        TextView singer = convertView.findViewById(R.id.a57);
        SimpleDraweeView cover = convertView.findViewById(R.id.a56);
        ((TextView) convertView.findViewById(R.id.a55)).setText(String.valueOf(position + 1));
        name.setText(item.song != null ? item.song.songname : "");
        // Only the first singer is shown; a null or empty singer list, or a null first entry,
        // leaves the text empty.
        singer.setText(item.singer != null && !item.singer.isEmpty() && item.singer.get(0) != null ? item.singer.get(0).name : "");
        // Without a song or a cover address the row shows a bundled drawable, which also replaces
        // a cover left on a recycled row.
        if (item.song == null || TextUtils.isEmpty(item.song.cover)) {
            FrescoImageLoader.getInstance().loadResource(cover, R.drawable.b2d);
        } else {
            FrescoImageLoader.getInstance().loadImage(cover, item.song.cover, "music");
        }
        // A new listener on each bind makes the tap refer to this row's song and position, not
        // those the recycled view showed before; the host gets type 0 and confirmed false.
        convertView.findViewById(R.id.bea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentListener != null) {
                    fragmentListener.chooseSong(item, position, 0, false);
                }
            }
        });
        return convertView;
    }
}
