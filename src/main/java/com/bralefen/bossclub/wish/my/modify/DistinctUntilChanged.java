/*
 * Wraps a LiveData in a MediatorLiveData that republishes a source value only when it differs, by
 * equals, from the last one published; the first value always passes, even if null.
 */
package com.bralefen.bossclub.wish.my.modify;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

public class DistinctUntilChanged {
    @MainThread
    @NonNull
    public static <X> LiveData<X> distinctUntilChanged(@NonNull final LiveData<X> result) {
        final MediatorLiveData<X> mediatorLiveData = new MediatorLiveData<>();
        mediatorLiveData.addSource(result, new Observer<X>() {
            boolean isFirst = true;

            @Override
            public void onChanged(X v) {
                X currentValue = mediatorLiveData.getValue();

                // A null after a non-null value passes, since equals(null) is false; a null after
                // a null is dropped.
                if (isFirst
                        || (currentValue == null && v != null)
                        || (currentValue != null && !currentValue.equals(v))) {
                    isFirst = false;
                    mediatorLiveData.setValue(v);
                }
            }
        });
        return mediatorLiveData;
    }
}
