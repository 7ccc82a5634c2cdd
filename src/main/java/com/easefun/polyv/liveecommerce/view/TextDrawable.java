/*
 * Paints a string centred on a filled rounded rectangle. The drawable sizes itself to the measured
 * text when it is built, so there is no padding: the box is exactly the text's width and the
 * font's ascent-to-descent height.
 */
package com.easefun.polyv.liveecommerce.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A chat badge: its text painted on a rounded box of its colour, sized to the text.
 */
public class TextDrawable extends Drawable {

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    public TextDrawable(int backgroundColor, String text, int textColor, float textSize) {
        this.text = text;
        boxPaint.setColor(backgroundColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // ImageSpan sizes its span from the drawable's bounds, so they are set here; empty bounds
        // would give the badge no width in the line.
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up so the box is never narrower than the text by a fraction of a pixel.
        return (int) Math.ceil(textPaint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF box = new RectF(getBounds());
        // The corner radius is a quarter of the height, e.g. 8 px for a 32 px tall box.
        float radius = box.height() / 4;
        canvas.drawRoundRect(box, radius, radius, boxPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent puts the baseline below
        // the centre. With ascent -30 and descent 8, the baseline sits 11 px below centre and the
        // glyphs end up vertically centred.
        canvas.drawText(text, box.centerX(), box.centerY() - (metrics.ascent + metrics.descent) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        boxPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        boxPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners leave pixels uncovered, and setAlpha can fade
        // the whole badge.
        return PixelFormat.TRANSLUCENT;
    }
}
