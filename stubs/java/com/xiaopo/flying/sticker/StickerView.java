// Stand-in for the sticker library com.xiaopo.flying.sticker (not served): a layout that draws
// stickers over its children. One finger drags the touched sticker, two fingers scale and rotate it,
// and the delete control at its top-left corner removes it. enableAll(false) hides the border and
// control, as for a snapshot.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private static final float CONTROL_RADIUS = 24;

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        /**
         * This stub never calls onStickerFlipped or onStickerDoubleTapped; the library calls them
         * from its flip icon and on a quick second tap.
         */
        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private OnStickerOperationListener listener;
    private Sticker current;
    private boolean locked;
    private boolean constrained;
    private boolean showBorder = true;
    private boolean showIcons = true;
    private boolean enabledControls = true;
    private boolean zoomed;
    private float downX, downY, downDistance, downAngle, midX, midY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
        controlPaint.setColor(Color.rgb(211, 47, 47));
    }

    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    public void controlBorders(boolean showBorder, boolean showIcons) {
        this.showBorder = showBorder;
        this.showIcons = showIcons;
        invalidate();
    }

    public void enableAll(boolean enabled) {
        enabledControls = enabled;
        invalidate();
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
        return this;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    public StickerView addSticker(Sticker sticker) {
        // When the view has no size yet, this stub places the sticker against the screen size,
        // whereas the library waits until the view is laid out before placing it.
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        // The scale is capped at 1, so small stickers keep their size, unlike the library, which
        // scales each added sticker to half the size that fits the view and so enlarges small ones
        // too.
        float scale = Math.min(1f, Math.min(w / 2f / sticker.getWidth(), h / 2f / sticker.getHeight()));
        sticker.getMatrix().setScale(scale, scale);
        sticker.getMatrix().postTranslate((w - sticker.getWidth() * scale) / 2f, (h - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        current = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
        return this;
    }

    public boolean remove(Sticker sticker) {
        boolean removed = stickers.remove(sticker);
        if (removed) {
            if (current == sticker) {
                current = null;
            }
            if (listener != null) {
                listener.onStickerDeleted(sticker);
            }
            invalidate();
        }
        return removed;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (current != null && enabledControls && !locked) {
            RectF bound = current.getMappedBound();
            if (showBorder) {
                canvas.drawRect(bound, borderPaint);
            }
            if (showIcons) {
                // Only a delete circle is drawn here. The library draws the icons set on the view,
                // which by default are delete, zoom and flip.
                canvas.drawCircle(bound.left, bound.top, CONTROL_RADIUS, controlPaint);
            }
        }
    }

    private boolean onDeleteControl(float x, float y) {
        if (current == null || !enabledControls || !showIcons) {
            return false;
        }
        RectF bound = current.getMappedBound();
        return Math.hypot(x - bound.left, y - bound.top) <= CONTROL_RADIUS;
    }

    private Sticker stickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (onDeleteControl(ev.getX(), ev.getY()) || stickerAt(ev.getX(), ev.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (onDeleteControl(event.getX(), event.getY())) {
                    remove(current);
                    return true;
                }
                current = stickerAt(event.getX(), event.getY());
                if (current == null) {
                    invalidate();
                    return super.onTouchEvent(event);
                }
                downX = event.getX();
                downY = event.getY();
                downMatrix.set(current.getMatrix());
                zoomed = false;
                if (listener != null) {
                    // Here a click is reported on every touch down on a sticker. The library
                    // reports it on touch up, and only when the finger barely moved.
                    listener.onStickerClicked(current);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (current != null && event.getPointerCount() >= 2) {
                    downDistance = distance(event);
                    downAngle = angle(event);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    downMatrix.set(current.getMatrix());
                    zoomed = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    return false;
                }
                Matrix moved = new Matrix(downMatrix);
                if (zoomed && event.getPointerCount() >= 2) {
                    float scale = distance(event) / Math.max(1f, downDistance);
                    moved.postScale(scale, scale, midX, midY);
                    moved.postRotate(angle(event) - downAngle, midX, midY);
                } else if (!zoomed) {
                    moved.postTranslate(event.getX() - downX, event.getY() - downY);
                }
                current.getMatrix().set(moved);
                if (constrained) {
                    keepInside(current);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (current != null && listener != null) {
                    if (zoomed) {
                        listener.onStickerZoomFinished(current);
                    } else {
                        listener.onStickerDragFinished(current);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void keepInside(Sticker sticker) {
        RectF bound = sticker.getMappedBound();
        float dx = 0, dy = 0;
        if (bound.centerX() < 0) dx = -bound.centerX();
        if (bound.centerX() > getWidth()) dx = getWidth() - bound.centerX();
        if (bound.centerY() < 0) dy = -bound.centerY();
        if (bound.centerY() > getHeight()) dy = getHeight() - bound.centerY();
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
