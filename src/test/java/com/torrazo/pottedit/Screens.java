/*
 * Test helpers for Robolectric. `show` brings an activity through its lifecycle, makes it visible
 * and drains the main looper. `awaitStart` polls for the next started activity. `brushLeftHalf`
 * fills `After_Crop`'s two static bitmaps as if the user had brushed the left half.
 */
package com.torrazo.pottedit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * Test helpers: open a screen as the app does, and wait for the screen it starts next.
 */
class Screens {

    static <T extends Activity> T show(Class<T> screen, Intent intent) {
        // `setup()` runs create, start, post-create and resume in order; `visible()` then attaches
        // the window so views get laid out.
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        // Runs tasks already posted to the main thread, such as layout passes, before the test
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * `T` is inferred from the call site, so it must match the intent's component class or a
     * `ClassCastException` follows.
     */
    static <T extends Activity> T show(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) classOf(intent);
        return show(screen, intent);
    }

    /** Idles the main looper until from starts another screen, whose intent it returns. */
    static Intent awaitStart(Activity from) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart (about 10 s), so work on other threads has time to
        // post its start back to the main looper.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each call pops one recorded intent, so a second call returns the next start, not the
            // same one.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(20);
        }
        fail(from.getClass().getSimpleName() + " started no screen");
        // `fail` throws, so this return is never reached.
        return null;
    }

    static Class<?> classOf(Intent intent) {
        try {
            // Works only for explicit intents; `getComponent()` must be set.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** After_Crop's result: a blue 200x150 photo whose left half (x below 100) was brushed. */
    static void brushLeftHalf() {
        // `mBit` keeps the untouched photo; `bitmap` is a mutable copy that holds the brushing.
        After_Crop.mBit = solid(200, 150, Color.BLUE);
        After_Crop.bitmap = After_Crop.mBit.copy(Bitmap.Config.ARGB_8888, true);
        Paint clear = new Paint();
        // `CLEAR` sets each covered pixel to fully transparent instead of painting a colour.
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        new Canvas(After_Crop.bitmap).drawRect(0, 0, 100, 150, clear);
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
