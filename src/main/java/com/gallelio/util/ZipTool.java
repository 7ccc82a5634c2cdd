package com.gallelio.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ZipTool extracts zipFile to a tmpDirectory firstly, then renames
 * this tmpDirectory as dstDirectory.
 */
public class ZipTool {

    /**
     * Unzip zipFile to dstDirectory
     *
     * @param zipFile      path of the archive
     * @param dstDirectory directory to extract into; nothing is done if it exists
     * @return false when the extraction failed; the destination is then left absent
     */
    public static boolean unzip(String zipFile, String dstDirectory) {
        String tmpDirectory = dstDirectory + "_tmp/";
        File dDir = new File(dstDirectory);
        File tDir = new File(tmpDirectory);
        try {
            // An existing destination counts as already extracted, and its contents are not
            // checked. A failed extraction removes it again, so a later call retries.
            if (dDir.exists()) {
                return true;
            }
            dDir.mkdir();
            if (tDir.exists()) {
                // A leftover directory from an interrupted extraction is removed first, so its
                // entries are not merged into this one.
                delete(tDir);
            }
            // A separator is appended because the canonical path drops the trailing slash. Without
            // it, a sibling such as "dst_tmpX" would pass the prefix check.
            String tmpCanonical = tDir.getCanonicalPath() + File.separator;
            FileInputStream fis = new FileInputStream(zipFile);
            try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
                ZipEntry entry;
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((entry = zis.getNextEntry()) != null) {
                    String name = entry.getName();
                    // skip entries that would land outside the temporary directory
                    if (!new File(tmpDirectory, name).getCanonicalPath().startsWith(tmpCanonical)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        // is directory
                        new File(tmpDirectory, name).mkdirs();
                    } else {
                        // is file
                        File pDir = new File(tmpDirectory, name).getParentFile();
                        pDir.mkdirs();
                        FileOutputStream fos = new FileOutputStream(tmpDirectory + name);
                        // read returns -1 at the end of the current entry, so each file gets only its
                        // own bytes.
                        try {
                            while ((count = zis.read(buffer)) != -1) {
                                fos.write(buffer, 0, count);
                            }
                        } finally {
                            fos.close();
                        }
                    }
                }
                zis.closeEntry();
            }
            // Files are moved into the destination only after every entry has been written. The
            // empty destination is removed first, as some platforms refuse to rename onto it.
            dDir.delete();
            if (!tDir.renameTo(dDir)) {
                throw new IOException("cannot move " + tDir + " to " + dDir);
            }
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            delete(tDir);
            dDir.delete();
            return false;
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
