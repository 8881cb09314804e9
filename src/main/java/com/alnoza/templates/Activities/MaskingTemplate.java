/*
 * Shows an optional preview, downloads the template picture behind a loading dialog, and once it
 * arrives lets the user pick a photo. Each picked photo is drawn under the template and shown, and
 * Save writes that result to the gallery and opens Photoshare with its Uri. template and composed
 * are the shared state. The pick button does nothing until template is set, so compose never runs
 * without it, and save refuses until composed is set. A failed download leaves template null, and
 * the screen keeps only the preview.
 */
package com.alnoza.templates.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alnoza.templates.R;
import com.alnoza.templates.Utils_Classes.Preference;
import com.bramerel.sharekit.Photoshare;
import com.evnonex.newpicframe.ImageCamPicker;
import com.evnonex.photoeditorformen.util.ImageFiles;
import com.evnonex.stickerlib.api.GetBitmapAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.UUID;

/**
 * The template editor: fetches the template picture (TEMPLATE_FILE_PATH), lets the user pick a photo
 * that shows through the template's transparent area, and saves the composed picture and opens the
 * share screen with it.
 */
public class MaskingTemplate extends AppCompatActivity {
    private ImageCamPicker picker;
    private ImageView image;
    private Bitmap template;
    private Bitmap composed;
    private Dialog fetching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masking_template);
        image = findViewById(R.id.maskImage);
        picker = new ImageCamPicker(this, this);
        // The preview is a path appended to the stored BASEURL; with a missing or empty extra, the
        // image stays blank until the template arrives.
        String preview = getIntent().getStringExtra("checkPreview");
        if (preview != null && !preview.isEmpty()) {
            Picasso.get().load(new Preference(this).getString("BASEURL", "") + preview).into(image);
        }
        findViewById(R.id.maskPick).setOnClickListener(v -> {
            if (template != null) {
                picker.pickFromGallery();
            }
        });
        findViewById(R.id.maskSave).setOnClickListener(v -> save());
        fetchTemplate(getIntent().getStringExtra("TEMPLATE_FILE_PATH"));
    }

    private void fetchTemplate(String url) {
        // The dialog is dismissed on both outcomes of the download, before the null check.
        fetching = new Dialog(this, R.style.AppTheme);
        fetching.setContentView(R.layout.loading_ad);
        ((TextView) fetching.findViewById(R.id.textloading)).setText(R.string.fetching);
        fetching.show();
        new GetBitmapAsyncTask() {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                fetching.dismiss();
                if (bitmap == null) {
                    Toast.makeText(MaskingTemplate.this, "Could not load the template", Toast.LENGTH_SHORT).show();
                    return;
                }
                template = bitmap;
                // The preview's load, if still under way, must not replace the template.
                Picasso.get().cancelRequest(image);
                image.setImageBitmap(template);
            }
        }.execute(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null bitmap leaves composed and the shown picture as they were.
        Bitmap photo = picker.getPickedBitmap(requestCode, resultCode, data);
        if (photo != null) {
            composed = compose(photo);
            // As in fetchTemplate, a late preview load must not cover what is set here.
            Picasso.get().cancelRequest(image);
            image.setImageBitmap(composed);
        }
    }

    /** The photo, cropped to the template's shape, under the template. */
    private Bitmap compose(Bitmap photo) {
        // The result takes the template's size. Whatever rect centerCrop returns from the photo is
        // scaled onto the whole w by h area, then the template is drawn on top, so the photo shows
        // only through the template's transparent pixels.
        int w = template.getWidth(), h = template.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect source = ImageCamPicker.centerCrop(photo, w, h);
        // FILTER_BITMAP_FLAG smooths the photo's scaling.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, source, new Rect(0, 0, w, h), paint);
        canvas.drawBitmap(template, 0, 0, paint);
        return result;
    }

    private void save() {
        if (composed == null) {
            Toast.makeText(this, "Pick a photo first", Toast.LENGTH_SHORT).show();
            return;
        }
        // A random UUID gives each save its own name, so repeated saves do not overwrite each
        // other.
        Uri saved = ImageFiles.saveImagetoGallery(this, "Templates", composed, "template_" + UUID.randomUUID());
        // A null Uri means nothing was stored; Photoshare is only opened with a stored picture.
        if (saved == null) {
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        // Photoshare reads the picture from the intent's data Uri.
        startActivity(new Intent(this, Photoshare.class).setData(saved));
    }
}
