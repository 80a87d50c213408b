package com.garbevan.guessword;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads promo pictures from the network off the UI thread. Pictures already loaded in this
 * process are kept by url and shown at once.
 */
public class ImageLoader {

    private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<>());

    // The url each view waits for; a view reused for another url drops the older picture.
    private static final Map<ImageView, String> waiting = Collections.synchronizedMap(new WeakHashMap<>());
    private final Handler handler;

    public ImageLoader(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Shows loaderResId (nothing when it is 0) until the picture at url arrives. A picture that
     * fails to load leaves the loader image in place.
     */
    public void DisplayImage(String url, int loaderResId, ImageView imageView) {
        waiting.put(imageView, url);
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        if (loaderResId != 0)
            imageView.setImageResource(loaderResId);
        else
            imageView.setImageDrawable(null);

        new Thread(() -> {
            Bitmap loaded = download(url);
            if (loaded == null) return;
            cache.put(url, loaded);
            handler.post(() -> {
                if (url.equals(waiting.get(imageView)))
                    imageView.setImageBitmap(loaded);
            });
        }).start();
    }

    private static Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream is = connection.getInputStream()) {
                return BitmapFactory.decodeStream(is);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
