/*
 * Draws the blurred picture over the view with the focus area left open, so whatever lies beneath
 * shows through there. The owner calls initBlurUtil to attach the overlay, setBitmaps to hand over
 * the blurred bitmap, and setBlurType and handleTouchEvent to steer it. Each call invalidates
 * FocusView, which redraws from these shared fields. Nothing is drawn until a blurred bitmap is
 * set, or while the type is 0.
 */
package com.evnonex.photoeditorformen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

/**
 * The focus overlay of the blur tool: it lays the blurred picture over the sharp one, everywhere but
 * the focus area, which follows the finger. Blur types: 0 none, 1 linear (a band), 2 circular.
 */
public class BlurUtil {
    private final RelativeLayout layout;
    private final FocusView focusView;
    private Bitmap blurred;
    private int blurType = 2;
    /**
     * -1 means not touched yet; onDraw then puts the focus at the view's centre.
     */
    private float focusX = -1, focusY = -1;

    public BlurUtil(Fragment fragment, RelativeLayout layout) {
        this.layout = layout;
        this.focusView = new FocusView(layout.getContext());
    }

    public void setBitmaps(boolean changed, Bitmap blurred, Bitmap preview) {
        this.blurred = blurred;
        focusView.invalidate();
    }

    public void initBlurUtil() {
        // The parent check stops a second call from adding the overlay twice.
        if (focusView.getParent() == null) {
            layout.addView(focusView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        focusView.invalidate();
    }

    public void setBlurType(int type) {
        blurType = type;
        focusView.invalidate();
    }

    public boolean handleTouchEvent(MotionEvent event) {
        // Raw view coordinates; every event is consumed and moves the focus.
        focusX = event.getX();
        focusY = event.getY();
        focusView.invalidate();
        return true;
    }

    private class FocusView extends View {
        FocusView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (blurred == null || blurred.isRecycled() || blurType == 0) {
                return;
            }
            float w = getWidth(), h = getHeight();
            float cx = focusX < 0 ? w / 2 : focusX, cy = focusY < 0 ? h / 2 : focusY;
            // A quarter of the shorter side: the circle's radius, or the band's full height. A
            // 1080x1920 view gives 270 for both.
            float size = Math.min(w, h) / 4;
            Path focus = new Path();
            if (blurType == 1) {
                // The band spans the whole width and follows only the vertical position of the
                // touch.
                focus.addRect(0, cy - size / 2, w, cy + size / 2, Path.Direction.CW);
            } else {
                focus.addCircle(cx, cy, size, Path.Direction.CW);
            }
            Matrix fit = new Matrix();
            // Scales the blurred bitmap uniformly into the view, centred.
            fit.setRectToRect(new RectF(0, 0, blurred.getWidth(), blurred.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            canvas.save();
            // Clipping out the focus shape leaves that area undrawn.
            canvas.clipOutPath(focus);
            canvas.drawBitmap(blurred, fit, null);
            canvas.restore();
        }
    }
}
