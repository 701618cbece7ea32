/*
 * Robolectric tests of Effect_Overlay. Each test starts from the state Screens.brushLeftHalf
 * leaves, in which the left half of the picture is picked. The tests read the static bitmaps the
 * screen publishes (firstImage and origPlusOverlay) and its resourceId field to see which effect
 * is applied and where it shows. The type menu is driven by calling the popup's stored click
 * listener directly.
 */
package com.torrazo.pottedit;

import static com.torrazo.pottedit.Screens.show;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class EffectOverlayTest {

    /**
     * Effect_Overlay reads static state, so this resets it before every test and each one starts
     * from the same brushed picture.
     */
    @Before
    public void brushed() {
        Screens.brushLeftHalf();
    }

    /**
     * Decodes the drawable and returns its top-left pixel; tests use this as the expected colour
     * wherever an effect should show through.
     */
    static int colourOf(int drawable) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(0, 0);
    }

    @Test
    public void opensWithTheFirstEffectOverThePhotoOutsideThePickedArea() {
        Effect_Overlay screen = show(Effect_Overlay.class, new Intent());
        // With no "resId" extra, the screen starts with the first effect.
        assertEquals(R.drawable.effect_1_1, screen.resourceId);

        // The picked half shows the photo; the overlay lays the effect over the rest.
        assertEquals(Color.BLUE, Effect_Overlay.firstImage.getPixel(50, 75));
        // Alpha 0 at (50,75), inside the picked left half, means the overlay is clear there; at
        // (150,75), in the right half, it carries the effect colour.
        assertEquals(0, Color.alpha(Effect_Overlay.origPlusOverlay.getPixel(50, 75)));
        assertEquals(colourOf(R.drawable.effect_1_1), Effect_Overlay.origPlusOverlay.getPixel(150, 75));

        ViewGroup row = screen.findViewById(R.id.effect_overlay_hori_linear1);
        // The first row holds 30 thumbnails, and its container is the one shown at start.
        assertEquals(30, row.getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.blend_RR1).getVisibility());
    }

    @Test
    public void menuSwitchesRowsAndAStackedThumbnailRecomposes() {
        Effect_Overlay screen = show(Effect_Overlay.class, new Intent());
        screen.findViewById(R.id.blend_type).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item index 2 is the third menu entry; it shows row container 3 and hides row 1.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.blend_RR3).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.blend_RR1).getVisibility());

        // The second thumbnail of the Nature row stacks effect_1_3 (mode 2).
        ViewGroup thumbnail = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.effect_overlay_hori_linear3)).getChildAt(1);
        // The clickable view is the first child inside the thumbnail's layout.
        thumbnail.getChildAt(0).performClick();
        assertEquals(R.drawable.effect_1_3, screen.resourceId);
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.effect_original_image)).getDrawable()).getBitmap();
        assertEquals(colourOf(R.drawable.effect_1_3), shown.getPixel(150, 10));
        // After this effect is applied, the overlay holds the photo in the picked half and is
        // clear on the right, the reverse of the first effect.
        assertEquals(Color.BLUE, Effect_Overlay.origPlusOverlay.getPixel(50, 75));
        assertEquals(0, Color.alpha(Effect_Overlay.origPlusOverlay.getPixel(150, 75)));
    }

    @Test
    public void seekBarSetsTheOverlayAlpha() {
        Effect_Overlay screen = show(Effect_Overlay.class, new Intent());
        ImageView overlay = screen.findViewById(R.id.effect_overlay_image);
        SeekBar seek = screen.findViewById(R.id.effect_overlay_seek);
        // The overlay's alpha starts equal to the seek bar, and progress 77 gives image alpha 77,
        // so progress maps one-to-one to alpha.
        assertEquals(seek.getProgress(), overlay.getImageAlpha());
        seek.setProgress(77);
        assertEquals(77, overlay.getImageAlpha());
    }
}
