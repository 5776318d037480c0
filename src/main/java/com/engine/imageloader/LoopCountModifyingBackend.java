package com.engine.imageloader;

import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.backend.AnimationBackendDelegate;

/** Wraps an animation backend so the animation plays a fixed number of times. */
public class LoopCountModifyingBackend extends AnimationBackendDelegate<AnimationBackend> {

    private final int mLoopCount;

    public LoopCountModifyingBackend(AnimationBackend backend, int loopCount) {
        super(backend);
        mLoopCount = loopCount;
    }

    @Override
    public int getLoopCount() {
        return mLoopCount;
    }
}
