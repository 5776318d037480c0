package com.bralefen.views.emojiedit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.main.liveroomkeybroaddialog.LiveRoomKeyBroadCallBack;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.emojiedit.hotword.Hotword;
import com.bralefen.views.emojiedit.hotword.HotwordView;
import com.bralefen.views.emojiedit.hotword.OnHotwordListener;
import com.bralefen.views.emojiedit.hotword.RiddleInfo;
import com.prinono.zego.NobleInvisibleHelper;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * The comment bar of a live room or replay: a text field with a send button, above it the hot
 * word strip (a tap sends the word). Sending hands the text to the page's handler as message 101
 * (arg1: 0, a plain comment; arg2: 0 typed, 1 a hot word). The bar shows with the soft keyboard
 * and goes when it goes; while it shows, the room's pager and scroll controller keep still. After
 * a comment the server may ask for a wait (setWaitTime), during which sending is off.
 */
public class EditInputView extends LinearLayout implements OnHotwordListener {

    public static final int MSG_SEND = 101;
    private static final long KEYBOARD_TOGGLE_MS = 500;

    /** Hears the bar show and hide. */
    public interface ShowHideListener {
        void onShow();

        void onHide();
    }

    /** The riddle game's part of the bar. */
    public interface HotWordsListener {
        boolean isGuessing();

        void onGuessClick();

        void onGuessClose();
    }

    private final EditText editText;
    private final Button sendButton;
    private final HotwordView hotwordView;
    private Handler handler;
    private LiveRoomKeyBroadCallBack keyBroadCallBack;
    private ShowHideListener showHideListener;
    private HotWordsListener hotWordsListener;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallback;
    private ScrollController scrollController;
    private VerticalViewPager viewPager;
    private List<Hotword> hotWords;
    private RiddleInfo riddle;
    private String relateId;
    private String anchorUid;
    private String userId;
    private String publicRoom;
    private boolean landscape;
    private boolean proomMode;
    private boolean active = true;
    private boolean sendEnabled = true;
    private long waitUntil;
    private long lastKeyboardToggle;
    private boolean keyboardVisible;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher;

    public EditInputView(Context context) {
        this(context, null);
    }

    public EditInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        hotwordView = new HotwordView(context, null);
        hotwordView.setListener(this);
        hotwordView.setVisibility(GONE);
        addView(hotwordView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(context);
        sendButton.setText(com.ixvavan.kuaiya.R.string.input_send);
        sendButton.setOnClickListener(v -> send(editText.getText().toString(), 0));
        row.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    // ---- what the page tells the bar

    /** The page that sends the comments (message 101); the second handler is not used by the bar. */
    public void setHandler(Handler handler, Handler replyHandler) {
        this.handler = handler;
    }

    public void setRoomInfo(String relateId, String anchorUid, String userId, String publicRoom) {
        this.relateId = relateId;
        this.anchorUid = anchorUid;
        this.userId = userId;
        this.publicRoom = publicRoom;
    }

    public void setKeyBroadCallBack(LiveRoomKeyBroadCallBack callBack) {
        this.keyBroadCallBack = callBack;
    }

    public void setShowHideListener(ShowHideListener listener) {
        this.showHideListener = listener;
    }

    public void setHotWordsListener(HotWordsListener listener) {
        this.hotWordsListener = listener;
    }

    public void setInvisibleCallback(NobleInvisibleHelper.InvisibleCallBack callback) {
        this.invisibleCallback = callback;
    }

    public void setScrollController(ScrollController scrollController) {
        this.scrollController = scrollController;
    }

    public void setViewPager(VerticalViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setProomMode(boolean proomMode) {
        this.proomMode = proomMode;
    }

    /** An inactive bar (a page in the background) does not show. */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            hideInput();
        }
    }

    /** Starts watching the soft keyboard (the bar is in its page). */
    public void bindInput() {
        if (keyboardWatcher != null) {
            return;
        }
        keyboardWatcher = () -> {
            Rect visible = new Rect();
            getRootView().getWindowVisibleDisplayFrame(visible);
            int keyboard = getRootView().getHeight() - visible.bottom;
            boolean shown = keyboard > getRootView().getHeight() / 5;
            if (shown != keyboardVisible && keyBroadCallBack != null) {
                keyBroadCallBack.OnSoftKeyboardStateChangedForOther(shown, shown ? keyboard : 0);
                keyBroadCallBack.OnSoftKeyboardStateChangedForViewMeasure(shown, shown ? keyboard : 0);
            }
            keyboardVisible = shown;
        };
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    public void release() {
        if (keyboardWatcher != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
            keyboardWatcher = null;
        }
        handler = null;
        showHideListener = null;
        hotWordsListener = null;
        invisibleCallback = null;
        scrollController = null;
        viewPager = null;
    }

    // ---- showing

    public void showInput() {
        if (!active) {
            return;
        }
        setVisibility(VISIBLE);
        holdPager(true);
        showKeyboard(true);
        if (showHideListener != null) {
            showHideListener.onShow();
        }
    }

    public void showWithLand(boolean landscape) {
        setLandscape(landscape);
        showInput();
    }

    public void hideInput() {
        boolean wasShown = getVisibility() == VISIBLE;
        hideKeyboard();
        setVisibility(GONE);
        holdPager(false);
        if (wasShown && showHideListener != null) {
            showHideListener.onHide();
        }
    }

    public void setShowing(boolean showing) {
        if (showing) {
            showInput();
        } else {
            hideInput();
        }
    }

    public void setInputVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isInputShowing() {
        return getVisibility() == VISIBLE;
    }

    public boolean isInputHidden() {
        return !isInputShowing();
    }

    /** The hot word strip over the text field is up. */
    public boolean hasExtraBar() {
        return hotwordView.getVisibility() == VISIBLE;
    }

    public void setPanelShown(boolean shown) {
        hotwordView.setVisibility(shown && hotWords != null && !hotWords.isEmpty() ? VISIBLE : GONE);
    }

    /** Back closes the bar first; true when it did. */
    public boolean handleBack() {
        if (isInputShowing()) {
            hideInput();
            return true;
        }
        return false;
    }

    // ---- keyboard

    public void showKeyboard(boolean show) {
        if (!show) {
            hideKeyboard();
            return;
        }
        requestInputFocus();
        lastKeyboardToggle = SystemClock.uptimeMillis();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        lastKeyboardToggle = SystemClock.uptimeMillis();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void requestInputFocus() {
        editText.requestFocus();
    }

    /** The keyboard is coming or going because the bar asked it to. */
    public boolean isKeyboardToggling() {
        return SystemClock.uptimeMillis() - lastKeyboardToggle < KEYBOARD_TOGGLE_MS;
    }

    /** The page saw the keyboard come or go; when it goes, the bar goes with it. */
    public void onKeyboardStateChanged(boolean visible, int keyboardHeight) {
        keyboardVisible = visible;
        if (!visible && isInputShowing() && !isKeyboardToggling()) {
            hideInput();
        }
    }

    // ---- text

    public String getInputText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text == null ? "" : text);
        editText.setSelection(editText.getText().length());
    }

    public void setInputText(String text) {
        setText(text);
    }

    /** A draft kept from before (the page was left with text typed). */
    public void setDraftText(String text) {
        setText(text);
    }

    /** Puts back text whose sending was cancelled. */
    public void restoreText(String text) {
        setText(text);
    }

    public void appendText(String text) {
        if (text != null) {
            editText.append(text);
        }
    }

    /** Inserts text at the cursor. */
    public void insertText(String text) {
        if (text == null) {
            return;
        }
        int start = Math.max(0, editText.getSelectionStart());
        editText.getText().insert(start, text);
    }

    /** Starts a reply to someone: "@name " in front of what is typed. */
    public void setAtText(String name) {
        if (!TextUtils.isEmpty(name)) {
            setText("@" + name + " ");
        }
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputHint(String hint) {
        setHint(hint);
    }

    public void setSendButtonText(String text) {
        sendButton.setText(text);
    }

    /** Empties the field; withHint also drops a reply hint. */
    public void clear(boolean withHint) {
        editText.setText("");
        if (withHint) {
            editText.setHint("");
        }
    }

    public void resetInput(boolean hide) {
        clear(true);
        if (hide) {
            hideInput();
        }
    }

    /** A new room: empty, hidden, no wait. */
    public void reset() {
        waitUntil = 0;
        sendEnabled = true;
        updateInputState(true);
        resetInput(true);
    }

    // ---- sending

    public void setSendEnable(boolean enabled) {
        sendEnabled = enabled;
        updateInputState(enabled);
    }

    /** Whether the bar takes input and sends. */
    public void updateInputState(boolean enabled) {
        editText.setEnabled(enabled);
        sendButton.setEnabled(enabled);
    }

    /** The room is watched in portrait (true) or landscape: the bar keeps the mode (see setLandscape). */
    public void updateInputMode(boolean portrait) {
        setLandscape(!portrait);
    }

    /** The server asks for seconds of wait before the next comment in the room of uid; -1 ends a wait. */
    public void setWaitTime(int seconds, String uid) {
        waitUntil = seconds > 0 ? SystemClock.uptimeMillis() + seconds * 1000L : 0;
    }

    private void send(String text, int originTag) {
        if (!sendEnabled || TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return;
        }
        if (SystemClock.uptimeMillis() < waitUntil) {
            return;
        }
        // A hidden noble is asked first, as the room's senders ask: cancel sends and shows them, confirm doesn't send.
        NobleInvisibleHelper.getInstance().showInvisibleDialog(getContext(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
            @Override
            public void onCancel() {
                deliver(text, originTag);
                if (invisibleCallback != null) {
                    invisibleCallback.run();
                }
            }

            @Override
            public void onSkip() {
                deliver(text, originTag);
            }

            @Override
            public void onConfirm() {
            }
        });
    }

    private void deliver(String text, int originTag) {
        if (handler != null) {
            handler.obtainMessage(MSG_SEND, 0, originTag, text).sendToTarget();
        }
        if (keyBroadCallBack != null) {
            keyBroadCallBack.onTextSubmit(text);
        }
        if (originTag == 0) {
            clear(false);
        }
    }

    // ---- hot words and riddles

    public void setHotWords(List<Hotword> words) {
        hotWords = words;
        hotwordView.showHotwords(words);
        setPanelShown(true);
    }

    public void refreshHotWords() {
        setHotWords(hotWords);
    }

    /** Sends a hot word for the user at once (the party room greets the anchor with it). */
    public void sendHotWord(AuchorBean author, String hotWord) {
        if (author != null) {
            send(hotWord, 1);
        }
    }

    public void setRiddle(RiddleInfo riddle) {
        this.riddle = riddle;
    }

    @Override
    public boolean shouldInterceptHotword() {
        if (hotWordsListener != null && hotWordsListener.isGuessing()) {
            hotWordsListener.onGuessClick();
            return true;
        }
        return false;
    }

    @Override
    public void onHotwordSelected(@NotNull String hotword) {
        send(hotword, 1);
    }

    private void holdPager(boolean hold) {
        if (viewPager != null) {
            viewPager.setScrollEnabled(!hold);
        }
        if (scrollController != null) {
            scrollController.setScrollEnabled(!hold);
        }
    }
}
