/*
 * Shows a base bitmap with newCropBitmap drawn centred on top, both composed into a new ARGB_8888
 * bitmap that becomes the view's image; every setImageBitmap call recomposes with the stored
 * newCropBitmap.
 */
package com.torrazo.pottedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.appcompat.widget.AppCompatImageView;

public class Masking_Canvas extends AppCompatImageView {
    Canvas mCanvas;
    Bitmap newCropBitmap;
    int mBitWidth;
    int mBitHeight;
    int effectWidthMid;
    int effectHeightMid;
    int cropWidthMid;
    int cropBitWidth;
    int cropBitHeight;
    int cropHeightMid;

    public Masking_Canvas(Context context, Bitmap mBit, Bitmap newCropBitmap) {
        super(context);
        // Assigned before setImageBitmap, which reads it.
        this.newCropBitmap = newCropBitmap;
        setImageBitmap(mBit);

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitWidth = bm.getWidth();
        effectWidthMid = mBitWidth / 2;
        mBitHeight = bm.getHeight();
        effectHeightMid = mBitHeight / 2;
        cropBitWidth = newCropBitmap.getWidth();
        cropWidthMid = cropBitWidth / 2;
        cropBitHeight = newCropBitmap.getHeight();
        cropHeightMid = cropBitHeight / 2;
        Bitmap workingBitmap = Bitmap.createBitmap(mBitWidth, mBitHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(workingBitmap);
        mCanvas.drawBitmap(bm, 0, 0, null);
        // Centres by halving both sizes: an 801x600 base and a 200x100 overlay give the offset
        // (400 - 100, 300 - 50) = (300, 250).
        mCanvas.drawBitmap(newCropBitmap, effectWidthMid - cropWidthMid, effectHeightMid - cropHeightMid, null);
        super.setImageBitmap(workingBitmap);
    }
}
