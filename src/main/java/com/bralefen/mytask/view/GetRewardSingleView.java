package com.bralefen.mytask.view;

import android.content.Context;

/** A single received reward, shown as one row of the reward dialog. */
public class GetRewardSingleView extends GetRewardMultiView {

    public GetRewardSingleView(Context context) {
        super(context);
    }
}
