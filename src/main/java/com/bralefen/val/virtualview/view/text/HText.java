/*
 * Extends the engine's NativeText so text can be styled by a supplied TextFaceHandler. A textStyle
 * attribute is captured during parsing, and setRealText then routes text through the handler
 * whenever both a handler and a style are present, otherwise falling back to plain NativeText
 * behavior. Builder gives each created HText the same handler.
 */
package com.bralefen.val.virtualview.view.text;

import android.widget.TextView;

import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.view.text.NativeText;

/**
 * 自定义的NativeText的实现类
 */
public class HText extends NativeText {

    private TextFaceHandler faceHandler;
    /**
     * -1 means no style was set; setRealText then uses the plain base behavior.
     */
    protected int textStyle = -1;

    public HText(VafContext context, ViewCache viewCache, TextFaceHandler faceHandler) {
        super(context, viewCache);
        this.faceHandler = faceHandler;
    }

    @Override
    protected boolean setAttribute(int key, int value) {
        // Keys the base class handles never reach the switch.
        boolean result = super.setAttribute(key, value);
        if (!result) {
            result = true;
            switch (key) {
                case -1004064470:
                    //textStyle
                    textStyle = value;
                    break;
                default:
                    result = false;
                    break;
            }
        }

        return result;
    }

    @Override
    protected boolean setAttribute(int key, String value) {
        boolean result = super.setAttribute(key, value);
        if (!result) {
            result = true;
            switch (key) {
                // This key is accepted and reported as handled, but its value is dropped.
                case 1234:
                    break;
                default:
                    result = false;
                    break;
            }
        }

        return result;
    }

    @Override
    protected void setRealText(String text) {
        if (faceHandler != null && textStyle != -1) {
            // The handler receives the target TextView, and the CharSequence it returns is set
            // directly on mNative, bypassing the base setRealText.
            mNative.setText(faceHandler.formatText(text, textStyle, mNative));
        } else {
            super.setRealText(text);
        }
    }

    public interface TextFaceHandler {
        /**
         * Called with the raw text, the stored style and the TextView the result will be set on.
         */
        public CharSequence formatText(CharSequence text, int textStyle, TextView target);
    }

    /**
     * 自定义NativeText的Builder
     */
    public static class Builder implements IBuilder {

        private TextFaceHandler faceHandler;

        public Builder(TextFaceHandler faceHandler) {
            this.faceHandler = faceHandler;
        }

        @Override
        public ViewBase build(VafContext context, ViewCache viewCache) {
            return new HText(context, viewCache, faceHandler);
        }
    }
}
