package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import com.norbelix.mobile.lbs.location.cell.DebugLog2;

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

/**
 * Signs request URLs with an API key and an app secret, and keeps the state needed to do so.
 */
public class ApiSigner {
	
	private static MessageDigest md5Digest = null;
	/**
	 * Static, so it is shared by every instance, while apiKey and appSecret are per instance; a
	 * new instance can see true here and still need its own values.
	 */
	private static boolean initialized = false;
	private String appSecret;
	private String apiKey;
	private String packageName;
	public String customPackage = "";
	
	private boolean debugMode = false;
	static {
		try{
			// Shared by all callers, so md5Hex relies on this one instance; if MD5 were
			// unavailable it stays null and md5Hex returns an empty string.
			md5Digest = MessageDigest.getInstance("MD5");
		}catch(Exception e){
			e.printStackTrace();
		}			
	}	
	
	/**
	 * Returns the SHA-1 of the first signing certificate as uppercase colon-separated hex, or null
	 * when the digest step fails. A failed package lookup or certificate parse is only logged, and
	 * the next line that uses the result then throws.
	 */
	private static String getSignature(Context context){
		String ret = null;
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		byte[] cert = packageInfo.signatures[0].toByteArray();
		InputStream input = new ByteArrayInputStream(cert);
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		X509Certificate c = null;
		try {
			c = (X509Certificate) cf.generateCertificate(input);
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(c.getEncoded());
			ret = bytesToHexString(publicKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String md5Hex(String text) {
		StringBuilder sb = new StringBuilder(40);
		try {
			byte t = (byte) 0;
			byte[] digest;
			synchronized (ApiSigner.class) {
				digest = md5Digest.digest(text.getBytes());
			}
			for(int i = 0, length = digest.length; i < length; i++){
				t = digest[i];
				int b0 = t & 0xFF;
				// Pads single-digit bytes so every byte gives exactly two hex characters; 0x0A
				// gives "0a".
				if((b0 >> 4) == 0){
					sb.append("0");
				}
				sb.append(Integer.toHexString(b0));
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("md5 degest error:" + text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * The package goes first in the query, then the caller's parameters, then apikey, active_time
	 * and sn. The signature covers the path and query without apikey, plus key, time and secret
	 * joined by '#'.
	 */
	private String buildSignedUrl(String uri, String key, String secret) {
		long activeTime = System.currentTimeMillis() / 1000;
		String pkg = this.packageName;
		if(customPackage != null && customPackage.length() > 0){
			pkg = customPackage;
		}
		if (uri.contains("?")) {
			int index = uri.indexOf('?');
			String orgUri = uri.substring(0, index);
			String param = uri.substring(index + 1);
			uri = orgUri + "?pkg=" + pkg + "&" + param;
		} else {
			uri += "?pkg=" + pkg;
		}

		String prefix = "";
		String tuple = "";
		// Splits off the scheme and "//" so that the next '/' found is the start of the path, not
		// part of the scheme.
		int idx = uri.indexOf("//");
		if (idx != -1) {
			prefix = uri.substring(0, idx + 2);
			uri = uri.substring(idx + 2);
		}
		idx = uri.indexOf('/');
		if (idx != -1) {
			tuple = uri.substring(idx);
			uri = uri.substring(0, idx);
		} else {
			// A bare host gets "/" as its path, so the signed string always starts with a path.
			tuple = "/";
		}

		String params = "";
		idx = tuple.indexOf('?');
		if (idx != -1) {
			if (idx != tuple.length() - 1)
				params = tuple.substring(idx + 1);
			tuple = tuple.substring(0, idx);
		}

		// This string does not include the host, so the signature does not depend on the host.
		String uriParam = tuple + "?" + params;
		String tmpUri = prefix + uri + tuple + "?" + params + "&apikey=" + key
				+ "&active_time=" + activeTime;
		String sign = md5Hex(uriParam + "#" + key + "#" + activeTime + "#"+ secret);
		tmpUri += "&sn=" + sign;
		if(DebugLog2.isDebugEnabled()){DebugLog2.debug("signature: uri  ====  " + tmpUri);}

		return tmpUri;
	}
	
	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);

		for (int i = 0; i < bytes.length; i++) {
			// A negative byte widens to an int with sign extension, so -1 gives "ffffffff".
			// Keeping the last two characters turns that back into "FF".
			String h = Integer.toHexString(bytes[i]);
			int l = h.length();
			if (l == 1)
				h = "0" + h;
			if (l > 2)
				h = h.substring(l - 2, l);
			sb.append(h.toUpperCase(Locale.US));
			if (i < bytes.length - 1)
				sb.append(':');
		}
		return sb.toString();
	}
	
	/**
	 * Reads "dev.cer" from the classpath next to this class and decodes its URL-safe Base64 text.
	 * Returns null when the resource is absent or unreadable.
	 */
	private String loadDevConfig(){
		InputStream in = null;
		try{
			in = ApiSigner.class.getResourceAsStream("dev.cer");
			if(in == null) return null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len = 0;
			while((len = in.read(buffer, 0, buffer.length)) != -1){
				baos.write(buffer, 0, len);
			}
			in.close();
			byte[] devConfig = Base64.decode(baos.toString(), Base64.NO_WRAP | Base64.URL_SAFE);
			baos.close();
			String devConfigStr = new String(devConfig);
			
			return devConfigStr;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	
	public String getApiKey() {
		return apiKey;
	}

	/**
	 * When no key is given, the key is read from the manifest meta-data. When no secret is given,
	 * the secret becomes "<cert SHA1>;<package>".
	 */
	public void init(Context context, String apiKey, String appSecret){
		// Once a key and secret are set, later calls change nothing, even if they pass different
		// values.
		if(initialized && this.apiKey != null && this.apiKey.length() > 0 &&
				this.appSecret != null && this.appSecret.length() > 0){
			if(DebugLog2.isDebugEnabled()){DebugLog2.debug("signature *reinit*: appSecret:" + this.appSecret + ",key:" + this.apiKey );}
			return;
		}
		try{
			if(apiKey == null || apiKey.length() == 0){
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle metaData = info.metaData;
				if (metaData != null) {
					apiKey = metaData.getString("com.qihoo.lbs.KEY");
				}
				// Returns before anything else is set, so initialized stays false and a later call
				// can try again.
				if(apiKey == null || apiKey.length() == 0){
					if(DebugLog2.isDebugEnabled()){DebugLog2.debug("signature *fail*: apiKey null");}
					return;
				}
			}
			this.apiKey = apiKey;
		}catch(Throwable e){
			e.printStackTrace();
			return;
		}
		String ss = null;
		if(appSecret != null && appSecret.length() > 0){
			this.appSecret = appSecret;
			ss = "appSecret:";
		}else{
			String signature = getSignature(context);
			String packageName = context.getPackageName();
			this.appSecret = signature + ";" + packageName;
			ss = "packageName:" + packageName + ",SHA1:" + signature + "-->appSecret:";
		}
		if(DebugLog2.isDebugEnabled()){DebugLog2.debug("signature: "+ ss + this.appSecret);}

		initialized = true;
		this.packageName = context.getPackageName();
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * Returns false only when the signature or package cannot be found, or when something throws.
	 * A key that init then rejects still returns true.
	 */
	public boolean initOrDefault(Context context, String apiKey, String signature, String packageName){
		try{
			String devConfig = null;
			String apikey = apiKey;
			String sign = signature;
			String pkg = packageName;
			// dev.cer is used only when the key, signature and package are all empty. It must hold
			// exactly three ';'-separated fields: signature, package, key.
			if(apikey == null || apikey.length() == 0){ 
				if((sign == null || sign.length() == 0) 
						&& ( packageName == null || packageName.length() == 0)){
					devConfig = loadDevConfig();
					if(devConfig != null && devConfig.length() > 0){
						String[] cfg = devConfig.split(";");
						if(cfg != null && cfg.length == 3){
							sign = cfg[0];
							pkg = cfg[1];
							apikey = cfg[2];
							if(DebugLog2.isDebugEnabled()){DebugLog2.debug("location init: [*dev*]\tpackageName-->" + pkg + ",SHA1-->" + sign + ",apikey-->" + apikey);}
						}
					}
				}
			}
			
			if(sign == null || sign.length() == 0){
				sign = getSignature(context);
				if(sign == null || sign.length() == 0)
					return false;
			}
			if(pkg == null || pkg.length() == 0) {
				pkg = context.getPackageName();
				if(pkg == null || pkg.length() == 0) 
					return false;
			}
			// Passes "<signature>;<package>" as the secret, the same form init builds for itself.
			init(context, apikey, sign + ";"+ pkg);

			return true;
		}catch(Throwable e){
			e.printStackTrace();
		}
		return false;
	}
	
	public String getAppSecret() {
		return appSecret;
	}
	
	public String signUrl(String uri) {
		return buildSignedUrl(uri,apiKey,appSecret);
	}
	
	public void initDefault(Context context){
		init(context, null, null);
	}

	public boolean isDebugMode() {
		return debugMode;
	}
	

}
