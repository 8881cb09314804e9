package com.evnonex.photoeditorformen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evnonex.photoeditorformen.util.GaussianBlur;

import java.util.List;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The blemish tool's zoomable picture: a single tap reports the picture coordinates it hit, and
 * removeBlemish shows the picture with each tapped spot smoothed over.
 */
public class ImageViewSpotSingleTap extends ImageViewTouch {

    public interface OnTapListener {
        void onTap(float[] bitmapXY, float scale);
    }

    private OnTapListener onTapListener;
    private int brushSize = 10;
    private Bitmap original;
    private Bitmap edited;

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
        if (original == null) {
            original = bitmap;
        }
        super.setImageBitmap(bitmap, initial, minZoom, maxZoom);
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
     * Draws every spot (a round cut of the picture at its point) blurred back over the picture.
     */
    public void removeBlemish(boolean isDone, List<Path> paths, List<Point> points, List<Bitmap> spots, List<Integer> brushSizes) {
        if (original == null) {
            return;
        }
        Bitmap result = original.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < spots.size() && i < points.size(); i++) {
            Bitmap spot = spots.get(i);
            if (spot != null && !spot.isRecycled()) {
                Bitmap smoothed = GaussianBlur.fastblur(spot, Math.max(3, brushSizes.get(i) / 2));
                canvas.drawBitmap(smoothed, points.get(i).x, points.get(i).y, null);
            }
        }
        edited = result;
        setImageBitmap(result, new Matrix(mSuppMatrix), -1, -1);
    }

    /** Shows the picture as it was (before) or as edited (after). */
    public void isBeforeAndAfter(boolean before, Bitmap beforeBitmap) {
        Bitmap shown = before ? beforeBitmap : edited;
        if (shown != null && !shown.isRecycled()) {
            setImageBitmap(shown, new Matrix(mSuppMatrix), -1, -1);
        }
    }
}
