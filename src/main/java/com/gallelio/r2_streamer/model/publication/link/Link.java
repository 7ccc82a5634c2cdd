package com.gallelio.r2_streamer.model.publication.link;

/**
 * A resource of the book's manifest: its id, its path relative to the package document, and its
 * media type.
 */
public class Link {

    public String id;
    public String href;
    public String typeLink;

    public Link(String id, String href, String typeLink) {
        this.id = id;
        this.href = href;
        this.typeLink = typeLink;
    }

    public String getId() {
        return id;
    }

    public String getHref() {
        return href;
    }
}
