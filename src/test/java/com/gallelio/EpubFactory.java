/*
 * Writes small EPUB zip files for the reader tests. Callers chain chapter to add XHTML pages and
 * may set the metadata, navPoints or aesKey fields before calling write. write builds the
 * manifest, spine and default navMap from the chapters in insertion order. It then stores the
 * container, package document, NCX and chapter files under fixed paths inside the zip.
 */
package com.gallelio;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Small EPUB 2 books written by the tests: chapters, an NCX table of contents (with its usual DOCTYPE) and metadata. */
final class EpubFactory {
    /**
     * Insertion order fixes the manifest ids c1, c2… and the spine's reading order. A repeated
     * href replaces the earlier text but keeps its place.
     */
    final Map<String, String> chapters = new LinkedHashMap<>();
    String identifier = "book-1";
    String title = "A Small Book";
    /**
     * Raw XML placed inside metadata after the identifier and title. Setting identifier or title
     * to null drops that element from the OPF.
     */
    String metas = "";
    /**
     * When set, this replaces the generated navMap body entirely.
     */
    String navPoints;
    /**
     * When set, each chapter is encrypted with AES/ECB/PKCS5Padding keyed by this string's UTF-8
     * bytes, which AES requires to be 16, 24 or 32 bytes long. The OPF, NCX and container are
     * stored unencrypted.
     */
    String aesKey;

    /**
     * The text goes unescaped inside a p element, so it may carry markup. The head title is the
     * href.
     */
    EpubFactory chapter(String href, String text) {
        chapters.put(href, "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + href
                + "</title></head><body><p>" + text + "</p></body></html>");
        return this;
    }

    File write(File dir, String name) throws Exception {
        File file = new File(dir, name);
        StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>");
        StringBuilder spine = new StringBuilder();
        StringBuilder points = new StringBuilder();
        // For two chapters this yields items c1 and c2, itemrefs c1 and c2, and navPoints n1 and
        // n2 labelled Chapter 1 and Chapter 2, each pointing at its own href.
        int i = 0;
        for (String href : chapters.keySet()) {
            i++;
            manifest.append("<item id=\"c").append(i).append("\" href=\"").append(href).append("\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"c").append(i).append("\"/>");
            points.append("<navPoint id=\"n").append(i).append("\"><navLabel><text>Chapter ").append(i)
                    .append("</text></navLabel><content src=\"").append(href).append("\"/></navPoint>");
        }
        // Hrefs are relative to OEBPS, where content.opf lives, so they match the zip paths the
        // chapters are written under below.
        String opf = "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"uid\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + (identifier == null ? "" : "<dc:identifier id=\"uid\">" + identifier + "</dc:identifier>")
                + (title == null ? "" : "<dc:title>" + title + "</dc:title>") + metas + "</metadata>"
                + "<manifest>" + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>";
        String ncx = "<?xml version=\"1.0\"?><!DOCTYPE ncx PUBLIC \"-//NISO//DTD ncx 2005-1//EN\" \"http://www.daisy.org/z3986/2005/ncx-2005-1.dtd\">"
                + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                + (navPoints != null ? navPoints : points) + "</navMap></ncx>";
        // mimetype is written as the first entry, where EPUB places it, and container.xml points
        // readers at OEBPS/content.opf.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip".getBytes(StandardCharsets.UTF_8));
            put(zip, "META-INF/container.xml", ("<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>").getBytes(StandardCharsets.UTF_8));
            put(zip, "OEBPS/content.opf", opf.getBytes(StandardCharsets.UTF_8));
            put(zip, "OEBPS/toc.ncx", ncx.getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, String> chapter : chapters.entrySet()) {
                byte[] data = chapter.getValue().getBytes(StandardCharsets.UTF_8);
                if (aesKey != null) {
                    // A new Cipher is created for each chapter, so every chapter is encrypted from
                    // a fresh state.
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
                    data = cipher.doFinal(data);
                }
                put(zip, "OEBPS/" + chapter.getKey(), data);
            }
        }
        return file;
    }

    /**
     * Each call writes one complete zip entry. Reusing a name, such as a chapter href of toc.ncx,
     * makes putNextEntry throw ZipException for a duplicate entry.
     */
    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
