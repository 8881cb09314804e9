// Stand-in for the multitouch ClipArt view (com.out.multitouch, not served): shows a bitmap in a box
// of the given size that the user moves with one finger and scales and rotates with two; the delete
// control removes it, and disableAll() hides the control and border so a snapshot shows only the
// picture.
package com.out.multitouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ClipArt extends RelativeLayout {
    private final ImageView image;
    private final ImageView delete;
    private final GradientDrawable border = new GradientDrawable();
    private float downRawX, downRawY, downTx, downTy, downDistance, downAngle, downScale, downRotation;

    public ClipArt(Context context, Bitmap bitmap, int width, int height, boolean deletable) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        image = new ImageView(context);
        image.setImageBitmap(bitmap);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        delete = new ImageView(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.rgb(211, 47, 47));
        delete.setImageDrawable(dot);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(delete, new LayoutParams(size, size));
        delete.setVisibility(deletable ? VISIBLE : GONE);
        delete.setOnClickListener(v -> {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        });
        border.setStroke(3, Color.WHITE);
        setBackground(border);
    }

    public ImageView getImageView() {
        return image;
    }

    /** Hides the delete control and the border. */
    public void disableAll() {
        delete.setVisibility(GONE);
        setBackground(null);
    }

    private void enableAll() {
        delete.setVisibility(VISIBLE);
        setBackground(border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The click tells the screen (which hides every overlay's controls); the touched
                // overlay then shows its own.
                performClick();
                enableAll();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTx = getTranslationX();
                downTy = getTranslationY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                downDistance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                downAngle = angle(event);
                downScale = getScaleX();
                downRotation = getRotation();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && downDistance > 0) {
                    float scale = downScale * (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) / downDistance;
                    setScaleX(scale);
                    setScaleY(scale);
                    setRotation(downRotation + angle(event) - downAngle);
                } else {
                    setTranslationX(downTx + event.getRawX() - downRawX);
                    setTranslationY(downTy + event.getRawY() - downRawY);
                }
                return true;
            default:
                return true;
        }
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
