/*
 * Contract for a mode-specific panel: attach it to a container, push selection maps and typed
 * data, refresh it, then dismiss or destroy it.
 */
package com.bralefen.giftnew.manager.authorlist;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;

public interface IGiftAuthorViewManager<T> {

    void attach(Context context, ViewGroup container);

    void refresh();

    void updateSelection(HashMap<String, Boolean> selection);

    void updateData(T data);

    void dismiss();

    void destroy();

}
