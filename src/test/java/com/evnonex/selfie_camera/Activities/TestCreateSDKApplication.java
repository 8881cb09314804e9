package com.evnonex.selfie_camera.Activities;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.evnonex.testing.MediaStoreProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric runs this in place of CreateSDKApplication (its Test* naming rule). The app's own
 * onCreate runs unchanged; Robolectric does not create the manifest's content providers by itself,
 * so the one the app's libraries rely on (Picasso's) is created here, as Android would, and so is
 * a stand-in for the device's media store. The device reports OpenGL ES 2.0, as every device the
 * app runs on does (GLES calls themselves draw nothing here). Retrofit
 * tells Android from a plain JVM by the VM's name: named as on Android, it calls back on the main
 * thread as it does in the app.
 */
public class TestCreateSDKApplication extends CreateSDKApplication {
    public static MediaStoreProvider mediaStore;

    @Override
    public void onCreate() {
        System.setProperty("java.vm.name", "Dalvik");
        super.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        Shadows.shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // Each test is a new device with new app folders; FileProvider keeps the folders it read
        // first in a static cache, which outlives a test here (never a process on a device).
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
