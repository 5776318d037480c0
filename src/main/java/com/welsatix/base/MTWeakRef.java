package com.welsatix.base;

import java.lang.ref.WeakReference;

/** A weak reference that does not keep its object alive. */
public class MTWeakRef<T> {
    private final WeakReference<T> mRef;

    public MTWeakRef(T object) {
        mRef = new WeakReference<>(object);
    }

    /** The object, or null once it has been collected. */
    public T getRef() {
        return mRef.get();
    }
}
