package com.qihoo.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	/**
	 * 从输入流拷贝数据到输出流，默认缓存1K
	 * @param ins 输入流
	 * @param ops 输出流
	 */
	public static void copy(InputStream ins, OutputStream ops) throws IOException {
		// Uses a 1024-byte buffer.
		copy(ins, ops, 1024);
	}

	/**
	 * 从输入流拷贝数据到输出流
	 * @param ins 输入流
	 * @param ops 输出流
	 * @param buffer 缓存大小
	 */
	public static void copy(InputStream ins, OutputStream ops, int buffer) throws IOException {
		byte[] currentByte = new byte[buffer];
		int byteLength;
		// Stops at end of stream (-1) and also on a 0-byte read.
		while (0 < (byteLength = ins.read(currentByte))) {
			ops.write(currentByte, 0, byteLength);
		}
		// The output is flushed but neither stream is closed; that is left to the caller.
		ops.flush();
	}

	/**
	 * 从输入流获取字节数组
	 * @param input 输入流
	 */
	public static byte[] getBytes(InputStream input) throws IOException {
		// The whole stream is held in memory, so large inputs cost memory in proportion.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			copy(input, bos);
			return bos.toByteArray();
		} finally {
			CloseUtils.close(bos);
		}
	}

	/**
	 * 从输入流获取字符串，采用UTF-8字符集
	 * @param ins 输入流
	 */
	public static String getString(InputStream ins) throws IOException {
		return new String(getBytes(ins), "UTF-8");
	}

	/**
	 * 从输入流获取字符串，采用指定字符集
	 * @param ins 输入流
	 */
	public static String getString(InputStream ins, String charsetName) throws IOException {
		return new String(getBytes(ins), charsetName);
	}
}
