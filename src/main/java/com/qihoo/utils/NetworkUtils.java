/*
 * Provides HTTP helpers built on HttpURLConnection: connectivity checks, a connection factory,
 * form POST, GET, file download and multipart upload. Every request goes through
 * getHttpURLConnection. Off Wi-Fi it may route through the preferred APN's proxy, and it sets a
 * 15-second connect and read timeout. The request methods connect and require HTTP 200. The
 * string-returning ones read the body through StreamUtils and turn any failure, including a null
 * connection, into a null result. Streams and the connection are closed in finally through
 * CloseUtils.
 */
package com.qihoo.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

/**
 * 网络工具类
 */
public class NetworkUtils {

	/**
	 * Content URI of the preferred APN row in the telephony provider. Its proxy column is read
	 * when the device is not on Wi-Fi.
	 */
	public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * Milliseconds used for both the connect and the read timeout.
	 */
	public static final int TIME_OUT = 15000;

	/** 判断wifi是否已经连接 */
	public static boolean isWifiConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
			// Only an active, connected network of Wi-Fi type counts. Any exception, such as a
			// missing service, yields false.
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && ConnectivityManager.TYPE_WIFI == activeNetworkInfo.getType()) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/** 判断网络是否已经连接 */
	public static boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 获取HttpURLConnection
	 * @param context 上下文
	 * @param urlStr url
	 * @param method 方法
	 */
	public static HttpURLConnection getHttpURLConnection(Context context, String urlStr, String method) {
		URL url;
		try {
			// A malformed URL returns null instead of throwing, so callers must handle null.
			url = new URL(urlStr);
		} catch (Exception e) {
			return null;
		}

		HttpURLConnection conn = null;

		// The APN proxy is looked up only off Wi-Fi and only with a context. A null context goes
		// straight to a direct connection.
		if (context != null && !isWifiConnected(context)) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String proxyHost = cursor.getString(cursor.getColumnIndex("proxy"));
					if (proxyHost != null && proxyHost.trim().length() > 0) {
						// The proxy port is fixed at 80, and the APN row's port column is not
						// read.
						final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, 80));
						conn = (HttpURLConnection) url.openConnection(proxy);
					}
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		// Reached when there is no proxy, an empty proxy or a failed lookup. A failure to open the
		// connection here returns null.
		if (null == conn) {
			try {
				conn = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				return null;
			}
		}

		try {
			// An unsupported method name closes the connection and returns null.
			conn.setRequestMethod(method);
		} catch (ProtocolException e) {
			CloseUtils.close(conn);
			return null;
		}

		// GET only reads, POST writes a body and reads, and any other method keeps the
		// connection's defaults.
		if ("GET".equalsIgnoreCase(method)) {
			conn.setDoOutput(false);
			conn.setDoInput(true);
		} else if ("POST".equalsIgnoreCase(method)) {
			conn.setDoOutput(true);
			conn.setDoInput(true);
		}

		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		return conn;
	}

	/**
	 * 查询请求参数，"param1=value1&param2=value2"
	 */
	private static String getQuery(List<KeyValue> params) {
		// Keys are appended raw, while values are URL-encoded as UTF-8, falling back to raw text
		// if encoding fails. For example, (a, "x y") and (b, "1") give a=x+y&b=1, and a null or
		// empty list gives an empty string.
		StringBuffer buffer = new StringBuffer();
		if (null != params && params.size() > 0) {
			for (KeyValue keyValue : params) {
				buffer.append(keyValue.getKey());
				buffer.append("=");
				try {
					buffer.append(URLEncoder.encode(keyValue.getValue(), "UTF-8"));
				} catch (Exception e) {
					buffer.append(keyValue.getValue());
				}
				buffer.append("&");
			}
			// Drops the trailing & left after the last pair.
			buffer.deleteCharAt(buffer.length() - 1);
		}
		return buffer.toString();
	}

	/**
	 * Post请求，返回结果
	 * @param urlStr URL
	 * @param params 请求参数
	 */
	public static String post(Context context, String urlStr, List<KeyValue> params) {
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream ins = null;
		try {
			// A null connection makes the next call throw, and the catch turns that into a null
			// result.
			conn = getHttpURLConnection(context, urlStr, "POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.connect();

			out = conn.getOutputStream();
			out.write(getQuery(params).getBytes());
			out.flush();
			out.close();

			// Any status other than 200 is thrown to reach the catch, so the caller sees null just
			// as for a network error.
			if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
				throw new RuntimeException();
			}

			ins = conn.getInputStream();
			return StreamUtils.getString(ins);
		} catch (Exception e) {
			return null;
		} finally {
			CloseUtils.close(ins);
			CloseUtils.close(out);
			CloseUtils.close(conn);
		}
	}

	/**
	 * GET请求，一般返回XML或JSON，若需要返回二进制文件，则使用downloadFile方法
	 * @param urlStr URL
	 */
	public static String get(Context context, String urlStr) {
		HttpURLConnection conn = null;
		InputStream ins = null;
		try {
			conn = getHttpURLConnection(context, urlStr, "GET");
			conn.connect();

			if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
				throw new RuntimeException();
			}

			ins = conn.getInputStream();
			return StreamUtils.getString(ins);
		} catch (Exception e) {
			return null;
		} finally {
			CloseUtils.close(ins);
			CloseUtils.close(conn);
		}
	}

	/**
	 * GET请求，下载文件
	 * @param urlStr URL
	 * @param file 要保存的文件
	 */
	public static void downloadFile(Context context, String urlStr, File file) {
		HttpURLConnection conn = null;
		InputStream ins = null;
		FileOutputStream fos = null;
		try {
			conn = getHttpURLConnection(context, urlStr, "GET");
			conn.connect();

			// No value or exception reaches the caller, and the target file is opened only after a
			// 200 response.
			if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
				throw new RuntimeException();
			}

			ins = conn.getInputStream();

			// FileOutputStream replaces any existing file at this path.
			fos = new FileOutputStream(file);
			StreamUtils.copy(ins, fos);
		} catch (Exception e) {
			// A failed download leaves no empty or partial file behind.
			if (fos != null) {
				CloseUtils.close(fos);
				file.delete();
			}
		} finally {
			CloseUtils.close(ins);
			CloseUtils.close(fos);
			CloseUtils.close(conn);
		}
	}

	/**
	 * POST请求，上传文件
	 * @param urlStr URL
	 * @param formFields 普通字段
	 * @param formFiles 文件字段
	 */
	public static String post(Context context, String urlStr, List<KeyValue> formFields, List<KeyValue> formFiles) {
		// A random UUID wrapped in dashes serves as the part boundary, which file content is
		// unlikely to contain.
		String boundary = "-" + UUID.randomUUID() + "-";

		HttpURLConnection conn = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			conn = getHttpURLConnection(context, urlStr, "POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.connect();

			os = conn.getOutputStream();

			// 发送普通字段
			if (null != formFields && !formFields.isEmpty()) {
				StringBuffer sb = new StringBuffer();
				for (KeyValue keyValue : formFields) {
					String key = keyValue.getKey();
					String value = keyValue.getValue();
					// Each field becomes CRLF, --boundary, CRLF, a Content-Disposition header, a
					// blank line and the raw value. All fields are sent in a single write.
					sb.append("\r\n");
					sb.append("--");
					sb.append(boundary);
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
					sb.append(value);
				}
				os.write(sb.toString().getBytes());
			}

			// 发送文件字段
			if (null != formFiles && !formFiles.isEmpty()) {
				for (KeyValue keyValue : formFiles) {
					String name = keyValue.getKey();
					// The value is a file path, and only its base name, URL-encoded, goes into the
					// header. For example, /sdcard/a b.jpg becomes a+b.jpg.
					String filename = keyValue.getValue();
					File file = new File(filename);
					filename = file.getName();
					try {
						filename = URLEncoder.encode(filename, "UTF-8");
					} catch (Exception e) {
					}
					StringBuffer sb = new StringBuffer();
					sb.append("\r\n");
					sb.append("--");
					sb.append(boundary);
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"\r\n");
					sb.append("Content-Type:application/octet-stream\r\n\r\n");
					os.write(sb.toString().getBytes());

					is = new FileInputStream(file);
					// The file bytes follow the part headers directly, and each file's stream is
					// closed before the next part starts.
					StreamUtils.copy(is, os);
					is.close();
				}
			}

			// 结束标记
			os.write(("\r\n--" + boundary + "--\r\n").getBytes());
			// The closing --boundary-- line ends the body, and the output is closed before the
			// status is read so the request is complete.
			os.flush();
			os.close();

			if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
				throw new RuntimeException();
			}

			is = conn.getInputStream();
			// The response body is decoded as UTF-8.
			return StreamUtils.getString(is);
		} catch (Exception e) {
			return null;
		} finally {
			CloseUtils.close(is);
			CloseUtils.close(os);
			CloseUtils.close(conn);
		}
	}
}
