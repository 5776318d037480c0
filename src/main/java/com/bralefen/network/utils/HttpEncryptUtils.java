/*
 * Signs and encrypts request data. signParams merges a request's parameters with a set of device
 * and app fields, joins them in sorted key order into a query-style string, and hashes that with
 * MD5 together with a CRC32 of the app version and device id. encrypt and decrypt wrap EsUtils
 * with ENCRYPT_KEY.
 */
package com.bralefen.network.utils;

import android.os.Build;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpUtils;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.EsUtils;
import com.bralefen.utils.ExtraInfo;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.Utils;
import com.shumei.ShumeiUtilsLite;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpEncryptUtils {
	/**
	 * Public and not final, so it can be reassigned; encrypt and decrypt read it at every call.
	 */
	public static String ENCRYPT_KEY = "YOUR_ES_SECURITY_KEY";

	public static JSONObject signParams(JSONObject requestParams) {
		ExtraInfo extraInfo = HttpUtils.getExtraInfo();

		Map<String, Object> sign = new HashMap<String, Object>();
		// A TreeMap keeps keys in natural String order, so the signed string does not depend on
		// the key order of the incoming JSON.
		Map<String, Object> signEntryMap = new TreeMap<String, Object>();
		// An exception while copying is only printed; whatever was copied before it is still
		// signed.
		try {
			if (requestParams != null) {
				Iterator<String> keyIt = requestParams.keys();
				while (keyIt.hasNext()) {
					String key = keyIt.next();
					signEntryMap.put(key, requestParams.opt(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		sign.put("channel", AppEnvLite.getChannel());
		sign.put("device", Build.DEVICE);
		sign.put("deviceid", Utils.getDeviceId());
		sign.put("dui", Utils.getDeviceId());
		sign.put("model", DeviceUtils.model);
		sign.put("network", extraInfo.network);
		// 系统版本
		sign.put("os_version", Build.VERSION.RELEASE);
		sign.put("platform", "android");
		sign.put("rand", extraInfo.rand);
		sign.put("smid", ShumeiUtilsLite.getSmid());
		sign.put("time", extraInfo.time);
		sign.put("version", extraInfo.version);

		// Device fields go in last, so a request parameter with the same name, such as platform,
		// is replaced by the device value in the signed string.
		signEntryMap.putAll(sign);

		StringBuilder paramsSB = new StringBuilder();
		Iterator<Map.Entry<String, Object>> it = signEntryMap.entrySet().iterator();
		// Entries are joined with '&' as key=value; for example, {b:2, a:[x,y]} starts
		// "a[]=x&a[]=y&b=2&channel=...".
		if (it.hasNext())
			appendEntry(it.next(), paramsSB);
		while (it.hasNext()) {
			Map.Entry<String, Object> value = it.next();
			paramsSB.append("&");
			appendEntry(value, paramsSB);
		}

		String result = paramsSB.toString();

		// The CRC32 covers only "android", the version, the device id and a fixed trailing string.
		// Its decimal value is appended after a space before the MD5.
		CRC32 crc = new CRC32();
		StringBuilder snBuffer = new StringBuilder();
		snBuffer.append("android").append(" ").append(extraInfo.version)
				.append(" ").append(Utils.getDeviceId()).append(" ")
				.append("YOUR_SIGN_SALT");
		crc.update(snBuffer.toString().getBytes());
		long crcValue = crc.getValue();
		String encodeStr = result + " " + crcValue;
		String cv0 = MD5Util.md5String(encodeStr);
		try {
			// The result carries _sign and the device fields only, not the request's own
			// parameters.
			JSONObject allParams = new JSONObject();
			allParams.put("_sign", cv0);
			for (Map.Entry<String, Object> value : sign.entrySet()) {
				allParams.put(value.getKey(), value.getValue());
			}
			return allParams;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void appendEntry(Map.Entry<String, Object> value,
			StringBuilder paramsSB) {
		String key = value.getKey();
		Object objValue = value.getValue();
		// Each array element becomes its own key[]=value pair, in array order; other values are
		// appended through their string form.
		if (objValue instanceof JSONArray) {
			JSONArray values = (JSONArray) objValue;

			int length = values.length();
			for (int i = 0; i < length; i++) {
				if (i > 0) {
					paramsSB.append("&");
				}
				paramsSB.append(key).append("[]").append("=")
						.append(values.optString(i));
			}
		} else
			paramsSB.append(key).append("=").append(objValue);
	}

	public static String decrypt(String encrypt) {
		// The key is set on EsUtils before each call; null or empty input returns "" without
		// reaching the codec.
		EsUtils.setKey(ENCRYPT_KEY);
		if (!TextUtils.isEmpty(encrypt)){
			return EsUtils.decode(encrypt);
		}
		return "";
	}

	public static String encrypt(String data) {
		// Uses the same guard as decrypt, so an empty payload stays "".
		EsUtils.setKey(ENCRYPT_KEY);
		if (!TextUtils.isEmpty(data))
			return EsUtils.encode(data);
		return "";
	}
}
