/*
 * Tests the save end of the flow. These cover composing on Effect_Overlay, saving from Photo_Edit
 * into a DCIM/Effect folder with a logo in the corner, and saving failures when that folder can't
 * be written. They also check sharing from Save_Share and leaving it. Photo_Edit starts saving as
 * soon as it is shown, so the tests wait for the intent it starts, or for its dialog to close,
 * rather than clicking.
 */
package com.torrazo.pottedit;

import static com.torrazo.pottedit.Screens.awaitStart;
import static com.torrazo.pottedit.Screens.show;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    /**
     * Expected colour of a pixel inside the logo in the saved PNG's bottom-right corner.
     */
    static final int LOGO = 0xFFE65100;

    @Test
    public void composedPictureIsSavedWithTheLogoAndShown() throws Exception {
        Screens.brushLeftHalf();
        Effect_Overlay overlay = show(Effect_Overlay.class, new Intent());
        overlay.findViewById(R.id.effect_overlay_done).performClick();
        Intent toExtra = awaitStart(overlay);
        assertEquals(R.drawable.effect_1_1, toExtra.getIntExtra("resId", 0));
        // The composite keeps the 200 px width of the brushed photo.
        assertEquals(200, Effect_Overlay.readyToExtraEdit.getWidth());

        Extra_Modifications extra = show(toExtra);
        extra.findViewById(R.id.extra_save).performClick();
        assertSame(Effect_Overlay.readyToExtraEdit, PhotqMainActivity.mBitmap);
        Photo_Edit edit = show(awaitStart(extra));
        // Photo_Edit moves on to Save_Share after a successful save without any click.
        Intent toShare = awaitStart(edit);
        assertEquals(Save_Share.class.getName(), toShare.getComponent().getClassName());
        assertTrue(toShare.getBooleanExtra("fromEditor", false));

        // The "uri" extra holds a file path, so it is wrapped in a File directly.
        File saved = new File(toShare.getStringExtra("uri"));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Effect");
        assertEquals(folder, saved.getParentFile());
        // The name is "Photo_" followed by digits and ".png".
        assertTrue(saved.getName().matches("Photo_\\d+\\.png"));
        // The 200x150 picture fills the 320 px wide screen: 320x240, the logo in its corner, the
        // photo in the picked left half.
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // Scaling to fill 320 px gives a factor of 320/200 = 1.6, so 150 becomes 240.
        assertEquals(320, png.getWidth());
        assertEquals(240, png.getHeight());
        // (5,5) lies in the picked left half, so it keeps the blue photo.
        assertEquals(Color.BLUE, png.getPixel(5, 5));
        // (318,238) is two pixels in from the bottom-right corner, where the logo is drawn.
        assertEquals(LOGO, png.getPixel(318, 238));
    }

    @Test
    public void aFolderThatCannotBeWrittenShowsWhyAndOpensNoShareScreen() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File effect = new File(dcim, "Effect");
        // A file where the folder should be: no picture can go in it.
        effect.createNewFile();
        assertSavingFails(R.string.error_while_saving);
        // A link to a place under a file, as on storage that can't be written: the folder can't
        // be created.
        effect.delete();
        File blocker = new File(dcim, "blocker");
        blocker.createNewFile();
        // Effect is now a link to a path under a regular file, so no directory can be created
        // through it.
        Files.createSymbolicLink(effect.toPath(), new File(blocker, "Effect").toPath());
        assertSavingFails(R.string.create_dir_err);
    }

    static void assertSavingFails(int message) throws InterruptedException {
        // Sets a fresh picture each time so Photo_Edit has something to save.
        PhotqMainActivity.mBitmap = Screens.solid(200, 150, Color.BLUE);
        Photo_Edit edit = show(Photo_Edit.class, new Intent());
        Dialog saving = ShadowDialog.getLatestDialog();
        // Polls up to 500 times at 20 ms (about 10 s at most), running the main looper so posted
        // work completes; it stops once the dialog is hidden.
        for (int i = 0; i < 500 && saving.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(saving.isShowing());
        assertEquals(edit.getString(message), ShadowToast.getTextOfLatestToast());
        // A failed save starts no Save_Share screen.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void shareSendsThePngAndBackReturnsToTheMainScreen() throws Exception {
        // A device has one external storage; the test host keeps its root apart from DCIM's.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Effect");
        folder.mkdirs();
        File png = new File(folder, "Photo_1.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Screens.solid(40, 30, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Save_Share.class)
                .putExtra("uri", png.getPath()).putExtra("fromEditor", true);
        Save_Share share = show(open);

        share.findViewById(R.id.save_share_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content Uri rather than a file path; reading it through the resolver returns exactly
        // the PNG's bytes.
        assertEquals("content", stream.getScheme());
        try (InputStream in = share.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }

        share.onBackPressed();
        Intent back = shadowOf(share).getNextStartedActivity();
        assertEquals(PhotqMainActivity.class.getName(), back.getComponent().getClassName());
        // Back starts the main screen with CLEAR_TOP and finishes this screen.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(share.isFinishing());
    }
}
