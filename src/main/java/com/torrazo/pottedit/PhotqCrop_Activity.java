/*
 * Loads the photo at PhotqMainActivity.photoPath, fits it under a 60 dp bar and lets the user pick
 * a region in a CropImageView. The loaded, the fitted and finally the cropped image all pass
 * through the static bit. Done fills bit from getCroppedImage before opening After_Crop with no
 * extras. A result for request code 1 with RESULT_OK replaces bit, and the shown image, with the
 * bitmap in the "data" extra.
 */
package com.torrazo.pottedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.torrazo.pottedit.photqutils.ImageUtils;

import java.io.IOException;

public class PhotqCrop_Activity extends Activity {

    ImageView crop_back, crop_done;
    TextView crop_text;
    CropImageView crop_image;

    RelativeLayout crop_image_layout;
    int centerRelWidth,centerRelHeight;
    /**
     * Static, so the picture outlives this activity instance and holds whichever stage was set
     * last.
     */
    static Bitmap bit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.photqcrop_activit);

        crop_back = findViewById(R.id.crop_back);
        crop_done = findViewById(R.id.crop_done);
        crop_image = findViewById(R.id.crop_image);
        crop_text = findViewById(R.id.crop_text);
        crop_image_layout = findViewById(R.id.crop_image_layout);

        Typeface crop = Typeface.createFromAsset(getAssets(),
                "arial-rounded-mt-bold-591be48a75654.ttf");

        crop_text.setTypeface(crop);

        // Posted so loading and sizing run once the layout is attached; a failed load shows an
        // error and closes the screen.
        crop_image_layout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    bit = ImageUtils.getImageBitmap(PhotqMainActivity.photoPath, getApplicationContext());

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    centerRelWidth = displayMetrics.widthPixels;
                    centerRelHeight = displayMetrics.heightPixels;

                    // Leaves room for the bar: if dpToPx gives 180 for 60 dp, a 1920 px tall
                    // screen leaves 1740.
                    centerRelHeight -= ImageUtils.dpToPx(PhotqCrop_Activity.this, 60);

                    // The photo is fitted into the screen below the 60 dp bar, and the layout
                    // takes its size.
                    bit = resizeBitmap(bit, centerRelWidth, centerRelHeight);
                    crop_image_layout.getLayoutParams().width = bit.getWidth();
                    crop_image_layout.getLayoutParams().height = bit.getHeight();

                    crop_image.setImageBitmap(bit);

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(PhotqCrop_Activity.this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

        crop_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        crop_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the chosen region is kept; it replaces the full fitted photo in bit.
                bit = crop_image.getCroppedImage();

                Intent after_crop = new Intent(PhotqCrop_Activity.this, After_Crop.class);
                after_crop.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(after_crop);
            }
        });
    }

    /**
     * Uses the same fit as Masking_Effect.resizeBitmap. For example, 3000x4000 into 1080x1740 is
     * too wide and its scaled height 1440 fits, so it becomes 1080x1440; 800x2000 is only too tall
     * and its scaled width 696 fits, so it becomes 696x1740.
     */
    public static Bitmap resizeBitmap(Bitmap sBmp, int resizeW, int resizeH)
    {
        if (sBmp == null) return null;

        float nW, nH;
        float rW, rH;
        float w = sBmp.getWidth();
        float h = sBmp.getHeight();
        rW = w / h;
        rH = h / w;

        nW = resizeW;
        nH = resizeH;

        // fit into resizeW x resizeH keeping the aspect ratio; smaller images are scaled up
        if (w > resizeW) {
            float tH = resizeW * rH;
            if (tH > resizeH) {
                nW = resizeH * rW;
            } else {
                nH = tH;
            }
        } else if (h > resizeH) {
            float tW = resizeH * rW;
            if (tW > resizeW) {
                nH = resizeW * rH;
            } else {
                nW = tW;
            }
        } else {
            if (resizeW * rH > resizeH) {
                nW = resizeH * rW;
            } else {
                nH = resizeW * rH;
            }
        }

        return Bitmap.createScaledBitmap(sBmp, (int) nW, (int) nH, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled; other requests and cancelled results leave the crop view
        // unchanged.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                bit = data.getExtras().getParcelable("data");
                crop_image.setImageBitmap(bit);
            }
        }
    }
}
