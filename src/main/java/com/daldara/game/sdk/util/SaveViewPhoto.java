/*
 * Draws a view into a bitmap and writes it as a PNG in the app's pictures folder. A view with no
 * size yet is first measured and laid out at its natural size. Every failure is raised as the
 * unchecked ParseException.
 */
package com.daldara.game.sdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ParseException;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture of a view as a PNG in the pictures folder.
 */
public class SaveViewPhoto {

    private final Activity activity;

    public SaveViewPhoto(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the file written; throws ParseException when the view can't be saved.
     */
    public File SaveBitmapFromView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view not yet laid out reports 0. Measuring with UNSPECIFIED gives its natural size,
        // and the layout at 0,0 lets draw use that size.
        if (width <= 0 || height <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
            view.layout(0, 0, width, height);
        }
        // A view that is still empty, such as one with no content, cannot be drawn.
        if (width <= 0 || height <= 0) {
            throw new ParseException("view has no size");
        }
        // Uses four bytes a pixel, so a 1080 by 1920 view takes 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Gives null when external storage is unavailable.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            throw new ParseException("no pictures folder");
        }
        // The name carries the time in milliseconds, so saves in the same millisecond overwrite
        // the same file.
        File file = new File(dir, "account_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new ParseException(e.getMessage());
        }
        return file;
    }
}
