package com.qihoo.qchatkit.imageloader.core;

/**
 * The chat kit's image loader, as far as the lists in the build use it: one shared instance whose
 * loading is paused while a list scrolls (PauseOnScrollListener) and resumed when it settles.
 */
public class ImageLoaderKIT {

    private static volatile ImageLoaderKIT instance;

    private volatile boolean paused;

    protected ImageLoaderKIT() {
    }

    public static ImageLoaderKIT getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderKIT.class) {
                if (instance == null) {
                    instance = new ImageLoaderKIT();
                }
            }
        }
        return instance;
    }

    /** Holds back loading until resume() is called. */
    public void pause() {
        paused = true;
    }

    /** Lets loading go on. */
    public void resume() {
        paused = false;
    }
}
