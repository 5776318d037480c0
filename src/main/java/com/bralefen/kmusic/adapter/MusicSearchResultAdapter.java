/*
 * Holds the songs of the current search: setData starts a new keyword's list and addData appends
 * each further page, both redrawing. Each row's button passes its song to the search fragment's
 * parent, if that parent implements FragmentListener.
 */
package com.bralefen.kmusic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralefen.kmusic.bean.search.SearchBean;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.fragment.SearchFragment;
import com.bralefen.music.listener.FragmentListener;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs a search found, a page at a time; a tap on a song's button hands it to the picker's host.
 */
public class MusicSearchResultAdapter extends BaseAdapter {

    private final SearchFragment fragment;
    private final List<Songs> songs = new ArrayList<>();

    public MusicSearchResultAdapter(RefreshListView listView, SearchFragment fragment) {
        this.fragment = fragment;
    }

    /** The first page of a search. */
    public void setData(SearchBean bean, String keyword) {
        // The list is cleared before the first page so a new search never shows the previous
        // keyword's songs, even when the new page is null or empty.
        songs.clear();
        addData(bean);
    }

    /** A further page. */
    public void addData(SearchBean bean) {
        // A null page or a null song list adds nothing but still redraws.
        if (bean != null && bean.songs != null) {
            songs.addAll(bean.songs);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        songs.clear();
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kd, parent, false);
        }
        // Position indexes the whole list, so if the first page held 20 songs, the first row of
        // the next page is numbered 21.
        final Songs item = songs.get(position);
        ((TextView) convertView.findViewById(R.id.a55)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.a58)).setText(item.song != null ? item.song.songname : "");
        ((TextView) convertView.findViewById(R.id.a57)).setText(
                item.singer != null && !item.singer.isEmpty() && item.singer.get(0) != null ? item.singer.get(0).name : "");
        convertView.findViewById(R.id.bea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is looked up at tap time; when the parent is missing or is not a
                // FragmentListener, the tap does nothing. Type 0 and confirmed false are passed.
                if (fragment.getParentFragment() instanceof FragmentListener) {
                    ((FragmentListener) fragment.getParentFragment()).chooseSong(item, position, 0, false);
                }
            }
        });
        return convertView;
    }
}
