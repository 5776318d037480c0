/*
 * Full-screen purchase dialog that offers a male or a female role. It loads each role's screenshot
 * from `VirtualCommonManager` and records the chosen gender as "M" or "F" on the
 * `VirtualCurrentBean` given to `showWithBean`. On confirm it hands that bean to the callback.
 * Views are wired in the constructor right after `setContentView`, so `showWithBean` is the entry
 * point that supplies the bean and resets the choice to male on each display.
 */
package com.bralefen.virtualimage.virtualmine;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.info.VirtualCurrentBean;
import com.bralefen.virtualimage.manager.VirtualCommonManager;
import com.ixvavan.kuaiya.R;

public class BuyNewRoleDialog extends Dialog  implements WeakHandler.IHandler{
    private LinearLayout contentBox;

    private SimpleDraweeView maleAvatar,femaleAvatar;
    private Button closeButton;

    /**
     * A null bean still shows both screenshots, but no gender is recorded and confirm passes null
     * to `onBuy`.
     */
    public void showWithBean(VirtualCurrentBean bean) {
        this.currentBean = bean;
        if (VirtualCommonManager.getInstance().getFemaleBean()!=null) {
            FrescoImageLoader.getInstance().loadImage(femaleAvatar, VirtualCommonManager.getInstance().getFemaleBean().getScreenshot(), "xunixingxiang");
        }
        if (VirtualCommonManager.getInstance().getMaleBean()!=null) {
            FrescoImageLoader.getInstance().loadImage(maleAvatar, VirtualCommonManager.getInstance().getMaleBean().getScreenshot(), "xunixingxiang");
        }
        show();

        // Runs on every call, so a reused dialog that was last left on female starts again on
        // male.
        maleSelected.setVisibility(View.VISIBLE);
        femaleSelected.setVisibility(View.INVISIBLE);

        if (currentBean!=null) {
            currentBean.currentGender = "M";
        }

        if (VirtualCommonManager.getInstance().getMaleBean()!=null)
            applyGender(VirtualCommonManager.getInstance().getMaleBean());
    }

    private VirtualCurrentBean currentBean;

    public void setCallBack(BuyNewRoleDialogCallBack callBack) {
        this.callBack = callBack;
    }

    public interface BuyNewRoleDialogCallBack {
        void onBuy(VirtualCurrentBean currentModel);
    }

    /**
     * Set directly or through `setCallBack`. While it is null, confirm does nothing.
     */
    public BuyNewRoleDialogCallBack callBack;

    private Button  confirmButton;

    /**
     * Selection frames behind the avatars. The click handlers and `showWithBean` keep exactly one
     * of them visible.
     */
    private View maleSelected,femaleSelected;

    private void initViews(){
        maleAvatar = (SimpleDraweeView) findViewById(R.id.b74);
        femaleAvatar = (SimpleDraweeView)findViewById(R.id.b76);
        confirmButton = (Button) findViewById(R.id.pm);
        maleSelected = findViewById(R.id.b75);
        femaleSelected = findViewById(R.id.b77);
        closeButton = findViewById(com.qihoo.qchatkit.R.id.btn_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "CharacterPurchasePopup_CloseBtn_Click");
                // `cancel()` closes the dialog the same way the back key does.
                BuyNewRoleDialog.this.cancel();
            }
        });

        contentBox = (LinearLayout)findViewById(R.id.box);
        // An empty listener still makes the view clickable, so taps on it are consumed instead of
        // reaching views behind it.
        contentBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        container = (RelativeLayout)findViewById(R.id.bp8);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The dialog stays open after confirm, so the callback decides whether to dismiss it.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callBack != null){
                    callBack.onBuy(currentBean);
                }
            }
        });

        // Avatar width is a third of the screen width minus `dip2px(238)`. For example, a 1080px
        // screen with `dip2px(238)` of 714 gives `totalWidth` 366, avatar width 122, and avatar
        // height 463 after the int cast of 463.6.
        int totalWidth = DisplayUtils.getScreenWidth()-DisplayUtils.dip2px(238);
        int w = totalWidth/3;


        ViewGroup.LayoutParams params = maleAvatar.getLayoutParams();
        params.width = w;
        params.height = (int)(w*3.8);
        maleAvatar.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = femaleAvatar.getLayoutParams();
        params2.width = w;
        params2.height = (int)(w*3.8);
        femaleAvatar.setLayoutParams(params2);

        ViewGroup.LayoutParams params3 = maleSelected.getLayoutParams();
        // Frames are wider than the avatars (`totalWidth/2.2` against `totalWidth/3`, 166 against
        // 122 in the example above) and taller by `dip2px(20)`, so they show around the image.
        params3.width  = (int)(totalWidth/2.2);
        params3.height = params2.height+DisplayUtils.dip2px(20);
        maleSelected.setLayoutParams(params3);

        ViewGroup.LayoutParams params4 = femaleSelected.getLayoutParams();
        params4.width = params3.width;
        params4.height = params2.height+DisplayUtils.dip2px(20);
        femaleSelected.setLayoutParams(params4);

        // Tapping an avatar moves the frame to it and rewrites `currentGender`, so the bean passed
        // on confirm matches the last tap.
        maleAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleSelected.setVisibility(View.VISIBLE);
                femaleSelected.setVisibility(View.INVISIBLE);

                if (currentBean!=null) {
                    currentBean.currentGender = "M";
                }

                if (VirtualCommonManager.getInstance().getMaleBean()!=null)
                    applyGender(VirtualCommonManager.getInstance().getMaleBean());
            }
        });

        femaleAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleSelected.setVisibility(View.INVISIBLE);
                femaleSelected.setVisibility(View.VISIBLE);

                if (currentBean!=null) {
                    currentBean.currentGender = "F";
                }
                if (VirtualCommonManager.getInstance().getFemaleBean()!=null)
                    applyGender(VirtualCommonManager.getInstance().getFemaleBean());
            }
        });

    }




    private void applyGender(VirtualCommonBean.GenderBean gender) {
    }



    private RelativeLayout container;

    public BuyNewRoleDialog(Activity activity) {
        // The dialog uses its own style resource as its theme.
        super(activity, R.style.a8c);

        WeakHandler handler = new WeakHandler(this);


        final int layoutResid;
        layoutResid = R.layout.ix;

        setContentView(layoutResid);
        initViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stretching the window after `super.onCreate` lets the layout cover the whole screen
        // rather than the default dialog size.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // A touch outside the content does not close the dialog, but the back key still does.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void show() {
        super.show();
    }

}
