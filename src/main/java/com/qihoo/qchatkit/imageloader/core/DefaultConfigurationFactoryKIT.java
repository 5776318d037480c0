package com.qihoo.qchatkit.imageloader.core;

import com.qihoo.qchatkit.imageloader.cache.disc.naming.FileNameGeneratorKIT;

/** The chat kit image loader's default parts. */
public final class DefaultConfigurationFactoryKIT {

    private DefaultConfigurationFactoryKIT() {
    }

    /** Names a cached image after its uri's hash code. */
    public static FileNameGeneratorKIT createFileNameGenerator() {
        return imageUri -> String.valueOf(imageUri.hashCode());
    }
}
