/*
 * Draws a coloured circle through ShapeDrawable's oval and paints the text over it, scaled to
 * whatever bounds it is given.
 */
package app.example;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A round avatar: a filled circle of one colour with a short text, such as a first letter, in
 * white at its centre.
 */
public class TextDrawable extends ShapeDrawable {
    private final String text;
    private final int size;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color, int size) {
        super(new OvalShape());
        this.text = text;
        this.size = size;
        // The shape's own paint fills the circle, and textPaint is kept apart for the letter.
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // The text is half the bounds' height, so the letter scales with the drawable.
        textPaint.setTextSize(bounds.height() / 2f);
        // ascent is negative, so this centres the glyphs vertically. With centre 50, ascent -40
        // and descent 10, the baseline is 50 - (-30)/2 = 65.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    public static class Builder {
        public TextDrawable buildRound(String text, int color, int size) {
            return new TextDrawable(text, color, size);
        }
    }
}
