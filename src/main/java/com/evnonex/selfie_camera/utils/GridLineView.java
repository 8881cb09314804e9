/*
 * Draws a grid over its own bounds: columns-1 vertical lines and rows-1 horizontal lines that
 * split the view into equal cells. The default is three by three in white. Each setter stores its
 * value and calls invalidate, so the next onDraw repaints with the new value.
 */
package com.evnonex.selfie_camera.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The camera's composition grid: evenly spaced lines over the preview.
 */
public class GridLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int columns = 3;
    private int rows = 3;

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setNumberOfColumns(int columns) {
        this.columns = columns;
        invalidate();
    }

    public void setNumberOfRows(int rows) {
        this.rows = rows;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The loop runs from 1 to below columns, so the outer edges are never drawn; with a width
        // of 900 and 3 columns, x is 300 and 600. A count of 1 or less draws no lines in that
        // direction.
        for (int i = 1; i < columns; i++) {
            // Dividing by a float keeps fractional positions; integer division would push lines
            // toward the left when the width does not divide evenly.
            float x = getWidth() * i / (float) columns;
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (int i = 1; i < rows; i++) {
            float y = getHeight() * i / (float) rows;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}
