/*
 * Pairs a resource version number with the list of resource file names; the list is null until
 * setFiles runs.
 */
package com.bralefen.virtualimage.info;

import java.util.List;

public class VirtualResInfo {
    /**
     * 资源库版本号
     */
    private int resourceVersion;
    /**
     * 资源文件
     */
    private List<String> files;

    public List<String> getFiles() {
        return files;
    }

    public int getResourceVersion() {
        return resourceVersion;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public void setResourceVersion(int resourceVersion) {
        this.resourceVersion = resourceVersion;
    }
}
