package com.qihoo.qchatkit.imageloader.cache.disc.impl;

import com.qihoo.qchatkit.imageloader.cache.disc.naming.FileNameGeneratorKIT;

import java.io.File;

/**
 * Disk cache for images. Cache size for files is unlimited.
 */
public class UnlimitedDiskCacheKIT extends BaseDiskCacheKIT {

	/**
	 * @param cacheDir
	 *            Directory for file caching
	 */
	public UnlimitedDiskCacheKIT(File cacheDir) {
		// Only the primary directory is passed on. Every operation comes from BaseDiskCacheKIT.
		super(cacheDir);
	}

	/**
	 * @param cacheDir
	 *            Directory for file caching
	 * @param reserveCacheDir
	 *            null-ok; Reserve directory for file caching. It's used when the primary directory isn't available.
	 */
	public UnlimitedDiskCacheKIT(File cacheDir, File reserveCacheDir) {
		super(cacheDir, reserveCacheDir);
	}

	/**
	 * @param cacheDir
	 *            Directory for file caching
	 * @param reserveCacheDir
	 *            null-ok; Reserve directory for file caching. It's used when the primary directory isn't available.
	 * @param fileNameGenerator
	 *            {@linkplain com.qihoo.qchatkit.imageloader.cache.disc.naming.FileNameGeneratorKIT Name generator} for
	 *            cached files
	 */
	public UnlimitedDiskCacheKIT(File cacheDir, File reserveCacheDir, FileNameGeneratorKIT fileNameGenerator) {
		// No size or age check is added here, so nothing is evicted automatically.
		super(cacheDir, reserveCacheDir, fileNameGenerator);
	}
}
