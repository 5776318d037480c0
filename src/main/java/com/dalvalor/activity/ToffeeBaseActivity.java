package com.dalvalor.activity;

import com.bralefen.base.BaseActivity;

/**
 * Base of the short-video tools' screens: the app's plain activity.
 */
public class ToffeeBaseActivity extends BaseActivity {
}
