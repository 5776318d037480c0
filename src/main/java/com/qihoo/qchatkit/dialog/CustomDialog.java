/*
 * Confirmation dialog with a title, a message, and either two buttons, one button or none, chosen
 * by setDialogModeEnum. The constructor inflates the layout via resetStyle, whose init binds the
 * views and reapplies the stored message and button texts, so they survive a re-inflate. Each
 * button tap calls the matching DismissListener callback and then dismiss, which in turn fires
 * Trigger(null). A listener therefore sees onClickSure or onClickCancel first and Trigger second.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qihoo.qchatkit.R;

public class CustomDialog extends Dialog implements View.OnClickListener {


    private LinearLayout linearLayout;
    /**
     * Public so callers can change the views directly, for example the title, which has no setter.
     */
    public TextView mTitleTv;
    public TextView mContentTv;
    public TextView mRightTv;
    public TextView mLeftTv;
    public TextView mSingleTv;

    private DismissListener mDismissListener = null;
    /**
     * Stored only; nothing reads it back.
     */
    private DialogModeEnum dialogModeEnum;

    /**
     * Kept so init can restore them after resetStyle; the button texts hold only the last
     * non-empty value.
     */
    private String content;
    private String confirm;
    private String cancel;

    private Context context;

    public CustomDialog(Context context) {
        super(context, R.style.QCCustomDialog);
        this.context = context;
        resetStyle();
    }
    private void init(){
         mRightTv = (TextView) findViewById(R.id.tv_sure);
         mLeftTv = (TextView) findViewById(R.id.tv_cancel);
         mTitleTv = (TextView) findViewById(R.id.tv_title);
         mContentTv = (TextView) findViewById(R.id.tv_content);
         mSingleTv = (TextView) findViewById(R.id.tv_single_confirm);
         linearLayout = (LinearLayout) findViewById(R.id.lin_double_tv);

        mRightTv.setOnClickListener(this);
        mLeftTv.setOnClickListener(this);
        mSingleTv.setOnClickListener(this);
        // On the first call content is still null, so the message starts hidden, and the null
        // button texts leave the layout's own labels.
        setContent(content);
        setSureText(confirm);
        setCancelText(cancel);
    }

    @Override
    public void dismiss() {
        // Fires on every path through dismiss, including button taps and back press.
        if (null != mDismissListener) {
            mDismissListener.Trigger(null);
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The default handling cancels and thereby dismisses, so Trigger runs before the
        // listener's onBackPressed.
        super.onBackPressed();
        if (mDismissListener != null){
            mDismissListener.onBackPressed();
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        int id = v.getId();
        if (id == R.id.tv_sure) {
            if (mDismissListener != null)
                mDismissListener.onClickSure();
            dismiss();

        }else if (id == R.id.tv_cancel) {
            if (mDismissListener != null)
                mDismissListener.onClickCancel();
            dismiss();

        }else if (id == R.id.tv_single_confirm) {
            if (mDismissListener != null)
                mDismissListener.onClickSure();
            dismiss();

        }
    }

    public void resetStyle(){
            setContentView(R.layout.chat_group_dialog_common);
        init();
    }

    public void setCancelText(String cancelBtnstr) {
        // Null or empty text is ignored, and the previous label and stored value stay.
        if (!TextUtils.isEmpty(cancelBtnstr)){
            cancel =cancelBtnstr;
            mLeftTv.setText(cancelBtnstr);
        }
    }

    public void setCancelTextColor(int color) {
        // Zero is treated as no color and skipped, so fully transparent black cannot be set this
        // way.
        if (color != 0)
            mLeftTv.setTextColor(color);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    public void setContent(String contentstr) {
        content = contentstr;
        if (mContentTv != null){
            mContentTv.setText(contentstr);

        }
        // The message view is hidden for null or empty text.
        if (TextUtils.isEmpty(contentstr))
            mContentTv.setVisibility(View.GONE);
        else
            mContentTv.setVisibility(View.VISIBLE);
    }

    public void setContentSize(float size_f) {
        if (mContentTv != null)
            mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size_f);
    }

    /**
     * A null mode changes nothing on screen.
     */
    public void setDialogModeEnum(DialogModeEnum dialogModeEnum) {
        this.dialogModeEnum = dialogModeEnum;
        // SINGLE hides the two-button row and shows the single button, DOUBLE does the reverse,
        // and NONE hides both.
        if (dialogModeEnum == DialogModeEnum.SINGLE){
            linearLayout.setVisibility(View.GONE);
            mSingleTv.setVisibility(View.VISIBLE);
        }else if (dialogModeEnum == DialogModeEnum.DOUBLE){
            linearLayout.setVisibility(View.VISIBLE);
            mSingleTv.setVisibility(View.GONE);

        }else if (dialogModeEnum == DialogModeEnum.NONE){
            linearLayout.setVisibility(View.GONE);
            mSingleTv.setVisibility(View.GONE);

        }
    }

    public void setDismissListener(DismissListener dialogDismissListener) {
        mDismissListener = dialogDismissListener;
    }

    public void setSureText(String content) {
        // Same rule as setCancelText: empty input keeps the old label and the stored value.
        if (!TextUtils.isEmpty(content)){
            confirm = content;

            mRightTv.setText(content);
        }
    }

    public void setSureTextColor(int color) {
        if (color != 0)
            mRightTv.setTextColor(color);
    }

    @Override
    public void show() {
        // A failure to show is swallowed and never reaches the caller.
        try{
            super.show();

        }catch (Exception ex){

        }
    }

    public static enum DialogModeEnum{
        SINGLE,//单个模式
        DOUBLE,//双个模式
        NONE

    }

    /**
     * Trigger, cancel and sure must be implemented; back defaults to doing nothing.
     */
    public abstract static class DismissListener {
        public abstract void Trigger(Object param);
        public abstract void onClickCancel();

        /*如果按确定 按钮 点击这个。用户定制*/
        public abstract void onClickSure();
        public  void onBackPressed (){};
    }
}
