package app.recycler.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text (e.g. " LIVE ", " NEW ", " TV-14 ") as a badge: a rounded rectangle in the
 * background colour behind the text drawn in the text colour. The padding spaces are part of the
 * spanned text.
 */
public class RoundedBadgeSpan extends ReplacementSpan {
    private final int backgroundColor;
    private final int textColor;
    /** Corner radius as a fraction of the badge height. */
    private final float cornerFactor;

    public RoundedBadgeSpan(int backgroundColor, int textColor) {
        this(backgroundColor, textColor, 0.25F);
    }

    public RoundedBadgeSpan(int backgroundColor, int textColor, float cornerFactor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.cornerFactor = cornerFactor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        int oldColor = paint.getColor();
        float width = paint.measureText(text, start, end);
        RectF rect = new RectF(x, top, x + width, bottom);
        float radius = rect.height() * cornerFactor;
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
        paint.setColor(oldColor);
    }
}
