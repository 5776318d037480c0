/*
 * Builds a small zip by hand, with a folder entry placed before the file inside it. It unpacks the
 * zip with ZipUtils.unzip into a fresh temporary folder and reads the file back through
 * FileUtils.readFile.
 */
package com.engine.logfile;

import static org.junit.Assert.assertEquals;

import com.bralefen.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aDownloadedPackageUnpacksWithItsFolders() throws Exception {
        File zip = tmp.newFile("template.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The folder entry ends in a slash and carries no data; card.json below must still
            // land inside that folder.
            out.putNextEntry(new ZipEntry("templates/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("templates/card.json"));
            out.write("{\"type\":\"card\"}".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        File dest = tmp.newFolder("out");
        ZipUtils.unzip(zip.getAbsolutePath(), dest.getAbsolutePath());

        assertEquals("{\"type\":\"card\"}", FileUtils.readFile(new File(dest, "templates/card.json").getPath()));
        // A path that was never unpacked reads as null, not as an empty string or an exception.
        assertEquals(null, FileUtils.readFile(new File(dest, "missing.json").getPath()));
    }
}
