package com.evnonex.photoeditorformen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The blemish tool's zoomable picture: a single tap reports the picture coordinates it hit, and
 * removeBlemish covers each tapped spot with the skin around it. The picture shown is redrawn in
 * place, so it keeps its place on screen and a snapshot taken at once shows the edit.
 */
public class ImageViewSpotSingleTap extends ImageViewTouch {

    public interface OnTapListener {
        void onTap(float[] bitmapXY, float scale);
    }

    private OnTapListener onTapListener;
    private int brushSize = 10;
    private Bitmap original;
    private Bitmap edited;
    private Bitmap shown;

    public ImageViewSpotSingleTap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public void setOnTapListener(OnTapListener listener) {
        this.onTapListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, Matrix initial, float minZoom, float maxZoom) {
        if (original == null && bitmap != null) {
            original = bitmap;
            edited = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap = edited;
        }
        shown = bitmap;
        super.setImageBitmap(bitmap, initial, minZoom, maxZoom);
    }

    /** Takes the picture at once, also before the first layout, which then sizes and places it. */
    @Override
    public void setImageDrawable(Drawable drawable, Matrix initial, float minZoom, float maxZoom) {
        setImageDrawableInternal(drawable, initial, minZoom, maxZoom);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (onTapListener != null && getDrawable() != null) {
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            float[] point = {e.getX(), e.getY()};
            inverse.mapPoints(point);
            onTapListener.onTap(point, getScale());
        }
        return super.onSingleTapConfirmed(e);
    }

    /**
     * Redraws the picture with every spot's circle (brush size wide, at its corner point) filled
     * with the average colour of the ring just around it, in the order the spots were tapped.
     */
    public void removeBlemish(boolean isDone, List<Path> paths, List<Point> points, List<Bitmap> spots, List<Integer> brushSizes) {
        if (original == null || original.isRecycled()) {
            return;
        }
        Canvas canvas = new Canvas(edited);
        canvas.drawBitmap(original, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < points.size() && i < brushSizes.size(); i++) {
            float radius = brushSizes.get(i) / 2f + 1;
            float cx = points.get(i).x + brushSizes.get(i) / 2f, cy = points.get(i).y + brushSizes.get(i) / 2f;
            paint.setColor(rimColour(cx, cy, radius));
            canvas.drawCircle(cx, cy, radius, paint);
        }
        if (shown != edited) {
            setImageBitmap(edited, new Matrix(mSuppMatrix), -1, -1);
        }
        invalidate();
    }

    /** The average colour of the edited picture in a ring two pixels wide around the circle. */
    private int rimColour(float cx, float cy, float radius) {
        long red = 0, green = 0, blue = 0, count = 0;
        int reach = (int) Math.ceil(radius + 2);
        for (int y = (int) cy - reach; y <= cy + reach; y++) {
            for (int x = (int) cx - reach; x <= cx + reach; x++) {
                double distance = Math.hypot(x + 0.5 - cx, y + 0.5 - cy);
                if (distance > radius && distance <= radius + 2 && x >= 0 && y >= 0 && x < edited.getWidth() && y < edited.getHeight()) {
                    int pixel = edited.getPixel(x, y);
                    red += Color.red(pixel);
                    green += Color.green(pixel);
                    blue += Color.blue(pixel);
                    count++;
                }
            }
        }
        // With no picture around it (a spot off the picture) the colour is transparent: no change.
        return count == 0 ? Color.TRANSPARENT : Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }

    /** Shows the picture as it was (before) or as edited (after). */
    public void isBeforeAndAfter(boolean before, Bitmap beforeBitmap) {
        Bitmap shown = before ? beforeBitmap : edited;
        if (shown != null && !shown.isRecycled()) {
            setImageBitmap(shown, new Matrix(mSuppMatrix), -1, -1);
        }
    }
}
