package com.bralefen.fansgroup;

import android.os.Bundle;

/**
 * The fans group page of one anchor as a whole screen (PersonalFansGroupActivity) or inside a live
 * room. The host may set up its window and title bar when the page is created (EnvAware).
 */
public class PersonalFansGroupFragment extends FansGroupFragment {

    /** A host that prepares its window and title bar for the page; both steps are optional. */
    public interface EnvAware {
        default void setupEnv() {
        }

        default void setupTitleBar() {
        }
    }

    /** showBottomWhenExpired: keep the join bar for a member whose membership has run out. */
    public static PersonalFansGroupFragment newInstance(String anchorId, int selectedIndex, boolean showBottomWhenExpired) {
        PersonalFansGroupFragment fragment = new PersonalFansGroupFragment();
        Bundle args = new Bundle();
        args.putString("key_anchor_id", anchorId);
        args.putInt("key_selected_index", selectedIndex);
        args.putBoolean("key_show_bottom_when_expired", showBottomWhenExpired);
        fragment.setArguments(args);
        return fragment;
    }
}
