/*
 * Holds one fixed set of reader style classes, shared through a single eagerly built instance.
 * getBackgroundByName looks a background up by class name, and the getAll methods turn the names
 * into array literals through array.
 */
package com.gallelio.ui.css;

import com.gallelio.ui.css.model.BackgroundModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reader's style classes (those of assets/reader/reader.css): backgrounds, fonts and font
 * sizes, by name. The getAll* lists are JavaScript array literals for the page script.
 */
public class CSSManager {

    private static final CSSManager INSTANCE = new CSSManager();

    private final List<BackgroundModel> backgrounds = Arrays.asList(
            new BackgroundModel("white", "#FFFFFF"),
            new BackgroundModel("yellow", "#F5EFDC"),
            new BackgroundModel("green", "#CCE8CF"),
            new BackgroundModel("gray", "#E4E4E4"));
    private final List<String> fonts = Arrays.asList("andada", "lato", "lora", "raleway");
    private final List<String> fontSizes = Arrays.asList("textSizeOne", "textSizeTwo", "textSizeThree", "textSizeFour", "textSizeFive");

    public static CSSManager getInstance() {
        return INSTANCE;
    }

    /** The background of that name, or null. */
    public BackgroundModel getBackgroundByName(String name) {
        // An exact, case-sensitive name match; an unknown name gives null.
        for (BackgroundModel background : backgrounds) {
            if (background.getName().equals(name)) {
                return background;
            }
        }
        return null;
    }

    public String getAllBackgroundClass() {
        List<String> names = new ArrayList<>();
        for (BackgroundModel background : backgrounds) {
            names.add(background.getName());
        }
        return array(names);
    }

    public String getAllFontClass() {
        return array(fonts);
    }

    public String getAllFontSizeClass() {
        return array(fontSizes);
    }

    /**
     * Wraps each name in single quotes and joins them with commas: lato and lora give
     * "['lato','lora']", and an empty list gives "[]".
     */
    private static String array(List<String> names) {
        StringBuilder out = new StringBuilder();
        for (String name : names) {
            out.append(out.length() == 0 ? "" : ",").append('\'').append(name).append('\'');
        }
        return "[" + out + "]";
    }
}
