package com.gallelio.util;

import android.content.Context;

import com.gallelio.ui.folio.activity.FolioActivity;

import java.io.File;
import java.io.FileNotFoundException;

public class FileUtil {

    /** The book's name: its file name without the ".epub" extension. */
    public static String getEpubFilename(Context context, FolioActivity.EpubSourceType sourceType, String epubFilePath, int epubRawId) {
        String name = new File(epubFilePath).getName();
        return name.toLowerCase().endsWith(".epub") ? name.substring(0, name.length() - 5) : name;
    }

    /** The path of the book to open; a book on storage is read where it is, and must exist. */
    public static String saveEpubFileAndLoadLazyBook(Context context, FolioActivity.EpubSourceType sourceType, String epubFilePath, int epubRawId, String epubFileName) throws FileNotFoundException {
        File file = new File(epubFilePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(epubFilePath);
        }
        return file.getAbsolutePath();
    }
}
