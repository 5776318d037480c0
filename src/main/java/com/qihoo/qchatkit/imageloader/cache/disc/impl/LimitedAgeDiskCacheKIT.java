package com.qihoo.qchatkit.imageloader.cache.disc.impl;

import android.graphics.Bitmap;

import com.qihoo.qchatkit.imageloader.cache.disc.naming.FileNameGeneratorKIT;
import com.qihoo.qchatkit.imageloader.core.DefaultConfigurationFactoryKIT;
import com.qihoo.qchatkit.imageloader.utils.IoUtilsKIT;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Disk cache, limited by age of cached files. Files are deleted when limited age is reached (checked when a file
 * is requested).<br />
 * <br />
 * <b>NOTE:</b> This cache uses File Age to determine when file is outdated.
 */
public class LimitedAgeDiskCacheKIT extends BaseDiskCacheKIT {

	/**
	 * Held in milliseconds, converted from the seconds passed to the constructor.
	 */
	private final long maxFileAge;
	/**
	 * This is an in-memory map of file to load time, cleared when the instance goes away. The
	 * synchronized wrapper guards single calls, not the read-then-write in get.
	 */
	private final Map<File, Long> loadingDates = Collections.synchronizedMap(new HashMap<File, Long>());

	/**
	 * @param cacheDir
	 *            Directory for file caching
	 * @param maxAge
	 *            Max file age (in seconds). If file age will exceed this value then it'll be removed on next
	 *            treatment (and therefore be reloaded).
	 */
	public LimitedAgeDiskCacheKIT(File cacheDir, long maxAge) {
		this(cacheDir, null, DefaultConfigurationFactoryKIT.createFileNameGenerator(), maxAge);
	}

	/**
	 * @param cacheDir
	 *            Directory for file caching
	 * @param reserveCacheDir
	 *            null-ok; Reserve directory for file caching. It's used when the primary directory isn't available.
	 * @param maxAge
	 *            Max file age (in seconds). If file age will exceed this value then it'll be removed on next
	 *            treatment (and therefore be reloaded).
	 */
	public LimitedAgeDiskCacheKIT(File cacheDir, File reserveCacheDir, long maxAge) {
		this(cacheDir, reserveCacheDir, DefaultConfigurationFactoryKIT.createFileNameGenerator(), maxAge);
	}

	/**
	 * @param cacheDir
	 *            Directory for file caching
	 * @param reserveCacheDir
	 *            null-ok; Reserve directory for file caching. It's used when the primary directory isn't available.
	 * @param fileNameGenerator
	 *            {@linkplain com.qihoo.qchatkit.imageloader.cache.disc.naming.FileNameGeneratorKIT Name generator} for
	 *            cached files
	 * @param maxAge
	 *            Max file age (in seconds). If file age will exceed this value then it'll be removed on next
	 *            treatment (and therefore be reloaded).
	 */
	public LimitedAgeDiskCacheKIT(File cacheDir, File reserveCacheDir, FileNameGeneratorKIT fileNameGenerator, long maxAge) {
		super(cacheDir, reserveCacheDir, fileNameGenerator);
		// For example, a maxAge of 86400 seconds becomes 86,400,000 ms.
		this.maxFileAge = maxAge * 1000; // to milliseconds
	}

	@Override
	public File get(String key) {
		File file = super.get(key);

		if (file != null && file.exists()) {
			boolean cached;
			Long loadingDate = loadingDates.get(file);
			// A file not seen by this instance falls back to its disk timestamp, so files from an
			// earlier run keep their real age.
			if (loadingDate == null) {
				cached = false;
				loadingDate = file.lastModified();
			} else {
				cached = true;
			}

			// Age must strictly exceed the limit. The same File is returned even after deletion,
			// so it may no longer exist.
			if (System.currentTimeMillis() - loadingDate > maxFileAge) {
				file.delete();
				loadingDates.remove(file);
			} else if (!cached) {
				loadingDates.put(file, loadingDate);
			}
		}
		return file;
	}

	@Override
	public boolean save(String imageUri, InputStream imageStream, IoUtilsKIT.CopyListener listener) throws IOException {
		boolean saved = super.save(imageUri, imageStream, listener);
		// The usage time is recorded whatever save returned.
		rememberUsage(imageUri);
		return saved;
	}

	@Override
	public boolean save(String imageUri, Bitmap bitmap) throws IOException {
		boolean saved = super.save(imageUri, bitmap);
		rememberUsage(imageUri);
		return saved;
	}

	@Override
	public boolean remove(String imageUri) {
		loadingDates.remove(getFile(imageUri));
		return super.remove(imageUri);
	}

	@Override
	public void clear() {
		super.clear();
		loadingDates.clear();
	}

	private void rememberUsage(String imageUri) {
		File file = getFile(imageUri);
		long currentTime = System.currentTimeMillis();
		// Writing the timestamp to disk lets the lastModified fallback in get restore the age
		// after the map is lost.
		file.setLastModified(currentTime);
		loadingDates.put(file, currentTime);
	}
}
