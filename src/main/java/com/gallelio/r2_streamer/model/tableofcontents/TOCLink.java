package com.gallelio.r2_streamer.model.tableofcontents;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the table of contents: its title, its href (relative to the package document) and
 * its children. The reader keeps the entry's depth in sectionTitle.
 */
public class TOCLink {

    public String href;
    public String bookTitle;
    public List<TOCLink> tocLinks = new ArrayList<>();
    private String sectionTitle;

    public TOCLink(String bookTitle, String href) {
        this.bookTitle = bookTitle;
        this.href = href;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getHref() {
        return href;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }
}
