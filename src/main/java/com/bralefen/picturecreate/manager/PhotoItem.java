/*
 * Describes one photo or video entry; the constructor that is called fixes the media type. The
 * remaining fields hold display size, selection state, grid position and metadata about the
 * original file. The item travels as a Parcelable, so writeToParcel and the Parcel constructor
 * must keep the same field order. equals and hashCode use only imageId, imageUri and bucketID.
 * getCopyFile returns a local file path, either from copyPath or by copying the URI content into
 * the temp directory on a background task, and compareTo orders items by selection index.
 */
package com.bralefen.picturecreate.manager;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.MediaStoreCompat;

import java.io.File;

public class PhotoItem implements Parcelable, Comparable<PhotoItem> {
    /**
     * Receives the absolute path of the local copy produced or reused by getCopyFile.
     */
    public interface getCopyFileListener {
        void onGetFile(String path);
    }

    public static final int MEDIA_TYPE_PHOTO = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private int MediaType;
    public String imageId;

    public Uri imageUri;

    public String fileName;
    public String bucketID;
    public long duration;
    public long dateModified;

    /**
     * An empty value means no copy is known; getCopyFile reads this field but never writes it, so
     * each call while it is empty copies the file again.
     */
    public String copyPath = "";

    /**
     * Stays -1 until the adapter stores the bound adapter position here.
     */
    private int position = -1;


    /**
     * Stays -1 until set; compareTo orders items by this value.
     */
    private int selectedIndex = -1;

    public int width = 0;

    public int height = 0;

    private String mimeType;

    private int originSize;
    private int originWidth;
    private int originHeight;

    private boolean isSelected;

    /**
     * Video constructor: sets the video media type and takes the bucket id as its second argument,
     * unlike the photo constructor, which takes it fourth.
     */
    public PhotoItem(String imageId, String bucketID, String fileName, Uri imageUri, long duration, long dateModified) {
        MediaType = MEDIA_TYPE_VIDEO;
        this.imageId = imageId;
        this.fileName = fileName;
        this.bucketID = bucketID;
        this.imageUri = imageUri;
        this.duration = duration;
        this.dateModified = dateModified;
    }

    /**
     * Photo constructor: duration keeps its default of 0.
     */
    public PhotoItem(String imageId, String fileName, Uri uri, String bucketId, long dateModified) {
        MediaType = MEDIA_TYPE_PHOTO;
        this.imageId = imageId;
        this.fileName = fileName;
        this.imageUri = uri;
        this.bucketID = bucketId;
        this.dateModified = dateModified;
    }

    /**
     * Reads the 17 values in exactly the order writeToParcel writes them; a field added to one
     * method must be added at the same position in the other, or every later value is read
     * wrongly.
     */
    protected PhotoItem(Parcel in) {
        MediaType = in.readInt();
        imageId = in.readString();
        imageUri = in.readParcelable(Uri.class.getClassLoader());
        fileName = in.readString();
        bucketID = in.readString();
        duration = in.readLong();
        dateModified = in.readLong();
        copyPath = in.readString();
        position = in.readInt();
        // The selection flag travels as a byte, 1 for true and 0 for false.
        isSelected = in.readByte() != 0;
        selectedIndex = in.readInt();
        width = in.readInt();
        height = in.readInt();
        mimeType = in.readString();
        originSize = in.readInt();
        originWidth = in.readInt();
        originHeight = in.readInt();
    }

    public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
        @Override
        public PhotoItem createFromParcel(Parcel in) {
            return new PhotoItem(in);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };

    /**
     * Selection, position, copyPath and size fields are ignored, so an item rebuilt from a Parcel
     * with a different selection still equals the original.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        PhotoItem photoItem = (PhotoItem) o;
        if (imageId != null ? !imageId.equals(photoItem.imageId) : photoItem.imageId != null)
            return false;
        if (imageUri != null ? !imageUri.equals(photoItem.imageUri) : photoItem.imageUri != null)
            return false;
        return bucketID != null ? bucketID.equals(photoItem.bucketID) : photoItem.bucketID == null;
    }

    @Override
    public int hashCode() {
        int result = imageId != null ? imageId.hashCode() : 0;
        result = 31 * result + (imageUri != null ? imageUri.hashCode() : 0);
        result = 31 * result + (bucketID != null ? bucketID.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(MediaType);
        dest.writeString(imageId);
        dest.writeParcelable(imageUri, flags);
        dest.writeString(fileName);
        dest.writeString(bucketID);
        dest.writeLong(duration);
        dest.writeLong(dateModified);
        dest.writeString(copyPath);
        dest.writeInt(position);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(selectedIndex);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(mimeType);
        dest.writeInt(originSize);
        dest.writeInt(originWidth);
        dest.writeInt(originHeight);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public String toString() {
        return "PhotoItem{" +
                "MediaType=" + MediaType +
                ", imageId='" + imageId + '\'' +
                ", imageUri=" + imageUri +
                ", copyPath='" + copyPath + '\'' +
                ", mimeType='" + mimeType + '\'' +
                '}';
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * With a non-empty copyPath, the listener is called at once on the calling thread. Otherwise a
     * background task copies imageUri into a temp-directory file named fileName, and onComplete
     * passes its absolute path. If the task yields a null file, the listener is never called.
     */
    public void getCopyFile(final getCopyFileListener listener) {
        if (TextUtils.isEmpty(copyPath)) {
            JobWorker.submit(new JobWorker.Task<File>() {
                @Override
                public File doInBackground() {
                    File photoDir = new File(FileUtilsLite.getTempDir(), fileName);
                    MediaStoreCompat.instance.copyUriToFile(imageUri, photoDir);
                    return photoDir;
                }

                @Override
                public void onComplete(File file) {
                    super.onComplete(file);
                    if (file == null) {
                        return;
                    }
                    listener.onGetFile(file.getAbsolutePath());
                }
            });
        } else {
            listener.onGetFile(copyPath);
        }
    }

    @Override
    public int compareTo(@NonNull PhotoItem other) {
        // Subtracts selection indices, so a lower index sorts first; for example 3 against 1 gives
        // 2. An unselected item at -1 sorts before one at index 0.
        return this.selectedIndex - other.selectedIndex;
    }

    public int getMediaType() {
        return MediaType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getOriginSize() {
        return originSize;
    }

    public void setOriginSize(int originSize) {
        this.originSize = originSize;
    }

    public int getOriginWidth() {
        return originWidth;
    }

    public void setOriginWidth(int originWidth) {
        this.originWidth = originWidth;
    }

    public int getOriginHeight() {
        return originHeight;
    }

    public void setOriginHeight(int originHeight) {
        this.originHeight = originHeight;
    }
}
