/*
 * A single Robolectric run that walks the app the way it looks on start, with native graphics so
 * screens really draw, on a 411 by 731 dp xhdpi screen. The loop in start keeps the newest
 * followed activity as the current screen, and save renders that screen plus any showing dialogs
 * into one image.
 */
package com.cydator.gorush;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host (`mvn test -Dtest=StartApp`): launches the LAUNCHER activity, follows
 * each activity the app starts, prints each screen's visible texts and saves the last screen as PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = Host.boot();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        app.startActivity(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity screen = null;
        // quiet counts the one-second waits in a row with no new activity; each newly followed
        // activity resets it to 0, so the loop ends only after five quiet seconds following the
        // last start.
        for (int quiet = 0; quiet < 5; quiet++) {
            ActivityController<? extends Activity> next = Host.follow();
            if (next != null) {
                screen = next.get();
                quiet = 0;
            }
            Host.idle(1000);
            // Printed after every wait, so the same screen is listed once per quiet second.
            System.out.println("== " + screen.getClass().getName() + ": " + Host.texts(screen));
        }
        save(screen, new File("target/start/last_screen.png"));
    }

    private static void save(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at xhdpi, two pixels per dp, a window
        // filling 411 by 731 dp gives 822 by 1462 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View sheet = dialog.getWindow().getDecorView();
                canvas.save();
                // Each dialog window is drawn with its bottom edge on the screen's bottom edge,
                // where a bottom sheet sits; save and restore keep that shift from carrying over
                // to the next dialog.
                canvas.translate(0, root.getHeight() - sheet.getHeight());
                sheet.draw(canvas);
                canvas.restore();
            }
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png);
    }
}
