/*
 * Backs a song list in which each row shows a song's name, first singer and cover, plus a marker
 * when the song is chosen and an animated icon when it is the one playing. getView uses a view
 * holder and keeps a per-row click listener on the row's tags, so recycled rows keep both. Tapping
 * a row's more button opens one shared ChooseSongDialog, and the dialog's two buttons report the
 * song at that row's position to the FragmentListener with true or false. Rows only grow through
 * appendSongs, which also redraws the list.
 */
package com.bralefen.music.chooseasong.choose.hotsong;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.dialog.CustomBottomDialog;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.fragment.AudienceBaseDialogFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.music.chooseasong.ChooseSongDialog;
import com.bralefen.music.listener.FragmentListener;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class HotSongsAdapter extends BaseAdapter {

    /**
     * Rows are only ever added, through appendSongs, and getView reads this list by position.
     */
    private ArrayList<Songs> songs = new ArrayList<>();
    private FragmentListener fragmentListener = null;
    private HotSongsFragment fragment;
    private HotSongsAdapterOnclickListener clickListener;
    /**
     * Built once in the constructor from the fragment's activity and shared by every row, so each
     * click replaces the dismiss listener and the dialog answers for the row tapped last.
     */
    private ChooseSongDialog chooseSongDialog;

    public HotSongsAdapter(HotSongsFragment fragment) {
        this.fragment = fragment;
        chooseSongDialog = new ChooseSongDialog(fragment.getActivity());
    }

    /**
     * A null or empty list returns without a redraw; otherwise the songs go on the end, so with 20
     * rows a page of 20 lands at positions 20 to 39.
     */
    public void appendSongs(List<Songs> appendSongs) {
        if (appendSongs == null || appendSongs.size() == 0) {
            return;
        }
        if (songs == null) {
            songs = new ArrayList<>();
        }
        songs.addAll(appendSongs);
        notifyDataSetChanged();
    }

    public void setFragmentListener(FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    @Override
    public int getCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reassigned at the start of every getView, so it only describes the row being bound in that
     * call.
     */
    private HotSongsHolder holder;

    public static class HotSongsHolder {
        public TextView rank;
        public SimpleDraweeView cover;
        public TextView songName;
        public TextView singerName;
        public ImageView playingIcon;
        public View moreButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent fragment must be an AudienceBaseDialogFragment or this cast throws; mode 0
        // picks one chosen marker, and any other value picks the other.
        int isScreen = ((AudienceBaseDialogFragment) fragment.getParentFragment()).getScreenMode();
        if (convertView == null) {
            holder = new HotSongsHolder();
            convertView = LinearLayout.inflate(fragment.getActivity(), R.layout.kd, null);
            holder.rank = (TextView) convertView.findViewById(R.id.a55);
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.a56);
            holder.songName = (TextView) convertView.findViewById(R.id.a58);
            holder.singerName = (TextView) convertView.findViewById(R.id.a57);
            holder.playingIcon = (ImageView) convertView.findViewById(R.id.a7z);
            holder.moreButton = convertView.findViewById(R.id.bea);
            clickListener = new HotSongsAdapterOnclickListener();
            // The listener is kept under a keyed tag beside the holder's default tag, so a
            // recycled row gets back both.
            convertView.setTag(R.id.a56, clickListener);
            convertView.setTag(holder);
        } else {
            holder = (HotSongsHolder) convertView.getTag();
            clickListener = (HotSongsAdapterOnclickListener) convertView.getTag(R.id.a56);
        }
        // The position must be reset on every bind, because a recycled row's listener would
        // otherwise act on the song the row showed before.
        if(clickListener != null) {
            clickListener.setPosition(position);
            holder.moreButton.setOnClickListener(clickListener);
        }

        // When a row is recycled, fields whose data is missing are not cleared, except the singer
        // text, which is emptied for a song with no singer.
        Songs songs1 = songs.get(position);
        if (songs1 != null) {
            if (songs1.song != null) {
                if (songs1.song.chosen) {
                    if (isScreen == 0) {
                        holder.songName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bic, 0);
                    } else {
                        holder.songName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ci3, 0);
                    }
                } else {
                    // Clearing the drawable is needed because a recycled row may still carry the
                    // chosen marker from another song.
                    holder.songName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // The playing icon is only updated when the grandparent fragment is a
                // LiveFragment, and getCurrentMusicName() is dereferenced, so it must not return
                // null here.
                Fragment parentParentFragment = fragment.getParentFragment().getParentFragment();
                if (parentParentFragment instanceof LiveFragment) {
                    if (((LiveFragment) parentParentFragment).getCurrentMusicName().equals(songs1.song.musicid)) {
                        // The icon's drawable is cast to AnimationDrawable, so the row layout must
                        // give it an animation; it is started when shown and stopped when hidden.
                        holder.playingIcon.setVisibility(View.VISIBLE);
                        ((AnimationDrawable) holder.playingIcon.getDrawable()).start();
                    } else {
                        holder.playingIcon.setVisibility(View.GONE);
                        ((AnimationDrawable) holder.playingIcon.getDrawable()).stop();
                    }
                }
                // A null or empty cover URL loads a bundled placeholder instead of a network
                // image.
                if (TextUtils.isEmpty(songs1.song.cover)) {
                    FrescoImageLoader.getInstance().loadResource(holder.cover, R.drawable.b2d);
                } else {
                    FrescoImageLoader.getInstance().loadImage(holder.cover, songs1.song.cover, "music");
                }
                holder.songName.setText(songs1.song.songname);
            }
            // Only the first singer is shown, and the text is emptied when there is none so that a
            // recycled row does not keep an old name.
            if (songs1.singer != null && songs1.singer.size() > 0 && songs1.singer.get(0) != null) {
                holder.singerName.setText("" + songs1.singer.get(0).name);
            } else {
                holder.singerName.setText("");
            }
        }

        return convertView;
    }

    /**
     * Reads the adapter's songs and fragmentListener when clicked, not when bound, so it uses
     * whatever they hold at that moment.
     */
    public class HotSongsAdapterOnclickListener implements View.OnClickListener {
        private int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks on any view other than the more button are ignored.
            if (v.getId() == R.id.bea) {
                chooseSongDialog.setDismissListener(new CustomBottomDialog.DismissListener() {
                    @Override
                    public void onDismiss(Object object) {
                    }

                    @Override
                    public void onPositiveClick() {
                        chooseSongDialog.dismiss();
                        if (fragmentListener != null) {
                            // The positive button passes true and the negative button false; both
                            // dismiss the dialog first and pass 0 as the third argument.
                            fragmentListener.chooseSong(songs.get(position), position, 0, true);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        chooseSongDialog.dismiss();
                        if (fragmentListener != null) {
                            fragmentListener.chooseSong(songs.get(position), position, 0, false);
                        }
                    }
                });
                chooseSongDialog.show();
            }
        }
    }
}
