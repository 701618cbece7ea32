/*
 * Hosts the editing step after cropping: once the image area is laid out, it scales the crop
 * result from PhotqCrop_Activity to fit the screen, keeps it in the static mBit and adds a
 * CanvasView sized to it, wired to the two seek bars and the undo and redo controls. Pressing done
 * runs canvasView.getFinalBitmap on a worker thread behind a progress dialog, stores the result in
 * the static bitmap and opens Effect_Overlay when the dialog closes. A three-page tutorial dialog
 * opens by itself on the first visit, tracked by a "FirstTime" preference, and again from the help
 * button, with num holding the current page. The blur helpers build a blurred alpha mask from a
 * bitmap's shape, shrink or grow it, and clip the bitmap's pixels with it.
 */
package com.torrazo.pottedit;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrazo.pottedit.photqutils.ImageUtils;

public class After_Crop extends Activity {
    CanvasView canvasView;
    ImageView after_crop_back, after_crop_done, after_crop_help;
    ImageView after_crop_image;
    RelativeLayout after_crop_image_layout;
    TextView after_crop_text;
    SeekBar after_crop_seek_circle, after_crop_seek_offset;
    LinearLayout after_crop_undo, after_crop_redo;
    Typeface typeface;
    /**
     * Static so Masking_Activity can read them after this screen: mBit is the screen-fitted image
     * and bitmap the result of getFinalBitmap, set to null when that step fails.
     */
    static Bitmap mBit, bitmap;
    int relWidth, relHeight;
    /**
     * Current tutorial page as "1", "2" or "3"; the tutorial button advances it and the help
     * button resets it to "1" before reopening the dialog.
     */
    String num = "1";
    ImageView tutorial_image;
    ImageView tutorial_button;
    TextView tutorial_text;
    Context ads_context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photqafter_crop);
        ImageView selected_image = findViewById(R.id.selected_image);
        after_crop_back = findViewById(R.id.after_crop_back);
        after_crop_done = findViewById(R.id.after_crop_done);
        after_crop_image = findViewById(R.id.after_crop_image);
        after_crop_help = findViewById(R.id.after_crop_help);
        after_crop_text = findViewById(R.id.after_crop_text);
        after_crop_image_layout = findViewById(R.id.after_crop_image_layout);
        after_crop_seek_circle = findViewById(R.id.after_crop_seek_circle);
        after_crop_seek_offset = findViewById(R.id.after_crop_seek_offset);
        after_crop_undo = findViewById(R.id.after_crop_undo);
        after_crop_redo = findViewById(R.id.after_crop_redo);
        typeface = Typeface.createFromAsset(getAssets(), "arial-rounded-mt-bold-591be48a75654.ttf");
        after_crop_text.setTypeface(typeface);

        after_crop_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // An empty "ft" value means the tutorial was never shown; firstTime writes "one" there, so
        // it opens by itself only once per install.
        SharedPreferences pref = getSharedPreferences("FirstTime", MODE_PRIVATE);
        String no = pref.getString("ft", "");
        if (no.isEmpty())
            firstTime();
        after_crop_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num = "1";
                firstTime();
            }
        });
        after_crop_done.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Not cancelable, so the user cannot leave the dialog until the worker dismisses
                // it.
                final ProgressDialog ringProgressDialog = ProgressDialog.show(After_Crop.this, "", getResources().getString(R.string.plzwait), true);
                ringProgressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A null canvasView, when the layout runnable has not run yet or found no
                        // bitmap, throws a NullPointerException here, which also ends in bitmap =
                        // null and the error toast.
                        try {
                            // Runs off the UI thread. If getFinalBitmap throws, bitmap is cleared
                            // and the next screen does not open.
                            bitmap = canvasView.getFinalBitmap();
                            // Keeps the dialog up for an extra half second once the bitmap is
                            // ready.
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                            bitmap = null;
                        }
                        // Dialog.dismiss posts itself to the dialog's thread when called from
                        // another thread, so the dismiss listener runs on the UI thread.
                        ringProgressDialog.dismiss();
                    }
                }).start();
                // Navigation happens only on dismiss, so it always follows the worker; a failed
                // worker shows a toast instead.
                ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (bitmap == null) {
                            Toast.makeText(After_Crop.this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(After_Crop.this, Effect_Overlay.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                });

            }
        });
        // Posted so it runs on the UI thread after the layout is attached; the display metrics
        // then bound the space the image may take.
        after_crop_image_layout.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                relWidth = metrics.widthPixels;
                // Reserves 140 dp of height; on a 2340-pixel-tall screen where that converts to
                // 420 pixels, relHeight is 1920.
                relHeight = metrics.heightPixels - ImageUtils.dpToPx(getApplicationContext(), 140);

                // A null result means there is nothing to edit, so the else branch shows an error
                // and closes the activity.
                mBit = PhotqCrop_Activity.resizeBitmap(PhotqCrop_Activity.bit, relWidth, relHeight);
                if (mBit != null) {
                    // The container takes the bitmap's exact size so the CanvasView added to it
                    // covers the image one to one.
                    after_crop_image_layout.getLayoutParams().width = mBit.getWidth();
                    after_crop_image_layout.getLayoutParams().height = mBit.getHeight();
                    canvasView = new CanvasView(getApplicationContext(), mBit, after_crop_seek_circle, after_crop_seek_offset, after_crop_undo, after_crop_redo);
                    after_crop_image_layout.addView(canvasView);
                }
                else{
                    Toast.makeText(After_Crop.this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    /**
     * Clips bit to a blurred copy of its own shape: getBlurAlpha returns a shrunk mask in [0] and
     * a grown mask in [1], and two SRC_IN passes multiply bit's pixels by both masks' alpha.
     * Returns null when any step throws or runs out of memory.
     */
    private Bitmap processBlurEffect(Bitmap bit, int radius) {
        try {
            final Bitmap Bitx = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), bit.getConfig());
            final Bitmap alphax[] = getBlurAlpha(bit, radius);

            Canvas cx = new Canvas();
            cx.setBitmap(Bitx);
            Paint px = new Paint();
            px.setAntiAlias(true);
            // SRC_IN keeps the source colour scaled by the destination alpha, so drawing the mask
            // first and bit second gives bit limited to the grown mask.
            cx.drawBitmap(alphax[1], 0, 0, px);
            px.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            cx.drawBitmap(bit, 0, 0, px);

            Bitmap mainBit = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), bit.getConfig());
            Canvas canOut = new Canvas();
            canOut.setBitmap(mainBit);
            Paint p = new Paint();
            p.setAntiAlias(true);
            // Second pass repeats the clip with the shrunk mask; the result is bit scaled by both
            // mask alphas.
            canOut.drawBitmap(alphax[0], 0, 0, p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canOut.drawBitmap(Bitx, 0, 0, p);

            // Only the two masks are released here; mainBit is returned to the caller.
            alphax[0].recycle();
            alphax[1].recycle();
            return mainBit;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same steps as processBlurEffect, line for line.
     */
    private Bitmap processBlurEffect1(Bitmap bit, int radius) {
        try {
            final Bitmap Bitx = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), bit.getConfig());
            final Bitmap alphax[] = getBlurAlpha(bit, radius);

            Canvas cx = new Canvas();
            cx.setBitmap(Bitx);
            Paint px = new Paint();
            px.setAntiAlias(true);
            cx.drawBitmap(alphax[1], 0, 0, px);
            px.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            cx.drawBitmap(bit, 0, 0, px);

            Bitmap mainBit = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), bit.getConfig());
            Canvas canOut = new Canvas();
            canOut.setBitmap(mainBit);
            Paint p = new Paint();
            p.setAntiAlias(true);
            canOut.drawBitmap(alphax[0], 0, 0, p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canOut.drawBitmap(Bitx, 0, 0, p);

            alphax[0].recycle();
            alphax[1].recycle();
            return mainBit;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Extracts the alpha channel of bm, draws it through a normal blur of radius i into a new
     * bitmap of bm's size, and returns that blurred mask shrunk by i on each side in [0] and grown
     * by i on each side in [1].
     */
    public Bitmap[] getBlurAlpha(Bitmap bm, int i) {
        Bitmap bitAlpha = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
        Bitmap alpha = bm.extractAlpha();
        Canvas cAlpha = new Canvas();
        cAlpha.setBitmap(bitAlpha);
        Paint pAlpha = new Paint();
        pAlpha.setAntiAlias(true);
        pAlpha.setMaskFilter(new BlurMaskFilter(i, BlurMaskFilter.Blur.NORMAL));
        cAlpha.drawBitmap(alpha, 0, 0, pAlpha);

        Bitmap[] abitMap = new Bitmap[2];
        abitMap[0] = getresizedAlpha(bitAlpha, i);
        abitMap[1] = getresizedAlphaInc(bitAlpha, i);
        return abitMap;
    }

    /**
     * Scales the mask down by 2*i and redraws it at (i, i), pulling the shape inward around the
     * centre: a 100x100 mask with i = 5 becomes 90x90 drawn at (5, 5), leaving a 5-pixel empty
     * border.
     */
    public Bitmap getresizedAlpha(Bitmap bAlpha, int i) {
        Bitmap bitStroke = Bitmap.createBitmap(bAlpha.getWidth(), bAlpha.getHeight(), bAlpha.getConfig());
        // A width or height of 2*i or less makes createScaledBitmap throw
        // IllegalArgumentException, which the blur methods catch and turn into null.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bAlpha, bAlpha.getWidth() - (2 * i), bAlpha.getHeight() - (2 * i), true);
        Canvas cResize = new Canvas();
        cResize.setBitmap(bitStroke);
        cResize.drawBitmap(resizedBitmap, i, i, null);
        return bitStroke;
    }

    /**
     * Scales the mask up by 2*i and draws it at (-i, -i) so the centre stays put and the shape
     * spreads outward: 100x100 with i = 5 becomes 110x110, and 5 pixels on each side fall outside
     * the canvas.
     */
    public Bitmap getresizedAlphaInc(Bitmap bAlpha, int i) {
        Bitmap bitStroke = Bitmap.createBitmap(bAlpha.getWidth(), bAlpha.getHeight(), bAlpha.getConfig());
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bAlpha, bAlpha.getWidth() + (2 * i), bAlpha.getHeight() + (2 * i), true);
        Canvas cResize = new Canvas();
        cResize.setBitmap(bitStroke);
        cResize.drawBitmap(resizedBitmap, -i, -i, null);
        return bitStroke;
    }

    /**
     * Marks the tutorial as seen, then builds a title-less dialog whose button steps through the
     * pages with num and img_text.
     */
    public void firstTime() {
        SharedPreferences.Editor editor = getSharedPreferences("FirstTime", MODE_PRIVATE).edit();
        editor.putString("ft", "one");
        editor.apply();
        final Dialog dialog = new Dialog(After_Crop.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.photqtutorial_dialog, findViewById(R.id.tutorial_root_elements));
        dialog.setContentView(dialogView);
        tutorial_image = (ImageView) dialogView.findViewById(R.id.tutorial_image);
        tutorial_button = (ImageView) dialogView.findViewById(R.id.tutorial_button);
        tutorial_text = (TextView) dialogView.findViewById(R.id.tutorial_text);
        tutorial_text.setText(getResources().getString(R.string.tutorial_text_1));
        tutorial_text.setTypeface(typeface);
        tutorial_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages run 1 to 3; a tap on page 3 closes the dialog instead of advancing.
                if (num.equals("1")) {
                    num = "2";
                    img_text(num);
                } else if (num.equals("2")) {
                    num = "3";
                    img_text(num);
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_AppCompat_Dialog;
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ImageUtils.dpToPx(getApplicationContext(), 350);
        wlp.gravity = Gravity.CENTER;
        // Clears the dim flag so the editor stays fully visible behind the tutorial.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    public void img_text(String no) {
        if (no.equals("2")) {
            // Looks the drawable up by name, "tut_2" or "tut_3", at run time; getIdentifier
            // returns 0 when no resource has that name.
            int resId = getResources().getIdentifier("tut_" + no, "drawable", getPackageName());
            tutorial_image.setImageResource(resId);
            tutorial_text.setText(getResources().getString(R.string.tutorial_text_2));
        } else if (no.equals("3")) {
            int resId = getResources().getIdentifier("tut_" + no, "drawable", getPackageName());
            tutorial_image.setImageResource(resId);
            tutorial_text.setText(getResources().getString(R.string.tutorial_text_3));
            // The last page switches the button image to done, and its next tap dismisses the
            // dialog.
            tutorial_button.setBackground(getResources().getDrawable(R.drawable.done));
        }

    }
}
