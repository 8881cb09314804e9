/*
 * Runs SelfieMainActivity under Robolectric with a back and a front camera registered in
 * ShadowCamera and a known JPEG handed to ShadowCameraFrames. It checks which camera opens, the
 * controls, the capture paths and the permission request. setUp resets the statics that would
 * carry over between tests. open() starts the screen and lets 3 s of looper time pass, and
 * capture() taps the shutter and returns the first started intent aimed at Preview. Filter choices
 * are read back from the filter_name label and from the filterPos extra of that intent.
 */
package com.evnonex.selfie_camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.evnonex.selfie_camera.Activities.Preview;
import com.evnonex.selfie_camera.Activities.SelfieMainActivity;
import com.evnonex.selfie_camera.Activities.TestCreateSDKApplication;
import com.evnonex.testing.ShadowCameraFrames;
import com.karumi.dexter.DexterActivity;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.time.Duration;

import static com.evnonex.testing.AppTestSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowCameraFrames.class)
public class SelfieMainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing first keeps camera infos from earlier tests from adding to these two: index 0
        // is the back camera at 90 degrees and index 1 the front camera at 270.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // The bytes of a generated 300 by 200 frame.jpg go into the static frame field of
        // ShadowCameraFrames, the shadow installed through @Config.
        ShadowCameraFrames.frame = Files.readAllBytes(picture("frame.jpg", 300, 200).toPath());
        // commit() stores inter_selfi_click as "0" synchronously, before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("inter_selfi_click", "0").commit();
        // The chosen camera and Dexter's request are kept in statics for the process; each test
        // starts as a new process.
        java.lang.reflect.Field count = SelfieMainActivity.class.getDeclaredField("count");
        // setAccessible lets the private static fields be written; null as the target is how a
        // static field is addressed.
        count.setAccessible(true);
        count.setInt(null, 0);
        java.lang.reflect.Field dexter = com.karumi.dexter.Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
    }

    /**
     * Advances the paused main looper by the given time and runs every message due within it.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Opens the camera screen (Dexter hands a granted permission straight back). */
    private SelfieMainActivity open() {
        SelfieMainActivity camera = Robolectric.buildActivity(SelfieMainActivity.class).setup().get();
        // 3 s of looper time lets delayed start-up messages run before the caller taps any
        // control.
        idle(3000);
        return camera;
    }

    private Intent capture(SelfieMainActivity camera) {
        camera.findViewById(R.id.button_capture).performClick();
        // 100 ms lets the capture post its work; the loop then skips started intents aimed
        // elsewhere and returns the first Preview one, or null once none are left.
        idle(100);
        Intent preview = shadowOf(app).getNextStartedActivity();
        while (preview != null && !Preview.class.getName().equals(preview.getComponent().getClassName())) {
            preview = shadowOf(app).getNextStartedActivity();
        }
        return preview;
    }

    @Test
    public void opensTheFrontCameraWithPermissionAndNamesTheFilter() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is registered with the shadow SensorManager so the activity has a
        // sensor to listen to; the listener-count checks below depend on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<SelfieMainActivity> controller = Robolectric.buildActivity(SelfieMainActivity.class).setup();
        idle(3000);
        SelfieMainActivity camera = controller.get();
        // Camera id 1 is the front camera from setUp, so with permission already granted the
        // screen opens the front camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // "1977" is entry 0 of the filter names listed in tapToCaptureAndTheRandomFilter, the
        // filter shown at start.
        assertEquals("1977", ((TextView) camera.findViewById(R.id.filter_name)).getText().toString());
        // The orientation is followed while the screen lives, and no longer once it is gone.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // pause, stop and destroy run the rest of the lifecycle; after them no sensor listener may
        // remain.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void captureSavesTheFrameAndOpensThePreview() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SelfieMainActivity camera = open();
        Intent preview = capture(camera);
        assertNotNull(preview);
        // file_cap carries the saved frame as a Uri string, which must name an entry now in the
        // test media store.
        Uri saved = Uri.parse(preview.getStringExtra("file_cap"));
        assertTrue(TestCreateSDKApplication.mediaStore.all().contains(saved));
        // These are the values with no control touched: cameraId 1 (front), flag 0 and filterPos
        // 0; the fallback of -1 makes a missing extra fail.
        assertEquals(1, preview.getIntExtra("cameraId", -1));
        assertEquals(0, preview.getIntExtra("flag", -1));
        assertEquals(0, preview.getIntExtra("filterPos", -1));
    }

    @Test
    public void theTimerHoldsTheCaptureUntilTheCountdownEnds() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SelfieMainActivity camera = open();
        // One tap on timer sets a 3 s countdown, shown in time_set.
        camera.findViewById(R.id.timer).performClick();
        assertEquals("3", ((TextView) camera.findViewById(R.id.time_set)).getText().toString());
        long clicked = android.os.SystemClock.uptimeMillis();
        camera.findViewById(R.id.button_capture).performClick();
        TextView countdown = camera.findViewById(R.id.time_set);
        // Right after the shutter tap no Preview has started yet, and the countdown still reads 3.
        assertEquals("3", countdown.getText().toString());
        assertTrue("the countdown shows over the preview", countdown.isShown());
        // The countdown's animations move the clock along; the capture comes 3 s after the tap.
        while (shadowOf(app).peekNextStartedActivity() == null && android.os.SystemClock.uptimeMillis() - clicked < 5000) {
            // Steps of 50 ms, capped at 5 s after the tap, so the loop ends even if no activity
            // ever starts.
            idle(50);
        }
        assertEquals(Preview.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The clock must have moved at least 3000 ms since the tap, so the capture was not taken
        // early.
        assertTrue(android.os.SystemClock.uptimeMillis() - clicked >= 3000);
    }

    @Test
    public void controlsChangeCameraFlashGridFramingAndFilter() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SelfieMainActivity camera = open();

        camera.findViewById(R.id.img_switch_camera).performClick();
        // Switching away from the front camera reopens camera 0, the back one.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // Flash modes cycle noflash, flash, torch and back to noflash, each tap showing the next
        // button, with 1.1 s of looper time between taps.
        camera.findViewById(R.id.noflash).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.flash).getVisibility());
        idle(1100);
        camera.findViewById(R.id.flash).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.torch).getVisibility());
        idle(1100);
        camera.findViewById(R.id.torch).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.noflash).getVisibility());

        // Each tap on grid toggles gridlineView between VISIBLE and INVISIBLE.
        camera.findViewById(R.id.grid).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.gridlineView).getVisibility());
        camera.findViewById(R.id.grid).performClick();
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.gridlineView).getVisibility());

        // rectangle shows strip1; the capture below then carries flag 1.
        camera.findViewById(R.id.rectangle).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.strip1).getVisibility());

        camera.findViewById(R.id.effects).performClick();
        idle(100);
        // After 100 ms the filter list's items are found by view id; id 3 is EARLYBIRD, the same
        // index as in the names list of tapToCaptureAndTheRandomFilter.
        camera.findViewById(3).performClick();
        assertEquals("EARLYBIRD", ((TextView) camera.findViewById(R.id.filter_name)).getText().toString());

        Intent preview = capture(camera);
        // flag 1 comes from rectangle, filterPos 3 from EARLYBIRD and cameraId 0 from the switch.
        assertEquals(1, preview.getIntExtra("flag", -1));
        assertEquals(3, preview.getIntExtra("filterPos", -1));
        assertEquals(0, preview.getIntExtra("cameraId", -1));

        ImageView switchIcon = camera.findViewById(R.id.iv_switch_camera);
        // The tint is read from the PorterDuffColorFilter on the switch icon before and after
        // square hides strip1.
        int fullFrame = ((PorterDuffColorFilter) switchIcon.getColorFilter()).getColor();
        camera.findViewById(R.id.square).performClick();
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.strip1).getVisibility());
        int square = ((PorterDuffColorFilter) switchIcon.getColorFilter()).getColor();
        // The switch icon stays visible on what is behind it in both framing states, told apart.
        assertNotEquals(fullFrame, square);
        for (int tint : new int[]{fullFrame, square}) {
            // ORing in 0xFF000000 sets full alpha, so the tint's RGB is compared as an opaque
            // colour; its contrast ratio against the first coloured ancestor background must be at
            // least 3.
            assertTrue(ColorUtils.calculateContrast(tint | 0xFF000000, behind(switchIcon)) >= 3);
        }
    }

    /**
     * Walks up from the parent and returns the colour of the first ancestor whose background is a
     * ColorDrawable; the view's own background is not looked at.
     */
    private static int behind(View view) {
        for (View v = (View) view.getParent(); ; v = (View) v.getParent()) {
            if (v.getBackground() instanceof ColorDrawable) {
                return ((ColorDrawable) v.getBackground()).getColor();
            }
        }
    }

    @Test
    public void valenciaChangesTheColours() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SelfieMainActivity camera = open();
        camera.findViewById(R.id.effects).performClick();
        idle(100);
        // Item id 14 is VALENCIAL in the names list.
        camera.findViewById(14).performClick();
        // mGPUImage and its mFilter are read by reflection, so renaming either field breaks this
        // test at run time.
        GPUImageFilter filter = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "mGPUImage"), "mFilter");
        float sum = 0;
        // showdows, midtones and highlights are the filter's field names as they stand; each holds
        // a float array.
        for (String shift : new String[]{"showdows", "midtones", "highlights"}) {
            for (float value : (float[]) ReflectionHelpers.getField(filter, shift)) {
                sum += Math.abs(value);
            }
        }
        // The absolute values must sum past 0.1: all-zero arrays give 0 and fail, while {0.05, 0,
        // 0} plus {0.06, 0, 0} give 0.11 and pass.
        assertTrue(sum > 0.1f);
    }

    @Test
    public void tapToCaptureAndTheRandomFilter() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SelfieMainActivity camera = open();
        View preview = camera.findViewById(R.id.surfaceView);
        camera.findViewById(R.id.random).performClick();
        // random picks a filter and shows its name, which is later matched against the filter the
        // capture reports.
        String name = ((TextView) camera.findViewById(R.id.filter_name)).getText().toString();

        // With taptotakepic on, a down and an up at (50, 50), 50 ms apart on surfaceView, must
        // start Preview within 100 ms of looper time.
        camera.findViewById(R.id.taptotakepic).performClick();
        long now = android.os.SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 50, 50, 0));
        idle(100);
        Intent captured = shadowOf(app).getNextStartedActivity();
        assertEquals(Preview.class.getName(), captured.getComponent().getClassName());
        // The 16 names are indexed by filterPos, 0 to 15; a missing extra gives -1 and throws out
        // of bounds rather than matching.
        String[] names = {"1977", "AMARO", "BRANNAN", "EARLYBIRD", "HEFE", "HUDSON", "INKWELL", "LOMO", "LORD KELVIN",
                "NASHVILLE", "RISE", "SIERRA", "SUTRO", "TOASTER", "VALENCIAL", "XPROLL"};
        assertEquals(name, names[captured.getIntExtra("filterPos", -1)]);
    }

    @Test
    public void withoutPermissionTheCameraIsAskedFor() {
        // No permission is granted here, so the screen starts DexterActivity instead of opening a
        // camera.
        Robolectric.buildActivity(SelfieMainActivity.class).setup();
        idle(100);
        Intent dexter = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        // DexterActivity is built from the intent it was started with; after 100 ms its CAMERA
        // request is read back as the last one made.
        DexterActivity asking = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        idle(100);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Refused for good: the screen explains where to allow it.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        idle(100);
        android.app.Dialog explain = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        // The latest dialog must be showing; only the start of its title text is checked.
        assertTrue(((TextView) explain.findViewById(R.id.dialog_title)).getText().toString().startsWith("Allow Selfie Camera"));
    }
}
