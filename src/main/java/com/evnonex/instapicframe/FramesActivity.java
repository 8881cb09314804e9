/*
 * Reads frame_number from the intent, clamps it to 1-12 and shows that artwork. A picked photo is
 * composed with the artwork at 1080x1080 and previewed, and Next stores the result and opens
 * ShareActivity with its Uri. frameNumber picks both the drawable (ART index frameNumber - 1) and
 * the blend, and composed is the only state that picking and Next share.
 */
package com.evnonex.instapicframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evnonex.newpicframe.ImageCamPicker;
import com.evnonex.photoeditorformen.util.ImageFiles;

import java.io.File;
import java.util.UUID;

/**
 * The frame screen: the user picks a photo for the frame (numbers 1-6) or shape (7-12) chosen on
 * the grid, sees it inside, and Next composes the two into a temporary picture that ShareActivity
 * opens.
 */
public class FramesActivity extends AppCompatActivity {
    // Frames are borders drawn over the photo; shapes are masks the photo shows through.
    private static final int[] ART = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3,
            R.drawable.frame_4, R.drawable.frame_5, R.drawable.frame_6, R.drawable.shape_7, R.drawable.shape_8,
            R.drawable.shape_9, R.drawable.shape_10, R.drawable.shape_11, R.drawable.shape_12};
    private static final int SIZE = 1080;

    private int frameNumber;
    private ImageCamPicker picker;
    private Bitmap composed;
    private ImageView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        // For example, 0 gives 1 and 15 gives 12, and a missing extra defaults to 1, so
        // ART[frameNumber - 1] stays in range.
        frameNumber = Math.max(1, Math.min(ART.length, getIntent().getIntExtra("frame_number", 1)));
        picker = new ImageCamPicker(this, this);
        preview = findViewById(R.id.framePreview);
        preview.setImageResource(ART[frameNumber - 1]);
        findViewById(R.id.framePick).setOnClickListener(v -> picker.pickFromGallery());
        findViewById(R.id.frameNext).setOnClickListener(v -> next());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result leaves the earlier composition and preview as they were.
        Bitmap photo = picker.getPickedBitmap(requestCode, resultCode, data);
        if (photo != null) {
            composed = compose(photo);
            preview.setImageBitmap(composed);
        }
    }

    /** The photo, cropped to a square, inside the frame or shape. */
    private Bitmap compose(Bitmap photo) {
        // The output is always a SIZE by SIZE square, whatever the photo's size.
        Bitmap result = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect square = ImageCamPicker.centerCrop(photo, SIZE, SIZE);
        Rect all = new Rect(0, 0, SIZE, SIZE);
        // Decoded on each compose; with a null source rect the whole artwork is stretched to the
        // square, whatever its own size.
        Bitmap art = BitmapFactory.decodeResource(getResources(), ART[frameNumber - 1]);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Frames: the photo goes first and the art over it, so opaque frame pixels cover the
        // photo.
        if (frameNumber <= 6) {
            canvas.drawBitmap(photo, square, all, paint);
            canvas.drawBitmap(art, null, all, paint);
        } else {
            canvas.drawBitmap(art, null, all, paint);
            // Shapes: SRC_IN keeps the photo only where the art already drawn has alpha, so the
            // art acts as a mask and its transparent pixels stay empty.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(photo, square, all, paint);
        }
        return result;
    }

    private void next() {
        if (composed == null) {
            Toast.makeText(this, "Pick a photo first", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri picture;
        String name = "frame_" + UUID.randomUUID();
        // From Android 10 (Q) the picture goes to the gallery; earlier versions write a PNG into
        // the cache folder and use a file: Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picture = ImageFiles.saveImagetoGallery(this, PicFramesUtils.APP_NAME, composed, name);
        } else {
            try {
                // PNG is lossless, so the quality value of 100 has no effect, and it keeps the
                // transparency around shapes.
                picture = Uri.fromFile(new File(ImageFiles.save(getCacheDir(), name + ".png", composed, Bitmap.CompressFormat.PNG, 100)));
            } catch (Exception e) {
                // Any failure to write falls through to the null check below.
                picture = null;
            }
        }
        if (picture == null) {
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        // ShareActivity receives the picture as the intent's data Uri.
        startActivity(new Intent(this, ShareActivity.class).setData(picture));
    }
}
