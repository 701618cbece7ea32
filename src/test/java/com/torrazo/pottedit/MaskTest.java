/*
 * Follows the masking path through each screen: Extra_Modifications, then Masking_Activity, then
 * Masking_Effect, then Photo_Edit. Each next intent is taken from the previous screen with
 * Screens.awaitStart and opened with Screens.show. Pictures pass between screens in static fields,
 * so each test sets the ones it depends on. The effect id travels as the "resId" extra.
 */
package com.torrazo.pottedit;

import static com.torrazo.pottedit.Screens.awaitStart;
import static com.torrazo.pottedit.Screens.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaskTest {

    @Test
    public void brushedPartIsCutOutOntoTheChosenEffectAndHandedToPhotoEdit() throws Exception {
        Screens.brushLeftHalf();
        // Extra_Modifications shows this static, so it needs a picture before it opens.
        Effect_Overlay.readyToExtraEdit = After_Crop.mBit;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Extra_Modifications.class)
                .putExtra("resId", R.drawable.effect_4_2);
        Extra_Modifications extra = show(open);

        extra.findViewById(R.id.extra_mask).performClick();
        // Opens the intent that the mask click started.
        Masking_Activity masking = show(awaitStart(extra));
        // The brushed half, trimmed: 100x150 of the photo.
        assertEquals(100, Masking_Activity.bitmapTransparency.getWidth());
        assertEquals(150, Masking_Activity.bitmapTransparency.getHeight());
        assertEquals(Color.BLUE, Masking_Activity.bitmapTransparency.getPixel(50, 75));

        masking.findViewById(R.id.masking_done).performClick();
        Intent toEffect = awaitStart(masking);
        // The id passes unchanged through Extra_Modifications and Masking_Activity.
        assertEquals(R.drawable.effect_4_2, toEffect.getIntExtra("resId", 0));
        Masking_Effect effect = show(toEffect);

        // The effect fills the 320x320 square; the cutout, fitted to 224 px, sits in its centre.
        ViewGroup layout = effect.findViewById(R.id.masking_effect_image_layout);
        Bitmap shown = ((BitmapDrawable) ((ImageView) layout.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(320, shown.getWidth());
        // (5,5) lies outside the centred cutout, so the effect shows there.
        assertEquals(EffectOverlayTest.colourOf(R.drawable.effect_4_2), shown.getPixel(5, 5));
        // (160,160) is the centre of the 320 px square, and the cutout is centred, so that point
        // shows the photo.
        assertEquals(Color.BLUE, shown.getPixel(160, 160));

        effect.findViewById(R.id.masking_effect_done).performClick();
        assertEquals(Photo_Edit.class.getName(), awaitStart(effect).getComponent().getClassName());
        // Photo_Edit receives the 320x320 composite, not the 200x150 photo.
        assertEquals(320, PhotqMainActivity.mBitmap.getWidth());
        assertEquals(320, PhotqMainActivity.mBitmap.getHeight());
    }

    @Test
    public void nothingBrushedLeavesNoCutoutAndTheEffectScreenCloses() {
        // Both After_Crop statics hold an unbrushed blue picture, so nothing is picked to cut out.
        After_Crop.mBit = Screens.solid(200, 150, Color.BLUE);
        After_Crop.bitmap = After_Crop.mBit.copy(Bitmap.Config.ARGB_8888, true);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Masking_Effect.class)
                .putExtra("resId", R.drawable.effect_4_2);
        Masking_Effect effect = show(open);
        // The screen finishes during creation and shows error_while_saving instead of an empty
        // composite.
        assertTrue(effect.isFinishing());
        assertEquals(effect.getString(R.string.error_while_saving), ShadowToast.getTextOfLatestToast());
    }
}
