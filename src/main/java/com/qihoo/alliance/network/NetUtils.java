/*
 * Static helpers that turn a string into the query value the request task sends, and read an HTTP
 * response body that may or may not be gzip-compressed. They also check and parse that body as
 * JSON whose first 32 characters must equal a hex digest of the rest. The encode/decode pair are
 * inverses: encode Base64-encodes, reverses, swaps the first two 4-character blocks, then
 * Base64-encodes again, and decode undoes these steps in reverse order.
 */
package com.qihoo.alliance.network;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils 
{
	/**
	 * Appends each digest byte as lowercase hex, in order; if getting or running the digest
	 * throws, the trace is printed and the text appended so far is returned.
	 */
	public static String MD5Encode(byte[] text)
	{
		StringBuffer buf = new StringBuffer();
		try
		{
			MessageDigest md = MessageDigest.getInstance("");
			md.update(text);
			byte[] temp = md.digest();
			for(int i = 0; i < temp.length; i++)
			{
				String hex32 = Integer.toHexString(0x0ff & temp[i]);
				if(hex32.length() < 2)
				{
					hex32 = "" + hex32;
				}
				buf.append(hex32);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return buf.toString();
	}

	public static String decrypt(String s)
	{
		if(!TextUtils.isEmpty(s))
		{
			try
			{
				byte[] b64 = Base64.decode(s);
				if(b64 != null)
				{
					String res = new String(b64);
					if(res.length() > 7)
					{
						// Swaps the first two 4-character blocks, e.g. "abcdefghij" becomes
						// "efghabcdij"; the swap needs at least 8 characters, and applying it
						// twice restores the input.
						res = (new StringBuilder(String.valueOf(res.substring(4, 8)))).append(res.substring(0, 4)).append(res.substring(8)).toString();
					}
					// Reversing and then decoding undoes the reverse and the first Base64 encode
					// done by encrypt.
					b64 = Base64.decode((new StringBuilder(res)).reverse().toString());
					if(b64 != null)
					{
						return new String(b64);
					}
				}
			}
			catch(Exception e)
			{
				// Any decode failure yields an empty string rather than null.
				return "";
			}
		}
		return "";
	}

	public static String encrypt(String s)
	{
		if(!TextUtils.isEmpty(s))
		{
			String res = Base64.encode(s.getBytes());
			res = (new StringBuilder(res)).reverse().toString();
			if(res.length() > 7)
				res = (new StringBuilder(String.valueOf(res.substring(4, 8)))).append(res.substring(0, 4)).append(res.substring(8)).toString();
			res = Base64.encode(res.getBytes());
			return res;
		}
		return "";
	}

	public static String getJsonStringFromGZIP(HttpResponse hr)
	{
		String responseStr = null;
		try
		{
			InputStream is = hr.getEntity().getContent();
			responseStr = getJsonStringFromGZIPInputStream(is);
			is.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return responseStr;
	}

	private static String getJsonStringFromGZIPInputStream(InputStream is)
	{
		String res = null;
		try
		{
			BufferedInputStream bis = new BufferedInputStream(is);
			// Marking before peeking two bytes lets reset() rewind, so the header bytes are still
			// read by the decoder or reader.
			bis.mark(2);
			byte header[] = new byte[2];
			int result = -1;
			result = bis.read(header);
			bis.reset();
			// For example, bytes 0x1f and 0x8b give (0x1f << 8) | 0x8b = 0x1f8b.
			int headerData = getShort(header);
			InputStream is2;
			// 0x1f8b is the gzip magic number
			if(result != -1 && headerData == 0x1f8b)
			{
				is2 = new GZIPInputStream(bis);
			} else
			{
				is2 = bis;
			}
			InputStreamReader isr = new InputStreamReader(is2, "utf-8");
			char buff[] = new char[100];
			StringBuffer sb = new StringBuffer();
			while(true) 
			{
				int rl = isr.read(buff);
				if(rl > 0)
				{
					sb.append(buff, 0, rl);
				} else
				{
					// A read of 0 or -1 ends the loop; if any exception occurs, res stays null.
					res = sb.toString();
					bis.close();
					isr.close();
					is2.close();
					break;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return res;
	}

	public static String[] getServicesList(String s)
	{
		try
		{
			if(TextUtils.isEmpty(s))
			{
				return null;
			} else
			{
				String res[] = decrypt(s).split("\\|");
				return res;
			}
		}
		catch(Exception e)
		{
			return null;
		}
	}

	private static int getShort(byte data[])
	{
		// Combines two bytes big-endian; only the second byte is masked, so a first byte of 0x80
		// or above sign-extends to a negative value that cannot equal 0x1f8b.
		return data[0] << 8 | data[1] & 0xff;
	}

	public static JSONObject parseJSONObject(String responseStr)
		throws JSONException
	{
		JSONObject rootJson = null;
		boolean isValid = false;
		// A null body or one shorter than 32 characters yields null without parsing.
		if(responseStr != null && responseStr.length() >= 32)
		{
			isValid = true;
		} else
		{
			isValid = false;
		}
		if(isValid)
		{
			// For a body of 32 digest characters followed by JSON text, the prefix is compared
			// with the digest of that text. A mismatch returns null, while malformed JSON after a
			// match throws JSONException.
			String md5 = responseStr.substring(0, 32);
			responseStr = responseStr.substring(32);
			String md5_secury = MD5Encode(responseStr.getBytes());
			if(md5.equals(md5_secury))
			{
				isValid = true;
			} else
			{
				isValid = false;
			}
		}
		if(isValid)
		{
			rootJson = new JSONObject(responseStr);
		}
		return rootJson;
	}

	public static String readConfig(File file)
	{
		if(!file.exists())
		{
			return "";
		}
		try
			{
				FileInputStream fis =  new FileInputStream(file);
				String txtResult;
				// available() is taken as the whole file length and read in one call, with bytes
				// decoded in the platform charset. A missing file or any I/O error yields an empty
				// string.
				int length = fis.available();
				if(length > 0)
				{
					byte config[] = new byte[length];
					fis.read(config);
					txtResult = new String(config);
					fis.close();
				} else
				{
					txtResult = "";
					fis.close();
				}
				return txtResult;
			}
			catch(Exception e)
			{
				return "";
			}
		
	}
}
