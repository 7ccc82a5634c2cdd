package com.gallelio.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
     */
    public static void unzip(String zipFile, String dstDirectory) {
        String tmpDirectory = dstDirectory + "_tmp/";
        try {
            File dDir = new File(dstDirectory);
            // An existing destination counts as already extracted, and its contents are not
            // checked.
            if (dDir.exists()) {
                return;
            }
            dDir.mkdir();
            File tDir = new File(tmpDirectory);
            if (tDir.exists()) {
                // deleteOnExit only acts when the process ends, so entries from a leftover
                // directory stay in place and are overwritten.
                tDir.deleteOnExit();
            }
            // A separator is appended because the canonical path drops the trailing slash. Without
            // it, a sibling such as "dst_tmpX" would pass the prefix check.
            String tmpCanonical = tDir.getCanonicalPath() + File.separator;
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entity;
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((entity = zis.getNextEntry()) != null) {
                String name = entity.getName();
                // skip entries that would land outside the temporary directory
                if (!new File(tmpDirectory, name).getCanonicalPath().startsWith(tmpCanonical)) {
                    continue;
                }
                if (entity.isDirectory()) {
                    // is directory
                    new File(tmpDirectory, name).mkdirs();
                } else {
                    // is file
                    String tmpString = new File(tmpDirectory, name).getParentFile().getPath();
                    File pDir = new File(tmpString);
                    pDir.mkdirs();
                    FileOutputStream fos = new FileOutputStream(tmpDirectory + name);
                    // read returns -1 at the end of the current entry, so each file gets only its
                    // own bytes.
                    while ((count = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                }
            }
            zis.closeEntry();
            zis.close();
            // Files are moved into the destination only after every entry has been written.
            tDir.renameTo(dDir);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
