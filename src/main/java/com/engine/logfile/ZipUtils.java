/*
 * Extracts a zip archive entry by entry into a destination folder, creating directories as needed
 * and streaming each file through one shared 8 KB buffer. An entry whose resolved path lies
 * outside the folder stops extraction with an IOException, and entries already written stay in
 * place.
 */
package com.engine.logfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks downloaded zip archives (gesture, template and dynamic-load packages). */
public class ZipUtils {

    /** Extracts every entry of the archive below destDir, keeping the folder layout. */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        String destCanonical = dest.getCanonicalPath();
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                String outCanonical = out.getCanonicalPath();
                // Comparing canonical paths resolves .. and links, so an entry named ../x ends
                // above destDir and is rejected; the added separator keeps a sibling folder such
                // as out2 from passing for out.
                if (!outCanonical.equals(destCanonical)
                        && !outCanonical.startsWith(destCanonical + File.separator)) {
                    throw new IOException("Zip entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os, buffer);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        // Reads only the current entry, which reports its end at the entry boundary.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
