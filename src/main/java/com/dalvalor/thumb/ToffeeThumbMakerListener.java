package com.dalvalor.thumb;

/** Told of each thumbnail file saved (its name in the target folder), then once at the end. */
public interface ToffeeThumbMakerListener {
    void onThumbSaved(String path);

    void onFinish(boolean success);
}
