/*
 * Robolectric tests that start MainActivity through its launcher intent and drive it by clicks,
 * touch events and lifecycle steps. Drawing tests feed strokes to the panel's first child and
 * press save. They then decode the numbered JPEG under external storage's signature folder and
 * sample its pixels at view-relative points. Other tests check how save files are numbered, saving
 * on pause, the options menu, and whether signature-bg.png fills the background image or a toast
 * reports it missing.
 */
package com.seldenix.handdrawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Exact toast text expected when signature-bg.png is absent; both background tests match
     * against it.
     */
    private static final String MISSING = "Background file 'signature-bg.png' not found!";

    /** Starts the app as Android does, through the manifest's launcher intent. */
    @SuppressWarnings("unchecked")
    private ActivityController<MainActivity> launch() throws Exception {
        // The activity class is resolved from the launcher intent's component, and setup() takes
        // it through create, start, resume and visible.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.seldenix.handdrawing");
        return Robolectric.buildActivity((Class<MainActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    private View panel(MainActivity activity) {
        // The drawing view is taken as child 0 of rlDrawPanel, whatever its declared type.
        return ((ViewGroup) activity.findViewById(R.id.rlDrawPanel)).getChildAt(0);
    }

    /** Two horizontal strokes, x 40 to 200, at y 60 and 140 of the drawing view. */
    private void drawTwoStrokes(View view) {
        // y takes 60 and then 140; the next step to 220 ends the loop.
        for (int y = 60; y <= 140; y += 80) {
            // Down at x 40, move to 120, up at 200; the up event also adds a segment, so each
            // stroke spans 40 to 200.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, y, 0));
        }
    }

    private Bitmap saved(int n) {
        // n is the file number, so the first save is expected at screenshot1.jpg.
        return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/signature/screenshot" + n + ".jpg");
    }

    /** Whether the image is dark at a point of the view. */
    private boolean dark(Bitmap image, View view, int x, int y) {
        int[] at = new int[2];
        // The saved image covers the whole window, so the view's offset in the window is added to
        // the sampled point.
        view.getLocationInWindow(at);
        // A red channel below 100 counts as dark, which catches the black stroke.
        return Color.red(image.getPixel(at[0] + x, at[1] + y)) < 100;
    }

    @Test
    public void startOpensThePanelWithADrawingViewAndBothButtons() throws Exception {
        MainActivity activity = launch().get();
        assertTrue(panel(activity) instanceof DrawingView);
        assertTrue(activity.findViewById(R.id.save).isShown());
        assertTrue(activity.findViewById(R.id.erase).isShown());
    }

    @Test
    public void strokesAreDrawnWhereTheFingerWent() throws Exception {
        MainActivity activity = launch().get();
        View view = panel(activity);
        drawTwoStrokes(view);
        activity.findViewById(R.id.save).performClick();
        Bitmap image = saved(1);
        // (80, 60) and (160, 140) lie on the two strokes.
        assertTrue(dark(image, view, 80, 60) && dark(image, view, 160, 140));
        // (120, 100) lies between the strokes and (250, 60) lies past their right end at 200, so
        // both must stay light.
        assertFalse(dark(image, view, 120, 100) || dark(image, view, 250, 60));
    }

    @Test
    public void eraseClearsEveryStroke() throws Exception {
        MainActivity activity = launch().get();
        View view = panel(activity);
        drawTwoStrokes(view);
        activity.findViewById(R.id.erase).performClick();
        activity.findViewById(R.id.save).performClick();
        Bitmap image = saved(1);
        assertFalse(dark(image, view, 80, 60) || dark(image, view, 160, 140));
    }

    @Test
    public void saveWritesTheWindowAsNumberedJpegs() throws Exception {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.save).performClick();
        View window = activity.getWindow().getDecorView();
        Bitmap image = saved(1);
        // The image must match the decor view's size, showing the whole window was captured.
        assertEquals(window.getWidth(), image.getWidth());
        assertEquals(window.getHeight(), image.getHeight());
        assertEquals("Success.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.save).performClick();
        // A second save goes to screenshot2.jpg.
        assertEquals(window.getWidth(), saved(2).getWidth());
    }

    @Test
    public void saveKeepsAScreenshotWhoseNumberIsTheCount() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "signature");
        folder.mkdirs();
        // An empty screenshot2.jpg already exists before launch.
        new FileOutputStream(new File(folder, "screenshot2.jpg")).close();
        MainActivity activity = launch().get();
        activity.findViewById(R.id.save).performClick();
        // The existing file must stay untouched at zero bytes, and the save is expected at number
        // 3.
        assertEquals(0, new File(folder, "screenshot2.jpg").length());
        assertEquals(activity.getWindow().getDecorView().getWidth(), saved(3).getWidth());
    }

    @Test
    public void everyPauseSavesTheNextNumberedFile() throws Exception {
        ActivityController<MainActivity> controller = launch();
        controller.get().findViewById(R.id.save).performClick();
        // After one save, pausing must write the next file, number 2.
        controller.pause();
        assertEquals(controller.get().getWindow().getDecorView().getWidth(), saved(2).getWidth());
    }

    @Test
    public void optionsMenuHoldsTheSettingsItem() throws Exception {
        MainActivity activity = launch().get();
        Menu menu = new RoboMenu(activity);
        // Building the options panel must return true and fill the menu with exactly one item,
        // titled Settings.
        assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        assertEquals(1, menu.size());
        assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle().toString());
    }

    @Test
    public void backgroundPictureIsShownWhenTheFileIsThere() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "signature-bg.png"))) {
            // A 40 by 30 PNG is written at the storage root before launch so the activity can find
            // it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView background = launch().get().findViewById(R.id.ivBackground);
        // Polls up to 500 times, 10 ms apart, idling the main looper each round so work posted to
        // it runs, until the image view gets a drawable.
        for (int i = 0; i < 500 && background.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The drawable's intrinsic size must equal the 40 by 30 file written above.
        assertEquals(40, background.getDrawable().getIntrinsicWidth());
        assertEquals(30, background.getDrawable().getIntrinsicHeight());
        assertFalse(ShadowToast.showedToast(MISSING));
    }

    @Test
    public void withoutTheBackgroundFileAToastSaysSoAndTheImageStaysEmpty() throws Exception {
        ImageView background = launch().get().findViewById(R.id.ivBackground);
        // With no background file, the missing-file toast appears during launch.
        assertTrue(ShadowToast.showedToast(MISSING));
        assertNull(background.getDrawable());
    }
}
