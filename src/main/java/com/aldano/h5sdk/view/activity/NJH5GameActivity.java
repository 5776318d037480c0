package com.aldano.h5sdk.view.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aldano.h5sdk.INJFragmentCallBack;
import com.aldano.h5sdk.utils.NJH5ResourceUtil;
import com.aldano.h5sdk.view.fragment.NJH5ExitGameDialogFragment;
import com.aldano.h5sdk.view.fragment.NJH5GameFragment;

/**
 * The game page (NJGameCenterController.enterGame, extra "gameUrl"): NJH5GameFragment, and over it
 * the exit dialog that the fragment asks for when a started game is left.
 */
public class NJH5GameActivity extends FragmentActivity implements INJFragmentCallBack {
    private static final String EXIT_DIALOG = "nj_exit_game_dialog";
    private NJH5GameFragment gameFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NJH5ResourceUtil.getLayout(this, "nj_activity_game"));
        gameFragment = NJH5GameFragment.newInstance(getIntent().getStringExtra("gameUrl"));
        getSupportFragmentManager().beginTransaction().replace(getContainerId(), gameFragment).commitNow();
    }

    @Override
    public int getContainerId() {
        return NJH5ResourceUtil.getId(this, "nj_fl_game");
    }

    public void showExitGameDialogFragment(String screenType, String gid) {
        if (getSupportFragmentManager().findFragmentByTag(EXIT_DIALOG) != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .add(NJH5ResourceUtil.getId(this, "nj_fl_dialog"), NJH5ExitGameDialogFragment.newInstance(screenType, gid), EXIT_DIALOG)
                .commitAllowingStateLoss();
    }

    public void hideExitGameDialogFragment() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(EXIT_DIALOG);
        if (dialog != null) {
            getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    public void hideDialogFragmentAndFinish() {
        hideExitGameDialogFragment();
        finish();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentByTag(EXIT_DIALOG) != null) {
            hideExitGameDialogFragment();
        } else {
            gameFragment.onBackPressed();
        }
    }
}
