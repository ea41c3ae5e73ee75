/*
 * Shows a full-screen drawing panel over an optional background image read from external storage,
 * with buttons to erase the drawing or save it. Saving captures the whole window as a bitmap and
 * writes it as a numbered JPEG into a signature folder on external storage. The same
 * capture-and-save also runs every time the activity pauses. So a saved file holds the background
 * and the buttons along with the strokes.
 */
package com.seldenix.handdrawing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends Activity {

    private Button btnErase, btnSave;
    private DrawingView drawingView;
    private boolean saved=false;

    private View.OnClickListener onErase = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            drawingView.erase();
            saved = false;
        }
    };

    private View.OnClickListener onSave = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any failure from the capture or the write is only logged, so a save button press
            // cannot end the activity.
            try {
                Bitmap bitmap = takeScreenshot();
                saveBitmap(bitmap);
            } catch (Throwable t) {
                Log.e("LOG_TAG", "onSave-Error:" + t.getMessage(), t);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar for this window before the content view is set.
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.activity_main);

        File backgroundFile = new File(Environment.getExternalStorageDirectory(), "signature-bg.png");
        ImageView ivBackground = findViewById(R.id.ivBackground);
        if (backgroundFile.isFile()) {
            // The loader is set up only when a background file exists, and it must be set up
            // before displayImage is called on it.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            ImageLoader.getInstance().displayImage("file://"+backgroundFile.getAbsolutePath(), ivBackground, getDisplayImageOptions());
        } else {
            Toast.makeText(getApplicationContext(), "Background file '"+ backgroundFile.getName() +"' not found!", Toast.LENGTH_LONG).show();
        }

        btnSave = findViewById(R.id.save);
        btnSave.setOnClickListener(onSave);

        //get drawing view
        drawingView = new DrawingView(this);
        // The drawing view is created in code and added as a child of the draw panel from the
        // layout, so it covers that panel's area.
        RelativeLayout rl = findViewById(R.id.rlDrawPanel);
        rl.addView(drawingView);

        if (drawingView == null)
            Log.e("Signature", "DrawingView is NULL !");
        btnErase = findViewById(R.id.erase);
        btnErase.setOnClickListener(onErase);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    public Bitmap takeScreenshot() {
        // Capturing the window's root view rather than the drawing view puts the background and
        // the buttons into the image too.
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        // The cache is copied into its own immutable ARGB_8888 bitmap because destroyDrawingCache
        // below frees the cached one.
        Bitmap bitmap = rootView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        rootView.destroyDrawingCache();
        rootView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public void saveBitmap(final Bitmap bitmap) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String saveDir = Environment.getExternalStorageDirectory() + "/signature/";
        File saveDirFolder = new File(saveDir);
        if (!saveDirFolder.isDirectory()) {
            if (!saveDirFolder.mkdir()) {
                if (!saveDirFolder.mkdirs()) {
                }
            }
        }
        File[] list = saveDirFolder.listFiles();

        // The next number is the count of all entries in the folder plus one: with 3 entries the
        // file is screenshot4.jpg. An unreadable folder counts as 0. A number already taken is
        // skipped, so no screenshot is overwritten.
        int counter = (list == null ? 0 : list.length) + 1;
        while (new File(saveDirFolder + "/screenshot" + counter + ".jpg").exists()) {
            counter++;
        }
        File imagePath = new File(saveDirFolder + "/screenshot" + counter + ".jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imagePath);
            // compress reports a failed write, such as a full storage, by returning false.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("Not written: " + imagePath);
            }
            fos.flush();
            fos.close();
            Toast.makeText(MainActivity.this, "Success.", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // The failure that skipped the close above is already reported.
                }
            }
        }
            }
        });
        // run() executes the runnable on the calling thread, not on a new one, so the file is
        // written and the Toast shown before saveBitmap returns.
        t.run();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Each pause, such as leaving the app, saves another screenshot, numbered the same way as
        // one from the save button.
        Bitmap bitmap = takeScreenshot();
        saveBitmap(bitmap);
    }

    /**
     * Shows the image at its original size without scaling and decodes it to RGB_565, at two bytes
     * a pixel. It caches the result in memory and on disk, and clears the view before each load.
     */
    public static DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder() //
                .resetViewBeforeLoading(true) //
                .imageScaleType(ImageScaleType.NONE) //
                .bitmapConfig(Bitmap.Config.RGB_565) //
                .cacheInMemory(true) //
                .cacheOnDisc(true) //
                .build();
    }

}
