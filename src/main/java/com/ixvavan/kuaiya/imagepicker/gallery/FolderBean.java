package com.ixvavan.kuaiya.imagepicker.gallery;

/**
 * One photo folder of the picker's folder list: a MediaStore bucket, or (folderId null) the group
 * of all photos that the list starts with.
 */
public class FolderBean {

    private final String folderId;
    private final String name;
    private final String coverPath;
    private final int count;

    public FolderBean(String folderId, String name, String coverPath, int count) {
        this.folderId = folderId;
        this.name = name;
        this.coverPath = coverPath;
        this.count = count;
    }

    /** The MediaStore bucket id; null for the all-photos group. */
    public String getFolderId() {
        return folderId;
    }

    public String getName() {
        return name;
    }

    /** The newest photo of the folder. */
    public String getCoverPath() {
        return coverPath;
    }

    public int getCount() {
        return count;
    }
}
