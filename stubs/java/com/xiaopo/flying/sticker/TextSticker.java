// Stand-in for the sticker library com.xiaopo.flying.sticker (not served): a text drawn inside a
// background drawable's box, at the largest size up to the maximum that fits the box.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextSticker extends Sticker {
    private static final int BOX_WIDTH = 600;
    private static final int BOX_HEIGHT = 200;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final float density;
    private Drawable drawable;
    private String text = "";
    private float maxTextSize = 32;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;

    public TextSticker(Context context) {
        density = context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(maxTextSize * density);
    }

    public TextSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public String getText() {
        return text;
    }

    public TextSticker setMaxTextSize(float size) {
        maxTextSize = size;
        return this;
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    private StaticLayout layoutAt(float size) {
        paint.setTextSize(size);
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, getWidth()).setAlignment(alignment).build();
    }

    /** Picks the largest text size, up to the maximum, whose lines fit the box. */
    public TextSticker resizeText() {
        float size = maxTextSize * density;
        layout = layoutAt(size);
        // The size shrinks 1 pixel at a time down to 1, and overflowing text is never ellipsized.
        // The library steps down 2 pixels at a time only to a minimum size, then ellipsizes.
        while (size > 1 && (layout.getHeight() > getHeight() || widestLine(layout) > getWidth())) {
            size -= 1;
            layout = layoutAt(size);
        }
        return this;
    }

    private static float widestLine(StaticLayout layout) {
        float widest = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            widest = Math.max(widest, layout.getLineWidth(i));
        }
        return widest;
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout == null) {
            resizeText();
        }
        canvas.save();
        canvas.concat(getMatrix());
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        // Without a drawable the box falls back to 600 by 200 and no background is drawn. The
        // library's constructor supplies its own transparent background drawable instead.
        return drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : BOX_WIDTH;
    }

    @Override
    public int getHeight() {
        return drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : BOX_HEIGHT;
    }
}
