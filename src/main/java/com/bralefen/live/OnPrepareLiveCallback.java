package com.bralefen.live;

/**
 * Host of the prepare-live fragment: the fragment reports the user's choices (close, start, camera,
 * beauty, filter and effect mode) and the host applies them to its camera preview.
 */
public interface OnPrepareLiveCallback {

    /** Live is starting: the next screen takes the renderer over, so the host must not release it. */
    void skipRenderRelease();

    void switchCamera();

    /** A face-shape (deform) slider changed: key is the slider code, value its strength. */
    void onDeformValueChanged(int key, float value);

    /** Reloads the stored beauty values and applies every default effect again. */
    void resetAllEffects();

    /** Applies the stored beauty strengths again. */
    void resetBeautyEffect();

    void onFilterSelected(String name, int alpha);

    void onClose();

    /** A beauty slider changed: 555 smooth, 556 whiten, 557 thin, 559 sharpen, 560 filter. */
    void onBeautyChanged(int key, float value);

    void showNoEffect();

    void showBeautyEffect();

    void showVirtualLive();

    void updateVirtualBackground();

    void onShapeChanged(String key, float value);

    void onEffectVisibleChanged(boolean show);
}
