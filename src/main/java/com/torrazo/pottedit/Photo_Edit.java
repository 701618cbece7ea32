/*
 * Turns the image left in PhotqMainActivity.mBitmap into a saved file, then opens Save_Share. Once
 * the layout is posted, the image is fitted to the screen and shown, then captured back from the
 * layout. Effect_Overlay.CropBitmapTransparency trims its transparent margin, and
 * ImageUtils.mergelogo merges in a snapshot of logo_ll. saveBitmap writes the result as a PNG on a
 * worker thread and sets the field filename, which tells the dialog's dismiss listener whether to
 * move on. If trimming returns null, nothing is saved and the screen stays as it is.
 */
package com.torrazo.pottedit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torrazo.pottedit.photqutils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;

public class Photo_Edit extends Activity {

    ImageView phot_edit_image;
    LinearLayout logo_ll;

    RelativeLayout photo_edit_image_layout;
    Bitmap bitmap;
    String filename;
    /**
     * The screen size in pixels, used as the box the image is fitted into.
     */
    int relWidth,relHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photqphoto_edit);

        phot_edit_image = findViewById(R.id.phot_edit_image);
        photo_edit_image_layout = findViewById(R.id.photo_edit_image_layout);
        logo_ll = findViewById(R.id.logo_ll);

        // Posting defers the work until the layout is attached, so the views exist before their
        // drawing caches are taken.
        photo_edit_image_layout.post(new Runnable() {
            @Override
            public void run() {

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                relWidth = displayMetrics.widthPixels;
                relHeight = displayMetrics.heightPixels;

                // Uses the same fit as PhotqCrop_Activity.resizeBitmap, with the whole screen as
                // the box.
                bitmap = PhotqCrop_Activity.resizeBitmap(PhotqMainActivity.mBitmap, relWidth, relHeight);

                photo_edit_image_layout.getLayoutParams().width = bitmap.getWidth();
                photo_edit_image_layout.getLayoutParams().height = bitmap.getHeight();

                phot_edit_image.setImageBitmap(bitmap);

                // The image is read back from the layout's drawing cache, so the saved image is
                // what the layout draws, not the fitted bitmap itself.
                bitmap = viewToBitmap(photo_edit_image_layout);
                bitmap = Effect_Overlay.CropBitmapTransparency(bitmap);

                if (bitmap != null) {
                    // logo_ll is visible only long enough to build its drawing cache; the copy is
                    // taken before the cache is turned off, and the view goes back to invisible.
                    logo_ll.setVisibility(View.VISIBLE);
                    logo_ll.setDrawingCacheEnabled(true);
                    Bitmap logo = Bitmap.createBitmap(logo_ll.getDrawingCache());
                    logo_ll.setDrawingCacheEnabled(false);
                    logo_ll.setVisibility(View.INVISIBLE);
                    bitmap = ImageUtils.mergelogo(bitmap, logo);

                    // PNG keeps any alpha the merged image has, which JPEG would drop.
                    saveBitmap(true);
                }
            }
        });
    }

    /**
     * createBitmap copies the drawing cache, so the returned bitmap outlives the cache being
     * turned off right after.
     */
    private Bitmap viewToBitmap(RelativeLayout layout) {
        layout.setDrawingCacheEnabled(true);
        Bitmap newbitmap = Bitmap.createBitmap(layout.getDrawingCache());
        layout.setDrawingCacheEnabled(false);
        return newbitmap;
    }

    /**
     * The worker thread that saves has no looper to toast on, so the toast is posted to the UI
     * thread.
     */
    private void showError(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getResources().getString(message),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The write runs on a worker thread behind a non-cancelable dialog. Dismissing that dialog is
     * what moves on to Save_Share. If the folder or the file can't be written, a toast says so and
     * this screen stays.
     */
    private void saveBitmap(final boolean png) {
        final ProgressDialog ringProgressDialog = ProgressDialog.show(Photo_Edit.this, "",
                getResources().getString(R.string.save_image_), true);
        ringProgressDialog.setCancelable(false);

        new Thread(new Runnable() {
            public void run() {
                try {

                    // Files go to an Effect folder under the public DCIM directory; the check
                    // passes if the folder already exists or mkdirs creates it.
                    File path = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                            + "/Effect");
                    if (path.exists() || path.mkdirs()) {
                        // The millisecond clock gives each save a new name of the form
                        // Photo_<millis> with the chosen extension.
                        String filenamedate = "Photo_" + System.currentTimeMillis();
                        String path_name;
                        if (png) {
                            path_name = filenamedate + ".png";
                        } else {
                            path_name = filenamedate + ".jpg";
                        }

                        // filename is the field the dismiss listener reads; it is set here before
                        // writing and reset to null if writing fails.
                        filename = path.getPath() + File.separator + path_name;

                        File file = new File(filename);
                        try {
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            // try-with-resources closes the stream even if compress throws;
                            // quality 100 only matters for JPEG, since PNG is lossless.
                            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                                if (png) {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                                            fileOutputStream);
                                } else {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                            fileOutputStream);
                                }
                                fileOutputStream.flush();
                            }

                            // The bitmap is recycled once written, so it must not be drawn or
                            // saved again after this point.
                            bitmap.recycle();
                            bitmap = null;

                            // Asks the media scanner to index the new file so it shows up in
                            // gallery apps.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // No file to share: the dismiss below then keeps this screen open.
                            filename = null;
                            showError(R.string.error_while_saving);
                        }

                        // The pause keeps the dialog up for at least a second, on success or
                        // failure, before the dismissal triggers the listener.
                        Thread.sleep(1000);
                        ringProgressDialog.dismiss();

                    } 
                    else {
                        // No folder: this path never sets filename, so the dismissal keeps the
                        // screen open.
                        showError(R.string.create_dir_err);
                        ringProgressDialog.dismiss();
                    }

                } 
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (filename == null) {
                    return;
                }
                // With a saved file, Save_Share gets its path under "uri" and "fromEditor" set to
                // true; finish means Back does not return to this screen.
                Intent sharing = new Intent(Photo_Edit.this, Save_Share.class);
                sharing.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                sharing.putExtra("uri", filename);
                sharing.putExtra("fromEditor", true);
                startActivity(sharing);
                finish();
            }
        });
    }
}
