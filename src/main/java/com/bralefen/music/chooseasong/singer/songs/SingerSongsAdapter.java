/*
 * Backs the singer's song list with one row per JsonSongBean, appended through addSongs and never
 * removed. Each row shows the cover, name, album, a label that depends on directPick and a marker
 * when the song is chosen. It also runs a playing animation when the grandparent LiveFragment
 * reports that song's musicid as current. Tapping a row's add button wraps the song in a Songs
 * object and passes it to FragmentListener.chooseSong. With directPick this happens at once.
 * Otherwise it happens after the shared ChooseSongDialog, whose last argument is true only on the
 * positive button. getView needs the owning fragment's parent to be an AudienceBaseDialogFragment.
 */
package com.bralefen.music.chooseasong.singer.songs;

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
import com.bralefen.kmusic.bean.search.Song;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.fragment.AudienceBaseDialogFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.music.chooseasong.ChooseSongDialog;
import com.bralefen.music.chooseasong.bean.JsonSongBean;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class SingerSongsAdapter extends BaseAdapter {

    /**
     * Only ever appended to. getView indexes it by the adapter position, so row positions match
     * insertion order.
     */
    private ArrayList<JsonSongBean> songs = new ArrayList<>();

    private SingerSongsFragment fragment = null;

    /**
     * Scratch reference overwritten on every getView call. It points at the holder of the row
     * being bound, not at any per-row state.
     */
    private SingerSongHolder holder = null;

    /**
     * Also overwritten per getView. Each inflated row keeps its own instance as the tag under
     * R.id.a55, and that instance is recovered here on reuse.
     */
    private ChooseSongAdapterOnclickListener itemClick;

    private ChooseSongDialog dialog;

    private boolean directPick = false; //为true时直接选中，不弹出选择对话框

    private FragmentListener listener = null;

    public static class SingerSongHolder {
        public TextView type = null;

        public SimpleDraweeView cover = null;

        public TextView name = null;

        public TextView album = null;

        public View addButton = null;

        public ImageView playingIcon = null;

    }

    /**
     * The dialog is built from the fragment's activity, so the fragment must already be attached
     * when the adapter is created.
     */
    public SingerSongsAdapter(SingerSongsFragment fragment, boolean directPick) {
        this.fragment = fragment;
        this.directPick = directPick;
        this.dialog = new ChooseSongDialog(this.fragment.getActivity());
    }

    /**
     * A null or empty list returns without notifying, so the list is not redrawn. Otherwise the
     * songs are appended after the existing ones.
     */
    public void addSongs(List<JsonSongBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (songs == null) {
            songs = new ArrayList<>();
        }
        songs.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * One instance per row view. Because views are recycled, setPosition is called on each bind so
     * a click refers to the item currently shown.
     */
    private class ChooseSongAdapterOnclickListener implements View.OnClickListener {

        private int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The listener is only set on the add button, so this id check selects that button's
            // clicks.
            if (v.getId() == R.id.bea) {
                // Final so the dialog callbacks below pick up the same wrapped song. The third
                // chooseSong argument is always 0 in both paths.
                final Songs songs = new Songs();
                songs.song = SingerSongsAdapter.this.songs.get(position).song;
                if (directPick) {
                    if (listener != null) {
                        listener.chooseSong(songs, position, 0, false);
                    }
                } else {
                    // The single dialog is reused, so its dismiss listener is replaced on each
                    // click. Positive reports true and negative reports false, and both dismiss
                    // the dialog first.
                    dialog.setDismissListener(new CustomBottomDialog.DismissListener() {
                        @Override
                        public void onEvent(Object object) {

                        }

                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.chooseSong(songs, position, 0, true);
                            }
                        }

                        @Override
                        public void onNegative() {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.chooseSong(songs, position, 0, false);
                            }
                        }
                    });
                    dialog.show();
                }
            }

        }

    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }
    public int getCount() {
        return (songs == null) ? 0 : songs.size();
    }

    /**
     * Returns the position itself rather than the bean; callers must read songs through their own
     * data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast fails unless the parent fragment is an AudienceBaseDialogFragment. Its father
        // type picks the chosen-marker drawable further down: 0 selects one drawable, any other
        // value the other.
        int singerSongDialogFatherType = ((AudienceBaseDialogFragment) fragment.getParentFragment()).getFatherType();

        if (convertView == null) {
            holder = new SingerSongHolder();
            convertView = LinearLayout.inflate(fragment.getActivity(), R.layout.ahq, null);
            holder.type = (TextView) convertView.findViewById(R.id.a55);
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.a56);
            holder.name = (TextView) convertView.findViewById(R.id.a58);
            holder.album = (TextView) convertView.findViewById(R.id.a57);
            itemClick = new ChooseSongAdapterOnclickListener();
            holder.playingIcon = (ImageView) convertView.findViewById(R.id.a7z);
            holder.addButton = convertView.findViewById(R.id.bea);
                // Storing the listener under an id key and the holder under the default tag lets
                // both be recovered from a recycled view.
                convertView.setTag(R.id.a55, itemClick);
                convertView.setTag(holder);
        } else {
            holder = (SingerSongHolder) convertView.getTag();
            itemClick = (ChooseSongAdapterOnclickListener) convertView.getTag(R.id.a55);
        }
        if (itemClick != null) {
            itemClick.setPosition(position);
            holder.addButton.setOnClickListener(itemClick);        }

        Song song = songs.get(position).song;
        if (song != null) {
            // The playing icon is only touched when the grandparent is a LiveFragment. Otherwise
            // it keeps the visibility the layout or an earlier bind gave it.
            Fragment cur = fragment.getParentFragment().getParentFragment();
            if (cur instanceof LiveFragment) {
                if (((LiveFragment) cur).getCurrentMusicName().equals(song.musicid)) {
                    holder.playingIcon.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) (holder.playingIcon.getDrawable())).start();

                } else {
                    holder.playingIcon.setVisibility(View.GONE);
                    ((AnimationDrawable) (holder.playingIcon.getDrawable())).stop();
                }
            }

            // An empty or null cover URL falls back to a bundled drawable, so the image is never
            // left blank.
            if (TextUtils.isEmpty(song.cover)) {
                FrescoImageLoader.getInstance().loadResource(holder.cover, R.drawable.b2d);
            } else {
                FrescoImageLoader.getInstance().loadImage(holder.cover, song.cover, "music");
            }

            holder.name.setText(song.songname);
            // A null album is shown as empty text rather than failing.
            holder.album.setText(song.album == null ? "" : "" + song.album);

            if (directPick) {
                holder.type.setText(StringUtils.getString(R.string.apy));
            } else {
                holder.type.setText(StringUtils.getString(R.string.apx));
            }

            // The marker is cleared explicitly in the else branch because a recycled row may still
            // carry the drawable from a chosen song.
            if (song.chosen) {
                if (singerSongDialogFatherType == 0) {
                    holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bic, 0);
                } else {
                    holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ci3, 0);
                }
            } else {
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        return convertView;
    }

}
