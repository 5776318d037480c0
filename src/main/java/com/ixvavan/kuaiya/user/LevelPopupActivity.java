/*
 * Shows a level popup configured by the extras that start puts on the intent: a type, level, rank,
 * privilege text and target url. onCreate builds the views in initViews before showPopup fills
 * them. onNewIntent reruns showPopup on the same views, so a later popup replaces the values
 * already shown. Tapping the action area opens the url through JumpUtils.H5Inner and finishes,
 * while the close button only finishes.
 */
package com.ixvavan.kuaiya.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

public class LevelPopupActivity extends BaseActivity implements View.OnClickListener {

    private TextView levelText;
    private TextView rankText;
    private TextView privilegeText;
    private TextView titleText;
    private ImageView levelIcon;
    private ImageView closeButton;
    private RelativeLayout actionArea = null;

    private int popupType = 0;
    private int level = 0;
    private int rank = 0;
    private String url = null;
    private String privilege = null;

    /**
     * 升级弹窗
     */
    public static void start(Context context, int type, int level, int rank, String privilege, String url) {
        Intent intent = new Intent(context, LevelPopupActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the popup be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("level", level);
        intent.putExtra("rank", rank);
        intent.putExtra("privilege", privilege);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    private void initViews() {
        setContentView(R.layout.ck);
        actionArea = (RelativeLayout) findViewById(R.id.ce3);
        actionArea.setOnClickListener(this);
        levelText = (TextView) findViewById(R.id.d03);
        rankText = (TextView) findViewById(R.id.d16);
        privilegeText = (TextView) findViewById(R.id.d0a);
        titleText = (TextView) findViewById(R.id.cz0);
        levelIcon = (ImageView) findViewById(R.id.avt);
        closeButton = (ImageView) findViewById(R.id.avk);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avk:
                finish();
                break;
            case R.id.ce3:
                // The activity finishes whether the url is empty, opens, or throws while opening.
                if (!TextUtils.isEmpty(url)) {
                    try {
                        JumpUtils.H5Inner h5Inner = JumpUtils.H5Inner.fromUrl(url);
                        h5Inner.setNeedCommonParams(false);//不需要加公参
                        // Only type 2 passes the privilege text along to the page as extra data.
                        if (popupType == 2) {
                            h5Inner.setExtraData(privilege);
                        }
                        h5Inner.jump();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnabled(false);
        initViews();
        showPopup(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showPopup(intent);
    }


    private void showPopup(Intent intent) {
        if (intent != null) {
            try {
                // Missing extras fall back to type 2, level 1 and rank 0; a type other than 1 or 2
                // updates the fields but leaves the views unchanged.
                popupType = intent.getIntExtra("type", 2);
                level = intent.getIntExtra("level", 1);
                rank = intent.getIntExtra("rank", 0);
                privilege = intent.getStringExtra("privilege");
                url = intent.getStringExtra("url");
                if (popupType == 1) {
                    levelIcon.setImageResource(R.drawable.b4t);
                    titleText.setText(StringUtils.getString(R.string.cdf));
                    // Concatenating with "" selects the CharSequence overload of setText; passing
                    // the int alone would be read as a string resource id.
                    levelText.setText("" + level);
                    rankText.setText(StringUtils.getString(R.string.ca1, String.valueOf(rank)));
                    // Type 1 always uses the same title and shows the given privilege text, or a
                    // level-based fallback when it is empty.
                    if (!TextUtils.isEmpty(privilege)) {
                        privilegeText.setText(privilege);
                    } else {
                        privilegeText.setText(StringUtils.getString(R.string.cdp, String.valueOf(level)));
                    }

                } else if (popupType == 2) {
                    levelIcon.setImageResource(R.drawable.ay4);
                    levelText.setText("" + level);
                    rankText.setText(StringUtils.getString(R.string.ca1, String.valueOf(rank)));
                    // For type 2 the privilege text also chooses the title: a different title and
                    // fallback text are used when it is empty.
                    if (!TextUtils.isEmpty(privilege)) {
                        titleText.setText(StringUtils.getString(R.string.cdf));
                        privilegeText.setText(privilege);
                    } else {
                        titleText.setText(StringUtils.getString(R.string.cde));
                        privilegeText.setText(StringUtils.getString(R.string.c_y, String.valueOf(level)));
                    }
                }
            } catch (Exception e) {

            }

        }
    }

}
