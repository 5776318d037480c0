/*
 * Drives a panel of link-call controls built from an inflated layout. onViewCreated looks up each
 * group, icon and label, sends their clicks to this class, and then applies the mode given to the
 * constructor. Clicks are forwarded to the LianmaiCtrlCallback set through setCallback, and are
 * dropped while no callback is set. The mode string picks which groups are visible: "ar" shows the
 * virtual selection groups, while "video" and "audio" show camera, beauty and face.
 * setControlsEnabled gates camera, beauty and face, and beauty and face also need the interactive
 * flag given at construction.
 */
package com.prinono.zego.linkapp.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.base.viewcontroller.BaseViewController;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback;

public class LianmaiCtrlView extends BaseViewController implements View.OnClickListener {
    private ViewGroup quitGroup, cameraGroup, beautyGroup, faceGroup, virtualSelectGroup, virtualBgGroup;
    public ViewGroup audioVideoGroup;
    private TextView cameraText, beautyText, faceText;
    private ImageView cameraIcon, beautyIcon, faceIcon;
    private LianmaiCtrlCallback mCallback;
    /**
     * audioVideoChecked only changes through setAudioVideoChecked, so a click on the audio/video
     * group reports the current value without flipping it; interactive is fixed at construction
     * and caps beauty and face.
     */
    private boolean audioVideoChecked = false, interactive = false;
    private String mode = "";

    /**
     * The mode is only stored here because the views don't exist yet; onViewCreated applies it at
     * its end.
     */
    public LianmaiCtrlView(boolean interactive, String mode) {
        super();
        this.interactive = interactive;
        this.mode = mode;
    }

    public void setAudioVideoChecked(boolean audioVideoChecked) {
        this.audioVideoChecked = audioVideoChecked;
    }

    /**
     * Camera controls follow enabled directly, while beauty and face are enabled only when
     * interactive and enabled are both true, so with interactive false they stay disabled whatever
     * is passed. The null checks make a call before onViewCreated do nothing.
     */
    public void setControlsEnabled(boolean enabled) {

        if (cameraGroup != null) {
            cameraGroup.setEnabled(enabled);
        }
        if (cameraIcon != null) {
            cameraIcon.setEnabled(enabled);
        }
        if (cameraText != null) {
            cameraText.setEnabled(enabled);
        }
        if (beautyGroup != null) {
            beautyGroup.setEnabled(interactive && enabled);
        }
        if (beautyIcon != null) {
            beautyIcon.setEnabled(interactive && enabled);
        }
        if (beautyText != null) {
            beautyText.setEnabled(interactive && enabled);
        }
        if (faceGroup != null) {
            faceGroup.setEnabled(interactive && enabled);
        }
        if (faceIcon != null) {
            faceIcon.setEnabled(interactive && enabled);
        }
        if (faceText != null) {
            faceText.setEnabled(interactive && enabled);
        }

    }

    @Override
    public void onClick(View view) {
        // Every branch checks the callback first, so clicks before setCallback are ignored; an id
        // without a case does nothing.
        switch (view.getId()) {
            case R.id.btw:
                if (mCallback == null) {
                    return;
                }
                mCallback.onAudioVideoToggled(audioVideoChecked);
                break;
            case R.id.bug:
                if (mCallback == null) {
                    return;
                }
                mCallback.onSwitchCamera();
                break;
            case R.id.bu_:
                if (mCallback == null) {
                    return;
                }
                mCallback.onBeautyClick();
                break;
            case R.id.bu9:
                if (mCallback == null) {
                    return;
                }
                mCallback.onFaceUClick();
                break;
            case R.id.bud:
                if (mCallback == null) {
                    return;
                }
                mCallback.onQuit();
                break;
            case R.id.bur:
                if (mCallback == null) {
                    return;
                }
                mCallback.onVirtualSelect();
                break;
            case R.id.bus:
                if (mCallback == null) {
                    return;
                }
                mCallback.onVirtualBgSelect();
                break;

        }
    }

    @Override
    public void onViewCreated() {
        // All groups, icons and labels must be found before the setMode call at the end, since
        // setMode touches the groups and, through setControlsEnabled, the icons and labels.
        super.onViewCreated();
        virtualSelectGroup = (ViewGroup) findViewById(R.id.bur);
        virtualSelectGroup.setOnClickListener(this);
        virtualBgGroup = (ViewGroup) findViewById(R.id.bus);
        virtualBgGroup.setOnClickListener(this);
        audioVideoGroup = (ViewGroup) findViewById(R.id.btw);
        audioVideoGroup.setOnClickListener(this);
        cameraGroup = (ViewGroup) findViewById(R.id.bug);
        cameraGroup.setOnClickListener(this);
        cameraIcon = (ImageView) findViewById(R.id.bcb);
        beautyGroup = (ViewGroup) findViewById(R.id.bu_);
        // Beauty and face start enabled only for an interactive session; the video and audio modes
        // later override this through setControlsEnabled.
        beautyGroup.setEnabled(interactive);
        beautyIcon = (ImageView) findViewById(R.id.ba7);
        beautyIcon.setEnabled(interactive);
        beautyGroup.setOnClickListener(this);
        faceGroup = (ViewGroup) findViewById(R.id.bu9);
        faceGroup.setEnabled(interactive);
        faceIcon = (ImageView) findViewById(R.id.b9x);
        faceIcon.setEnabled(interactive);
        faceGroup.setOnClickListener(this);
        quitGroup = (ViewGroup) findViewById(R.id.bud);
        quitGroup.setOnClickListener(this);
        cameraText = (TextView) findViewById(R.id.dts);
        beautyText = (TextView) findViewById(R.id.dt0);
        faceText = (TextView) findViewById(R.id.ds9);
        setMode(mode);
    }

    public void setCallback(LianmaiCtrlCallback callback) {
        mCallback = callback;
    }

    /**
     * The mode is stored before the null check, so a call made before onViewCreated is kept and
     * applied there; virtualSelectGroup being null is how that case is detected. A mode other than
     * "ar", "video" or "audio" changes no visibility, and the quit and audio/video groups are
     * never hidden here.
     */
    public void setMode(String mode) {
        this.mode = mode;
        if (virtualSelectGroup == null) {
            return;
        }
        // The "ar" branch hides camera, beauty and face but does not call setControlsEnabled, so
        // their enabled state is left as it was.
        if (TextUtils.equals(mode, "ar")) {
            virtualSelectGroup.setVisibility(View.VISIBLE);
            virtualBgGroup.setVisibility(View.VISIBLE);
            cameraGroup.setVisibility(View.GONE);
            beautyGroup.setVisibility(View.GONE);
            // faceGroup is hidden only in "ar"; the video and audio branches make it visible
            // again.
            faceGroup.setVisibility(View.GONE);

        } else if (TextUtils.equals(mode, "video")) {
            virtualSelectGroup.setVisibility(View.GONE);
            virtualBgGroup.setVisibility(View.GONE);
            cameraGroup.setVisibility(View.VISIBLE);
            beautyGroup.setVisibility(View.VISIBLE);
            faceGroup.setVisibility(View.VISIBLE);
            setControlsEnabled(true);
        } else if (TextUtils.equals(mode, "audio")) {
            virtualSelectGroup.setVisibility(View.GONE);
            virtualBgGroup.setVisibility(View.GONE);
            cameraGroup.setVisibility(View.VISIBLE);
            beautyGroup.setVisibility(View.VISIBLE);
            faceGroup.setVisibility(View.VISIBLE);
            setControlsEnabled(false);
        }
    }
}
