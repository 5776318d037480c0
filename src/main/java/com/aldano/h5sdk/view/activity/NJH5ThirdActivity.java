package com.aldano.h5sdk.view.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.aldano.h5sdk.INJFragmentCallBack;
import com.aldano.h5sdk.utils.NJH5ResourceUtil;
import com.aldano.h5sdk.view.fragment.NJH5ThirdFragment;

/** A page that a game opens (NJGameCenterController.openThirdPage, extra "pageUrl"): NJH5ThirdFragment. */
public class NJH5ThirdActivity extends FragmentActivity implements INJFragmentCallBack {
    private NJH5ThirdFragment thirdFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NJH5ResourceUtil.getLayout(this, "nj_activity_third"));
        thirdFragment = NJH5ThirdFragment.newInstance(getIntent().getStringExtra("pageUrl"));
        getSupportFragmentManager().beginTransaction().replace(getContainerId(), thirdFragment).commitNow();
    }

    @Override
    public int getContainerId() {
        return NJH5ResourceUtil.getId(this, "nj_fl_third");
    }

    @Override
    public void onBackPressed() {
        thirdFragment.onBackPressed();
    }
}
