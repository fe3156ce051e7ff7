// Stand-in for Picasso's RequestCreator (see Picasso.java): one load request.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.io.File;

public class RequestCreator {
    private final Picasso picasso;
    private final Uri uri;
    private final File file;
    private int placeholderResId;
    private int errorResId;

    RequestCreator(Picasso picasso, Uri uri, File file) {
        this.picasso = picasso;
        this.uri = uri;
        this.file = file;
    }

    public RequestCreator placeholder(int resId) {
        placeholderResId = resId;
        return this;
    }

    public RequestCreator error(int resId) {
        errorResId = resId;
        return this;
    }

    /** Nothing is cached here, so the policy changes nothing. */
    public RequestCreator networkPolicy(NetworkPolicy policy, NetworkPolicy... additional) {
        return this;
    }

    public void into(ImageView target) {
        into(target, null);
    }

    public void into(ImageView target, Callback callback) {
        if (placeholderResId != 0) target.setImageResource(placeholderResId);
        picasso.worker.execute(() -> {
            Bitmap bitmap = null;
            Exception error = null;
            try {
                bitmap = picasso.decode(uri, file);
            } catch (Exception e) {
                error = e;
            }
            Bitmap result = bitmap;
            Exception failure = error;
            picasso.main.post(() -> {
                if (result != null) {
                    target.setImageBitmap(result);
                    if (callback != null) callback.onSuccess();
                } else {
                    if (errorResId != 0) target.setImageResource(errorResId);
                    if (callback != null) callback.onError(failure);
                }
            });
        });
    }

    public void into(Target target) {
        Drawable placeholder = placeholderResId != 0 ? ContextCompat.getDrawable(Picasso.context(), placeholderResId) : null;
        target.onPrepareLoad(placeholder);
        picasso.worker.execute(() -> {
            Bitmap bitmap = null;
            Exception error = null;
            try {
                bitmap = picasso.decode(uri, file);
            } catch (Exception e) {
                error = e;
            }
            Bitmap result = bitmap;
            Exception failure = error;
            picasso.main.post(() -> {
                if (result != null) {
                    target.onBitmapLoaded(result, file != null ? Picasso.LoadedFrom.DISK : Picasso.LoadedFrom.NETWORK);
                } else {
                    Drawable err = errorResId != 0 ? ContextCompat.getDrawable(Picasso.context(), errorResId) : null;
                    target.onBitmapFailed(failure, err);
                }
            });
        });
    }
}
