package com.bralefen.byteeffect;

/**
 * A file shipped in the assets (a model or zip): its path there and its size in bytes, to tell
 * whether the copy on disk is complete.
 */
public class AssetsTypeInfo {

    private final String name;
    private final long size;

    public AssetsTypeInfo(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }
}
