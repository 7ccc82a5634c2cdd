package com.gallelio.r2_streamer.model.publication.metadata;

/** A &lt;meta&gt; of the package document: its property (or name) and value (or content). */
public class MetadataItem {

    public String property;
    public String value;

    public MetadataItem(String property, String value) {
        this.property = property;
        this.value = value;
    }
}
