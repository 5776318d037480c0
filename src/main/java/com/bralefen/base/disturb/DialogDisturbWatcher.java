package com.bralefen.base.disturb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Do-not-disturb for active dialogs. While the user types, looks at a gift panel, a mini card, a
 * payment page... (a "disturb case", keys 0 to 15), or while a dialog page is open, pushed dialogs
 * are not shown: "append" dialogs wait in a queue and are shown one at a time, first in first
 * out, once every case has cleared and the app is in the foreground; "runnow" dialogs show at once
 * and "discard" ones are dropped. Expired dialogs (endtime, in seconds) are never shown.
 */
public class DialogDisturbWatcher implements WeakHandler.IHandler {
    private static final String TAG = "DialogDisturbWatcher";
    private static final int MSG_CHECK_PENDING = 102;
    private static final long CHECK_DELAY_MS = 1000;
    /** Dialogs of this push type belong to a live room and show only inside one. */
    private static final int TYPE_LIVE_ROOM_DIALOG = 178;

    private static volatile DialogDisturbWatcher instance;

    private final Map<Integer, Boolean> disturbStates = new HashMap<>();
    private final Set<Integer> openPages = new HashSet<>();
    private final LinkedList<PushActiveDialogBean> pendingDialogs = new LinkedList<>();
    private final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private volatile boolean enabled = true;

    private DialogDisturbWatcher() {
    }

    public static DialogDisturbWatcher getInstance() {
        if (instance == null) {
            synchronized (DialogDisturbWatcher.class) {
                if (instance == null) {
                    instance = new DialogDisturbWatcher();
                }
            }
        }
        return instance;
    }

    public static DialogDisturbWatcher e() {
        return getInstance();
    }

    // ---- disturb cases ----

    /** Turning a case off schedules a check of the queue a second later. */
    public synchronized void setDisturbState(int disturbCase, boolean isDisturb) {
        Boolean old = disturbStates.put(disturbCase, isDisturb);
        if (!isDisturb && Boolean.TRUE.equals(old)) {
            handler.sendEmptyMessageDelayed(MSG_CHECK_PENDING, CHECK_DELAY_MS);
        }
    }

    public void setDialogShowing(int disturbCase, boolean showing) {
        setDisturbState(disturbCase, showing);
    }

    public void setShowing(int disturbCase, boolean showing) {
        setDisturbState(disturbCase, showing);
    }

    public void setPageVisible(int disturbCase, boolean visible) {
        setDisturbState(disturbCase, visible);
    }

    public void setPageState(int disturbCase, boolean state) {
        setDisturbState(disturbCase, state);
    }

    public void setVisibleState(int disturbCase, boolean visible) {
        setDisturbState(disturbCase, visible);
    }

    public void setState(int disturbCase, boolean state) {
        setDisturbState(disturbCase, state);
    }

    public void updateDisturbState(int disturbCase, boolean state) {
        setDisturbState(disturbCase, state);
    }

    public synchronized boolean isInDisturbMode() {
        for (Boolean value : disturbStates.values()) {
            if (value) {
                return true;
            }
        }
        return false;
    }

    public boolean isDisturbed() {
        return isInDisturbMode();
    }

    public boolean isDisturbing() {
        return isInDisturbMode();
    }

    // ---- open dialog pages ----

    public synchronized void addPage(int pageId) {
        openPages.add(pageId);
    }

    public void add(int pageId) {
        addPage(pageId);
    }

    /** A closed dialog page lets the next queued dialog show. */
    public synchronized void removePage(int pageId) {
        if (openPages.remove(pageId)) {
            handler.sendEmptyMessageDelayed(MSG_CHECK_PENDING, CHECK_DELAY_MS);
        }
    }

    public void remove(int pageId) {
        removePage(pageId);
    }

    public void onDialogClosed() {
        checkPending();
    }

    /** Busy: a disturb case is on or a dialog page is open. */
    public synchronized boolean isBusy() {
        return isInDisturbMode() || !openPages.isEmpty();
    }

    public boolean h() {
        return isBusy();
    }

    /** Off while the live room says so: room dialogs (type 178) are then not shown. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // ---- dialogs ----

    public void saveDialogBean(PushActiveDialogBean dialogBean) {
        if (dialogBean == null) {
            return;
        }
        if ("runnow".equals(dialogBean.mode)) {
            show(dialogBean);
        } else if ("append".equals(dialogBean.mode)) {
            synchronized (pendingDialogs) {
                pendingDialogs.add(dialogBean);
            }
            checkPending();
        }
        // "discard", an empty or an unknown mode: dropped.
    }

    public void addDialog(PushActiveDialogBean dialogBean) {
        saveDialogBean(dialogBean);
    }

    public void addPending(PushActiveDialogBean dialogBean) {
        saveDialogBean(dialogBean);
    }

    public void add(PushActiveDialogBean dialogBean) {
        saveDialogBean(dialogBean);
    }

    public void checkPending() {
        handler.sendEmptyMessage(MSG_CHECK_PENDING);
    }

    public void check() {
        checkPending();
    }

    public void checkRequest() {
        checkPending();
    }

    /** Forgets every case, open page and queued dialog. */
    public synchronized void clear() {
        disturbStates.clear();
        openPages.clear();
        synchronized (pendingDialogs) {
            pendingDialogs.clear();
        }
        enabled = true;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_CHECK_PENDING) {
            return;
        }
        PushActiveDialogBean next;
        synchronized (pendingDialogs) {
            if (pendingDialogs.isEmpty() || isBusy() || AppEnvLite.isBackground()) {
                return;
            }
            next = pendingDialogs.poll();
        }
        show(next);
    }

    /** Opens the dialog's page unless it has expired or is a room dialog outside a room. */
    private void show(PushActiveDialogBean dialogBean) {
        if (System.currentTimeMillis() / 1000 > dialogBean.endtime) {
            Log.i(TAG, "dialog expired: " + dialogBean.scheme);
            return;
        }
        if (dialogBean.mType == TYPE_LIVE_ROOM_DIALOG && (!enabled || !AppEnvLite.isInLiveRoom())) {
            return;
        }
        Context context = AppEnvLite.getContext();
        if (context == null || TextUtils.isEmpty(dialogBean.scheme)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dialogBean.scheme));
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "no page for " + dialogBean.scheme, e);
        }
    }
}
