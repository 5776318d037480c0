/*
 * Lays out in-room control buttons as a five-column grid of icon beans held by
 * PRoomCtrlIconsAdapter, and routes taps on them to a LianmaiCtrlCallback. onViewCreated builds
 * the list once from the mode given to the constructor. "ar" gets the two virtual selection icons,
 * any other mode gets camera, beauty and face icons, and every mode ends with audio/video, large
 * subtitle and quit. The beans stay in fields so later calls can re-enable them, or remove and
 * reinsert the large subtitle icon, and then refresh the adapter. Taps come back through
 * onIconClicked and are matched by each bean's ctrl string.
 */
package com.prinono.zego.linkapp.view;

import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.viewcontroller.BaseViewController;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.recyclerview.GridItemDecoration;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.linkapp.adapter.PRoomCtrlIconsAdapter;
import com.prinono.zego.linkapp.adapter.PRoomCtrlIconsCallback;
import com.prinono.zego.linkapp.bean.PRoomCtrlIconBean;
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class PRoomCtrlView extends BaseViewController implements PRoomCtrlIconsCallback {
    private PRoomCtrlIconsAdapter adapter;
    /**
     * These fields point at the same bean objects the adapter holds, so changing one and notifying
     * the adapter updates the grid; the fields for icons not built in the current mode stay null.
     */
    private PRoomCtrlIconBean switchCameraIcon, meiyanIcon, faceUIcon, audioVideoIcon, largeSubtitleIcon, virtualSelectIcon, virtualBgIcon;
    private LianmaiCtrlCallback callback;
    private String mode = "";

    /**
     * interactive is kept as featuresEnabled, which is set only here and permanently caps the
     * beauty and face icons.
     */
    public PRoomCtrlView(boolean interactive, String mode) {
        super();
        this.featuresEnabled = interactive;
        this.mode = mode;
    }

    private boolean featuresEnabled;


    @Override
    public void onViewCreated() {
        super.onViewCreated();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.d_e);
        adapter = new PRoomCtrlIconsAdapter();
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
        // The five columns here must match the divisor used in getRowCount.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        recyclerView.addItemDecoration(new GridItemDecoration(0, 0, DisplayUtils.dpToPx(8.0F), 0));
        adapter.setData(buildIconList());
    }

    /**
     * Each bean's ctrl string must match a branch in onIconClicked, or taps on it do nothing. Mode
     * "video" yields six icons (camera, beauty, face, audio/video, large subtitle, quit), while
     * "ar" yields five.
     */
    private ArrayList<PRoomCtrlIconBean> buildIconList() {
        ArrayList<PRoomCtrlIconBean> iconList = new ArrayList<>();
        if (TextUtils.equals(mode, "ar")) {
            virtualSelectIcon = new PRoomCtrlIconBean();
            virtualSelectIcon.setCtrl("ctrl_virtual_select");
            virtualSelectIcon.setIconImgRes(R.drawable.aw6);
            virtualSelectIcon.setIconText(StringUtils.getString(R.string.cvy));
            iconList.add(virtualSelectIcon);
            virtualBgIcon = new PRoomCtrlIconBean();
            virtualBgIcon.setCtrl("ctrl_virtual_bg_select");
            virtualBgIcon.setIconImgRes(R.drawable.aw7);
            virtualBgIcon.setIconText(StringUtils.getString(R.string.cvz));
            iconList.add(virtualBgIcon);
        } else {
            switchCameraIcon = new PRoomCtrlIconBean();
            switchCameraIcon.setCtrl("ctrl_switchCamera");
            switchCameraIcon.setIconImgRes(R.drawable.d3);
            switchCameraIcon.setIconText(StringUtils.getString(R.string.ce7));
            iconList.add(switchCameraIcon);
            meiyanIcon = new PRoomCtrlIconBean();
            meiyanIcon.setCtrl("ctrl_meiyan");
            meiyanIcon.setIconImgRes(R.drawable.cv);
            meiyanIcon.setIconText(StringUtils.getString(R.string.ary));
            // Beauty and face start enabled only when featuresEnabled is true; the camera icon's
            // enabled state is not set here.
            meiyanIcon.setEnabled(featuresEnabled);
            iconList.add(meiyanIcon);
            faceUIcon = new PRoomCtrlIconBean();
            faceUIcon.setCtrl("ctrl_faceU");
            faceUIcon.setIconImgRes(R.drawable.cx);
            faceUIcon.setIconText(StringUtils.getString(R.string.as0));
            faceUIcon.setEnabled(featuresEnabled);
            iconList.add(faceUIcon);
        }
        // These three are added in every mode, after the mode-specific icons.
        audioVideoIcon = new PRoomCtrlIconBean();
        audioVideoIcon.setCtrl("ctrl_audioVideo");
        audioVideoIcon.setIconImgRes(R.drawable.cu);
        audioVideoIcon.setIconText(StringUtils.getString(R.string.arw));
        iconList.add(audioVideoIcon);
        largeSubtitleIcon = new PRoomCtrlIconBean();
        largeSubtitleIcon.setCtrl("ctrl_largeSubtitle");
        largeSubtitleIcon.setIconImgRes(R.drawable.cy);
        largeSubtitleIcon.setIconText(StringUtils.getString(R.string.as1));
        iconList.add(largeSubtitleIcon);
        PRoomCtrlIconBean quit = new PRoomCtrlIconBean();
        quit.setCtrl("ctrl_quit");
        quit.setIconImgRes(R.drawable.cw);
        quit.setIconText(StringUtils.getString(R.string.arz));
        iconList.add(quit);
        return iconList;
    }

    /**
     * Rounds up to whole rows of five: 6 icons give 6 / 5 = 1 plus 1 for the remainder, so 2 rows,
     * and 5 icons give exactly 1. The adapter must already exist, so onViewCreated has to have
     * run.
     */
    public int getRowCount() {
        int count = adapter.getItemCount();
        int row = count / 5;
        if (count % 5 > 0) {
            row++;
        }
        return row;
    }

    public void setCallback(LianmaiCtrlCallback callback) {
        this.callback = callback;
    }

    /**
     * Camera follows enabled, while beauty and face need both featuresEnabled and enabled. In "ar"
     * mode these fields are null and only the refresh runs, and the refresh needs the adapter
     * created in onViewCreated.
     */
    public void setFeaturesEnabled(boolean enabled) {
        if (switchCameraIcon != null) {
            switchCameraIcon.setEnabled(enabled);
        }
        if (meiyanIcon != null) {
            meiyanIcon.setEnabled(featuresEnabled && enabled);
        }
        if (faceUIcon != null) {
            faceUIcon.setEnabled(featuresEnabled && enabled);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Nothing changes when the icon is already in the wanted state. Reinsertion goes directly
     * after the audio/video icon: in a non-"ar" list that icon sits at position 3, so the subtitle
     * returns at 4. A position of -1 is treated as not found, and nothing is added.
     */
    public void setLargeSubtitleShown(boolean shown) {
        boolean contains = adapter.contains(largeSubtitleIcon);
        if (contains && !shown) {
            adapter.removeItem(largeSubtitleIcon);
        }
        if (!contains && shown) {
            int pos = adapter.getItemPosition(audioVideoIcon);
            if (pos != -1) {
                adapter.addItem(largeSubtitleIcon, pos + 1);
            }
        }
    }


    /**
     * Dispatches by ctrl string, and each branch returns early while no callback is set; an
     * unknown ctrl does nothing. The audio/video tap always reports false, unlike LianmaiCtrlView,
     * which passes its stored flag.
     */
    @Override
    public void onIconClicked(@NotNull PRoomCtrlIconBean iconBean) {
        String ctrl = iconBean.getCtrl();
        if (TextUtils.equals(ctrl, "ctrl_switchCamera")) {
            if (callback == null) {
                return;
            }
            callback.onSwitchCamera();
        } else if (TextUtils.equals(ctrl, "ctrl_meiyan")) {
            if (callback == null) {
                return;
            }
            callback.onBeautyClick();
        } else if (TextUtils.equals(ctrl, "ctrl_faceU")) {
            if (callback == null) {
                return;
            }
            callback.onFaceUClick();
        } else if (TextUtils.equals(ctrl, "ctrl_audioVideo")) {
            if (callback == null) {
                return;
            }
            callback.onAudioVideoToggled(false);
        } else if (TextUtils.equals(ctrl, "ctrl_largeSubtitle")) {
            if (callback == null) {
                return;
            }
            callback.onLargeSubtitle();
        } else if (TextUtils.equals(ctrl, "ctrl_quit")) {
            if (callback == null) {
                return;
            }
            callback.onQuit();
        } else if (TextUtils.equals(ctrl, "ctrl_virtual_select")) {
            if (callback == null) {
                return;
            }
            callback.onVirtualSelect();
        } else if (TextUtils.equals(ctrl, "ctrl_virtual_bg_select")) {
            if (callback == null) {
                return;
            }
            callback.onVirtualBgSelect();
        }
    }
}
