package com.evnonex.stickerlib.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evnonex.stickerlib.R;

/**
 * Text entry: the user types a text and picks its font, size and colour. Done returns RESULT_OK
 * with "text", "typeface" (an asset path, absent for the default font), "textsize" and
 * "textcolor"; an empty text is refused, as the screens that draw it need some text.
 */
public class TextActivity extends AppCompatActivity {
    private static final String[] FONTS = {null, "fonts/roboto_light.ttf", "fonts/comfortaabold.ttf"};
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.rgb(21, 101, 192)};

    private EditText input;
    private String font;
    private int color = Color.BLACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        input = findViewById(R.id.textInput);
        SeekBar size = findViewById(R.id.textSize);
        ((RadioGroup) findViewById(R.id.textFonts)).setOnCheckedChangeListener((group, id) -> {
            font = FONTS[group.indexOfChild(group.findViewById(id))];
            input.setTypeface(font == null ? Typeface.DEFAULT : Typeface.createFromAsset(getAssets(), font));
        });
        ((RadioGroup) findViewById(R.id.textColors)).setOnCheckedChangeListener((group, id) -> {
            color = COLORS[group.indexOfChild(group.findViewById(id))];
            input.setTextColor(color);
        });
        findViewById(R.id.textDone).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) {
                Toast.makeText(this, "Please enter some text", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent result = new Intent();
            result.putExtra("text", text);
            if (font != null) {
                result.putExtra("typeface", font);
            }
            result.putExtra("textsize", size.getProgress() + 12);
            result.putExtra("textcolor", color);
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
