/*
 * Robolectric tests of `After_Crop`. They check that brushing on its `CanvasView` clears pixels to
 * transparent, that the done button passes the result to `Effect_Overlay` through
 * `After_Crop.bitmap`, that undo and redo step through strokes, and that the tutorial dialog shows
 * only while the "FirstTime" preference is unset. Each test starts from a 320x240 green photo in
 * `PhotqCrop_Activity.bit`.
 */
package com.torrazo.pottedit;

import static com.torrazo.pottedit.Screens.awaitStart;
import static com.torrazo.pottedit.Screens.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectSubjectTest {

    /**
     * Runs before every test. Nulling `After_Crop.bitmap` makes the later check read a bitmap
     * produced by this test, not one left in the static field.
     */
    @Before
    public void cropped() {
        PhotqCrop_Activity.bit = Screens.solid(320, 240, Color.GREEN);
        After_Crop.bitmap = null;
    }

    private After_Crop openWithoutTutorial() {
        // Storing "ft" keeps the tutorial dialog from opening. `commit()` writes synchronously, so
        // the value is in place before the screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("FirstTime", 0).edit().putString("ft", "one").commit();
        return show(After_Crop.class, new Intent());
    }

    private static CanvasView canvasOf(After_Crop screen) {
        ViewGroup layout = screen.findViewById(R.id.after_crop_image_layout);
        // Relies on the `CanvasView` being the layout's last child.
        return (CanvasView) layout.getChildAt(layout.getChildCount() - 1);
    }

    private static void drag(CanvasView canvas, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and meta state 0; a single MOVE draws one straight
        // stroke from `fromX` to `toX`.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void brushedPartIsClearedInTheBitmapHandedToEffectOverlay() throws Exception {
        After_Crop screen = openWithoutTutorial();
        CanvasView canvas = canvasOf(screen);
        // Checks that the canvas is exactly as wide as the photo.
        assertEquals(After_Crop.mBit.getWidth(), canvas.getWidth());

        // The brush point sits after_crop_seek_offset (50) above the finger: a drag at y 150
        // brushes y 100, 30 px wide.
        drag(canvas, 40, 200, 150);
        screen.findViewById(R.id.after_crop_done).performClick();
        // The done button may start `Effect_Overlay` only after other work finishes, so the test
        // waits instead of checking at once.
        Intent next = awaitStart(screen);
        assertEquals(Effect_Overlay.class.getName(), next.getComponent().getClassName());

        Bitmap result = After_Crop.bitmap;
        assertEquals(After_Crop.mBit.getWidth(), result.getWidth());
        assertEquals(After_Crop.mBit.getHeight(), result.getHeight());
        // (100,100) lies on the stroke line. (40,90) is 10 px above its start (40,100), inside the
        // 15 px half-width.
        assertEquals(0, Color.alpha(result.getPixel(100, 100)));
        assertEquals(0, Color.alpha(result.getPixel(40, 90)));
        // (100,150) is where the finger was, which the offset left untouched; brushed-over areas
        // are compared with `mBit`'s original colour.
        assertEquals(After_Crop.mBit.getPixel(100, 150), result.getPixel(100, 150));
        // x 250 lies past the stroke's end at x 200.
        assertEquals(After_Crop.mBit.getPixel(250, 100), result.getPixel(250, 100));
    }

    @Test
    public void undoTakesBackTheLastStrokeAndRedoPutsItBack() {
        After_Crop screen = openWithoutTutorial();
        CanvasView canvas = canvasOf(screen);
        // With the 50 px offset, these strokes clear y 50 and then y 150, each from x 20 to 100.
        drag(canvas, 20, 100, 100);
        drag(canvas, 20, 100, 200);

        screen.findViewById(R.id.after_crop_undo).performClick();
        // Undo removes only the second stroke: y 50 stays transparent, while y 150 is opaque
        // (alpha 255) again.
        assertEquals(0, Color.alpha(canvas.getFinalBitmap().getPixel(60, 50)));
        assertEquals(255, Color.alpha(canvas.getFinalBitmap().getPixel(60, 150)));

        screen.findViewById(R.id.after_crop_redo).performClick();
        assertEquals(0, Color.alpha(canvas.getFinalBitmap().getPixel(60, 150)));

        // A new stroke after an undo drops what could have been redone.
        screen.findViewById(R.id.after_crop_undo).performClick();
        // This stroke clears y 50 from x 200 to 300; drawing it empties the redo history.
        drag(canvas, 200, 300, 100);
        screen.findViewById(R.id.after_crop_redo).performClick();
        // Redo has nothing left, so y 150 stays opaque.
        assertEquals(255, Color.alpha(canvas.getFinalBitmap().getPixel(60, 150)));
    }

    @Test
    public void tutorialOpensOnTheFirstVisitOnlyAndRunsToItsLastPage() {
        // No "FirstTime" value is stored, so this counts as a first visit.
        After_Crop first = show(After_Crop.class, new Intent());
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        TextView text = tutorial.findViewById(R.id.tutorial_text);
        assertEquals(first.getString(R.string.tutorial_text_1), text.getText().toString());

        // Each button click moves to the next page; the click after page 3 dismisses the dialog.
        tutorial.findViewById(R.id.tutorial_button).performClick();
        assertEquals(first.getString(R.string.tutorial_text_2), text.getText().toString());
        assertEquals(R.drawable.tut_2, shadowOf(((ImageView) tutorial.findViewById(R.id.tutorial_image)).getDrawable()).getCreatedFromResId());
        tutorial.findViewById(R.id.tutorial_button).performClick();
        assertEquals(first.getString(R.string.tutorial_text_3), text.getText().toString());
        tutorial.findViewById(R.id.tutorial_button).performClick();
        assertFalse(tutorial.isShowing());

        // Clearing the recorded dialog makes the null check below show that the second visit
        // opened none.
        ShadowDialog.reset();
        After_Crop second = show(After_Crop.class, new Intent());
        assertNull(ShadowDialog.getLatestDialog());
        // Help reopens the tutorial at page 1 even after it has been seen.
        second.findViewById(R.id.after_crop_help).performClick();
        text = ShadowDialog.getLatestDialog().findViewById(R.id.tutorial_text);
        assertEquals(first.getString(R.string.tutorial_text_1), text.getText().toString());
    }
}
