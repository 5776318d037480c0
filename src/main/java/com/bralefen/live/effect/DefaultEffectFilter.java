package com.bralefen.live.effect;

/**
 * The filter put on the camera when a preview starts: its name and its strength for the normal
 * (0) and the pro (byte effect, 1) beauty.
 */
public class DefaultEffectFilter {

    private final String filterName;
    private final float filterLevel;
    private final float byteFilterLevel;

    public DefaultEffectFilter(String filterName, float filterLevel, float byteFilterLevel) {
        this.filterName = filterName;
        this.filterLevel = filterLevel;
        this.byteFilterLevel = byteFilterLevel;
    }

    public String getFilterName() {
        return filterName;
    }

    public float getFilterLevel() {
        return filterLevel;
    }

    public float getByteFilterLevel() {
        return byteFilterLevel;
    }

    @Override
    public String toString() {
        return "DefaultEffectFilter{" + filterName + ", " + filterLevel + ", " + byteFilterLevel + "}";
    }
}
