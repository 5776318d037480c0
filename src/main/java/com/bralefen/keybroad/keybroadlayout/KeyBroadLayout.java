package com.bralefen.keybroad.keybroadlayout;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.bralefen.keybroad.KeyBroadGlobal;
import com.bralefen.keybroad.KeyBroadLayoutGlobal;
import com.bralefen.keybroad.KeyBroadModuleSuitBean;

/**
 * The panel area under a chat input bar. Its children are the panels (emoji, gifts, voice...);
 * one shows at a time, in the place and at the height of the system keyboard, or at its module's
 * own height. KeyBroadMatchingSupporterLayout drives it from the buttons and the keyboard.
 */
public class KeyBroadLayout extends FrameLayout {

    private final SparseArray<KeyBroadModuleSuitBean> modules = new SparseArray<>();
    private int currentIndex = -1;
    private boolean panelHidden = true;
    private boolean handledBySystem;
    private boolean showImmediately;
    private int maxHeight;

    public KeyBroadLayout(Context context) {
        this(context, null);
    }

    public KeyBroadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyBroadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        KeyBroadGlobal.init(context);
    }

    /** Registers the module whose panel is the child at childIndex. */
    public void addModule(int childIndex, KeyBroadModuleSuitBean suit) {
        if (childIndex >= 0 && suit != null) {
            modules.put(childIndex, suit);
        }
    }

    /** The height the module's panel takes: its own for a fixed module, else the system keyboard's. */
    public int getModuleHeight(KeyBroadModuleSuitBean suit) {
        if (suit != null && suit.heightType == KeyBroadModuleSuitBean.HEIGHT_TYPE_FIXED && suit.mDefaultKeyBroadBindDataBean != null) {
            boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            return landscape ? suit.mDefaultKeyBroadBindDataBean.landscapeHeight : suit.mDefaultKeyBroadBindDataBean.portraitHeight;
        }
        return KeyBroadLayoutGlobal.getSystemKeyBroadHeight();
    }

    /** Shows the panel of the child at index and hides the others. */
    public void showPanel(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        currentIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        requestLayout();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Height of the current panel (the system keyboard's before any panel was chosen). */
    public int getKeyBroadHeight() {
        return getModuleHeight(modules.get(currentIndex));
    }

    /** The height the shown panel takes on screen. */
    public int getPanelHeight() {
        return getKeyBroadHeight();
    }

    /** The system keyboard showed with this height: panels of system height follow it. */
    public void setSystemKeyBroadHeight(int height) {
        KeyBroadGlobal.saveSystemKeyBroadHeight(height);
        requestLayout();
    }

    public boolean isPanelHidden() {
        return panelHidden;
    }

    public void setPanelHidden(boolean hidden) {
        if (panelHidden != hidden) {
            panelHidden = hidden;
            requestLayout();
        }
    }

    public boolean isHandledBySystem() {
        return handledBySystem;
    }

    public void setHandledBySystem(boolean handledBySystem) {
        this.handledBySystem = handledBySystem;
    }

    public boolean isShowImmediately() {
        return showImmediately;
    }

    public void setShowImmediately(boolean showImmediately) {
        this.showImmediately = showImmediately;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = panelHidden ? 0 : getKeyBroadHeight();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
