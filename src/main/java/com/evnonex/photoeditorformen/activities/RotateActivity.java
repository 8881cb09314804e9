package com.evnonex.photoeditorformen.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.URotate;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The rotate screen URotate starts: turns the picture by quarter turns and writes it to the output
 * Uri. Cancel leaves without a result; a picture that can't be read or written ends with the error.
 */
public class RotateActivity extends AppCompatActivity {
    private Bitmap picture;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate);
        image = findViewById(R.id.rotate_image);
        Uri input = getIntent().getParcelableExtra(URotate.EXTRA_INPUT_URI);
        try (InputStream in = getContentResolver().openInputStream(input)) {
            picture = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            picture = null;
        }
        if (picture == null) {
            fail(new FileNotFoundException("Can't read " + input));
            return;
        }
        image.setImageBitmap(picture);
        findViewById(R.id.rotate_left).setOnClickListener(v -> turn(-90));
        findViewById(R.id.rotate_right).setOnClickListener(v -> turn(90));
        findViewById(R.id.rotate_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.rotate_done).setOnClickListener(this::save);
    }

    private void turn(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
        image.setImageBitmap(picture);
    }

    private void save(View view) {
        Uri output = getIntent().getParcelableExtra(URotate.EXTRA_OUTPUT_URI);
        String format = getIntent().getStringExtra(URotate.Options.EXTRA_COMPRESSION_FORMAT);
        int quality = getIntent().getIntExtra(URotate.Options.EXTRA_COMPRESSION_QUALITY, 90);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            picture.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), quality, out);
        } catch (Exception e) {
            fail(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(URotate.EXTRA_OUTPUT_URI, output));
        finish();
    }

    private void fail(Throwable error) {
        setResult(URotate.RESULT_ERROR, new Intent().putExtra(URotate.EXTRA_ERROR, error));
        finish();
    }
}
