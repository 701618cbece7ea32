/*
 * Layers a chosen effect drawable onto the image held in the static bitmaps After_Crop.mBit and
 * After_Crop.bitmap, lets the user set the overlay view's opacity and a GPU blend mode, and passes
 * the result to Extra_Modifications. A thumbnail tap stores a drawable id in resourceId, then
 * modifyOverlay or modifyImage rebuilds firstImage and origPlusOverlay through Canvas helpers that
 * share static fields, so each helper needs the earlier ones to have run. applyBlend combines
 * those two bitmaps, and the done button snapshots the image layout, trims transparent borders on
 * a worker thread and opens the next screen once its progress dialog closes.
 */
package com.torrazo.pottedit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torrazo.pottedit.photqutils.ImageUtils;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class Effect_Overlay extends Activity {
    /**
     * Static, so these bitmaps belong to the class rather than to one activity instance and stay
     * reachable after it finishes; readyToExtraEdit is the one written by the done button just
     * before Extra_Modifications is started.
     */
    static Bitmap scaledBitmap;
    static Bitmap effectBitmap;
    static Bitmap newEffectBitmap;
    static Bitmap readyToExtraEdit;
    static Bitmap bitmapTransparency;
    static Bitmap newCropBitmap;
    static Bitmap firstImage;
    static Bitmap overlap;
    static Bitmap overlaped;
    /**
     * Blend modes accepted by applyBlend, each mapped there to one GPUImage two-input filter
     * class.
     */
    private enum FilterType {
        BLEND_COLOR_BURN,
        BLEND_COLOR_DODGE,
        BLEND_DARKEN,
        BLEND_DIFFERENCE,
        BLEND_DISSOLVE,
        BLEND_EXCLUSION,
        BLEND_SOURCE_OVER,
        BLEND_HARD_LIGHT,
        BLEND_LIGHTEN,
        BLEND_ADD,
        BLEND_DIVIDE,
        BLEND_MULTIPLY,
        BLEND_OVERLAY,
        BLEND_SCREEN,
        BLEND_ALPHA,
        BLEND_COLOR,
        BLEND_HUE,
        BLEND_SATURATION,
        BLEND_LUMINOSITY,
        BLEND_LINEAR_BURN,
        BLEND_SOFT_LIGHT,
        BLEND_SUBTRACT,
        BLEND_CHROMA_KEY,
        BLEND_NORMAL
    }
    ImageView effect_overlay_back;
    ImageView effect_overlay_done;

    /**
     * drawPart, scaledOverlay and origPlusOverlay are the intermediate layers of overlay mode,
     * built in that order by modifyOverlay and the onCreate setup; origPlusOverlay is also the
     * second input of every blend, and in image mode it is the cut image itself.
     */
    static Bitmap drawPart;
    static Bitmap scaledOverlay;
    static Bitmap origPlusOverlay;
    /**
     * Drawable id of the last tapped effect, which modifyOverlay and modifyImage decode from this
     * field; it starts as R.drawable.effect_1_1 in onCreate and is passed on as the resId extra.
     */
    int resourceId;
    boolean isFirstTime = true;
    RelativeLayout effect_overlay_image_layout;
    /**
     * effect_original_image shows firstImage, while effect_overlay_image shows origPlusOverlay or
     * a blend result and is the only view whose image alpha follows the seek bar.
     */
    ImageView effect_original_image,effect_overlay_image;
    LinearLayout effect_overlay_hori_linear1;
    LinearLayout effect_overlay_hori_linear2;
    LinearLayout effect_overlay_hori_linear3;
    LinearLayout effect_overlay_hori_linear4;
    LinearLayout effect_overlay_hori_linear5;
    RelativeLayout effect_overlay_hori_linear_in,blend_RR1,blend_RR2,blend_RR3,blend_RR4,blend_RR5;
    Button blend_type;
    SeekBar effect_overlay_seek;
    TextView effect_overlay_text;
    TextView effect_overlay_blend_diff,effect_overlay_blend_src,
            effect_overlay_blend_color_burn,effect_overlay_blend_color_dodge,
            effect_overlay_blend_darken,effect_overlay_blend_dissolve,
            effect_overlay_blend_exclusion,effect_overlay_blend_hard_light,
            effect_overlay_blend_Lighten,effect_overlay_blend_Add,
            effect_overlay_blend_divide,effect_overlay_blend_multiply,
            effect_overlay_blend_overlay,effect_overlay_blend_screen,
            effect_overlay_blend_alpha,effect_overlay_blend_color,
            effect_overlay_blend_hue,effect_overlay_blend_saturation,
            effect_overlay_blend_luminosity,effect_overlay_blend_linear_burn,
            effect_overlay_blend_soft_light,effect_overlay_blend_subtract,
            effect_overlay_blend_normal;
    /**
     * Drawable names for the first strip, read at indexes 0 to 29 by the first onCreate loop; each
     * name is listed twice, so the same drawable appears once labelled 1 and once labelled 2
     * through resourceNumber.
     */
    String[] resourceName1 =
            {"effect_1_1", "effect_1_1", "effect_2_1", "effect_2_1", "effect_3_1",
             "effect_3_1", "effect_4_1", "effect_4_1", "effect_5_1", "effect_5_1",
             "effect_6_1", "effect_6_1", "effect_7_1", "effect_7_1", "effect_8_1", "effect_8_1",
             "effect_9_1", "effect_9_1", "effect_10_1", "effect_10_1", "effect_11_1", "effect_11_1",
             "effect_12_1", "effect_12_1", "effect_13_1", "effect_13_1", "effect_14_1", "effect_14_1",
             "effect_15_1", "effect_15_1"};
    /**
     * Parallel to every resourceName array: the value at an index is both the thumbnail's label
     * and the mode its tap runs, 1 calling modifyOverlay and 2 calling modifyImage. All five loops
     * run to index 29, so each of these arrays must keep at least 30 entries.
     */
    int resourceNumber[] = {1,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2,1,2};

    /**
     * Second strip's names, in the same doubled pattern as resourceName1; resourceName3 to
     * resourceName5 below repeat that pattern for the third to fifth strips.
     */
    String[] resourceName2 =
            {"effect_1_2","effect_1_2","effect_2_2","effect_2_2","effect_3_2",
                    "effect_3_2","effect_4_2","effect_4_2","effect_5_2","effect_5_2",
                    "effect_6_2","effect_6_2","effect_7_2","effect_7_2","effect_8_2","effect_8_2",
                    "effect_9_2","effect_9_2","effect_10_2","effect_10_2","effect_11_2",
                    "effect_11_2","effect_12_2","effect_12_2","effect_13_2","effect_13_2",
                    "effect_14_2","effect_14_2","effect_15_2","effect_15_2"};
    String[] resourceName3 = {"effect_1_3","effect_1_3","effect_2_3","effect_2_3","effect_3_3",
                              "effect_3_3","effect_4_3","effect_4_3","effect_5_3","effect_5_3",
                              "effect_6_3","effect_6_3","effect_7_3","effect_7_3","effect_8_3","effect_8_3",
                              "effect_9_3","effect_9_3","effect_10_3","effect_10_3","effect_11_3",
                              "effect_11_3","effect_12_3","effect_12_3","effect_13_3","effect_13_3",
                              "effect_14_3","effect_14_3","effect_15_3","effect_15_3"
                             };
    String[] resourceName4 = {"effect_1_4","effect_1_4","effect_2_4","effect_2_4","effect_3_4",
                              "effect_3_4","effect_4_4","effect_4_4","effect_5_4","effect_5_4",
                              "effect_6_4","effect_6_4","effect_7_4","effect_7_4","effect_8_4","effect_8_4",
                              "effect_9_4","effect_9_4","effect_10_4","effect_10_4","effect_11_4",
                              "effect_11_4","effect_12_4","effect_12_4","effect_13_4","effect_13_4",
                              "effect_14_4","effect_14_4","effect_15_4","effect_15_4"
                             };
    String[] resourceName5 = {"effect_1_5","effect_1_5","effect_2_5","effect_2_5","effect_3_5",
                              "effect_3_5","effect_4_5","effect_4_5","effect_5_5","effect_5_5",
                              "effect_6_5","effect_6_5","effect_7_5","effect_7_5","effect_8_5","effect_8_5",
                              "effect_9_5","effect_9_5","effect_10_5","effect_10_5","effect_11_5",
                              "effect_11_5","effect_12_5","effect_12_5","effect_13_5","effect_13_5",
                              "effect_14_5","effect_14_5","effect_15_5","effect_15_5"
                             };
    /**
     * Height-to-width ratio of the effect fitted in modifyImage, used so each enlargement grows
     * the height in proportion to the width; for a 400 by 600 effect it is 1.5, so adding 30 to
     * the width adds 45 to the height.
     */
    float hr;
    Context ads_context = Effect_Overlay.this;
    /**
     * Each of these holds the most recent filter of its kind made by applyBlend; every tap on that
     * blend creates a new instance and replaces it.
     */
    GPUImageAddBlendFilter addBlendFilter;
    GPUImageAlphaBlendFilter alphaBlendFilter;
    GPUImageChromaKeyBlendFilter keyBlendFilter;
    GPUImageColorBlendFilter colorBlendFilter;
    GPUImageColorBurnBlendFilter colorBurnBlendFilter;
    GPUImageColorDodgeBlendFilter dodgeBlendFilter;
    GPUImageDarkenBlendFilter darkenBlendFilter;
    GPUImageDifferenceBlendFilter differenceBlendFilter;
    GPUImageDissolveBlendFilter dissolveBlendFilter;
    GPUImageDivideBlendFilter divideBlendFilter;
    GPUImageExclusionBlendFilter exclusionBlendFilter;
    GPUImageHardLightBlendFilter lightBlendFilter;
    GPUImageHueBlendFilter hueBlendFilter;
    GPUImageLightenBlendFilter lightenBlendFilter;
    GPUImageLinearBurnBlendFilter linearBurnBlendFilter;
    GPUImageLuminosityBlendFilter luminosityBlendFilter;
    GPUImageMultiplyBlendFilter multiplyBlendFilter;
    GPUImageNormalBlendFilter normalBlendFilter;
    GPUImageOverlayBlendFilter overlayBlendFilter;
    GPUImageSaturationBlendFilter saturationBlendFilter;
    GPUImageScreenBlendFilter screenBlendFilter;
    GPUImageSoftLightBlendFilter softLightBlendFilter;
    GPUImageSourceOverBlendFilter overBlendFilter;
    GPUImageSubtractBlendFilter subtractBlendFilter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                             , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The title-less window must be requested before setContentView, which would otherwise
        // throw; the fullscreen flag is set on both sides of that request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photqeffect_overlay);
        effect_overlay_back=findViewById(R.id.effect_overlay_back);
        effect_overlay_done=findViewById(R.id.effect_overlay_done);
        effect_original_image=findViewById(R.id.effect_original_image);
        effect_overlay_image=findViewById(R.id.effect_overlay_image);
        effect_overlay_image_layout=findViewById(R.id.effect_overlay_image_layout);
        effect_overlay_hori_linear1=findViewById(R.id.effect_overlay_hori_linear1);
        effect_overlay_hori_linear2=findViewById(R.id.effect_overlay_hori_linear2);
        effect_overlay_hori_linear3=findViewById(R.id.effect_overlay_hori_linear3);
        effect_overlay_hori_linear4=findViewById(R.id.effect_overlay_hori_linear4);
        effect_overlay_hori_linear5=findViewById(R.id.effect_overlay_hori_linear5);

        // Five thumbnail strips, one per menu category; the first starts visible and each menu
        // choice shows one and hides the other four, so exactly one strip is visible at a time.
        blend_RR1=findViewById(R.id.blend_RR1);
        blend_RR2=findViewById(R.id.blend_RR2);
        blend_RR3=findViewById(R.id.blend_RR3);
        blend_RR4=findViewById(R.id.blend_RR4);
        blend_RR5=findViewById(R.id.blend_RR5);
        blend_RR1.setVisibility(View.VISIBLE);
        blend_RR2.setVisibility(View.GONE);
        blend_RR3.setVisibility(View.GONE);
        blend_RR4.setVisibility(View.GONE);
        blend_RR5.setVisibility(View.GONE);
        blend_type = findViewById(R.id.blend_type);
        // Tapping blend_type opens a category menu whose choice decides which thumbnail strip is
        // shown.
        blend_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is inflated on every tap and anchored to the blend_type button.
                PopupMenu popup = new PopupMenu(Effect_Overlay.this, blend_type);
                popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // Titles are matched as exact, case-sensitive strings, so they must equal
                        // the titles in R.menu.poupup_menu character for character; a title that
                        // matches none leaves the current strip showing. The titles are distinct,
                        // so the mix of else-if and separate if checks runs at most one branch.
                        if(item.getTitle().equals("3D")) {
                            blend_RR1.setVisibility(View.VISIBLE);
                            blend_RR2.setVisibility(View.GONE);
                            blend_RR3.setVisibility(View.GONE);
                            blend_RR4.setVisibility(View.GONE);
                            blend_RR5.setVisibility(View.GONE);
                        }
                        else if(item.getTitle().equals("Blend")) {
                            blend_RR1.setVisibility(View.GONE);
                            blend_RR2.setVisibility(View.VISIBLE);
                            blend_RR3.setVisibility(View.GONE);
                            blend_RR4.setVisibility(View.GONE);
                            blend_RR5.setVisibility(View.GONE);
                        }
                        if(item.getTitle().equals("Nature")) {
                            blend_RR1.setVisibility(View.GONE);
                            blend_RR2.setVisibility(View.GONE);
                            blend_RR3.setVisibility(View.VISIBLE);
                            blend_RR4.setVisibility(View.GONE);
                            blend_RR5.setVisibility(View.GONE);
                        }
                        if(item.getTitle().equals("Galaxy")) {
                            blend_RR1.setVisibility(View.GONE);
                            blend_RR2.setVisibility(View.GONE);
                            blend_RR3.setVisibility(View.GONE);
                            blend_RR4.setVisibility(View.VISIBLE);
                            blend_RR5.setVisibility(View.GONE);
                        }
                        if(item.getTitle().equals("Texure")) {
                            blend_RR1.setVisibility(View.GONE);
                            blend_RR2.setVisibility(View.GONE);
                            blend_RR3.setVisibility(View.GONE);
                            blend_RR4.setVisibility(View.GONE);
                            blend_RR5.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                });
                popup.show();
            }

        });

        effect_overlay_seek=findViewById(R.id.effect_overlay_seek);
        effect_overlay_text = findViewById(R.id.effect_overlay_text);
        effect_overlay_blend_diff = findViewById(R.id.effect_overlay_blend_diff);
        effect_overlay_blend_src = findViewById(R.id.effect_overlay_blend_src);
        effect_overlay_blend_color_burn = findViewById(R.id.effect_overlay_blend_color_burn);
        effect_overlay_blend_color_dodge = findViewById(R.id.effect_overlay_blend_color_dodge);
        effect_overlay_blend_darken = findViewById(R.id.effect_overlay_blend_darken);
        effect_overlay_blend_dissolve = findViewById(R.id.effect_overlay_blend_dissolve);
        effect_overlay_blend_exclusion =findViewById(R.id.effect_overlay_blend_exclusion);
        effect_overlay_blend_hard_light = findViewById(R.id.effect_overlay_blend_hard_light);
        effect_overlay_blend_Lighten = findViewById(R.id.effect_overlay_blend_Lighten);
        effect_overlay_blend_Add = findViewById(R.id.effect_overlay_blend_Add);
        effect_overlay_blend_divide = findViewById(R.id.effect_overlay_blend_divide);
        effect_overlay_blend_multiply = findViewById(R.id.effect_overlay_blend_multiply);
        effect_overlay_blend_overlay = findViewById(R.id.effect_overlay_blend_overlay);
        effect_overlay_blend_screen = findViewById(R.id.effect_overlay_blend_screen);
        effect_overlay_blend_alpha = findViewById(R.id.effect_overlay_blend_alpha);
        effect_overlay_blend_color = findViewById(R.id.effect_overlay_blend_color);
        effect_overlay_blend_hue = findViewById(R.id.effect_overlay_blend_hue);
        effect_overlay_blend_saturation = findViewById(R.id.effect_overlay_blend_saturation);
        effect_overlay_blend_luminosity = findViewById(R.id.effect_overlay_blend_luminosity);
        effect_overlay_blend_linear_burn = findViewById(R.id.effect_overlay_blend_linear_burn);
        effect_overlay_blend_soft_light = findViewById(R.id.effect_overlay_blend_soft_light);
        effect_overlay_blend_subtract = findViewById(R.id.effect_overlay_blend_subtract);
        effect_overlay_blend_normal = findViewById(R.id.effect_overlay_blend_normal);

        // The font is loaded from the app's assets by file name; a missing file makes
        // createFromAsset throw during startup.
        effect_overlay_text.setTypeface(Typeface.createFromAsset(getAssets(), "arial-rounded-mt-bold-591be48a75654.ttf"));
        effect_overlay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        effect_overlay_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not cancelable, so the user cannot close it before the worker does; its
                // dismissal is what leads to the next screen.
                final ProgressDialog ringProgressDialog = ProgressDialog.show(Effect_Overlay.this, "",
                                                                              getResources().getString(R.string.plzwait), true);
                ringProgressDialog.setCancelable(false);
                // The layout is captured as drawn on screen, on the UI thread that draws it, so it
                // includes the alpha from the seek bar and any blend result. The worker then trims
                // the transparent border, and the result is null if nothing is visible.
                readyToExtraEdit = viewToBitmap(effect_overlay_image_layout);
                // Only the transparency trim runs off the UI thread; it reads the snapshot one
                // pixel at a time, so its cost grows with the snapshot's area.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            readyToExtraEdit = CropBitmapTransparency(readyToExtraEdit);

                            // The half-second pause keeps the dialog on screen even when trimming
                            // finishes quickly.
                            Thread.sleep(500);
                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                        // Placed outside the try, so the dialog closes even when trimming throws,
                        // and readyToExtraEdit then keeps the untrimmed snapshot. Dialog.dismiss
                        // posts itself to the dialog's own thread when called from another thread,
                        // so the dismiss listener runs on the UI thread.
                        ringProgressDialog.dismiss();
                    }
                }).start();
                // Attached after the worker starts yet still in time: the dismissal posted from
                // the worker cannot run on the UI thread until this click handler has returned.
                ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {

                        // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition; resId carries the
                        // last chosen drawable id, which is effect_1_1 when no thumbnail was
                        // tapped.
                        Intent i = new Intent(Effect_Overlay.this, Extra_Modifications.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.putExtra("resId", resourceId);
                        startActivity(i);
                    }
                });
            }
        });

        // Builds the first strip: each of the 30 entries is a RelativeLayout holding a square
        // thumbnail with a centred number label on it. getIdentifier resolves the drawable by name
        // and returns 0 when no drawable has that name.
        for (int i = 0; i < 30; i++) {
            // A final copy of the loop index, since the anonymous click listener can only capture
            // final or effectively final locals.
            final int itemIndex = i;
            int identifier = getResources().getIdentifier(resourceName1[i], "drawable", getPackageName());
            RelativeLayout relative = new RelativeLayout(Effect_Overlay.this);
            RelativeLayout.LayoutParams relprm = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            relative.setLayoutParams(relprm);
            ImageView image = new ImageView(this);

            // One size value serves as both width and height, so every thumbnail is square.
            int size = ImageUtils.dpToPx(getApplicationContext(), 50);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);

            // These margins are raw pixels, unlike the thumbnail size computed just above.
            params.setMargins(10, 0, 10, 0);
            image.setLayoutParams(params);

            // Glide decodes each thumbnail at 92 by 92 and center-crops it into the square view;
            // the decoded result is cached on disk but skips the memory cache.
            Glide.with(getApplicationContext()).
                    load(identifier).
                    thumbnail(0.6f).
                    crossFade().
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    skipMemoryCache(true).
                    override(92, 92).
                    centerCrop().
                    dontAnimate().
                    into(image);

            relative.addView(image);

            TextView textview = new TextView(Effect_Overlay.this);
            RelativeLayout.LayoutParams textview_params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textview_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            textview.setLayoutParams(textview_params);
            // The label is the entry's mode number from resourceNumber, 1 or 2, not its position
            // in the strip.
            textview.setText(String.valueOf(resourceNumber[i]));
            textview.setTextColor(Color.WHITE);
            textview.setTextSize(15);
            textview.setShadowLayer(3, 3, 3, Color.BLACK);
            relative.addView(textview);
            effect_overlay_hori_linear1.addView(relative);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // resourceId is set before the mode call because both modifyOverlay and
                    // modifyImage decode the drawable from this field. For itemIndex 5,
                    // resourceName1[5] is effect_3_1 and resourceNumber[5] is 2, so the tap runs
                    // modifyImage on that drawable.
                    resourceId = getResources().getIdentifier(resourceName1[itemIndex], "drawable", getPackageName());
                    if (resourceNumber[itemIndex] == 1)
                        modifyOverlay();
                    else if (resourceNumber[itemIndex] == 2)
                          modifyImage();

                }
            });
        }
        // Second strip, built the same way from resourceName2 into effect_overlay_hori_linear2;
        // its labels and tap routing still come from the shared resourceNumber.
        for (int i = 0; i < 30; i++) {
            final int itemIndex = i;
            int identifier = getResources().getIdentifier(resourceName2[i], "drawable", getPackageName());
            RelativeLayout relative = new RelativeLayout(Effect_Overlay.this);
            RelativeLayout.LayoutParams relprm = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            relative.setLayoutParams(relprm);
            ImageView image = new ImageView(this);

            int size = ImageUtils.dpToPx(getApplicationContext(), 50);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);

            params.setMargins(10, 0, 10, 0);
            image.setLayoutParams(params);

            Glide.with(getApplicationContext()).
                    load(identifier).
                    thumbnail(0.6f).
                    crossFade().
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    skipMemoryCache(true).
                    override(92, 92).
                    centerCrop().
                    dontAnimate().
                    into(image);

            relative.addView(image);

            TextView textview = new TextView(Effect_Overlay.this);
            RelativeLayout.LayoutParams textview_params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textview_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            textview.setLayoutParams(textview_params);
            textview.setText(String.valueOf(resourceNumber[i]));
            textview.setTextColor(Color.WHITE);
            textview.setTextSize(15);
            textview.setShadowLayer(3, 3, 3, Color.BLACK);
            relative.addView(textview);
            effect_overlay_hori_linear2.addView(relative);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resourceId = getResources().getIdentifier(resourceName2[itemIndex], "drawable", getPackageName());
                    if (resourceNumber[itemIndex] == 1)
                        modifyOverlay();
                    else if (resourceNumber[itemIndex] == 2)
                        modifyImage();

                }
            });
        }
        // Third strip, filled from resourceName3 into effect_overlay_hori_linear3 with the same
        // layout, labels and routing as the first.
        for (int i = 0; i < 30; i++) {
            final int itemIndex = i;
            int identifier = getResources().getIdentifier(resourceName3[i], "drawable", getPackageName());
            RelativeLayout relative = new RelativeLayout(Effect_Overlay.this);
            RelativeLayout.LayoutParams relprm = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            relative.setLayoutParams(relprm);
            ImageView image = new ImageView(this);

            int size = ImageUtils.dpToPx(getApplicationContext(), 50);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);

            params.setMargins(10, 0, 10, 0);
            image.setLayoutParams(params);

            Glide.with(getApplicationContext()).
                    load(identifier).
                    thumbnail(0.6f).
                    crossFade().
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    skipMemoryCache(true).
                    override(92, 92).
                    centerCrop().
                    dontAnimate().
                    into(image);

            relative.addView(image);

            TextView textview = new TextView(Effect_Overlay.this);
            RelativeLayout.LayoutParams textview_params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textview_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            textview.setLayoutParams(textview_params);
            textview.setText(String.valueOf(resourceNumber[i]));
            textview.setTextColor(Color.WHITE);
            textview.setTextSize(15);
            textview.setShadowLayer(3, 3, 3, Color.BLACK);
            relative.addView(textview);
            effect_overlay_hori_linear3.addView(relative);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resourceId = getResources().getIdentifier(resourceName3[itemIndex], "drawable", getPackageName());
                    if (resourceNumber[itemIndex] == 1)
                        modifyOverlay();
                    else if (resourceNumber[itemIndex] == 2)
                        modifyImage();

                }
            });
        }
        // Fourth strip, filled from resourceName4 into effect_overlay_hori_linear4 with the same
        // construction.
        for (int i = 0; i < 30; i++) {
            final int itemIndex = i;
            int identifier = getResources().getIdentifier(resourceName4[i], "drawable", getPackageName());
            RelativeLayout relative = new RelativeLayout(Effect_Overlay.this);
            RelativeLayout.LayoutParams relprm = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            relative.setLayoutParams(relprm);
            ImageView image = new ImageView(this);

            int size = ImageUtils.dpToPx(getApplicationContext(), 50);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);

            params.setMargins(10, 0, 10, 0);
            image.setLayoutParams(params);

            Glide.with(getApplicationContext()).
                    load(identifier).
                    thumbnail(0.6f).
                    crossFade().
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    skipMemoryCache(true).
                    override(92, 92).
                    centerCrop().
                    dontAnimate().
                    into(image);

            relative.addView(image);

            TextView textview = new TextView(Effect_Overlay.this);
            RelativeLayout.LayoutParams textview_params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textview_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            textview.setLayoutParams(textview_params);
            textview.setText(String.valueOf(resourceNumber[i]));
            textview.setTextColor(Color.WHITE);
            textview.setTextSize(15);
            textview.setShadowLayer(3, 3, 3, Color.BLACK);
            relative.addView(textview);
            effect_overlay_hori_linear4.addView(relative);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resourceId = getResources().getIdentifier(resourceName4[itemIndex], "drawable", getPackageName());
                    if (resourceNumber[itemIndex] == 1)
                        modifyOverlay();
                    else if (resourceNumber[itemIndex] == 2)
                        modifyImage();

                }
            });
        }
        // Fifth strip, filled from resourceName5 into effect_overlay_hori_linear5 with the same
        // construction.
        for (int i = 0; i < 30; i++) {
            final int itemIndex = i;
            int identifier = getResources().getIdentifier(resourceName5[i], "drawable", getPackageName());
            RelativeLayout relative = new RelativeLayout(Effect_Overlay.this);
            RelativeLayout.LayoutParams relprm = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            relative.setLayoutParams(relprm);
            ImageView image = new ImageView(this);

            int size = ImageUtils.dpToPx(getApplicationContext(), 50);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);

            params.setMargins(10, 0, 10, 0);
            image.setLayoutParams(params);

            Glide.with(getApplicationContext()).
                    load(identifier).
                    thumbnail(0.6f).
                    crossFade().
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    skipMemoryCache(true).
                    override(92, 92).
                    centerCrop().
                    dontAnimate().
                    into(image);

            relative.addView(image);

            TextView textview = new TextView(Effect_Overlay.this);
            RelativeLayout.LayoutParams textview_params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textview_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            textview.setLayoutParams(textview_params);
            textview.setText(String.valueOf(resourceNumber[i]));
            textview.setTextColor(Color.WHITE);
            textview.setTextSize(15);
            textview.setShadowLayer(3, 3, 3, Color.BLACK);

            relative.addView(textview);
                effect_overlay_hori_linear5.addView(relative);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resourceId = getResources().getIdentifier(resourceName5[itemIndex], "drawable", getPackageName());
                    if (resourceNumber[itemIndex] == 1)
                        modifyOverlay();
                    else if (resourceNumber[itemIndex] == 2)
                        modifyImage();

                }
            });
        }
        // Builds the starting preview from effect_1_1 using the same steps and order as
        // modifyOverlay; a null After_Crop.mBit is caught here instead, showing the error toast
        // and finishing the activity.
        if(isFirstTime)
        {
            if(After_Crop.mBit != null) {
                // The container is sized in pixels to After_Crop.mBit, the same size as every
                // bitmap built below, so the views and bitmaps line up one to one.
                effect_overlay_image_layout.getLayoutParams().width = After_Crop.mBit.getWidth();
                effect_overlay_image_layout.getLayoutParams().height = After_Crop.mBit.getHeight();
                resourceId = R.drawable.effect_1_1;
                effectBitmap = BitmapFactory.decodeResource(getResources(),resourceId);
                scaledBitmap= getScaledCropBitmap(effectBitmap, After_Crop.mBit.getWidth(), After_Crop.mBit.getHeight());
                // getDrawArea takes its canvas size from scaledBitmap, so the scaling must come
                // first; each later step reads the field that the step before it stored.
                drawPart = getDrawArea();
                scaledOverlay = getScaledOverlayMasked();
                firstImage = getEffectOverlay();
                effect_original_image.setImageBitmap(firstImage);
                origPlusOverlay = getOrigPlusOverlay();
                effect_overlay_image.setImageBitmap(origPlusOverlay);
                // effect_overlay_image starts with the seek bar's current progress as its image
                // alpha, on the 0 to 255 scale that setImageAlpha uses.
                effect_overlay_image.setImageAlpha(effect_overlay_seek.getProgress());
            }
            else {
                  Toast.makeText(this,getResources().getString(R.string.error_while_saving),Toast.LENGTH_LONG).show();
                  finish();
            }
        }
        effect_overlay_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Only the view's image alpha changes, so opacity updates without rebuilding any
                // bitmap.
                effect_overlay_image.setImageAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Each blend label passes its own FilterType to applyBlend; every tap renders again from
        // firstImage and origPlusOverlay, so choosing a second mode replaces the first instead of
        // stacking on it.
        effect_overlay_blend_diff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_DIFFERENCE);
            }
        });
        effect_overlay_blend_src.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_SOURCE_OVER);
            }
        });
        effect_overlay_blend_color_burn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_COLOR_BURN);
            }
        });
        effect_overlay_blend_color_dodge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_COLOR_DODGE);
            }
        });
        effect_overlay_blend_darken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_DARKEN);
            }
        });
        effect_overlay_blend_dissolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_DISSOLVE);
            }
        });
        effect_overlay_blend_exclusion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_EXCLUSION);
            }
        });
        effect_overlay_blend_hard_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_HARD_LIGHT);
            }
        });
        effect_overlay_blend_Lighten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_LIGHTEN);
            }
        });
        effect_overlay_blend_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_ADD);
            }
        });
        effect_overlay_blend_divide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_DIVIDE);
            }
        });
        effect_overlay_blend_multiply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_MULTIPLY);
            }
        });
        effect_overlay_blend_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_OVERLAY);
            }
        });
        effect_overlay_blend_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_SCREEN);
            }
        });
        effect_overlay_blend_alpha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_ALPHA);
            }
        });
        effect_overlay_blend_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_COLOR);
            }
        });
        effect_overlay_blend_hue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_HUE);
            }
        });
        effect_overlay_blend_saturation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_SATURATION);
            }
        });
        effect_overlay_blend_luminosity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_LUMINOSITY);
            }
        });
        effect_overlay_blend_linear_burn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_LINEAR_BURN);
            }
        });
        effect_overlay_blend_soft_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_SOFT_LIGHT);
            }
        });
        effect_overlay_blend_subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_SUBTRACT);
            }
        });
        effect_overlay_blend_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlend(FilterType.BLEND_NORMAL);
            }
        });
    }
    /**
     * Scales the source by the larger of the two ratios so it covers the whole target, centres it
     * and lets the canvas clip the overflow, keeping the aspect ratio. For a 100 by 200 source and
     * a 300 by 300 target the ratios are 3 and 1.5, so it is drawn 300 by 600 with top at -150 and
     * only the middle 300 rows remain. The result takes the source's pixel config.
     */
    public Bitmap getScaledCropBitmap(Bitmap sourceBitmap, int targetWidth, int targetHeight) {
        int sourceBitmapWidth = sourceBitmap.getWidth();
        int sourceBitmapHeight = sourceBitmap.getHeight();

        float widthRatio = (float) targetWidth / sourceBitmapWidth;
        float heightRatio = (float) targetHeight / sourceBitmapHeight;
        float maxRatio = Math.max(widthRatio, heightRatio);

        float scaledWidth = maxRatio * sourceBitmapWidth;
        float scaledHeight = maxRatio * sourceBitmapHeight;

        float left = (targetWidth - scaledWidth) / 2;
        float top = (targetHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap dest = Bitmap.createBitmap(targetWidth, targetHeight, sourceBitmap.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(sourceBitmap, null, targetRect, null);
        return dest;
    }
    /**
     * Keeps After_Crop.mBit only where After_Crop.bitmap is transparent: DST_OUT multiplies the
     * existing pixel by one minus the drawn pixel's alpha, so an opaque pixel clears that spot and
     * a half-transparent one halves its alpha. Both are drawn at the origin on a canvas of
     * scaledBitmap's size, so scaledBitmap must already be set.
     */
    private Bitmap getDrawArea() {
        // Start with a Bitmap the size of the one we're erasing
        Bitmap maskedBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(maskedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapCanvas.drawBitmap(After_Crop.mBit, 0, 0,null);
        bitmapCanvas.drawBitmap(After_Crop.bitmap, 0, 0,paint);
        paint.setXfermode(null);
        return maskedBitmap;
    }

    /**
     * Cuts drawPart's shape out of the scaled effect by the same DST_OUT rule, so the effect
     * survives only where drawPart is transparent; scaledBitmap and drawPart must both be in place
     * first.
     */
    private Bitmap getScaledOverlayMasked() {
        // Start with a Bitmap the size of the one we're erasing
        Bitmap maskedBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(maskedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapCanvas.drawBitmap(scaledBitmap, 0, 0,null);
        bitmapCanvas.drawBitmap(drawPart, 0, 0,paint);
        paint.setXfermode(null);
        return maskedBitmap;
    }
    /**
     * The output takes the mask's size, and the source is drawn 50 pixels right and down, so its
     * top-left corner lands at (50, 50). DST_IN then scales each pixel by the mask's alpha at that
     * spot, clearing whatever the mask leaves transparent, including the uncovered 50-pixel bands
     * along the top and left.
     */
    private Bitmap getOverlayMasked(Bitmap sourceBitmap,Bitmap maskBitmap) {
        // Keeps the offset source only where the mask is opaque
        Bitmap maskedBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(maskedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        bitmapCanvas.drawBitmap(sourceBitmap,50,50, null);
        bitmapCanvas.drawBitmap(maskBitmap,0,0,paint);
        paint.setXfermode(null);
        return maskedBitmap;
    }
    /**
     * SRC_IN draws scaledOverlay's colours with their alpha multiplied by the alpha of
     * After_Crop.mBit beneath them, so mBit contributes only its shape and none of its colour. The
     * canvas uses scaledBitmap's size, with both layers drawn at the origin.
     */
    private Bitmap getOrigPlusOverlay() {
        // Overlay drawn only inside the opaque area of the cropped image
        Bitmap maskedBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(maskedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        bitmapCanvas.drawBitmap(After_Crop.mBit, 0, 0,null);
        bitmapCanvas.drawBitmap(scaledOverlay, 0, 0,paint);
        paint.setXfermode(null);
        return maskedBitmap;
    }
    /**
     * Overlay mode: fits the effect at resourceId to After_Crop.mBit's size, then rebuilds
     * drawPart, scaledOverlay, firstImage and origPlusOverlay in that order, each step reading
     * what the one before stored. effect_original_image then shows mBit over the effect, and
     * effect_overlay_image shows the effect clipped to mBit's shape at the seek bar's alpha.
     * After_Crop.mBit must be non-null when this runs.
     */
    public void modifyOverlay(){
        effect_overlay_image_layout.getLayoutParams().width = After_Crop.mBit.getWidth();
        effect_overlay_image_layout.getLayoutParams().height = After_Crop.mBit.getHeight();
        effectBitmap = BitmapFactory.decodeResource(getResources(),resourceId );
        scaledBitmap= getScaledCropBitmap(effectBitmap, After_Crop.mBit.getWidth(), After_Crop.mBit.getHeight());
        drawPart = getDrawArea();
        scaledOverlay = getScaledOverlayMasked();
        firstImage = getEffectOverlay();
        effect_original_image.setImageBitmap(firstImage);
        origPlusOverlay = getOrigPlusOverlay();
        effect_overlay_image.setImageBitmap(origPlusOverlay);
        effect_overlay_image.setImageAlpha(effect_overlay_seek.getProgress());
    }
    /**
     * Draws scaledOverlay first and After_Crop.mBit over it with ordinary source-over, so mBit
     * covers the effect where mBit is opaque and the effect shows through mBit's transparent
     * parts.
     */
    public Bitmap getEffectOverlay()
    {
        Bitmap overlaidImage = Bitmap.createBitmap(scaledOverlay.getWidth(), scaledOverlay.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlaidImage);
        canvas.drawBitmap(scaledOverlay, 0,0 , null);
        canvas.drawBitmap(After_Crop.mBit, 0,0 , null);
        return overlaidImage;
    }
    /**
     * Image mode, traced with After_Crop.mBit at 400 by 600 so hr is 1.5. The effect is enlarged
     * to 430 by 645 and drawn at about 75 percent alpha over itself to make overlap, which is
     * enlarged to 420 by 630 and drawn at about 50 percent over itself to make overlaped. The cut
     * image, stretched to 500 by 750, masks the effect, and that result is laid over overlaped
     * after being shifted back by 50 pixels. effect_overlay_image then shows the cut image alone.
     */
    public void modifyImage(){
        effect_overlay_image_layout.getLayoutParams().width = After_Crop.mBit.getWidth();
        effect_overlay_image_layout.getLayoutParams().height = After_Crop.mBit.getHeight();
        effectBitmap = BitmapFactory.decodeResource(getResources(),resourceId );
        newEffectBitmap = getScaledCropBitmap(effectBitmap, After_Crop.mBit.getWidth(), After_Crop.mBit.getHeight());
        // getMaskedBit sizes its canvas from After_Crop.mBit, so it does not depend on
        // scaledBitmap from overlay mode; newCropBitmap refers to the very same bitmap object.
        bitmapTransparency = getMaskedBit();
        newCropBitmap = bitmapTransparency;
        firstImage = newEffectBitmap;
        // Computed from the effect at mBit's size before firstImage is replaced; the int casts
        // below truncate, so 600 plus 1.5 times 30 gives 645 exactly, but a 400 by 601 effect
        // gives 646.075 and so 646.
        hr = (float)firstImage.getHeight()/firstImage.getWidth();
        firstImage = Bitmap.createScaledBitmap(firstImage,firstImage.getWidth()+30,(int)(firstImage.getHeight()+(hr*30)),false);
        // getOverlapped reads the enlarged firstImage from the field, so the scaling on the line
        // before must come first; its -15 offset centres the extra 30 pixels of width.
        overlap = getOverlapped();
        // overlaped must hold this scaled copy before getSecondOverlapped runs, because that
        // method draws the field's current value and its result then overwrites the field.
        overlaped = Bitmap.createScaledBitmap(overlap,newEffectBitmap.getWidth()+20,(int)(newEffectBitmap.getHeight()+(hr*20)),false);
        overlaped = getSecondOverlapped();
        // Stretching the cut image by 100 pixels of width while getOverlayMasked draws the effect
        // 50 pixels in makes the mask's shape appear enlarged around the effect; for a square
        // image the effect sits in the middle with 50-pixel margins on every side.
        Bitmap scaledCrop = Bitmap.createScaledBitmap(newCropBitmap,newEffectBitmap.getWidth()+100,(int)(newEffectBitmap.getHeight()+(hr*100)),false);
        firstImage = getOverlayMasked(newEffectBitmap,scaledCrop);
        // getThirdOverlapped draws the masked result at -50,-50, cancelling the 50-pixel offset,
        // onto a canvas of mBit's size with overlaped beneath it.
        firstImage = getThirdOverlapped(firstImage,overlaped);
        effect_original_image.setImageBitmap(firstImage);
        // In this mode origPlusOverlay is the cut image itself, so a later applyBlend combines
        // firstImage with it.
        origPlusOverlay = newCropBitmap;
        effect_overlay_image.setImageBitmap(origPlusOverlay);
        effect_overlay_image.setImageAlpha(effect_overlay_seek.getProgress());
    }
    /**
     * Fits the source inside the target box keeping its aspect ratio, and returns null for a null
     * source. An 800 by 600 source in a 400 by 400 box is too wide, and its height at width 400 is
     * 300, giving 400 by 300; a 200 by 500 source gives 160 by 400. A source fitting in both
     * dimensions is scaled up: 100 by 100 becomes 400 by 400, and 100 by 200 takes the tall branch
     * and becomes 200 by 400.
     */
    public static Bitmap resizeBitmap(Bitmap sourceBitmap, int targetWidth,int targetHeight)
    {
        if(sourceBitmap == null)
            return null;
        float width = targetWidth;
        float height = targetHeight;
        float sourceBitmapWidth = sourceBitmap.getWidth();
        float sourceBitmapHeight = sourceBitmap.getHeight();

        float widthByHeightRatio = sourceBitmapWidth / sourceBitmapHeight;
        float heightByWidthRatio = sourceBitmapHeight / sourceBitmapWidth;
        //scale according to sourceBitmap's width
        if(sourceBitmapWidth > width)
        {
            float scaledHeight = width * heightByWidthRatio;
            if(scaledHeight > height)
            {
                width = height * widthByHeightRatio;
            }
            else
            {
                height = scaledHeight;
            }
        }
        //scale according to sourceBitmap's Height
        else if(sourceBitmapHeight > height)
        {
            float scaledWidth = height * widthByHeightRatio;
            if(scaledWidth > width)
            {
                height = width * heightByWidthRatio;
            }
            else
            {
                width = scaledWidth;
            }
        }
        else if(!(widthByHeightRatio > 0.75f) && heightByWidthRatio > 1.5f)
        {
            width = height * widthByHeightRatio;
        }
        else
        {
            height = width * heightByWidthRatio;
        }

        // The int casts truncate, so a fractional width or height rounds down.
        return Bitmap.createScaledBitmap(sourceBitmap, (int) width, (int) height, false);
    }
    /**
     * Reads overlap and newCropBitmap from their fields, so both must be set, as modifyImage does;
     * the canvas takes newEffectBitmap's size and both layers are drawn at the origin.
     */
    private Bitmap getMasked() {
        // Keeps the overlapped image only where the crop is opaque
        Bitmap maskedBitmap = Bitmap.createBitmap(newEffectBitmap.getWidth(), newEffectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(maskedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        bitmapCanvas.drawBitmap(overlap, 0, 0, null);
        bitmapCanvas.drawBitmap(newCropBitmap, 0, 0, paint);
        paint.setXfermode(null);
        return maskedBitmap;
    }
    /**
     * Returns a copy with Ipixel added to each dimension and the image drawn at Ipixel / 2,
     * leaving a transparent border. Integer division splits an odd amount unevenly: with Ipixel 5
     * the image sits at 2, leaving 2 pixels above and to the left and 3 below and to the right.
     */
    public Bitmap addTrans(Bitmap b,int Ipixel){
        Bitmap edgeTransparent = Bitmap.createBitmap(b.getWidth() + Ipixel,
                                b.getHeight() + Ipixel, Bitmap.Config.ARGB_8888);
        Canvas trans = new Canvas(edgeTransparent);
        trans.drawBitmap(b, (Ipixel / 2),
                         (Ipixel / 2), null);
        return edgeTransparent;
    }

    /**
     * Same DST_OUT cut as getDrawArea, removing After_Crop.bitmap's opaque area from
     * After_Crop.mBit, but with the canvas sized from mBit itself.
     */
    private Bitmap getMaskedBit() {
        // Start with a Bitmap the size of the one we're erasing
        Bitmap maskedBitmap = Bitmap.createBitmap(After_Crop.mBit.getWidth(), After_Crop.mBit.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(maskedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapCanvas.drawBitmap(After_Crop.mBit, 0, 0, null);
        bitmapCanvas.drawBitmap(After_Crop.bitmap, 0, 0, paint);
        paint.setXfermode(null);
        return maskedBitmap;
    }
    /**
     * Finds the bounding box of every pixel whose alpha is above zero and returns that region; the
     * minimums start at the size and the maximums at -1, so the first visible pixel sets all four,
     * and with none the maximums stay below the minimums. Visible pixels at (3, 4) and (10, 7)
     * give x from 3 to 10 and y from 4 to 7, an 8 by 4 bitmap. getPixel is called once per pixel.
     */
    public static Bitmap CropBitmapTransparency(Bitmap sourceBitmap)
    {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for(int y = 0; y < sourceBitmap.getHeight(); y++)
        {
            for(int x = 0; x < sourceBitmap.getWidth(); x++)
            {
                // getPixel returns a packed ARGB int; the shift moves alpha to the low byte, and
                // the mask clears the sign bits the arithmetic shift copies in when alpha is 128
                // or more.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if(alpha > 0)   // pixel is not 100% transparent
                {
                    if(x < minX)
                        minX = x;
                    if(x > maxX)
                        maxX = x;
                    if(y < minY)
                        minY = y;
                    if(y > maxY)
                        maxY = y;
                }
            }
        }
        if((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);

    }
    /**
     * Draws newCropBitmap over newEffectBitmap at the origin on a canvas of the effect's size, so
     * the cut image covers the effect wherever it is opaque.
     */
    public Bitmap getLayer1(){
        Bitmap overlaidImage = Bitmap.createBitmap(newEffectBitmap.getWidth(), newEffectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlaidImage);
        canvas.drawBitmap(newEffectBitmap,0,0, null);
        canvas.drawBitmap(newCropBitmap,0,0, null);
        return overlaidImage;
    }

    /**
     * Draws newEffectBitmap, then the enlarged firstImage at -15,-15 with paint alpha 191, about
     * 75 percent, on a canvas of the effect's size; the part of firstImage past the edges is
     * clipped. For 430 by 645 over 400 by 600, that cuts 15 pixels from each side, 15 from the top
     * and 30 from the bottom.
     */
    public Bitmap getOverlapped()
    {
        Bitmap overlaidImage = Bitmap.createBitmap(newEffectBitmap.getWidth(), newEffectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlaidImage);
        Paint p = new Paint();
        p.setAlpha(191);
        canvas.drawBitmap(newEffectBitmap,0,0, null);
        canvas.drawBitmap(firstImage,-15,-15, p);
        return overlaidImage;
    }
    /**
     * Draws overlap, then the overlaped field at -10,-10 with paint alpha 127, about 50 percent,
     * on a canvas of the effect's size; because it reads overlaped, modifyImage stores the
     * enlarged copy there first.
     */
    public Bitmap getSecondOverlapped()
    {
        Bitmap overlaidImage = Bitmap.createBitmap(newEffectBitmap.getWidth(), newEffectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlaidImage);
        Paint p = new Paint();
        p.setAlpha(127);
        canvas.drawBitmap(overlap,0,0, null);
        canvas.drawBitmap(overlaped,-10,-10, p);
        return overlaidImage;
    }

    /**
     * Draws bitmap2 at the origin and bitmap1 over it shifted 50 pixels up and left, on a canvas
     * of newEffectBitmap's size; the paint keeps default settings, so bitmap1 is drawn at full
     * opacity.
     */
    public Bitmap getThirdOverlapped(Bitmap bitmap1,Bitmap bitmap2)
    {
        Bitmap overlaidImage = Bitmap.createBitmap(newEffectBitmap.getWidth(), newEffectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlaidImage);
        Paint p = new Paint();
        canvas.drawBitmap(bitmap2,0,0, null);
        canvas.drawBitmap(bitmap1,-50,-50, p);
        return overlaidImage;
    }

    /**
     * Draws newCropBitmap over overlap at the origin, both read from fields, on a canvas of the
     * effect's size.
     */
    public Bitmap getNewLayer1()
    {
        Bitmap overlaidImage = Bitmap.createBitmap(newEffectBitmap.getWidth(), newEffectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlaidImage);
        canvas.drawBitmap(overlap,0,0, null);
        canvas.drawBitmap(newCropBitmap,0,0, null);
        return overlaidImage;
    }
    /**
     * Leaves the view's drawing cache disabled on return; the captured size is the view's size
     * after layout.
     */
    public static Bitmap viewToBitmap(RelativeLayout v)
    {
        // The drawing cache is copied before it is disabled, since disabling it may release the
        // cached bitmap. If the view has no size yet, getDrawingCache returns null and
        // createBitmap throws.
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;	}

    /**
     * Softens a bitmap's edges with two SRC_IN passes over the blurred masks from getBlurAlpha.
     * The first keeps the bitmap's colours inside the mask grown by blurRadius, the second keeps
     * that result inside the mask shrunk by blurRadius, so each pixel's alpha ends as its own
     * times both masks' alphas. Both masks are recycled afterwards, the input is not, and any
     * exception or OutOfMemoryError returns null.
     */
    private Bitmap processBlurEffect(Bitmap bitmap, int blurRadius){
        try{
            Bitmap normalBMP = Bitmap.createBitmap(
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    bitmap.getConfig());

            Bitmap alphas[] = getBlurAlpha(bitmap, blurRadius);

            Canvas canvasOutter = new Canvas();
            canvasOutter.setBitmap(normalBMP);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvasOutter.drawBitmap(alphas[1],0,0, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvasOutter.drawBitmap(bitmap, 0, 0, paint);

            Bitmap fadedBMP = Bitmap.createBitmap(
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    bitmap.getConfig());

            Canvas canvasInner = new Canvas();
            canvasInner.setBitmap(fadedBMP);
            Paint paint2 = new Paint();
            paint2.setAntiAlias(true);
            canvasInner.drawBitmap(alphas[0],0,0, paint2);
            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvasInner.drawBitmap(normalBMP, 0, 0, paint2);

            alphas[0].recycle();
            alphas[1].recycle();
            return fadedBMP;
        }catch(OutOfMemoryError error){
            error.printStackTrace();
            return null;
        }catch(Exception error){
            error.printStackTrace();
            return null;
        }
    }
    /**
     * extractAlpha yields an alpha-only bitmap, which Canvas draws in the paint's colour, black by
     * default, and the blur mask filter softens its edges by blurRadius. Index 0 of the result is
     * that blurred mask shrunk by blurRadius on each side and index 1 the mask enlarged by
     * blurRadius, both at the source's size.
     */
    public Bitmap[] getBlurAlpha(Bitmap bitmap, int blurRadius){
        Bitmap copy = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                bitmap.getConfig());

        Bitmap alpha = bitmap.extractAlpha();

        Canvas canvas = new Canvas();
        canvas.setBitmap(copy);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

        canvas.drawBitmap(alpha,0,0, paint);
        return new Bitmap[]{getresizedAlpha(copy, blurRadius), getresizedAlphaInc(copy, blurRadius)};
    }

    /**
     * Shrinks the source by 2p in each dimension and centres it at (p, p) on a transparent canvas
     * of the source's size; a 200 by 100 source with p 10 becomes 180 by 80 drawn at (10, 10). p
     * must stay below half the smaller side, since a width or height of zero or less makes
     * createScaledBitmap throw.
     */
    public Bitmap getresizedAlpha(Bitmap source, int p){
        Bitmap dest = Bitmap.createBitmap(
                source.getWidth(),
                source.getHeight(),
                source.getConfig());
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(source, (source.getWidth()-(2*p)), (source.getHeight()-(2*p)), true);

        Canvas canvas = new Canvas();
        canvas.setBitmap(dest);

        canvas.drawBitmap(resizedBitmap, (p), (p), null);
        return dest;
    }

    /**
     * Enlarges the source by 2p in each dimension and draws it at (-p, -p), so the canvas of the
     * source's size keeps the centre and clips a p-pixel band on every side; a 200 by 100 source
     * with p 10 is scaled to 220 by 120 first.
     */
    public Bitmap getresizedAlphaInc(Bitmap source, int p){
        Bitmap dest = Bitmap.createBitmap(
                source.getWidth(),
                source.getHeight(),
                source.getConfig());
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(source, (source.getWidth()+(2*p)), (source.getHeight()+(2*p)), true);

        Canvas canvas = new Canvas();
        canvas.setBitmap(dest);

        canvas.drawBitmap(resizedBitmap, -(p), -(p), null);
        return dest;
    }
    /**
     * Blends firstImage, as the base, with origPlusOverlay, as the second input, through a new
     * GPUImage instance and puts the rendered bitmap into effect_overlay_image. Both inputs come
     * from the last modifyOverlay or modifyImage call, so one of them must have run.
     */
    public void applyBlend(FilterType filter) {
        GPUImage blendMode = new GPUImage(this);
        // Every case makes a fresh filter, stores it in its field and attaches origPlusOverlay as
        // the second image; the cases differ only in filter class.
        switch (filter){
            case BLEND_DIFFERENCE:
                differenceBlendFilter = new GPUImageDifferenceBlendFilter();
                differenceBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(differenceBlendFilter);
                break;
            case BLEND_SOURCE_OVER:
                overBlendFilter = new GPUImageSourceOverBlendFilter();
                overBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(overBlendFilter);
                break;
            case BLEND_COLOR_BURN:
                colorBurnBlendFilter = new GPUImageColorBurnBlendFilter();
                colorBurnBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(colorBurnBlendFilter);
                break;
            case BLEND_COLOR_DODGE:
                dodgeBlendFilter = new GPUImageColorDodgeBlendFilter();
                dodgeBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(dodgeBlendFilter);
                break;
            case BLEND_DARKEN:
                darkenBlendFilter = new GPUImageDarkenBlendFilter();
                darkenBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(darkenBlendFilter);
                break;
            case BLEND_DISSOLVE:
                dissolveBlendFilter = new GPUImageDissolveBlendFilter();
                dissolveBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(dissolveBlendFilter);
                break;
            case BLEND_EXCLUSION:
                exclusionBlendFilter = new GPUImageExclusionBlendFilter();
                exclusionBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(exclusionBlendFilter);
                break;
            case BLEND_HARD_LIGHT:
                lightBlendFilter = new GPUImageHardLightBlendFilter();
                lightBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(lightBlendFilter);
                break;
            case BLEND_LIGHTEN:
                lightenBlendFilter = new GPUImageLightenBlendFilter();
                lightenBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(lightenBlendFilter);
                break;
            case BLEND_ADD:
                addBlendFilter = new GPUImageAddBlendFilter();
                addBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(addBlendFilter);
                break;
            case BLEND_DIVIDE:
                divideBlendFilter = new GPUImageDivideBlendFilter();
                divideBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(divideBlendFilter);
                break;
            case BLEND_MULTIPLY:
                multiplyBlendFilter = new GPUImageMultiplyBlendFilter();
                multiplyBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(multiplyBlendFilter);
                break;
            case BLEND_OVERLAY:
                overlayBlendFilter = new GPUImageOverlayBlendFilter();
                overlayBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(overlayBlendFilter);
                break;
            case BLEND_SCREEN:
                screenBlendFilter = new GPUImageScreenBlendFilter();
                screenBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(screenBlendFilter);
                break;
            case BLEND_ALPHA:
                alphaBlendFilter = new GPUImageAlphaBlendFilter();
                alphaBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(alphaBlendFilter);
                break;
            case BLEND_COLOR:
                colorBlendFilter = new GPUImageColorBlendFilter();
                colorBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(colorBlendFilter);
                break;
            case BLEND_HUE:
                hueBlendFilter = new GPUImageHueBlendFilter();
                hueBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(hueBlendFilter);
                break;
            case BLEND_SATURATION:
                saturationBlendFilter = new GPUImageSaturationBlendFilter();
                saturationBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(saturationBlendFilter);
                break;
            case BLEND_LUMINOSITY:
                luminosityBlendFilter = new GPUImageLuminosityBlendFilter();
                luminosityBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(luminosityBlendFilter);
                break;
            case BLEND_LINEAR_BURN:
                linearBurnBlendFilter = new GPUImageLinearBurnBlendFilter();
                linearBurnBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(linearBurnBlendFilter);
                break;
            case BLEND_SOFT_LIGHT:
                softLightBlendFilter = new GPUImageSoftLightBlendFilter();
                softLightBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(softLightBlendFilter);
                break;
            case BLEND_SUBTRACT:
                subtractBlendFilter = new GPUImageSubtractBlendFilter();
                subtractBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(subtractBlendFilter);
                break;
            case BLEND_CHROMA_KEY:
                keyBlendFilter = new GPUImageChromaKeyBlendFilter();
                keyBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(keyBlendFilter);
                break;
            case BLEND_NORMAL:
                normalBlendFilter = new GPUImageNormalBlendFilter();
                normalBlendFilter.setBitmap(origPlusOverlay);
                blendMode.setFilter(normalBlendFilter);
                break;
        }
        blendMode.setImage(firstImage);
        blendMode.requestRender();
        // ImageView keeps its image alpha across setImageBitmap, so the seek bar still sets the
        // blended result's opacity.
        effect_overlay_image.setImageBitmap(blendMode.getBitmapWithFilterApplied());
    }
    /**
     * Returns a filter through createBlendFilter for BLEND_SOURCE_OVER and throws
     * IllegalStateException for every other type.
     */
    private static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        switch (type) {
            case BLEND_SOURCE_OVER:
                return createBlendFilter(context, GPUImageDifferenceBlendFilter.class);
            default:
                throw new IllegalStateException("No filter of that type!");
        }

    }
    /**
     * Instantiates the given two-input filter class through its public no-argument constructor and
     * attaches the static origPlusOverlay as its second image; if instantiation fails, the
     * exception is printed and null is returned.
     */
    private static GPUImageFilter createBlendFilter(Context context, Class<? extends GPUImageTwoInputFilter> filterClass) {
        try {
            GPUImageTwoInputFilter filter = filterClass.newInstance();
            filter.setBitmap(origPlusOverlay);
            return filter;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
