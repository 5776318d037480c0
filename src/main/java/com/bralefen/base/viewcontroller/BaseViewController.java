package com.bralefen.base.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Drives one piece of screen that is not a view class itself: it inflates or takes over a root
 * view, then lets the subclass look up its children (onViewCreated / initViews). The activity that
 * holds it calls release when it goes away, and the subclass frees what it opened in releaseViews.
 */
public class BaseViewController {
    private Context context;
    private View rootView;

    public void inflateView(Context context, int layoutId) {
        attachView(context, LayoutInflater.from(context).inflate(layoutId, null, false));
    }

    public void inflateLayout(Context context, int layoutId) {
        inflateView(context, layoutId);
    }

    public void attachContext(Context context, int layoutId) {
        inflateView(context, layoutId);
    }

    public void inflate(Context context, int layoutId) {
        inflateView(context, layoutId);
    }

    public void attachView(Context context, View view) {
        this.context = context;
        this.rootView = view;
        onViewCreated();
        initViews();
    }

    /** Called once the root view is set. */
    public void onViewCreated() {
    }

    /** Called after onViewCreated; runs initView, the other name controllers override. */
    public void initViews() {
        initView();
    }

    /** Looks up the controller's children (some controllers override this name). */
    public void initView() {
    }

    /** Frees what the controller holds besides its views (dialogs, animations). */
    protected void releaseViews() {
    }

    public void release() {
        releaseViews();
    }

    public Context getContext() {
        return context;
    }

    /** The activity the controller's context belongs to, or null when it has none. */
    public Activity getActivity() {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public View getRootView() {
        return rootView;
    }

    public View getView() {
        return rootView;
    }

    public View findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public View findViewById(int id) {
        return findView(id);
    }
}
