package com.qihoo.qchatkit.imageloader.cache.disc;

import android.graphics.Bitmap;

import com.qihoo.qchatkit.imageloader.utils.IoUtilsKIT;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Interface for disk cache
 *
 */
public interface DiskCacheKIT {
	/** Returns root directory of disk cache */
	File getDirectory();

	/**
	 * Returns file of cached image
	 * 
	 * @return File of cached image or null if image wasn't cached
	 */
	File get(String imageUri);

	/**
	 * Saves image stream in the disk cache.
	 * 
	 * @throws IOException
	 */
	boolean save(String imageUri, InputStream imageStream, IoUtilsKIT.CopyListener listener) throws IOException;

	/**
	 * Saves bitmap in the disk cache.
	 * 
	 * @throws IOException
	 */
	boolean save(String imageUri, Bitmap bitmap) throws IOException;

	/** Removes image file associated with incoming URI */
	boolean remove(String imageUri);

	/** Closes disk cache, releases resources relates to disk cache */
	void close();

	/** Clears disk cache */
	void clear();
}
