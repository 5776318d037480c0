/*
 * Shows a toast with a fixed string resource using the app context, then always returns true.
 */
package com.bralefen.dispatch;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

public class ActivityH5DispatchHook {

    public static boolean showDispatchToast() {
        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.blb));
        return true;
    }
}
