/*
 * Shows a page-able list of songs in a list view, one row per entry, and lets the user pick one
 * through a confirmation dialog. setSongs replaces the data and addSongs appends a later page.
 * getView then binds each row, reusing inflated rows through a ViewHolder kept in the view tag.
 * Each row shows the cover, song name, first singer, selection count and a chosen marker. When the
 * grandparent fragment is a LiveFragment, an animated icon marks the song whose id matches the one
 * that fragment reports as current. Tapping a row opens the single shared ChooseSongDialog.
 * Confirm or cancel then reports the row's song and position to the parent fragment, cast to
 * FragmentListener, with true or false.
 */
package com.bralefen.kmusic.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseApplication;
import com.bralefen.dialog.CustomBottomDialog;
import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.fragment.SungMusicFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.music.chooseasong.ChooseSongDialog;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

public class UserSelectedUserMusicAdapter extends BaseAdapter {
    SungMusicFragment fragment;
    /**
     * Created once in the constructor and shared by every row; each tap replaces its dismiss
     * listener, so the callbacks report the row tapped most recently.
     */
    ChooseSongDialog dialog;

    /**
     * The dialog is built from the fragment's activity, so the adapter should be constructed while
     * the fragment is attached.
     */
    public UserSelectedUserMusicAdapter(SungMusicFragment fragment) {
        this.fragment = fragment;
        dialog = new ChooseSongDialog(this.fragment.getActivity());
    }

    /**
     * Converts dp to pixels with the application's display metrics; at density 2.0, 70 dp gives
     * 140 px, and the cast drops any fraction.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = BaseApplication.getContext().getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * The first page is stored as is and later pages are merged into it: 20 stored songs plus a
     * page of 10 gives 30, with more and offset taken from the newest page.
     */
    public void addSongs(BaseSongBean _songs) {
        if (songBean == null) {
            songBean = _songs;
        } else {
            songBean.songs.addAll(_songs.songs);
            songBean.more = _songs.more;
            songBean.offset = _songs.offset;
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces everything; passing null empties the list, since getCount then returns 0.
     */
    public void setSongs(BaseSongBean _songs) {
        songBean = _songs;
        notifyDataSetChanged();
    }

    /**
     * Stays null until the first setSongs or addSongs call.
     */
    private BaseSongBean songBean = null;

    @Override
    public int getCount() {
        if (songBean == null) {
            return 0;
        } else {
            return songBean.songs.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reads songBean without a null check; the list view only asks for positions below
        // getCount, which is 0 while songBean is null.
        final Songs songs = songBean.songs.get(position);
        ViewHolder mHolder = null;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.a0_, null);
            TextView order = (TextView) convertView.findViewById(R.id.bea);
            mHolder.nameText = (TextView) convertView.findViewById(R.id.bec);
            mHolder.singerText = (TextView) convertView.findViewById(R.id.beb);
            mHolder.container = (RelativeLayout) convertView.findViewById(R.id.cct);
            mHolder.cover = (SimpleDraweeView) convertView.findViewById(R.id.cbu);
            mHolder.selectsText = (TextView) convertView.findViewById(R.id.bep);

            // Every newly inflated row gets a fixed height of 70 dp and a wrap-content width,
            // whatever the layout file declares.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            layoutParams.height = dpToPx(70);
            mHolder.container.setLayoutParams(layoutParams);

            mHolder.playingIcon = (ImageView) convertView.findViewById(R.id.a7z);
            mHolder.clickArea = convertView.findViewById(R.id.c7z);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        if (songs == null) return convertView;

        if (songs.song != null) {
            // The playing icon's visibility and animation are set only when the fragment two
            // levels up is a LiveFragment.
            Fragment host = fragment.getParentFragment().getParentFragment();
            if (host instanceof LiveFragment) {
                String playingMusicId = ((LiveFragment) host).getCurrentMusicName();
                // equals is called on the host's value, so that value must be non-null here; the
                // match is against the song's musicid.
                if (playingMusicId.equals(songs.song.musicid)) {
                    mHolder.playingIcon.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) mHolder.playingIcon.getDrawable()).start();
                } else {
                    mHolder.playingIcon.setVisibility(View.GONE);
                    ((AnimationDrawable) mHolder.playingIcon.getDrawable()).stop();
                }
            }
            // The cover is loaded on every bind, using a local placeholder when the converted URL
            // is empty, so a recycled row shows this song's image.
            String coverUrl = StringUtils.toImageUrl(songs.song.cover);
            if (TextUtils.isEmpty(coverUrl)) {
                FrescoImageLoader.getInstance().loadResource(mHolder.cover, R.drawable.b2d);
            } else {
                FrescoImageLoader.getInstance().loadImage(mHolder.cover, coverUrl, "music");
            }
        } else {
            FrescoImageLoader.getInstance().loadResource(mHolder.cover, R.drawable.b2d);
        }

        // The listener is set again on each bind so that it captures this row's song and position.
        mHolder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent fragment must implement FragmentListener or this cast throws; the
                // null checks below cover a missing parent.
                final FragmentListener parentFragment = (FragmentListener) fragment.getParentFragment();

                dialog.setDismissListener(new CustomBottomDialog.DismissListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        if (parentFragment != null) {
                            // Confirm reports the song with true and cancel reports it with false;
                            // both pass 0 for the third argument.
                            parentFragment.onSongChosen(songs, position, 0, true);
                        }
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                        if (parentFragment != null) {
                            parentFragment.onSongChosen(songs, position, 0, false);
                        }
                    }

                    @Override
                    public void onResult(Object o) {

                    }
                });
                dialog.show();
            }
        });

        if (songs.song != null) {
            mHolder.nameText.setText(songs.song.songname);
        } else {
            mHolder.nameText.setText("");
        }

        // Only the first singer is shown; a null or empty singer list, or a null first entry,
        // shows blank text.
        if (songs.singer != null && songs.singer.size() > 0 && songs.singer.get(0) != null) {
            mHolder.singerText.setText(songs.singer.get(0).name);
        } else {
            mHolder.singerText.setText("");
        }

        // The selects text is cleared when the count is missing, so a reused row does not keep a
        // previous song's count.
        if (songs.song != null && !TextUtils.isEmpty(songs.song.selects)) {
            mHolder.selectsText.setText(fragment.getResources().getString(R.string.aq0, songs.song.selects));
        } else {
            mHolder.selectsText.setText("");
        }

        // The chosen marker is a right-hand compound drawable, cleared otherwise so reused rows
        // drop it.
        if (songs.song != null && songs.song.chosen) {
            mHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bic, 0);
        } else {
            mHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips repeated findViewById lookups.
     */
    public class ViewHolder {
        TextView nameText;
        TextView singerText;
        RelativeLayout container;
        SimpleDraweeView cover;
        TextView selectsText;
        public ImageView playingIcon;
        public View clickArea;
    }
}
