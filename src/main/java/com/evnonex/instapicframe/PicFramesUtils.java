package com.evnonex.instapicframe;

import android.os.Environment;

import java.io.File;

/**
 * Where the frames module saves its pictures.
 */
public class PicFramesUtils {
    public static final String APP_NAME = "InstaPicFrames";
    // Ends with a separator: saveImage appends the file name to it.
    public static final String FOLDER_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            + File.separator + APP_NAME + File.separator;
}
