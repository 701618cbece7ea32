package com.torrazo.pottedit.photqutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap and size helpers shared by the screens.
 */
public class ImageUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes the image that path (a Uri string) names, scaled down to fit within the screen. A
     * path that can't be opened or isn't an image throws IOException.
     */
    public static Bitmap getImageBitmap(String path, Context context) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(path))) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null)
            throw new IOException("Not an image: " + path);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = Math.min((float) metrics.widthPixels / bitmap.getWidth(),
                (float) metrics.heightPixels / bitmap.getHeight());
        if (scale >= 1)
            return bitmap;
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale), true);
    }

    /**
     * Returns a copy of bitmap with logo drawn in its bottom-right corner.
     */
    public static Bitmap mergelogo(Bitmap bitmap, Bitmap logo) {
        Bitmap merged = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(logo, merged.getWidth() - logo.getWidth(), merged.getHeight() - logo.getHeight(), null);
        return merged;
    }
}
