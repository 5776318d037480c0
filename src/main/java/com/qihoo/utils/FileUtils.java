package com.qihoo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * 文件工具类
 */
public final class FileUtils {

	/**
	 * Static helpers only; instantiation, even by reflection, throws.
	 */
	private FileUtils() {
		throw new AssertionError();
	}

	/**
	 * 清空文件夹
	 * @param directory
	 */
	public static void clearDirectory(File directory) {
		if (null != directory && directory.isDirectory()) {
			File[] listFiles = directory.listFiles();
			if (null != listFiles && listFiles.length > 0) {
				for (File file : listFiles) {
					delete(file);
				}
			}
		}
	}

	/**
	 * 删除文件，当文件为文件夹时，递归删除文件及文件夹中的文件
	 * @param file
	 */
	public static void delete(File file) {
		if (null == file) {
			return;
		}

		if (file.isDirectory()) {
			File[] listFiles = file.listFiles();
			if (null != listFiles && listFiles.length > 0) {
				for (File child : listFiles) {
					delete(child);
				}
			}
		}
		// Runs after the children are removed, because a non-empty directory cannot be deleted.
		// Failures are silent.
		file.delete();
	}

	/**
	 * 获取格式化的文件大小
	 * @param size 文件大小
	 */
	public static String formatFileSize(long size) {
		// Example: 1536 gives 1.5K, 2048 gives 2K because a trailing ".0" is stripped. Sizes of
		// 1024G and above use T, P and E.
		if (size <= 0) {
			return "0B";
		}

		String units[] = {"B", "K", "M", "G", "T", "P", "E"};
		float f = size;
		int scale = 0;
		while (f >= 1024) {
			f = f / 1024;
			scale++;
		}
		// A locale with a comma decimal gives ",0", which the suffix check also strips.
		String result = String.format(Locale.getDefault(), "%.01f", f);
		if (result.endsWith(".0") || result.endsWith(",0")) {
			result = result.substring(0, result.length() - 2);
		}
		result += units[scale];
		return result;
	}

	/**
	 * 限制文件的大小，依据文件最后的修改时间，按照先进先出的原则，删除文件夹中的最旧的文件
	 * @param directory 文件夹
	 * @param maxSize 文件夹的大小上限，当大于该值时，开始删除文件
	 * @param reduceSize 每次删除文件后，当文件夹的大小低于此值时，停止删除文件，该值应小于maxSize，若大于maxSize，则取值maxSize
	 */
	public static void limitDirectorySize(File directory, long maxSize, long reduceSize) {
		if (null == directory || !directory.isDirectory() || maxSize < 1 || reduceSize < 1) {
			return;
		}

		if (reduceSize > maxSize) {
			reduceSize = maxSize;
		}

		long dirSize = 0;

		File[] listFiles = directory.listFiles();
		if (null != listFiles && listFiles.length > 0) {
			for (File file : listFiles) {
				// Only the top level is summed; subdirectory contents do not count toward the
				// size.
				dirSize += file.length();
			}
		}

		if (dirSize <= maxSize) {
			return;
		}

		Arrays.sort(listFiles, new Comparator<File>() {
			@Override
			public int compare(File p1, File p2) {
				try {
					// Oldest first, so the deletion loop removes files in least-recently-modified
					// order.
					long diff = p1.lastModified() - p2.lastModified();
					if (diff > 0L) {
						return 1;
					}
					else if (diff < 0L) {
						return -1;
					}
				} catch (Exception e) {
				}
				return 0;
			}
		});

		for (File file : listFiles) {
			dirSize -= file.length();
			file.delete();
			// Stops once the remaining size drops below reduceSize, for example 120 with max 100
			// and reduce 80 deletes until under 80.
			if (dirSize < reduceSize) {
				break;
			}
		}
	}

	/**
	 * 重命名文件，当文件在同一文件夹中，采用file.renameTo()命令快速重命名，否则转化为文件流拷贝文件，再删除此文件
	 * @param src
	 * @param des
	 */
	public static void renameFile(File src, File des) {
		File srcFile = null;
		File dstFile = null;

		try {
			srcFile = src.getCanonicalFile();
			dstFile = des.getCanonicalFile();
		} catch (Exception e) {
			srcFile = new File(src.getAbsolutePath());
			dstFile = new File(des.getAbsolutePath());
		}

		if (!srcFile.exists() || srcFile.equals(dstFile)) {
			return;
		}

		if (srcFile.getParentFile().equals(dstFile.getParentFile())) {
			srcFile.renameTo(dstFile);
			return;
		}

		// For a move across folders the target is removed first, so an existing destination is
		// lost even if the move then fails.
		dstFile.delete();

		FileInputStream is = null;
		FileOutputStream os = null;
		boolean copied = false;
		try {
			is = new FileInputStream(srcFile);
			os = new FileOutputStream(dstFile);
			StreamUtils.copy(is, os);
			copied = true;
		} catch (Exception e) {
		} finally {
			CloseUtils.close(is);
			CloseUtils.close(os);
			// The source is deleted in finally, only when the copy completed.
			if (copied) {
				srcFile.delete();
			}
		}
	}
}
