package com.qihoo.qchatkit.imageloader.cache.disc.naming;

/** The file name under which the disc cache keeps an image's uri. */
public interface FileNameGeneratorKIT {
    String generate(String imageUri);
}
