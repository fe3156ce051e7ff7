// Stand-in for the Picasso image loader (com.squareup.picasso, not served by the registry):
// loads a URL, file or content Uri into an ImageView or a Target, decoding on a background thread
// and delivering on the main thread. Only the members the app calls; nothing is cached.
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Picasso {

    public enum LoadedFrom { MEMORY, DISK, NETWORK }

    private static volatile Picasso singleton;
    static Context appContext;

    final Handler main = new Handler(Looper.getMainLooper());
    final ExecutorService worker = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "picasso-stand-in");
        t.setDaemon(true);
        return t;
    });

    public static Picasso get() {
        if (singleton == null) {
            synchronized (Picasso.class) {
                if (singleton == null) singleton = new Picasso();
            }
        }
        return singleton;
    }

    /** Used by content Uris; the application context is found the way Picasso's provider does. */
    static Context context() {
        if (appContext == null) {
            try {
                appContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception ignored) {
            }
        }
        return appContext;
    }

    public RequestCreator load(String path) {
        return new RequestCreator(this, path == null || path.isEmpty() ? null : Uri.parse(path), null);
    }

    public RequestCreator load(File file) {
        return new RequestCreator(this, null, file);
    }

    public RequestCreator load(Uri uri) {
        return new RequestCreator(this, uri, null);
    }

    Bitmap decode(Uri uri, File file) throws Exception {
        if (file != null) {
            Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (b == null) throw new IllegalStateException("Cannot decode " + file);
            return b;
        }
        if (uri == null) throw new IllegalArgumentException("Path must not be empty");
        String scheme = uri.getScheme();
        InputStream in;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            in = new URL(uri.toString()).openStream();
        } else if ("file".equals(scheme) || scheme == null) {
            in = new java.io.FileInputStream(uri.getPath());
        } else {
            in = context().getContentResolver().openInputStream(uri);
        }
        try (InputStream s = in) {
            Bitmap b = BitmapFactory.decodeStream(s);
            if (b == null) throw new IllegalStateException("Cannot decode " + uri);
            return b;
        }
    }
}
