/*
 * Compresses and decompresses whole byte arrays in memory using the GZIP format.
 */
package com.qihoo.qchat.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipHelper {
	public static byte[] gzip(byte[] srcByte) throws Exception {  
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream compressor = new GZIPOutputStream(out);
        compressor.write(srcByte);
        // Closing the compressor writes the remaining deflate data and the GZIP trailer, so the
        // output bytes are complete only after this call.
        compressor.close();
        out.flush();
        byte[] retByte = out.toByteArray();
        out.close();
        return retByte;
    }
	
	public static byte[] ungzip(byte[] srcByte) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(srcByte);
        GZIPInputStream decompressor = new GZIPInputStream(in);
        int step=0;
        byte buffer[] = new byte[4096];
        // Reads 4096-byte chunks until the stream reports end of data; input without a valid GZIP
        // header already fails in the constructor above.
        while((step = decompressor.read(buffer, 0, buffer.length)) > 0){
        	out.write(buffer, 0, step);
        }
        decompressor.close();
        in.close();
        out.close();
        return out.toByteArray();
    }
}
