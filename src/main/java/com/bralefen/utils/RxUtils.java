package com.bralefen.utils;

import android.view.View;

import io.reactivex.Observable;

/** Views as RxJava streams. */
public class RxUtils {

    /** Emits once per click on the view; disposing removes the click listener. */
    public static Observable<Object> clicks(View view) {
        return Observable.create(emitter -> {
            view.setOnClickListener(v -> {
                if (!emitter.isDisposed()) {
                    emitter.onNext(v);
                }
            });
            emitter.setCancellable(() -> view.setOnClickListener(null));
        });
    }
}
