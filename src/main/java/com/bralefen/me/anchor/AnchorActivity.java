package com.bralefen.me.anchor;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.me.anchor.fragment.AnchorJoinFragment;
import com.bralefen.me.anchor.fragment.AnchorPactFragment;
import com.bralefen.me.anchor.fragment.AnchorSelectFragment;
import com.ixvavan.kuaiya.R;

/**
 * Becoming an anchor before the first live: pick the identity (on one's own, or in a family),
 * for a family pick it and join, then read and accept the platform rules; accepting ends the flow.
 * The steps are fragments that drive this screen through AnchorRouter; they share view models
 * through it (SharedViewModelStoreOwner).
 */
public class AnchorActivity extends BaseFragmentActivity implements AnchorRouter, SharedViewModelStoreOwner {

    static final int STEP_SELECT = 0;
    static final int STEP_JOIN = 1;
    static final int STEP_PACT = 2;

    private int step = STEP_SELECT;
    private boolean lastStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host_me);
        if (savedInstanceState == null) {
            show(STEP_SELECT, false);
        } else {
            step = savedInstanceState.getInt("anchor_step", STEP_SELECT);
            lastStep = savedInstanceState.getBoolean("anchor_last_step", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("anchor_step", step);
        outState.putBoolean("anchor_last_step", lastStep);
    }

    private void show(int newStep, boolean addToBack) {
        step = newStep;
        Fragment fragment;
        if (newStep == STEP_JOIN) {
            fragment = AnchorJoinFragment.newInstance("", "");
        } else if (newStep == STEP_PACT) {
            fragment = AnchorPactFragment.newInstance("", "");
        } else {
            fragment = AnchorSelectFragment.newInstance("", "");
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_me, fragment);
        if (addToBack) {
            transaction.addToBackStack(String.valueOf(newStep));
        }
        transaction.commitAllowingStateLoss();
    }

    /** True when the rules page ends the flow (no family step after it). */
    public boolean isLastStep() {
        return step == STEP_PACT && lastStep;
    }

    /** The flow is done: back to where going live started. */
    public void complete() {
        setResult(RESULT_OK);
        finish();
    }

    /** The identity was chosen: on one's own (true) the rules come last; in a family (false) joining comes first. */
    @Override
    public void setLoading(boolean show) {
        if (show) {
            lastStep = true;
            show(STEP_PACT, true);
        } else {
            lastStep = false;
            show(STEP_JOIN, true);
        }
    }

    /** The current step is done: go on to the next one. */
    @Override
    public void showError() {
        if (step == STEP_JOIN) {
            lastStep = true;
            show(STEP_PACT, true);
        } else if (step == STEP_PACT) {
            complete();
        }
    }

    @Override
    public void back(@Nullable String s) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            step = getSupportFragmentManager().getBackStackEntryCount() == 0 ? STEP_SELECT
                    : Integer.parseInt(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
        } else {
            finish();
        }
    }

    /** Builds the current step again. */
    @Override
    public void refresh() {
        show(step, false);
    }

    @Override
    public void onClose() {
        finish();
    }
}
