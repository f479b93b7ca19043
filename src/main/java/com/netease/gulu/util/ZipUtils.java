/*
 * Extracts each entry of a zip file under a destination directory, creating parent directories as
 * needed and overwriting existing files of the same name. Directory entries only create folders,
 * while file entries are copied through a 1 KB buffer. Errors propagate to the caller as
 * exceptions.
 */
package com.netease.gulu.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    public static void unzip(String zipFilePath, String destDirectory) throws Exception {
        ZipInputStream inputStream = new ZipInputStream(new FileInputStream(zipFilePath));
        // entries resolving outside the destination directory are skipped
        String destPath = new File(destDirectory).getCanonicalPath() + File.separator;
        ZipEntry entry;
        while ( (entry = inputStream.getNextEntry()) != null) {
            String fileName = entry.getName();
            if (entry.isDirectory()) {
                // Directory entry names end in a slash, which is cut off before the path is
                // resolved.
                fileName = fileName.substring(0, fileName.length() - 1);
                File dir = new File(destDirectory + File.separator + fileName);
                // Appending the separator to both sides stops a sibling such as dest2 from passing
                // as a prefix of dest, and lets the destination itself match.
                if (!(dir.getCanonicalPath() + File.separator).startsWith(destPath)) {
                    continue;
                }
                dir.mkdirs();
                continue;
            }

            File f = new File(destDirectory + File.separator + fileName);
            if (!(f.getCanonicalPath() + File.separator).startsWith(destPath)) {
                continue;
            }
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            FileOutputStream fs = new FileOutputStream(f);
            int len;
            byte[] buffer = new byte[1024];
            // Reading from the ZipInputStream stops at the end of the current entry, not at the
            // end of the archive.
            while ((len = inputStream.read(buffer)) != -1) {
                fs.write(buffer, 0, len);
                fs.flush();
            }
            fs.close();
        }
        inputStream.close();
    }
}
