package com.gallelio.r2_streamer.model.publication.metadata;

import java.util.ArrayList;
import java.util.List;

/** The book's identifier and title, and its other &lt;meta&gt; entries. */
public class MetaData {

    public String identifier;
    public String title;
    private final List<MetadataItem> otherMetadata = new ArrayList<>();

    public List<MetadataItem> getOtherMetadata() {
        return otherMetadata;
    }
}
