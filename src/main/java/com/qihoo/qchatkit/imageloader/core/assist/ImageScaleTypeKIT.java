package com.qihoo.qchatkit.imageloader.core.assist;

/** How an image is decoded: at its full size (NONE), or scaled down by a power of two to fit its view. */
public enum ImageScaleTypeKIT {
    NONE,
    IN_SAMPLE_POWER_OF_2
}
