package com.bralefen.main.liveroomkeybroaddialog;

import android.view.View;

/** What the live room's input bar tells its room: keyboard changes, clicks and the text sent. */
public interface LiveRoomKeyBroadCallBack {

    /** The keyboard was shown or hidden; realKeyboardHeight is 0 when hidden. Moves the room's layers. */
    void OnSoftKeyboardStateChangedForOther(boolean isVisible, int realKeyboardHeight);

    /** The same change, for views that measure themselves against the keyboard. */
    void OnSoftKeyboardStateChangedForViewMeasure(boolean isVisible, int realKeyboardHeight);

    /** The account switch in the input bar was tapped. */
    void onSwitchAccountClick();

    void keyBroadOnClick(View view);

    /** The text the user sent. */
    void onTextSubmit(String s);
}
