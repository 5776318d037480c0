package com.bralefen.detail.gift;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The backpack panels that hear how the use of an item went (BackpackManager tells them). */
public class BackpackListenerManager {

    private static final List<BackpackManager.BackpackItemUseListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(BackpackManager.BackpackItemUseListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(BackpackManager.BackpackItemUseListener listener) {
        listeners.remove(listener);
    }

    static List<BackpackManager.BackpackItemUseListener> getListeners() {
        return listeners;
    }
}
