/*
 * Builds the sheet in code: seven TextView rows created by addItem, each wired to this dialog's
 * onClick, in a column anchored full width at the bottom. The owner calls setClickListener and
 * then showItems or showProomItems before showing. Each of those calls sets the visibility of the
 * control, mute, kick and manage rows and the wording of the blacklist and mute rows, so the same
 * sheet can be rebound for another user. onClick matches the tapped view by identity.
 */
package com.bralefen.dialog.user;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.ixvavan.kuaiya.R;

/**
 * The "more" sheet of a profile card: what the viewer may do to the user shown (room control,
 * blacklist, mute, report, and in a party room kick and manage). Which rows show, and their
 * wording, follow showItems / showProomItems; a tap goes to the card's DialogClickListener.
 */
public class DialogSelectMore extends Dialog implements View.OnClickListener {

    /** What the card does for each row; the card closes the sheet itself. */
    public interface DialogClickListener {
        void onAreaControllerClick();

        void onBlacklistClick();

        void onMuteClick();

        void onReportClick();

        void onKickClick();

        void onManageClick();
    }

    /**
     * The rows are kept as fields so onClick can compare the tapped view by reference; rows built
     * here get no ids.
     */
    private final TextView areaControlItem;
    private final TextView blacklistItem;
    private final TextView muteItem;
    private final TextView reportItem;
    private final TextView kickItem;
    private final TextView manageItem;
    private final TextView cancelItem;
    private DialogClickListener clickListener;

    public DialogSelectMore(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.color.beans_dialog_background);
        // Rows are added in this order, so kick and manage sit between mute and report on screen.
        // Cancel comes last and gets its own colour.
        areaControlItem = addItem(root, R.string.beans_more_area_control);
        blacklistItem = addItem(root, R.string.beans_more_blacklist_add);
        muteItem = addItem(root, R.string.beans_more_mute);
        kickItem = addItem(root, R.string.beans_more_kick);
        manageItem = addItem(root, R.string.beans_more_manage);
        reportItem = addItem(root, R.string.beans_more_report);
        cancelItem = addItem(root, R.string.beans_cancel);
        cancelItem.setTextColor(context.getResources().getColor(R.color.beans_dialog_cancel));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Tapping outside closes the sheet like cancel does, but without calling the listener.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Creates one centred 16 sp row with 14 dp padding on every side (e.g. 28 px at density 2). It
     * appends the row at full width to root and returns it so the constructor can keep a
     * reference.
     */
    private TextView addItem(LinearLayout root, int textRes) {
        TextView item = new TextView(getContext());
        item.setText(textRes);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(16);
        item.setTextColor(getContext().getResources().getColor(R.color.beans_dialog_text));
        int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(this);
        root.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    public void setClickListener(DialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A live room: a room controller may mute and control; everyone may blacklist and report.
     * Kick and manage belong to party rooms.
     */
    public void showItems(boolean isAreaController, boolean isBlacklisted, boolean isMuted, boolean isFollow, boolean isNotice) {
        // The same controller flag decides whether the mute row shows; in a live room, kick and
        // manage never show.
        areaControlItem.setVisibility(isAreaController ? View.VISIBLE : View.GONE);
        bindBlacklist(isBlacklisted);
        bindMute(isMuted, isAreaController);
        kickItem.setVisibility(View.GONE);
        manageItem.setVisibility(View.GONE);
    }

    /** A party room: mute, kick and manage follow the viewer's room permissions. */
    public void showProomItems(boolean isBlacklisted, boolean isMuted, boolean isFollow, boolean isNotice, PRoomPermission permission) {
        areaControlItem.setVisibility(View.GONE);
        bindBlacklist(isBlacklisted);
        // Either the normal or the super right is enough; e.g. a permission holding only
        // super-silence still shows the mute row. Manage needs the admin permission alone.
        bindMute(isMuted, PRoomPermission.hasSilence(permission) || PRoomPermission.hasSuperSilence(permission));
        kickItem.setVisibility(PRoomPermission.hasKick(permission) || PRoomPermission.hasSuperKick(permission) ? View.VISIBLE : View.GONE);
        manageItem.setVisibility(PRoomPermission.hasAdminPermission(permission) ? View.VISIBLE : View.GONE);
    }

    private void bindBlacklist(boolean isBlacklisted) {
        blacklistItem.setText(isBlacklisted ? R.string.beans_more_blacklist_remove : R.string.beans_more_blacklist_add);
    }

    /**
     * The wording follows the current state, so a muted user's row reads unmute. Visibility
     * depends only on canMute, so the row is hidden whenever the viewer cannot mute, muted or not.
     */
    private void bindMute(boolean isMuted, boolean canMute) {
        muteItem.setText(isMuted ? R.string.beans_more_unmute : R.string.beans_more_mute);
        muteItem.setVisibility(canMute ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Cancel, and any tap made with no listener set, only close the sheet. Other rows leave it
        // open and call exactly one listener method, picked by which field the view is.
        if (v == cancelItem || clickListener == null) {
            dismiss();
            return;
        }
        if (v == areaControlItem) {
            clickListener.onAreaControllerClick();
        } else if (v == blacklistItem) {
            clickListener.onBlacklistClick();
        } else if (v == muteItem) {
            clickListener.onMuteClick();
        } else if (v == reportItem) {
            clickListener.onReportClick();
        } else if (v == kickItem) {
            clickListener.onKickClick();
        } else if (v == manageItem) {
            clickListener.onManageClick();
        }
    }
}
