/*
 * Keeps the reader's style values with defaults and round-trips them through JSON. toJson writes
 * every field. fromJson starts from a new default Config and overrides only the keys that are
 * present. The two enum fields are stored by constant name, so renaming a constant makes saved
 * values unreadable.
 */
package com.gallelio;

import org.json.JSONObject;

/**
 * The reader's saved style: reading direction, background, night mode, font, font size, padding
 * and line height. Font, font size and background are class names of CSSManager.
 */
public class Config {

    public enum Direction { VERTICAL, HORIZONTAL }

    public enum AllowedDirection { ONLY_VERTICAL, ONLY_HORIZONTAL, VERTICAL_AND_HORIZONTAL }

    /**
     * These initial values are the fallbacks fromJson uses for any missing key.
     */
    private Direction direction = Direction.VERTICAL;
    private AllowedDirection allowedDirection = AllowedDirection.ONLY_VERTICAL;
    private boolean nightMode;
    private String backgroundColor = "white";
    private String fontClass = "andada";
    private String fontSize = "textSizeThree";
    private int paddingHorizontal = 20;
    private float lineHeight = 1.6f;

    public Direction getDirection() { return direction; }
    public void setDirection(Direction direction) { this.direction = direction; }
    public void setAllowedDirection(AllowedDirection allowedDirection) { this.allowedDirection = allowedDirection; }
    public boolean isNightMode() { return nightMode; }
    public void setNightMode(boolean nightMode) { this.nightMode = nightMode; }
    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String backgroundColor) { this.backgroundColor = backgroundColor; }
    public String getFontClass() { return fontClass; }
    public void setFontClass(String fontClass) { this.fontClass = fontClass; }
    public String getFontSize() { return fontSize; }
    public void setFontSize(String fontSize) { this.fontSize = fontSize; }
    public int getPaddingHorizontal() { return paddingHorizontal; }
    public void setPaddingHorizontal(int paddingHorizontal) { this.paddingHorizontal = paddingHorizontal; }
    /**
     * There is no setter, so outside fromJson lineHeight stays at its 1.6 default.
     */
    public float getLineHeight() { return lineHeight; }

    /**
     * Declared to throw because JSONObject.put rejects a NaN or infinite double with
     * JSONException, and lineHeight is the only double written.
     */
    public JSONObject toJson() throws Exception {
        return new JSONObject()
                .put("direction", direction.name())
                .put("allowedDirection", allowedDirection.name())
                .put("nightMode", nightMode)
                .put("backgroundColor", backgroundColor)
                .put("fontClass", fontClass)
                .put("fontSize", fontSize)
                .put("paddingHorizontal", paddingHorizontal)
                .put("lineHeight", (double) lineHeight);
    }

    public static Config fromJson(JSONObject json) {
        Config config = new Config();
        // valueOf throws IllegalArgumentException for a name that matches no constant, so an
        // unknown stored direction fails the whole load. A missing key falls back to the default.
        config.direction = Direction.valueOf(json.optString("direction", config.direction.name()));
        config.allowedDirection = AllowedDirection.valueOf(json.optString("allowedDirection", config.allowedDirection.name()));
        // No fallback is given, so a missing nightMode reads as false, which matches the field's
        // default.
        config.nightMode = json.optBoolean("nightMode");
        config.backgroundColor = json.optString("backgroundColor", config.backgroundColor);
        config.fontClass = json.optString("fontClass", config.fontClass);
        config.fontSize = json.optString("fontSize", config.fontSize);
        // optInt also coerces a numeric string or a double, truncating 20.9 to 20.
        config.paddingHorizontal = json.optInt("paddingHorizontal", config.paddingHorizontal);
        // Read as a double and narrowed back to float, so the stored value comes back as the
        // nearest float.
        config.lineHeight = (float) json.optDouble("lineHeight", config.lineHeight);
        return config;
    }
}
