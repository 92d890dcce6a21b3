/*
 * A one-shot builder: call with, then load and placeholder, then into or download. Each fetch runs
 * on one shared background thread and writes the image to the cache folder under a name hashed
 * from the URL. Later calls find that file and skip the download.
 */
package com.daldara.game.common.volley.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.daldara.game.common.util.Md5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a placeholder at once, then the image of the URL, fetched once into the cache folder.
 */
public class ImageHelper {

    /**
     * A single thread, so fetches run one at a time in order, and a second request for the same
     * URL finds the file the first one saved.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Context context;
    private String url;
    /**
     * 0 means no placeholder.
     */
    private int placeholder;

    private ImageHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageHelper with(Context context) {
        return new ImageHelper(context);
    }

    public ImageHelper load(String url) {
        this.url = url;
        return this;
    }

    public ImageHelper placeholder(int resId) {
        this.placeholder = resId;
        return this;
    }

    public void into(ImageView imageView) {
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        // With no URL, only the placeholder, if any, is shown.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            File file = fetch();
            // A file that doesn't decode as a bitmap leaves the view as it was.
            Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                // Views may only be touched on the main thread, hence the post.
                main.post(() -> imageView.setImageBitmap(bitmap));
            }
        });
    }

    /**
     * Fetches the image into the cache for a later start.
     */
    public void download() {
        if (!TextUtils.isEmpty(url)) {
            EXECUTOR.execute(this::fetch);
        }
    }

    private File fetch() {
        // The same URL always maps to the same file: img_ followed by its 32-char MD5 hex.
        File file = new File(context.getCacheDir(), "img_" + Md5.MD5(url));
        if (file.exists()) {
            return file;
        }
        // The download is written under .part and renamed only when complete, so a broken download
        // is never taken as cached.
        File temp = new File(file.getPath() + ".part");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 gives no image.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return temp.renameTo(file) ? file : null;
        } catch (IOException e) {
            // Network and file errors are logged and give no image.
            Log.w("ImageHelper", "image not loaded: " + url, e);
            return null;
        }
    }
}
