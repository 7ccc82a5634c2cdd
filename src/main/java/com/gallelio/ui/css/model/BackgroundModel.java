package com.gallelio.ui.css.model;

/** A reader background: its class name and colour ("#RRGGBB"). */
public class BackgroundModel {

    private final String name;
    private final String color;

    public BackgroundModel(String name, String color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
}
