package com.gallelio.r2_streamer.model.container;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An EPUB file: its entries, and the package document that META-INF/container.xml points to.
 */
public class EpubContainer {

    private final ZipFile zip;
    private final String opfPath;

    public EpubContainer(String path) throws Exception {
        zip = new ZipFile(path);
        Element rootfile = (Element) xml(read("META-INF/container.xml")).getElementsByTagNameNS("*", "rootfile").item(0);
        opfPath = rootfile.getAttribute("full-path");
    }

    /** Path of the package document inside the book, e.g. "OEBPS/content.opf". */
    public String getOpfPath() {
        return opfPath;
    }

    /** The entry at a path relative to the package document's folder, or null. */
    public byte[] readRelative(String href) throws IOException {
        return read(resolve(opfPath, href));
    }

    /** The entry at a path inside the book, or null when there is none. */
    public byte[] read(String path) throws IOException {
        ZipEntry entry = zip.getEntry(path);
        if (entry == null || entry.isDirectory()) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A path relative to the folder of base, normalised ("a/b.opf" + "../c.html" is "c.html"). */
    public static String resolve(String base, String href) {
        int hash = href.indexOf('#');
        String fragment = hash == -1 ? "" : href.substring(hash);
        String path = hash == -1 ? href : href.substring(0, hash);
        if (path.isEmpty()) {
            return base + fragment;
        }
        try {
            String resolved = new URI("book:/" + base).resolve(new URI(null, null, path, null)).getPath();
            return (resolved.startsWith("/") ? resolved.substring(1) : resolved) + fragment;
        } catch (Exception e) {
            int slash = base.lastIndexOf('/');
            return (slash == -1 ? "" : base.substring(0, slash + 1)) + href;
        }
    }

    /** href (relative to base's folder) made relative to the package document's folder. */
    public String relativeToOpf(String base, String href) {
        String path = resolve(base, href);
        int slash = opfPath.lastIndexOf('/');
        String opfDir = slash == -1 ? "" : opfPath.substring(0, slash + 1);
        return path.startsWith(opfDir) ? path.substring(opfDir.length()) : path;
    }

    public static Document xml(byte[] bytes) throws Exception {
        if (bytes == null) {
            throw new IOException("missing document");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // no external DTD is fetched (an NCX names one by its http address)
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        return builder.parse(new ByteArrayInputStream(bytes));
    }

    public void close() throws IOException {
        zip.close();
    }
}
