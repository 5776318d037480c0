/*
 * Builds one overlay per player: four white, shadowed labels pinned by gravity to the corners and
 * centre of the frame, each shown or hidden by the controller calls. The cover and every label
 * except the name start hidden. A result mark call shows both the mark and the cover, while hide
 * clears the mark, so a later show starts without it. The mute label depends on two flags
 * together, and setting a guest fills in both the uid and the name.
 */
package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;

/**
 * The cover over one player's video during a link PK: the player's name, a mute mark, the
 * change-room entry and the round's result mark (win, lose, draw). It stays hidden until the PK
 * shows it.
 */
public class LianmaiPkVideoCoverView extends LianmaiPkBaseView implements LianmaiPkVideoCoverController {

    private String uid;
    private AuchorBean guest;
    private TextView nameView;
    private TextView muteView;
    private TextView changeRoomView;
    private TextView markView;
    private boolean muted;
    private boolean audioEnabled = true;
    private boolean playing;
    private boolean highlighted;
    private boolean switchable;
    private boolean leftSide = true;

    public LianmaiPkVideoCoverView(Context context) {
        this(context, null);
    }

    public LianmaiPkVideoCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        super.initView();
        Context context = getContext();
        nameView = label(context, Gravity.BOTTOM | Gravity.START);
        muteView = label(context, Gravity.TOP | Gravity.END);
        muteView.setText(R.string.lianmai_pk_cover_muted_media);
        changeRoomView = label(context, Gravity.TOP | Gravity.START);
        changeRoomView.setText(R.string.lianmai_pk_cover_change_room_media);
        markView = label(context, Gravity.CENTER);
        // 22 sp, the larger text of the result mark; setTextSize without a unit uses sp.
        markView.setTextSize(22);
        muteView.setVisibility(GONE);
        changeRoomView.setVisibility(GONE);
        markView.setVisibility(GONE);
        // The whole cover starts hidden until show or a mark call.
        setVisibility(GONE);
    }

    private TextView label(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setShadowLayer(2, 0, 1, Color.BLACK);
        // Each label wraps its text and is placed by gravity inside the frame, e.g. BOTTOM|START
        // for the name.
        addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getUid() {
        return uid;
    }

    /** The linked guest this cover stands over; its uid and name go on the cover. */
    public void setGuest(AuchorBean guest) {
        this.guest = guest;
        // A null guest leaves the previous uid and name on the cover.
        if (guest != null) {
            uid = guest.getUid();
            nameView.setText(guest.getVerifiedName());
        }
    }

    @Override
    public void setAnchorBean(AuchorBean anchor) {
        setGuest(anchor);
    }

    public void setCoverVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void show() {
        setCoverVisible(true);
    }

    @Override
    public void hide() {
        // The mark is cleared on hide so a later show does not bring back the last round's result.
        markView.setVisibility(GONE);
        setCoverVisible(false);
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
        updateMute();
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
        updateMute();
    }

    private void updateMute() {
        // The label shows when the user is muted or audio is off; both flags must be clear to hide
        // it.
        muteView.setVisibility(muted || !audioEnabled ? VISIBLE : GONE);
    }

    @Override
    public void setPlaying(boolean playing) {
        this.playing = playing;
        // A stopped stream loses its result mark; starting playback again does not bring it back.
        if (!playing) {
            markView.setVisibility(GONE);
        }
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        nameView.setTextColor(highlighted ? Color.YELLOW : Color.WHITE);
    }

    @Override
    public void setSwitchable(boolean switchable) {
        this.switchable = switchable;
        // Only a switchable cover receives clicks.
        setClickable(switchable);
    }

    @Override
    public void setChangeRoomVisible(boolean visible) {
        changeRoomView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setSideStyle(boolean left) {
        leftSide = left;
        // Same red and blue as the PK background's sides, at 0x33 alpha.
        setBackgroundColor(left ? 0x33FF4D6A : 0x333D8BFF);
    }

    @Override
    public Rect getCoverRect() {
        int[] location = new int[2];
        // Screen coordinates, so the rect can be compared across parents; e.g. a cover at (100,
        // 200) of size 300×400 gives (100, 200, 400, 600).
        getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
    }

    @Override
    public void showDrawMark() {
        showMark(getContext().getString(R.string.lianmai_pk_draw_media));
    }

    @Override
    public void showWinMark(long bonus) {
        String text = getContext().getString(R.string.lianmai_pk_win_media);
        if (bonus > 0) {
            // Example: bonus 20 gives the win text followed by " +20"; a bonus of 0 or less shows
            // the text alone.
            text = text + " +" + bonus;
        }
        showMark(text);
    }

    @Override
    public void showLoseMark(long bonus) {
        showMark(getContext().getString(R.string.lianmai_pk_lose_media));
    }

    private void showMark(String text) {
        markView.setText(text);
        markView.setVisibility(VISIBLE);
        // Showing a mark also shows the cover, so it appears even if it was hidden before.
        show();
    }
}
