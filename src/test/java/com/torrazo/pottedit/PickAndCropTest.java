/*
 * Tests the start of the flow: picking from the gallery, decoding the photo and fitting it to the
 * screen, cropping, and the failure when the picked Uri is not an image. Photos are written as PNG
 * files to the app cache and passed as file: Uris in place of a gallery's Uri. The crop screen
 * reads PhotqMainActivity.photoPath and publishes its bitmap in PhotqCrop_Activity.bit.
 */
package com.torrazo.pottedit;

import static com.torrazo.pottedit.Screens.awaitStart;
import static com.torrazo.pottedit.Screens.show;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.edmodo.cropper.CropImageView;
import com.torrazo.pottedit.photqutils.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PickAndCropTest {

    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Static fields outlive a single test, so they are cleared to keep one test's values out
        // of the next.
        PhotqMainActivity.photoPath = null;
        PhotqCrop_Activity.bit = null;
    }

    @Test
    public void pickedPhotoIsFittedCroppedAndHandedToAfterCrop() throws Exception {
        // 640x480 is twice the 320x470 test screen's width, so it comes back as 320x240.
        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // getImageBitmap takes the smaller ratio, min(320/640, 470/480) = 0.5.
            Screens.solid(640, 480, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // With the permission granted, no request is started on create, so the next started intent
        // is the gallery pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotqMainActivity main = show(PhotqMainActivity.class, new Intent());
        main.findViewById(R.id.main_gallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Stands in for the picker returning the file Uri with RESULT_OK.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent toCrop = awaitStart(main);
        assertEquals(PhotqCrop_Activity.class.getName(), toCrop.getComponent().getClassName());
        PhotqCrop_Activity crop = show(toCrop);
        assertEquals(320, PhotqCrop_Activity.bit.getWidth());
        assertEquals(240, PhotqCrop_Activity.bit.getHeight());

        crop.findViewById(R.id.crop_done).performClick();
        assertEquals(After_Crop.class.getName(), awaitStart(crop).getComponent().getClassName());
        // The crop view's result has the same size as the published bit.
        Bitmap cropped = ((CropImageView) crop.findViewById(R.id.crop_image)).getCroppedImage();
        assertEquals(cropped.getWidth(), PhotqCrop_Activity.bit.getWidth());
        assertEquals(cropped.getHeight(), PhotqCrop_Activity.bit.getHeight());
        // The default crop window is narrower than the full 320 px image, which shows bit holds
        // the cropped part rather than the whole photo.
        assertTrue(cropped.getWidth() < 320 && cropped.getWidth() > 0);
    }

    @Test
    public void freshStartAsksForStorageAndACancelledPickStaysOnTheMainScreen() {
        PhotqMainActivity main = show(PhotqMainActivity.class, new Intent());
        // Without a grant, the first intent started is the permission request, and it names only
        // the storage permission.
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        main.findViewById(R.id.main_gallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // A cancelled pick comes back with null data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // Nothing is started and photoPath stays null.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(PhotqMainActivity.photoPath);
    }

    @Test
    public void pathThatIsNotAnImageClosesTheCropWithAToast() throws Exception {
        File text = new File(context.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        String path = Uri.fromFile(text).toString();
        // The text file decodes to null, which getImageBitmap turns into IOException.
        assertThrows(IOException.class, () -> ImageUtils.getImageBitmap(path, context));
        // A missing file fails when it is opened, with an IOException.
        assertThrows(IOException.class, () -> ImageUtils.getImageBitmap(path + ".missing", context));

        PhotqMainActivity.photoPath = path;
        PhotqCrop_Activity crop = show(new Intent(context, PhotqCrop_Activity.class));
        // On failure no bitmap is published, and the crop screen closes with a toast.
        assertNull(PhotqCrop_Activity.bit);
        assertTrue(crop.isFinishing());
        assertEquals(context.getString(R.string.error_while_saving), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tallPhotoFitsTheCropAreaBelowTheBar() throws Exception {
        File photo = new File(context.getCacheDir(), "tall.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Screens.solid(300, 940, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotqMainActivity.photoPath = Uri.fromFile(photo).toString();
        // getImageBitmap alone would give 150x470, since min(320/300, 470/940) = 0.5; the crop
        // screen then fits the height to the smaller crop area.
        PhotqCrop_Activity crop = show(new Intent(context, PhotqCrop_Activity.class));
        // The 470 px tall test screen less the 60 dp bar leaves 410 px.
        assertEquals(410, PhotqCrop_Activity.bit.getHeight());
        assertEquals(410, crop.findViewById(R.id.crop_image_layout).getLayoutParams().height);
    }
}
