/*
 * Shows the picture with a crop frame and crops it when Done is pressed. The frame is kept in
 * picture pixel coordinates. The toView matrix maps it onto the screen for drawing, and its
 * inverse maps each touch back into the picture. onCreateView loads the source through
 * EffectFragment.loadSource and puts a CropView into crop_holder. Done crops, saves under the name
 * "Crop", reports the saved Uri string or path to the listener and closes. A missing source, a
 * failed save or Clear all go through cancel instead.
 */
package com.evnonex.photoeditorformen.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnonex.photoeditorformen.R;

/**
 * The crop tool: a frame over the picture that the user moves by its inside and sizes by its
 * corners; Done crops the picture to it and hands the result back.
 */
public class CropFragment extends EffectFragment {
    public static final int LAYOUT_ID = R.layout.fragment_crop;

    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }

    /**
     * May be left unset; both callbacks check it for null before calling.
     */
    private EffectsClickListner listner;
    private CropView cropView;

    public CropFragment() {
    }

    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_ID, container, false);
        Bitmap source = loadSource();
        // The source is null when the picture could not be read. cancel() tells the listener and
        // removes the fragment, but the inflated view must still be returned from onCreateView.
        if (source == null) {
            cancel();
            return view;
        }
        cropView = new CropView(getActivity(), source);
        ((FrameLayout) view.findViewById(R.id.crop_holder)).addView(cropView);
        view.findViewById(R.id.img_crop_clear).setOnClickListener(v -> cancel());
        view.findViewById(R.id.img_crop_done).setOnClickListener(v -> {
            // saveResult turns any exception into null, so a failed save reports a cancel rather
            // than an applied effect.
            String result = saveResult(cropView.crop(), "Crop");
            if (result == null) {
                cancel();
            } else {
                if (listner != null) {
                    listner.onEffectApplied(result);
                }
                close();
            }
        });
        return view;
    }

    /**
     * Clear, an unreadable source and a failed save all end here: the listener is told first, then
     * the fragment removes itself.
     */
    private void cancel() {
        if (listner != null) {
            listner.onEffectCancel();
        }
        close();
    }

    /** Shows the picture with the crop frame (in picture coordinates). */
    static class CropView extends View {
        /**
         * Touch radius for grabbing a corner, in view pixels. onTouchEvent converts it into
         * picture pixels before comparing distances.
         */
        private static final float HANDLE = 48;
        private final Bitmap picture;
        private final RectF frame;
        private final Matrix toView = new Matrix();
        private final Paint shade = new Paint();
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, 4 dragging the whole frame, -1
         * nothing held. Even numbers move the left edge and numbers below 2 move the top edge.
         */
        private int corner = -1;
        /**
         * The previous touch in picture coordinates; a move uses the difference from it.
         */
        private float lastX, lastY;

        CropView(Context context, Bitmap picture) {
            super(context);
            this.picture = picture;
            float w = picture.getWidth(), h = picture.getHeight();
            // Starts inset by 10% on every side; a 1000x800 picture gets the frame 100,80 to
            // 900,720.
            frame = new RectF(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
            shade.setColor(Color.argb(140, 0, 0, 0));
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(4);
            border.setColor(Color.WHITE);
        }

        RectF getFrame() {
            return frame;
        }

        /**
         * Rounds the frame to whole pixels. The width and height are held at 1 or more because a
         * zero-sized bitmap can't be created.
         */
        Bitmap crop() {
            return Bitmap.createBitmap(picture, Math.round(frame.left), Math.round(frame.top),
                    Math.max(1, Math.round(frame.width())), Math.max(1, Math.round(frame.height())));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fits the whole picture uniformly and centred. A 2000x1000 picture in a 1000x1000
            // view is scaled by 0.5 and drawn 1000x500, starting 250 px down.
            toView.setRectToRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(picture, toView, null);
            RectF shown = new RectF();
            toView.mapRect(shown, frame);
            RectF all = new RectF();
            toView.mapRect(all, new RectF(0, 0, picture.getWidth(), picture.getHeight()));
            // Clipping out the frame makes the shade darken only the picture around the frame; the
            // frame area stays clear.
            canvas.save();
            canvas.clipOutRect(shown);
            canvas.drawRect(all, shade);
            canvas.restore();
            canvas.drawRect(shown, border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The inverse is rebuilt on every event so it always matches the current view size.
            Matrix toPicture = new Matrix();
            toView.invert(toPicture);
            float[] p = {event.getX(), event.getY()};
            toPicture.mapPoints(p);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.left, frame.bottom}, {frame.right, frame.bottom}};
                    // A touch inside the frame starts a move. The corner test runs after it, so a
                    // touch near a corner resizes instead, even just outside the frame. When
                    // several corners are in reach, the last one wins.
                    corner = frame.contains(p[0], p[1]) ? 4 : -1;
                    // Picture pixels per view pixel times HANDLE. A 2000 px wide picture in a 1000
                    // px wide view gives a reach of 96. max(1, …) avoids dividing by zero before
                    // layout.
                    float reach = HANDLE * picture.getWidth() / Math.max(1, getWidth());
                    for (int i = 0; i < 4; i++) {
                        if (Math.hypot(p[0] - corners[i][0], p[1] - corners[i][1]) < reach) {
                            corner = i;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = p[0] - lastX, dy = p[1] - lastY;
                    if (corner == 4) {
                        // Limits the move so the frame stays inside the picture: with left at 100,
                        // dx -150 becomes -100 and left lands on 0.
                        dx = Math.max(-frame.left, Math.min(picture.getWidth() - frame.right, dx));
                        dy = Math.max(-frame.top, Math.min(picture.getHeight() - frame.bottom, dy));
                        frame.offset(dx, dy);
                    } else if (corner >= 0) {
                        // The corner follows the touch, clamped to the picture and kept at least 1
                        // px from the opposite edge, so the frame never flips or collapses.
                        float x = Math.max(0, Math.min(picture.getWidth(), p[0]));
                        float y = Math.max(0, Math.min(picture.getHeight(), p[1]));
                        if (corner % 2 == 0) frame.left = Math.min(x, frame.right - 1); else frame.right = Math.max(x, frame.left + 1);
                        if (corner < 2) frame.top = Math.min(y, frame.bottom - 1); else frame.bottom = Math.max(y, frame.top + 1);
                    }
                    invalidate();
                    break;
                default:
                    break;
            }
            // Updated after every action, including DOWN, so the first MOVE measures from the down
            // point.
            lastX = p[0];
            lastY = p[1];
            // Consuming every event keeps the rest of the gesture coming to this view.
            return true;
        }
    }
}
