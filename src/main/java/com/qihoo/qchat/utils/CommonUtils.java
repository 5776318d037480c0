/*
 * Static helpers for building the Base64 QR payload, converting between bitmaps, bytes and files,
 * laying out per-user cache folders, and making trace IDs, hashes and database passwords, plus
 * lenient parsing. Cache paths are built in layers. The private getCacheDir picks external or
 * internal cache storage, and getCacheDir(Context) appends qchat and an MD5 folder derived from
 * the current user ID. The image, video and voice getters then add a bucket folder per
 * conversation. Most helpers turn failures into null, 0, empty strings or fallback values rather
 * than throwing.
 */
package com.qihoo.qchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchat.util.HashHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

public class CommonUtils {
	/**
	 * Rewritten on every getPersonalCacheDir call.
	 */
	private static String mPersonalFolder;

	public static String QRCodeEncrypt(String originData) {
		if (TextUtils.isEmpty(originData)) {
			return null;
		}

		InitConfig sdkConfig = GlobalConfig.getInitConfig();
		if (sdkConfig == null) {
			return null;
		}

		// The payload is originData, a colon, then appID:deviceID:millis:sha1, where the hash
		// covers the first three fields with a fixed suffix added.
		String content = originData+":"+genQRTrace(sdkConfig.appID, sdkConfig.deviceID);
		return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// JPEG at quality 100 keeps detail but drops any alpha channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	public static Bitmap bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	public static boolean bytes2File(File imgFile, byte[] data) {
		FileOutputStream outputStream = null;

		try {
			outputStream = new FileOutputStream(imgFile);
			outputStream.write(data);
			outputStream.flush();
			outputStream.close();

			return true;
		} catch (Throwable e) {
		}
		// Reached only after a failure: this closes the stream if it was opened, and the result is
		// false.
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Throwable e) {
			}
		}
		return false;
	}

	/**
	 * convert timestamp to date string
	 *
	 * @param timestamp
	 *            milliseconds
	 * @return
	 */
	public static String convDate(long timestamp) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		return fmt.format(new Date(timestamp));
	}

	/**
	 * get local second
	 *
	 * @return
	 */
	public static int currentSecond() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	private static String genQRTrace(int appID, String deviceID) {
		String trace = appID + ":" + deviceID + ":" + System.currentTimeMillis();
		trace += ":" + HashHelper.sha1(trace + "salt");
		return trace;
	}

	/**
	 * 根据data生成对应的key
	 *
	 * @param data
	 * @return
	 */
	public static String genS3DataKey(String data) {
		return HashHelper.sha1(data);
	}

	/**
	 * generate trace id
	 *
	 * @return
	 */
	public static String genTraceId() {
		long now = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		sb.append(UUID.randomUUID().toString());
		sb.append(Math.random());
		sb.append(now);

		try {
			InitConfig sdkConfig = GlobalConfig.getInitConfig();
			if (sdkConfig != null) {
				sb.append(sdkConfig.appID);
			} else {
				sb.append(0);
			}
		} catch (Throwable e) {
			sb.append(0);
		}

		try {
			sb.append(QChatAgent.getInstance().getUserId());
		} catch (Throwable e) {
			sb.append(GlobalConfig.DEFAULT_USER_ID);
		}

		// The result is the creation time in milliseconds, a dot, and the SHA-1 of a UUID,
		// Math.random, that time, the app ID (0 when the config is missing or fails) and the user
		// ID (the default ID when it cannot be read).
		return now + "." + HashHelper.sha1(sb.toString());
	}

	public static String getCacheDir(Context context) {
		File cache = getCacheDir(context, "/qchat/" + getPersonalCacheDir());
		if (cache != null) {
			return cache.getAbsolutePath() + "/";
		}

		return null;
	}

	public static String getCacheHashName(String resKey) {
		String res;

		try {
			String md5 = MD5Utils.getMD5(resKey);
			// Spreads files over two folder levels by the first two hex characters, so a hash
			// starting ab becomes a/b/ab...; if hashing throws, the raw key goes under tmp.
			res = md5.substring(0, 1) + "/" + md5.substring(1, 2) + "/" + md5;
		} catch (Throwable e) {
			// 失败时放到tmp目录下
			res = "tmp/" + resKey;
		}

		return res;
	}

	public static String getCacheImageDir(Context context, long conversationID) {
		return getCacheDir(context) + getHashConversationDir(conversationID) + "image/";
	}

	public static String getCacheVideoDir(Context context, long conversationID) {
		return getCacheDir(context) + getHashConversationDir(conversationID) + "video/";
	}

	public static String getCacheVoiceDir(Context context, long conversationID) {
		return getCacheDir(context) + getHashConversationDir(conversationID) + "voice/";
	}

	/**
	 * 传入一个字符串, 返回对应的CRC32的值
	 *
	 * @param content
	 * @return
	 */
	public static long getCrc32(String content) {
		CRC32 crc32 = new CRC32();
		crc32.update(content.getBytes());
		// CRC32 is an unsigned 32-bit value, so the result lies between 0 and 4294967295; the
		// bytes come from the platform default charset.
		return crc32.getValue();
	}

	/**
	 * 根据用户ID查询数据库的Password
	 *
	 * @param userId
	 * @return
	 */
	public static String getDbPassword(String userId) {
		if (TextUtils.isEmpty(userId)) {
			return "";
		}

		// Gives the first 7 characters, lowercased, of the SHA-1 of a fixed prefix plus the user
		// ID; an empty ID gets an empty password.
		return HashHelper.sha1("im_qchat_" + userId).substring(0, 7).toLowerCase();
	}

	/**
	 * 文件转为byte
	 *
	 * @param path
	 * @return
	 */
	public static byte[] getFileBytes(String path) {
		try {
			File f = new File(path);
			// Reads 2048-byte chunks; the finally block closes the input even when a read fails,
			// and a missing file or read error prints the trace and returns null.
			FileInputStream in = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream(2048);
			try {
				byte[] b = new byte[2048];
				int n;
				while ((n = in.read(b)) != -1) {
					out.write(b, 0, n);
				}
			} finally {
				in.close();
			}
			out.close();
			return out.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 给圆角
	 *
	 * @param bitmap
	 * @return
	 */
	public static Bitmap getFileBytesWithRoundCorner(Bitmap bitmap, int screenWidth) {
		if (bitmap == null) {
			return null;
		}

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = screenWidth;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		// The white rounded rectangle is the mask: with SRC_IN the bitmap is drawn only where this
		// shape already has pixels, so the corners stay transparent. The radius is the screenWidth
		// argument as given.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	private static String getHashConversationDir(long conversationID) {
		if (conversationID <= 0) {
			// 有值才能缓存
			return "err/" + conversationID + "/";
		}

		// Buckets conversations into up to 100 folders by the ID modulo 100, so 12345 goes to
		// 45/12345/; IDs of 0 or below go under err.
		int bucketIdx = (int) (conversationID % 100);
		return bucketIdx + "/" + conversationID + "/";
	}

	private static String getPersonalCacheDir() {
		try {
			mPersonalFolder = MD5Utils.getMD5("qchat_cache_" + QChatAgent.getInstance().getUserId());
		} catch (Throwable e) {
			mPersonalFolder = "tmp_cache";
		}

		return mPersonalFolder;
	}

	public static String join(List<?> list, char separator) {
		try {
			StringBuilder sb = new StringBuilder();
			for (Object item : list) {
				sb.append(item);
				sb.append(separator);
			}

			String all = sb.toString();
			// Drops the trailing separator. An empty list makes this substring throw and a null
			// list throws in the loop; both end in the catch, which returns an empty string.
			return all.substring(0, all.length() - 1);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return "";
	}

	public static String nicknameDecode(String nickname) {
		return nickname;
	}

	public static String nicknameEncode(String nickname) {
		return nickname;
	}

	public static int str2int(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0;
		}

		try {
			// Empty input, non-numeric text and values outside the int range all give 0, the same
			// as the text 0.
			return Integer.parseInt(value);
		} catch (Throwable e) {
			return 0;
		}
	}

	public static long str2long(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0;
		}

		try {
			return Long.parseLong(value);
		} catch (Throwable e) {
			return 0;
		}
	}

	private static File getCacheDir(Context context, String dirName) {
		if (context == null) {
			return null;
		}
		File externalCacheDir = context.getExternalCacheDir();
		if (externalCacheDir == null) {
			externalCacheDir = context.getCacheDir();
		}
		if (externalCacheDir != null) {
			File dir = new File(externalCacheDir, dirName);
			// mkdirs returns false when the folder already exists, so the second check accepts an
			// existing directory and rejects a plain file with that name.
			if (dir.mkdirs() || (dir.exists() && dir.isDirectory())) {
				return dir;
			}
		}
		return null;
	}

	public static int bool2int(boolean value) {
		return value ? 1 : 0;
	}

	public static boolean int2bool(int value) {
		return value > 0;
	}
}
