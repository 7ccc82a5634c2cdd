/*
 * Builds a publication from an EPUB. parse reads the package document that the container names and
 * fills the metadata from its identifier, title and meta elements. It maps manifest items by id so
 * the spine's itemrefs become the ordered chapter links. It then reads the table of contents from
 * the EPUB 3 nav document when the manifest marks one, else from the NCX named by the spine's toc
 * attribute. navList and navPoints turn those two formats into TOCLink trees by recursion, through
 * child, which looks only at direct children. Elements are matched by local name in any namespace.
 */
package com.gallelio.r2_streamer.model.publication;

import com.gallelio.r2_streamer.model.container.EpubContainer;
import com.gallelio.r2_streamer.model.publication.link.Link;
import com.gallelio.r2_streamer.model.publication.metadata.MetaData;
import com.gallelio.r2_streamer.model.publication.metadata.MetadataItem;
import com.gallelio.r2_streamer.model.tableofcontents.TOCLink;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed book: metadata, the reading order (spine) and the table of contents, all hrefs
 * relative to the package document.
 */
public class EpubPublication {

    public MetaData metadata = new MetaData();
    /**
     * Chapters in itemref order; an itemref whose idref names no manifest item is left out.
     */
    public List<Link> spines = new ArrayList<>();
    /**
     * Stays empty when no nav toc list and no NCX navMap are found.
     */
    public List<TOCLink> tableOfContents = new ArrayList<>();

    /** Reads the package document and its table of contents (EPUB 3 nav, else EPUB 2 NCX). */
    public static EpubPublication parse(EpubContainer container) throws Exception {
        EpubPublication publication = new EpubPublication();
        String opfPath = container.getOpfPath();
        Document opf = EpubContainer.xml(container.read(opfPath));
        Element pkg = opf.getDocumentElement();

        String uniqueId = pkg.getAttribute("unique-identifier");
        NodeList identifiers = opf.getElementsByTagNameNS("*", "identifier");
        for (int i = 0; i < identifiers.getLength(); i++) {
            Element id = (Element) identifiers.item(i);
            // The first identifier is kept as a fallback, and one whose id equals the package's
            // unique-identifier replaces it. With ids a and b and unique-identifier b, b's text is
            // kept; with none matching, the first one's text is kept.
            if (publication.metadata.identifier == null || uniqueId.equals(id.getAttribute("id"))) {
                publication.metadata.identifier = text(id);
            }
        }
        // The first title element in document order, in any namespace.
        NodeList titles = opf.getElementsByTagNameNS("*", "title");
        if (titles.getLength() > 0) {
            publication.metadata.title = text(titles.item(0));
        }
        NodeList metas = opf.getElementsByTagNameNS("*", "meta");
        for (int i = 0; i < metas.getLength(); i++) {
            Element meta = (Element) metas.item(i);
            // EPUB 3 metas carry the value as text under property; EPUB 2 metas carry it in the
            // content attribute under name; a meta with neither is skipped.
            if (meta.hasAttribute("property")) {
                publication.metadata.getOtherMetadata().add(new MetadataItem(meta.getAttribute("property"), text(meta)));
            } else if (meta.hasAttribute("name")) {
                publication.metadata.getOtherMetadata().add(new MetadataItem(meta.getAttribute("name"), meta.getAttribute("content")));
            }
        }

        Map<String, Link> manifest = new HashMap<>();
        String navHref = null;
        NodeList items = opf.getElementsByTagNameNS("*", "item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            Link link = new Link(item.getAttribute("id"), item.getAttribute("href"), item.getAttribute("media-type"));
            // A repeated id replaces the earlier item.
            manifest.put(link.id, link);
            // A substring test on the properties attribute; when several items match, the last
            // one's href is kept.
            if (item.getAttribute("properties").contains("nav")) {
                navHref = link.href;
            }
        }
        NodeList itemrefs = opf.getElementsByTagNameNS("*", "itemref");
        for (int i = 0; i < itemrefs.getLength(); i++) {
            Link link = manifest.get(((Element) itemrefs.item(i)).getAttribute("idref"));
            if (link != null) {
                publication.spines.add(link);
            }
        }

        if (navHref != null) {
            // The nav href is relative to the package document, so it is resolved against opfPath
            // before reading.
            String navPath = EpubContainer.resolve(opfPath, navHref);
            Document nav = EpubContainer.xml(container.read(navPath));
            NodeList navs = nav.getElementsByTagNameNS("*", "nav");
            for (int i = 0; i < navs.getLength(); i++) {
                Element element = (Element) navs.item(i);
                // Only a nav whose epub:type is toc is used, and its list is its first direct ol
                // child; with several such navs, the last one's list wins.
                if (element.getAttributeNS("http://www.idpf.org/2007/ops", "type").equals("toc")) {
                    Element list = child(element, "ol");
                    if (list != null) publication.tableOfContents = navList(container, navPath, list);
                }
            }
        } else {
            NodeList spine = opf.getElementsByTagNameNS("*", "spine");
            // The NCX is found through the spine's toc attribute, which names a manifest id;
            // without a spine or a matching item the table of contents stays empty.
            String ncxId = spine.getLength() > 0 ? ((Element) spine.item(0)).getAttribute("toc") : "";
            Link ncx = manifest.get(ncxId);
            if (ncx != null) {
                String ncxPath = EpubContainer.resolve(opfPath, ncx.href);
                // Only the first navMap in the NCX counts.
                Element navMap = (Element) EpubContainer.xml(container.read(ncxPath)).getElementsByTagNameNS("*", "navMap").item(0);
                if (navMap != null) publication.tableOfContents = navPoints(container, ncxPath, navMap);
            }
        }
        return publication;
    }

    private static List<TOCLink> navPoints(EpubContainer container, String ncxPath, Element parent) {
        List<TOCLink> links = new ArrayList<>();
        // Only direct navPoint children are taken here; the recursion on each point yields its
        // nested entries, so every level keeps document order.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "navPoint".equals(node.getLocalName())) {
                Element point = (Element) node;
                Element label = child(point, "navLabel");
                Element content = child(point, "content");
                // A point without navLabel gets an empty title, and one without content a null
                // href; the title is all of the label's descendant text, trimmed, and src is
                // passed with the NCX's own path so it can be re-based.
                TOCLink link = new TOCLink(label == null ? "" : text(label).trim(),
                        content == null ? null : container.relativeToOpf(ncxPath, content.getAttribute("src")));
                link.tocLinks = navPoints(container, ncxPath, point);
                links.add(link);
            }
        }
        return links;
    }

    private static List<TOCLink> navList(EpubContainer container, String navPath, Element list) {
        List<TOCLink> links = new ArrayList<>();
        for (Node node = list.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "li".equals(node.getLocalName())) {
                // Each li takes its first direct a: its trimmed text is the title and its href,
                // written relative to the nav document, goes with navPath. An li without an a gets
                // an empty title and a null href but still keeps a nested ol.
                Element a = child((Element) node, "a");
                TOCLink link = new TOCLink(a == null ? "" : text(a).trim(),
                        a == null ? null : container.relativeToOpf(navPath, a.getAttribute("href")));
                Element sub = child((Element) node, "ol");
                if (sub != null) link.tocLinks = navList(container, navPath, sub);
                links.add(link);
            }
        }
        return links;
    }

    /**
     * The first direct child element with this local name, in any namespace, or null; deeper
     * descendants are not searched.
     */
    private static Element child(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName())) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * All descendant text joined, with no trimming.
     */
    private static String text(Node node) {
        return node.getTextContent();
    }
}
