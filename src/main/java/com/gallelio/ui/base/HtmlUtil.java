/*
 * Edits chapter HTML as text with regular expressions rather than parsing it. getHtmlContent puts
 * reader.css, padding and line-height rules and reader.js into the head, then adds the Config's
 * font, size, background and night classes to the body tag. resetStyle adds a column layout for
 * horizontal paging, and htmlChecking tests that a body is present. Both head insertions go
 * through insertIntoHead.
 */
package com.gallelio.ui.base;

import android.content.Context;

import com.gallelio.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps a chapter with the reader's style sheet and page script (assets/reader/) and its style
 * classes from the saved Config.
 */
public class HtmlUtil {

    private static final Pattern HEAD = Pattern.compile("<head[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML = Pattern.compile("<html[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 holds the body tag's attributes, so the tag can be rebuilt around them.
     */
    private static final Pattern BODY = Pattern.compile("<body([^>]*)>", Pattern.CASE_INSENSITIVE);
    /**
     * Matches only a double-quoted class attribute.
     */
    private static final Pattern BODY_CLASS = Pattern.compile("class\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** The chapter with the style and script in its head and the style classes on its body. */
    public static String getHtmlContent(Context context, String html, Config config) throws IOException {
        // Locale.US keeps a point as the decimal sign: 1.5 becomes "1.50" on any device locale.
        // The CDATA markers keep the script's < and & from being read as markup when the chapter
        // is XHTML.
        String head = "<style>" + asset(context, "reader/reader.css") + "</style>\n"
                + "<style>body{padding-left:" + config.getPaddingHorizontal() + "px;padding-right:" + config.getPaddingHorizontal()
                + "px;line-height:" + String.format(Locale.US, "%.2f", config.getLineHeight()) + ";}</style>\n"
                + "<script>//<![CDATA[\n" + asset(context, "reader/reader.js") + "\n//]]></script>\n";
        html = insertIntoHead(html, head);

        String classes = config.getFontClass() + " " + config.getFontSize() + " " + config.getBackgroundColor()
                + (config.isNightMode() ? " nightMode" : "");
        Matcher body = BODY.matcher(html);
        if (body.find()) {
            String attributes = body.group(1);
            Matcher classAttribute = BODY_CLASS.matcher(attributes);
            // With <body id="c" class="x"> and classes "lora textSizeThree yellow nightMode", the
            // result is id="c" class="x lora textSizeThree yellow nightMode"; without a class
            // attribute, a new one is appended.
            String newAttributes = classAttribute.find()
                    ? attributes.substring(0, classAttribute.start()) + "class=\"" + classAttribute.group(1) + " " + classes + "\"" + attributes.substring(classAttribute.end())
                    : attributes + " class=\"" + classes + "\"";
            // Only the first body tag is rewritten.
            html = html.substring(0, body.start()) + "<body" + newAttributes + ">" + html.substring(body.end());
        }
        return html;
    }

    /** A chapter must have a body to be shown. */
    public static boolean htmlChecking(String html) {
        if (html == null) {
            return false;
        }
        String lower = html.toLowerCase(Locale.ROOT);
        // Lowercasing first makes the test case-insensitive; both the opening and the closing tag
        // must be present.
        return lower.contains("<body") && lower.contains("</body>");
    }

    /** For horizontal reading: the chapter laid out in columns of the web view's size. */
    public static String resetStyle(Context context, String html, int width, int height, Config config) {
        // Each column is one screen wide with no gap, and the page height is fixed with vertical
        // overflow hidden, so the text flows sideways into screen-sized pages.
        String columns = "<style>html{height:" + height + "px;-webkit-column-width:" + width + "px;column-width:" + width
                + "px;-webkit-column-gap:0;column-gap:0;overflow-y:hidden;}body{margin:0;height:100%;}</style>\n";
        return insertIntoHead(html, columns);
    }

    /**
     * After the opening head tag; else a new head right after the html tag; else a head put before
     * everything.
     */
    private static String insertIntoHead(String html, String content) {
        Matcher head = HEAD.matcher(html);
        if (head.find()) {
            return html.substring(0, head.end()) + content + html.substring(head.end());
        }
        Matcher root = HTML.matcher(html);
        if (root.find()) {
            return html.substring(0, root.end()) + "<head>" + content + "</head>" + html.substring(root.end());
        }
        return "<head>" + content + "</head>" + html;
    }

    /**
     * Reads the whole asset as UTF-8; a missing asset throws IOException out of getHtmlContent.
     */
    private static String asset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
