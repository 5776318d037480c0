/*
 * Shows a full-screen result dialog built from a BackpackResultDialogBean passed in the intent
 * under "data". The dialog has an optional title, a horizontal row of item icons with counts and
 * names, a message, and one or two buttons. onCreate reads the bean and finishes at once if it is
 * missing. Otherwise it inflates the layout, finds the views in initView, then fills them in
 * bindDialog, which needs those views. The activity registers with BackpackActivityCloseManager so
 * it can be closed from outside, and unregisters in onDestroy. Cancel just finishes; OK first
 * opens the bean's ok_schema in an in-app page when one is set.
 */
package com.bralefen.detail.backpack;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.detail.gift.model.backpack.BackpackResultContentIconBean;
import com.bralefen.detail.gift.model.backpack.BackpackResultDialogBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.ixvavan.kuaiya.R;

import java.util.List;

public class BackpackResultOkActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * 20dp converted to pixels once, when the class loads; it is both the width and the height of
     * each spacer between item icons.
     */
    private static final int ITEM_SPACING = DisplayUtils.dip2px(20f);

    private Context context;
    private LayoutInflater inflater;

    private TextView titleView;
    private View iconContainer;
    private LinearLayout itemsContainer;
    private TextView messageView;
    private View buttonDivider;
    private TextView cancelButton;
    private TextView okButton;

    private BackpackResultDialogBean dialogBean;

    private View createItemView(BackpackResultContentIconBean data) {
        // Inflated without a parent, so the layout root's params are dropped and addView later
        // gives it the container's defaults.
        View itemView = inflater.inflate(R.layout.h2, null);
        SimpleDraweeView iconView = itemView.findViewById(R.id.avl);
        TextView countView = itemView.findViewById(R.id.aw6);
        TextView nameView = itemView.findViewById(R.id.aw2);

        FrescoImageLoader.getInstance().loadImage(iconView, data.icon, "beibao");
        // A count of zero or less hides the badge; a count of 5 shows "+5".
        if (data.num > 0) {
            countView.setText(String.format("+%d", data.num));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.name)) {
            nameView.setText(data.name);
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
        }

        return itemView;
    }

    private void bindDialog(BackpackResultDialogBean dialogData) {
        // Clears earlier items first so that binding again does not duplicate icons.
        itemsContainer.removeAllViews();
        dialogBean = dialogData;
        if (dialogBean != null) {
            if (dialogBean.content != null && dialogBean.content.item_list != null && dialogBean.content.item_list.size() > 0) {
                List<BackpackResultContentIconBean> itemList = dialogBean.content.item_list;
                int i = 0;
                for (BackpackResultContentIconBean data : itemList) {
                    View itemView = createItemView(data);
                    itemsContainer.addView(itemView);
                    // A spacer goes only between items: 3 items give icon, spacer, icon, spacer,
                    // icon, which is 5 children.
                    if (i < itemList.size() - 1) {
                        View spacer = new View(context);
                        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(ITEM_SPACING, ITEM_SPACING);
                        spacer.setLayoutParams(spacerParams);
                        itemsContainer.addView(spacer);
                    }
                    i++;
                }
            }
            // Spacers only ever follow items, so any child means at least one item was added.
            if (itemsContainer.getChildCount() > 0) {
                iconContainer.setVisibility(View.VISIBLE);
            } else {
                iconContainer.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(dialogBean.title)) {
                titleView.setText(dialogBean.title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
            messageView.setText(dialogBean.msg);
            // btnCount is the number of non-empty button texts and picks the layout; with zero,
            // the buttons keep their layout defaults.
            int btnCount = 0;
            if (!TextUtils.isEmpty(dialogBean.ok_txt)) {
                btnCount++;
                okButton.setText(dialogBean.ok_txt);
            }
            if (!TextUtils.isEmpty(dialogBean.cancel_txt)) {
                btnCount++;
                cancelButton.setText(dialogBean.cancel_txt);
            }
            // With one button the divider is hidden and the remaining button gets the
            // single-button background, while the other is hidden.
            if (btnCount == 1) {
                buttonDivider.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(dialogBean.ok_txt)) {
                    cancelButton.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                    okButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.custom_dialog_left_right_btn_round12);
                } else if (!TextUtils.isEmpty(dialogBean.cancel_txt)) {
                    okButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.custom_dialog_left_right_btn_round12);
                }
            } else if (btnCount == 2) {
                // With two buttons both show with the divider between them, cancel taking the left
                // background and OK the right.
                buttonDivider.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.VISIBLE);
                cancelButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.custom_dialog_left_btn_round12);
                okButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.custom_dialog_right_btn_round12);
            }
        }
    }

    private void initView() {
        // The activity serves as its own context for inflating item views and creating spacers.
        this.context = this;
        this.inflater = LayoutInflater.from(context);
        titleView = findViewById(R.id.axp);
        iconContainer = findViewById(R.id.avw);
        itemsContainer = findViewById(R.id.avv);
        messageView = findViewById(R.id.avi);
        buttonDivider = findViewById(R.id.adk);
        cancelButton = findViewById(R.id.e38);
        okButton = findViewById(R.id.eg2);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Window style, no-title and fullscreen are set before super.onCreate and setContentView,
        // since requestWindowFeature must come before content is set.
        setDefaultWindowStyle(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        // A failure while reading the extra is swallowed, leaving dialogBean null so the next
        // check finishes the activity.
        try {
            Intent intent = getIntent();
            dialogBean = intent.getParcelableExtra("data");
        } catch (Exception e) {
        }
        if (dialogBean == null) {
            super.onCreate(bundle);
            finish();
            return;
        }
        setContentView(R.layout.m_);
        initView();
        bindDialog(dialogBean);
        // Registration happens only after a successful bind, so an activity that finished for
        // missing data is never registered.
        BackpackActivityCloseManager.registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        BackpackActivityCloseManager.unregisterActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.e38:
                finish();
                break;
            case R.id.eg2:
                // With no ok_schema, OK only closes the dialog.
                if (dialogBean != null && !TextUtils.isEmpty(dialogBean.ok_schema)) {
                    JumpUtils.H5Inner h5Inner = JumpUtils.H5Inner.create(dialogBean.ok_schema);
                    h5Inner.setFlag(false);
                    h5Inner.open(this);
                }
                finish();
                break;
            default:
                break;
        }
    }

}
