package com.elvovia.ad.internal.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.ImageConfig;

import java.util.HashMap;

/* Decoded images of an ad, kept by path so a rebuild of the layout decodes nothing again. */
public final class AssetCache {
    public final HashMap<String, Bitmap> bitmaps = new HashMap<>();

    // Null when the image file cannot be decoded.
    @Nullable
    public ImageView createImageView(@NonNull Context context, @NonNull ImageConfig config) {
        // A failed decode is not stored, so every call for that path tries to decode the file
        // again.
        Bitmap bitmap = bitmaps.get(config.path);
        if (bitmap == null && (bitmap = BitmapFactory.decodeFile(config.path)) == null) {
            return null;
        }
        // Putting a cached bitmap back changes nothing; all views of one path share the same
        // Bitmap.
        bitmaps.put(config.path, bitmap);
        ImageView view = new ImageView(context);
        view.setImageBitmap(bitmap);
        return view;
    }
}
