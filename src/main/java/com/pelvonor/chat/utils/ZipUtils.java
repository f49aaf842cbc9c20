/*
 * Extracts a zip archive into a folder in one pass over its entries, creating folders as needed
 * and copying each file through one shared 64 KiB buffer. A bad entry stops the pass with an
 * IOException, and files written before it stay in place.
 */
package com.pelvonor.chat.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks downloaded resource archives.
 */
public class ZipUtils {

    private static final int BUFF_SIZE = 64 * 1024;

    /**
     * Extracts every entry of zipFile under folderPath, keeping the archive's folders and
     * overwriting files already there. An entry that would land outside folderPath is refused.
     */
    public static void upZipFile(File zipFile, String folderPath) throws IOException {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The trailing separator makes the prefix check exact: with root "/data/res/", an entry
        // resolving to "/data/res2/a" fails startsWith, where a bare "/data/res" would pass it.
        String root = folder.getCanonicalPath() + File.separator;
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            byte[] buffer = new byte[BUFF_SIZE];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                // Canonical paths resolve ".." and links, so an entry named "../a" under
                // "/data/res" becomes "/data/a" and is refused before anything is written for it.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = new BufferedInputStream(zf.getInputStream(entry));
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int len;
                    // read returns -1 at the end of the entry, which ends the loop.
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zf.close();
        }
    }
}
