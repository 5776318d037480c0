/*
 * Holds the credentials for signing search request URLs, and does the signing. init takes the key,
 * certificate SHA1 and package name from its arguments. If all three are empty it reads them from
 * a Base64 resource bundled beside the class. It then fills any value still empty from the
 * manifest meta-data (key), the app's signing certificate (SHA1) or the app's own package name.
 * The key is stored, along with a secret of the form sha1;package. sign then rewrites a URL so
 * that it carries pkg, apikey, active_time and an MD5 signature. The initialized flag is static,
 * so after one success every later init returns true without doing any work.
 */
package com.norbelix.mobile.lbs.search;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

class LogFlags {
	/**
	 * This is the only instance, since the constructor is private. signUrl reads the package names
	 * from here, not from the object it signs for.
	 */
	public static LogFlags INSTANCE = new LogFlags();
	/**
	 * When this is non-empty, it replaces the real package name in the pkg query parameter.
	 */
	public String customPackageName = "";
	static final String DEV_CERT_RESOURCE = "dev.cer";
	private static boolean initialized = false;
	static final int BUFFER_SIZE = 4096;
	private static MessageDigest md5Digest = null;
	private String appKey;
	private String appSecret;
	private String packageName;
	static boolean debug;

	static {
		try {
			md5Digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private LogFlags() {
	}

	/**
	 * 装载开发版本配置数据：资源 dev.cer 中经 Base64 编码的文本，格式为 SHA1;packageName;apikey
	 */
	public static String loadDevConfig() {
		InputStream is = null;
		try {
			is = LogFlags.class.getResourceAsStream(DEV_CERT_RESOURCE);
			if (is == null)
				return null; // config file not found.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int nRead = 0;
			// The stream is copied in 4096-byte chunks until read returns -1.
			while ((nRead = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
				os.write(buffer, 0, nRead);
			}
			is.close();
			String val = os.toString();
			// The text is decoded with the URL-safe Base64 alphabet ('-' and '_'). Any decoding
			// error is caught below, and the method returns null.
			byte[] bd = Base64.decode(val, Base64.URL_SAFE | Base64.NO_WRAP);
			os.close();
			return new String(bd);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This close covers an exception thrown before the close inside the try block.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * The first signing certificate of the running app is parsed as X.509, and the SHA1 of its
	 * encoded form is returned as colon hex. A failure in the factory, parsing or digest step
	 * leaves sha1 null, which init treats as a failure.
	 */
	private static String getSignatureSha1(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] raw = packageInfo.signatures[0].toByteArray();
		InputStream is = new ByteArrayInputStream(raw);
		CertificateFactory cf;
		try {
			cf = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			e.printStackTrace();
			cf = null;
		} catch (Exception e) {
			e.printStackTrace();
			cf = null;
		}
		X509Certificate cert;
		try {
			cert = (X509Certificate) cf.generateCertificate(is);
		} catch (CertificateException e) {
			e.printStackTrace();
			cert = null;
		} catch (Exception e) {
			e.printStackTrace();
			cert = null;
		}
		String sha1 = null;
		try {
			// A 20-byte SHA1 becomes 59 characters: 40 hex digits plus 19 colons.
			sha1 = toColonHex(MessageDigest.getInstance("SHA1").digest(
					cert.getEncoded()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sha1;
	}

	/**
	 * MD5 摘要（十六进制）
	 */
	public static String md5Hex(String string) {
		// A 16-byte digest gives 32 lowercase hex characters. A null input throws inside the try
		// block, and an empty string comes back.
		StringBuilder stringBuilder = new StringBuilder(40);
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(string.getBytes());
			for (byte b : digest) {
				// Masking turns the signed byte into 0..255, so -1 becomes 255 ("ff"). Values
				// below 16 get a leading "0", so 10 becomes "0a".
				int i = 0xFF & b;
				if ((i >> 4) == 0) {
					stringBuilder.append("0");
				}
				stringBuilder.append(Integer.toHexString(i));
			}
		} catch (ArrayIndexOutOfBoundsException AIOBE) {
			System.out.println("md5 degest error:" + string);
		} catch (Exception e) {
			e.printStackTrace();
			return stringBuilder.toString();
		} finally {
			if (md != null) {
				md.reset();
			}
		}
		return stringBuilder.toString();
	}

	private static String signUrl(String uri, String key, String appSecret) {
		String sn = null;
		// 这是长整型
		long uTime = System.currentTimeMillis() / 1000;

		String queryString = "";
		String param = null;
		String partial_uri = null;
		String schemePrefix = "";
		// 获取包名
		String pkgName = INSTANCE.packageName;
		String customPackageName = INSTANCE.customPackageName;
		if (customPackageName != null && customPackageName.length() > 0) {
			pkgName = INSTANCE.customPackageName;
		}
		// 添加包名参数
		if (uri.contains("?")) {
			int index = uri.indexOf('?');
			String uriTmp = uri.substring(0, index);
			uriTmp += "?pkg=" + pkgName + "&" + uri.substring(index + 1);
			uri = uriTmp;
		} else {
			uri += "?pkg=" + pkgName;
		}
		// 获取协议名,域名
		int pos = uri.indexOf("//");
		if (pos != -1) {
			schemePrefix = uri.substring(0, pos + 2);
			uri = uri.substring(pos + 2);
		}
		pos = uri.indexOf('/');
		int queryPos = uri.indexOf('?');
		// A '?' before any '/' means the URL has no path, so "h?pkg=p" gives path "/" and host
		// "h".
		if (queryPos != -1 && (pos == -1 || queryPos < pos)) {
			partial_uri = "/" + uri.substring(queryPos);
			uri = uri.substring(0, queryPos);
		} else if (pos != -1) {
			partial_uri = uri.substring(pos);
			uri = uri.substring(0, pos);
		} else {
			partial_uri = "/";
		}
		// 获取参数
		pos = partial_uri.indexOf('?');
		if (pos != -1) {
			if (pos != partial_uri.length() - 1)
				queryString = partial_uri.substring(pos + 1);
			partial_uri = partial_uri.substring(0, pos);
		}
		param = partial_uri + "?" + queryString;
		// 算sn
		String signSource = param + "#" + key + "#" + uTime + "#" + appSecret;
		sn = md5Hex(signSource);

		String uri_new = schemePrefix + uri + partial_uri +

		"?" + queryString + "&apikey=" + key + "&active_time=" + uTime
				+ "&sn=" + sn;
		if (debug) {
			Log.d("search", "signature: uri =" + uri_new);
		}
		return uri_new;
	}

	/**
	 * Integer.toHexString sign-extends negative bytes, so -1 gives "ffffffff" and only the last
	 * two digits are kept. A single digit gets a leading 0, and letters are uppercased with
	 * Locale.US so the result does not depend on the device locale.
	 */
	private static String toColonHex(byte[] secBytes) {
		StringBuilder sb = new StringBuilder(secBytes.length * 2);

		for (int ii = 0; ii < secBytes.length; ii++) {
			String item = Integer.toHexString(secBytes[ii]);
			int leng = item.length();
			if (leng == 1)
				item = "0" + item;
			if (leng > 2)
				item = item.substring(leng - 2, leng);
			sb.append(item.toUpperCase(Locale.US));
			if (ii < secBytes.length - 1)
				sb.append(':');
		}

		return sb.toString();
	}

	/**
	 * 加载并检查apikey,初始化 如果存在开发环境验证文件，就会使用
	 * 
	 * @return 是否能够加载成功
	 */
	boolean init(Context context, String apiKey, String sha1, String packageName) {
		// initialized is static, so a success on any call short-circuits all later ones, whatever
		// their arguments.
		if (initialized) {
			return true;
		}
		try {
			if ((apiKey == null || apiKey.length() == 0)
					&& (sha1 == null || sha1.length() == 0)
					&& (packageName == null || packageName.length() == 0)) {
				// 开发版本配置数据放在资源 dev.cer 中
				final String devConf = loadDevConfig();
				if (devConf != null && devConf.length() > 0) {
					final String[] products = devConf.split(";");
					// The dev config is used only when it splits into exactly three fields: SHA1,
					// package name and key.
					if (products != null && products.length == 3) {
						sha1 = products[0];
						packageName = products[1];
						apiKey = products[2];
						if (MapSearchLog.isEnabled()) {
							MapSearchLog.logDebug("search init: [*dev*]\t"
									+ "packageName-->" + packageName + ","
									+ "SHA1-->" + sha1 + "," + "apikey-->"
									+ apiKey);
						}
					}
				}
			}
			if (apiKey == null || apiKey.length() == 0) {
				ApplicationInfo info = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				Bundle metaData = info.metaData;
				if (metaData != null) {
					// The key is read from application meta-data in the manifest, and a missing
					// key makes init fail.
					apiKey = metaData.getString("com.qihoo.lbs.KEY");
				}
				if (apiKey == null || apiKey.length() == 0) {
					return false;
				}
			}
			if (sha1 == null || sha1.length() == 0) {
				sha1 = getSignatureSha1(context);
				if (sha1 == null || sha1.length() == 0) {
					return false;
				}
			}

			if (packageName == null || packageName.length() == 0) {
				packageName = context.getPackageName();
				if (packageName == null || packageName.length() == 0) {
					return false;
				}
			}
			// The stored package name always comes from the context, even when another name was
			// resolved. The resolved name is used only inside appSecret.
			this.packageName = context.getPackageName();
			appKey = apiKey;
			// Example: SHA1 "AB:CD" and package "p" give the secret "AB:CD;p".
			appSecret = sha1 + ";" + packageName;
			if (debug) {
				Log.d("search", "signature: packageName:"
						+ this.packageName);
				Log.d("search", "signature: sha1:" + sha1);
				Log.d("search", "signature: key:" + apiKey);
				Log.d("search", "signature: appSecret:" + appSecret
						+ ",key:" + appKey);
			}
			initialized = true;
			return true;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}

	String sign(String uri) {
		// This depends on appKey and appSecret, which are set only by a successful init.
		return signUrl(uri, appKey, appSecret);
	}
}
