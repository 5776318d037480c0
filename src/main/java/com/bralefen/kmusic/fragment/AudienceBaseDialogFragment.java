package com.bralefen.kmusic.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bralefen.music.chooseasong.bean.SingerBean;
import com.bralefen.music.chooseasong.bean.SingerCatetory;
import com.bralefen.music.chooseasong.singer.songs.SingerSongsFragment;
import com.bralefen.music.listener.FragmentListener;
import com.ixvavan.kuaiya.R;

/**
 * The song picker's host in a live room: a dialog that shows one page at a time (the song lists,
 * the singers, a singer's songs, search) and takes what its pages ask for (FragmentListener). The
 * arguments carry the room ("liveid") and the anchor ("uid"); each host says which page a page
 * number is and what choosing a song does.
 */
public abstract class AudienceBaseDialogFragment extends DialogFragment implements FragmentListener {

    /** Who hosts the picker: the anchor's karaoke panel, or a viewer's song requests. */
    public static final int FATHER_ANCHOR = 0;
    public static final int FATHER_VIEWER = 1;

    protected String liveId;
    protected String uid;
    private int currentPage = -1;

    /** FATHER_ANCHOR or FATHER_VIEWER. */
    public abstract int getFatherType();

    /** The page a page number stands for, made with the host's arguments; null for none. */
    @Nullable
    protected abstract Fragment createPage(int page);

    protected abstract int getFirstPage();

    /** 0 upright, 1 the screen lies on its side. */
    public int getScreenMode() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            liveId = args.getString("liveid");
            uid = args.getString("uid");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout pages = new FrameLayout(inflater.getContext());
        pages.setId(R.id.song_picker_pages_me);
        pages.setBackgroundColor(0xFFFFFFFF);
        return pages;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            switchFragment(getFirstPage());
        }
    }

    /** The common arguments of a page: the room, the anchor and the page to go back to. */
    protected Bundle pageArgs() {
        Bundle args = new Bundle();
        args.putString("liveid", liveId);
        args.putString("uid", uid);
        args.putString("bundle_liveid", liveId);
        args.putString("bundle_comereid", uid);
        args.putString("bundle_compereid", uid);
        args.putInt("fragmentBackIndex", currentPage);
        return args;
    }

    @Override
    public void switchFragment(int page) {
        Fragment fragment = createPage(page);
        if (fragment == null) {
            onClose();
            return;
        }
        currentPage = page;
        show(fragment);
    }

    private void show(Fragment fragment) {
        if (!isAdded()) {
            return;
        }
        getChildFragmentManager().beginTransaction().replace(R.id.song_picker_pages_me, fragment).commitNowAllowingStateLoss();
    }

    @Override
    public void onClose() {
        dismissAllowingStateLoss();
    }

    @Override
    public boolean isShowHotSingers() {
        return true;
    }

    @Override
    public boolean isFromLive() {
        return getFatherType() == FATHER_ANCHOR;
    }

    /** A singer's songs: the singer's page, whose back returns to the page shown now. */
    @Override
    public void onSingerClick(SingerBean singer, int position, int from) {
        if (singer == null) {
            return;
        }
        Bundle args = pageArgs();
        args.putString("singerid", singer.singerid);
        args.putString("singersongslistname", singer.name);
        args.putString("icon", singer.icon);
        show(SingerSongsFragment.newInstance(args));
    }

    /** A singer category: the app keeps no page of a category's singers, so the list stays. */
    @Override
    public void onCategoryClick(SingerCatetory category) {
    }
}
