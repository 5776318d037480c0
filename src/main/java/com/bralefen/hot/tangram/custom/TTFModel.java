package com.bralefen.hot.tangram.custom;

import android.view.View;
import android.widget.TextView;

import com.bralefen.GlobalFunctionsLite;
import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.view.text.NativeText;

/**
 * A text element of the activity templates (VirtualView) drawn in the app's own TrueType font
 * (the condensed black face of counters and prices).
 */
public class TTFModel extends NativeText {

    public TTFModel(VafContext context, ViewCache viewCache) {
        super(context, viewCache);
        View nativeView = getNativeView();
        if (nativeView instanceof TextView) {
            ((TextView) nativeView).setTypeface(GlobalFunctionsLite.getCondBlackFont());
        }
    }

    /** Makes the element where a template names it (the activity dialog registers it as 1003). */
    public static class Builder implements ViewBase.IBuilder {
        @Override
        public ViewBase build(VafContext context, ViewCache viewCache) {
            return new TTFModel(context, viewCache);
        }
    }
}
