/*
 * Blends a chosen effect image through a shape cut from After_Crop's bitmaps, then hands the
 * result to Photo_Edit. onCreate decodes the effect resource named by the "resId" extra and scales
 * it to a square on the shorter screen side. It builds the shape by erasing After_Crop.bitmap from
 * After_Crop.mBit, trimming the transparent margin and scaling it to 70% of that side.
 * Masking_Canvas gets both bitmaps, and getMasked paints the effect only inside the centred shape,
 * giving an overlay whose opacity follows the seek bar. Done captures the whole layout into
 * PhotqMainActivity.mBitmap.
 */
package com.torrazo.pottedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

public class Masking_Effect extends Activity {

    ImageView masking_effect_back, masking_effect_done,masking_effect_image;
    RelativeLayout masking_effect_image_layout;
    SeekBar masking_effect_alpha;

    /**
     * The effect and shape each pass through decoded, scaled and trimmed stages; newEffectBitmap
     * and newCropBitmap must both be set before getMasked runs.
     */
    Bitmap effectBitmap, newEffectBitmap, newCropBitmap,bitmapTransparency,cropTrans;
    /**
     * The *Mid fields are half-sizes that getMasked writes and then uses to centre the shape on
     * the effect.
     */
    int shorterSide,screenWidth , screenHeight,effectWidthMid,effectHeightMid,cropWidthMid,cropHeightMid,newResizeValue ;
    Context ads_context = this;
    Masking_Canvas masking_canvas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photqmasking_effect);

        masking_effect_back = findViewById(R.id.masking_effect_back);
        masking_effect_done = findViewById(R.id.masking_effect_done);
        masking_effect_image = findViewById(R.id.masking_effect_image);
        masking_effect_image_layout = findViewById(R.id.masking_effect_image_layout);
        masking_effect_alpha = findViewById(R.id.masking_effect_alpha);

        masking_effect_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        masking_effect_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the layout at the overlay's current opacity into the static
                // PhotqMainActivity.mBitmap, which Photo_Edit reads when it opens; no extras are
                // passed.
                PhotqMainActivity.mBitmap = Effect_Overlay.viewToBitmap(masking_effect_image_layout);
                Intent intent = new Intent(Masking_Effect.this, Photo_Edit.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        // Defaults to 0 when the extra is missing.
        int resId = getIntent().getIntExtra("resId", 0);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // The square target takes the shorter screen side, so it fits in either orientation. For
        // example, 1080x1920 gives 1080.
        if (screenWidth > screenHeight) {
            shorterSide = screenHeight;
        } else {
            shorterSide = screenWidth;
        }

        effectBitmap = BitmapFactory.decodeResource(getResources(), resId);
        newEffectBitmap = resizeBitmap(effectBitmap,shorterSide, shorterSide);

        // The layout takes the scaled effect's size, so the frame captured on Done matches the
        // effect.
        masking_effect_image_layout.getLayoutParams().width = newEffectBitmap.getWidth();
        masking_effect_image_layout.getLayoutParams().height = newEffectBitmap.getHeight();

        // The shape's box is 70% of the square, truncated: 1080 gives 756.
        newResizeValue = (int) (shorterSide * 0.7);

        // The order matters: cut the shape out, trim its transparent border, then scale it. If the
        // cutout is fully transparent, trimming returns null, and resizeBitmap passes that null
        // on; with nothing to place, the screen closes.
        bitmapTransparency = getMaskedBit();
        bitmapTransparency = CropBitmapTransparency(bitmapTransparency);
        newCropBitmap = resizeBitmap(bitmapTransparency,newResizeValue,newResizeValue);
        if (newCropBitmap == null) {
            Toast.makeText(Masking_Effect.this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Masking_Canvas receives the full effect and the scaled shape; at index 0 it is drawn
        // first, so it sits beneath the layout's other children.
        masking_canvas = new Masking_Canvas(getApplicationContext(),
                newEffectBitmap, newCropBitmap);
        masking_effect_image_layout.addView(masking_canvas, 0);

        // getMasked reads newCropBitmap's size, so it can only run after the null check above.
        cropTrans = getMasked();
        masking_effect_image.setImageBitmap(cropTrans);
        // The overlay starts at the seek bar's current progress, and every later change is applied
        // directly as the image alpha.
        masking_effect_image.setImageAlpha(masking_effect_alpha.getProgress());

        masking_effect_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                masking_effect_image.setImageAlpha(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Returns null for null input; otherwise scales to the largest size that fits the box with the
     * source's aspect ratio, truncating the float sizes to ints.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth,int newHeight) {
        if (bitmap == null) {
            return null;
        }

        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float ratioW = w / h;
        float ratioH = h / w;
        float newW = newWidth;
        float newH = newHeight;

        // fit into newWidth x newHeight keeping the aspect ratio; smaller images are scaled up
        if (w > newWidth) {
            // Too wide: fit by width unless the height would then overflow. For example, 2000x4000
            // into 1080x1080 gives a scaled height of 2160, so the height wins and the result is
            // 540x1080.
            float scaledH = newWidth * ratioH;
            if (scaledH > newHeight) {
                newW = newHeight * ratioW;
            } else {
                newH = scaledH;
            }
        } 
        else if (h > newHeight) {
            float scaledW = newHeight * ratioW;
            if (scaledW > newWidth) {
                newH = newWidth * ratioH;
            } else {
                newW = scaledW;
            }
        } else {
            // Images already within the box are fitted by height when fitting by width would
            // overflow it. For example, 400x300 into 1080x1080 gives 1080x810.
            if (newWidth * ratioH > newHeight) {
            	newW = newHeight * ratioW;
            } else {
            	newH = newWidth * ratioH;
            }
        }

        // The last argument turns bilinear filtering off while scaling.
        return Bitmap.createScaledBitmap(bitmap, (int) newW, (int) newH, false);
    }

    /**
     * Draws the shape centred on a transparent canvas the size of the effect, then draws the
     * effect with SRC_IN, so only the effect's pixels where the shape has alpha survive. For
     * example, a 1080x1080 effect and a 756x500 shape give an offset of (540-378, 540-250) = (162,
     * 290).
     */
    private Bitmap getMasked() {
        effectWidthMid = newEffectBitmap.getWidth()/2;
        effectHeightMid = newEffectBitmap.getHeight()/2;

        cropWidthMid = newCropBitmap.getWidth() /2;
        cropHeightMid = newCropBitmap.getHeight() /2 ;

        Bitmap output = Bitmap.createBitmap(newEffectBitmap.getWidth(),
                newEffectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The order is required: SRC_IN keeps the source only where the destination drawn first
        // has alpha.
        canvas.drawBitmap(newCropBitmap,
                effectWidthMid-cropWidthMid, effectHeightMid-cropHeightMid, null);
        canvas.drawBitmap(newEffectBitmap, 0, 0, paint);
        paint.setXfermode(null);

        return output;
    }

    /**
     * Copies After_Crop.mBit, then draws After_Crop.bitmap over it with DST_OUT, which clears the
     * copy wherever that bitmap is opaque and thins it where it is translucent. Both are drawn at
     * 0,0 and the output has mBit's size, so anything of After_Crop.bitmap outside that area has
     * no effect.
     */
    private Bitmap getMaskedBit() {
        Bitmap output = Bitmap.createBitmap(After_Crop.mBit.getWidth(),
                After_Crop.mBit.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(After_Crop.mBit, 0, 0, null);
        canvas.drawBitmap(After_Crop.bitmap, 0, 0, paint);
        paint.setXfermode(null);

        return output;
    }

    /**
     * Reads every pixel with getPixel, so the cost grows with the full area. The start values put
     * each minimum past its maximum, so the bounds stay crossed unless some pixel has alpha. For
     * example, opaque pixels only at (3,5) and (10,7) give an 8x3 bitmap starting at (3,5).
     */
    public static Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int; masking with 255 drops the sign bits the
                // shift carries down.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) // pixel is not 100% transparent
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
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }
}
