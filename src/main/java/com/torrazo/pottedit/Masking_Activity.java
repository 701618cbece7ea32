/*
 * Cuts the region marked in After_Crop out of the fitted image and shows what remains, trimmed to
 * its non-transparent pixels. It reads the statics After_Crop.mBit and After_Crop.bitmap, so
 * After_Crop must have produced both before this activity starts, and it keeps the trimmed result
 * in the static bitmapTransparency. Done opens Masking_Effect and forwards the incoming "resId"
 * extra.
 */
package com.torrazo.pottedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Masking_Activity extends Activity {
    ImageView masking_back, masking_done;
    ImageView masking_image;
    RelativeLayout masking_image_layout;
    static Bitmap bitmapTransparency;
    Context ads_context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photqmasking_activity);

        masking_back = findViewById(R.id.masking_back);
        masking_done = findViewById(R.id.masking_done);
        masking_image = findViewById(R.id.masking_image);
        masking_image_layout = findViewById(R.id.masking_image_layout);
        masking_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        masking_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Masking_Activity.this, Masking_Effect.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // A missing extra is forwarded as 0.
                intent.putExtra("resId", getIntent().getIntExtra("resId", 0));
                startActivity(intent);
            }
        });
        // Sizes the container to the uncropped image, so the trimmed bitmap shown inside is
        // smaller than its frame.
        masking_image_layout.getLayoutParams().width = After_Crop.mBit.getWidth();
        masking_image_layout.getLayoutParams().height = After_Crop.mBit.getHeight();
        bitmapTransparency = getMaskedBit();
        bitmapTransparency = CropBitmapTransparency(bitmapTransparency);
        masking_image.setImageBitmap(bitmapTransparency);

    }

    private Bitmap getMaskedBit() {
        Bitmap resultBitmap = Bitmap.createBitmap(After_Crop.mBit.getWidth(), After_Crop.mBit.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(resultBitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT keeps the destination scaled by one minus the source alpha: mBit is erased where
        // bitmap is opaque, kept where it is clear, and left at half alpha under half-transparent
        // pixels.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mCanvas.drawBitmap(After_Crop.mBit, 0, 0, null);
        mCanvas.drawBitmap(After_Crop.bitmap, 0, 0, mPaint);
        mPaint.setXfermode(null);
        return resultBitmap;
    }

    /**
     * Scans every pixel for the bounding box of those with any alpha and crops to it: if only (3,
     * 4) and (7, 9) are visible, the box is x 3..7 and y 4..9, giving a 5x6 bitmap.
     */
    public static Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // Shifting the ARGB int right by 24 and masking with 255 leaves the alpha byte.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        // The minimums stay above the maximums only when no pixel had alpha; the null result
        // leaves the image view empty.
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }
}
