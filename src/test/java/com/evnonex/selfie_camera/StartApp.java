/*
 * start() finds the launcher through the package manager, runs it through create, start and
 * resume, then advances the paused main looper in twenty 250 ms steps, 5 s in all. It then paints
 * the activity window and each still-showing dialog onto one 1080 by 1920 bitmap with drawWindow,
 * which sizes each window through spec and places it with Gravity. The bitmap is written out as
 * PNG and its path printed.
 */
package com.evnonex.selfie_camera;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evnonex.stubserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn test -Dtest=StartApp): boots the app's Application and the
 * manifest's launcher activity under Robolectric on a phone-size screen and saves what a user
 * sees there (the launcher and any dialog over it) to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // StandInServer.ensureRunning is called before the Application is fetched or the launcher
        // is built.
        StandInServer.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application started: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Without a launcher the test prints a note and ends without failing and without a
        // screenshot.
        if (launch == null) {
            System.out.println("The manifest names no launcher activity yet: nothing to show.");
            return;
        }
        // asSubclass throws ClassCastException if the named class is not an Activity, which
        // buildActivity needs.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        }
        // What a user sees: the activity's window, then each dialog showing over it, in order.
        int width = 1080, height = 1920;
        // 1080 by 1920 pixels is the configured 360 by 640 dp at xxhdpi, three pixels per dp.
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        drawWindow(controller.get().getWindow(), canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are drawn, each later one painting over the activity and
            // earlier dialogs.
            if (dialog.isShowing()) {
                drawWindow(dialog.getWindow(), canvas);
            }
        }
        // The path is relative to the working directory.
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Launcher " + launcher.getName() + " shown; screenshot: " + out.getAbsolutePath());
    }

    /** Lays a window out as the window manager would on this screen and draws it in place. */
    private static void drawWindow(Window window, Canvas canvas) {
        WindowManager.LayoutParams attrs = window.getAttributes();
        int width = canvas.getWidth(), height = canvas.getHeight();
        if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
            // The dim covers everything already on the canvas before this window is drawn, e.g.
            // dimAmount 0.6 gives black at alpha 153.
            canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
        }
        View root = window.getDecorView();
        root.measure(spec(attrs.width, width), spec(attrs.height, height));
        Rect frame = new Rect();
        // A gravity of 0 counts as centred; e.g. a 900 by 600 root centred on 1080 by 1920 gets a
        // frame at left 90, top 660, moved further by attrs.x and attrs.y.
        Gravity.apply(attrs.gravity == 0 ? Gravity.CENTER : attrs.gravity, root.getMeasuredWidth(), root.getMeasuredHeight(),
                new Rect(0, 0, width, height), attrs.x, attrs.y, frame);
        // Layout happens at the origin with the frame's size, and the translate moves drawing to
        // the frame's place; save and restore undo the shift before the next window.
        root.layout(0, 0, frame.width(), frame.height());
        canvas.save();
        canvas.translate(frame.left, frame.top);
        root.draw(canvas);
        canvas.restore();
    }

    /**
     * MATCH_PARENT gives exactly the screen size, WRAP_CONTENT at most the screen size, and any
     * other value exactly that many pixels, e.g. 800 gives EXACTLY 800.
     */
    private static int spec(int size, int screen) {
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY);
        }
        return size == ViewGroup.LayoutParams.WRAP_CONTENT
                ? View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
}
