/*
 * Keeps a map from mount prefix to an opened EpubContainer. addEpubFix parses and registers a
 * book. serve then tests each request path against the prefixes and returns the matching entry's
 * bytes, with a MIME type chosen from the extension. The constructor registers the new server with
 * TEpubServerSingleton, so the last one built replaces any earlier one there.
 */
package com.gallelio.core;

import com.gallelio.r2_streamer.model.container.EpubContainer;
import com.gallelio.r2_streamer.model.publication.EpubPublication;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * The reader's local HTTP server on this machine (127.0.0.1): each mounted book serves its
 * resources at "/" + mount name + "/" + path relative to the package document.
 */
public class TEpubServer extends NanoHTTPD {

    /**
     * A concurrent map because NanoHTTPD answers requests on its own threads while books may be
     * mounted from another thread.
     */
    private final Map<String, EpubContainer> books = new ConcurrentHashMap<>();

    public TEpubServer(int port) {
        super("127.0.0.1", port);
        TEpubServerSingleton.setServerInstance(this);
    }

    /** Parses the book and mounts it under mountPath ("/" + name); null when it can't be read. */
    public EpubPublication addEpubFix(EpubContainer container, String mountPath) {
        try {
            EpubPublication publication = EpubPublication.parse(container);
            // Stored with a trailing slash so that "/b1" does not also match requests under
            // "/b10/". Only a book that parsed is mounted.
            books.put(mountPath + "/", container);
            return publication;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        for (Map.Entry<String, EpubContainer> book : books.entrySet()) {
            // Prefixes are tried in the map's iteration order. A match whose entry is missing
            // falls through to the next book and finally to 404.
            if (uri.startsWith(book.getKey())) {
                try {
                    // The path after the prefix resolves against the package document's folder.
                    // For example, "/b/Text/ch1.xhtml" reads "OEBPS/Text/ch1.xhtml" when the
                    // package is OEBPS/content.opf.
                    byte[] data = book.getValue().readRelative(uri.substring(book.getKey().length()));
                    if (data != null) {
                        return newFixedLengthResponse(Response.Status.OK, mimeType(uri), new ByteArrayInputStream(data), data.length);
                    }
                } catch (Exception e) {
                    // A read error ends the search with a 500 carrying the exception message.
                    // String.valueOf turns a null message into "null".
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
                }
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found: " + uri);
    }

    private static String mimeType(String uri) {
        String lower = uri.toLowerCase();
        // These two types are fixed here ahead of NanoHTTPD's lookup. Any extension the lookup
        // does not know is served as application/octet-stream.
        if (lower.endsWith(".xhtml")) return "application/xhtml+xml";
        if (lower.endsWith(".css")) return "text/css";
        String type = getMimeTypeForFile(lower);
        return type == null ? "application/octet-stream" : type;
    }
}
