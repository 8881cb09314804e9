package com.evnonex.selfie_camera.Activities;

import android.net.Uri;

import java.util.ArrayList;

/**
 * The app's temporary pictures (MediaStore Uris on Android 10+) that leaving the home screen
 * removes.
 */
public class SelfiCamera {
    public static ArrayList<Uri> tempList = new ArrayList<>();
}
