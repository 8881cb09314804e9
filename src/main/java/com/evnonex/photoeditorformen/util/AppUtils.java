package com.evnonex.photoeditorformen.util;

import android.os.Environment;

import java.io.File;

/**
 * The editor's names: the gallery folder, the temporary folder, the tools' file and folder names and
 * the edit options a caller may ask for.
 */
public class AppUtils {
    public static final String APP_NAME = "SelfieCamera";
    public static final String TEMP_PATH = Environment.getExternalStorageDirectory() + File.separator + APP_NAME + File.separator + ".temp";
    public static final String ROTATE = "Rotate";
    public static final String ADJUST = "Adjust";
    public static final String BLUR = "Blur";
    public static final String ACNE = "Acne";
    public static final String[] EDIT_OPTIONS = {"adjust", "filters", "text", "stickers", "crop", "rotate", "focus"};
    // Number of sticker categories the app offers.
    public static final int ALLOWED_CATEGORIES = 7;
}
