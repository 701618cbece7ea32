/*
 * Shows a picture that earlier screens leave in static fields rather than in intent data.
 * Effect_Overlay.readyToExtraEdit must therefore be set before this activity is created. Only the
 * effect's resource id travels as an intent extra, and it is passed on unchanged to the masking
 * screen.
 */
package com.torrazo.pottedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the picture composed on Effect_Overlay. Save hands it to Photo_Edit through
 * PhotqMainActivity.mBitmap; mask opens Masking_Activity for the effect in the "resId" extra.
 */
public class Extra_Modifications extends Activity {

    ImageView extra_back, extra_save, extra_mask, extra_image;
    TextView extra_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The framework only accepts window features before the content view is set, so this call
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photqextra_modifications);

        extra_back = findViewById(R.id.extra_back);
        extra_save = findViewById(R.id.extra_save);
        extra_mask = findViewById(R.id.extra_mask);
        extra_image = findViewById(R.id.extra_image);
        extra_text = findViewById(R.id.extra_text);
        extra_text.setTypeface(Typeface.createFromAsset(getAssets(),
                "arial-rounded-mt-bold-591be48a75654.ttf"));

        // The static is read only once, here; if it is null, the ImageView shows nothing.
        extra_image.setImageBitmap(Effect_Overlay.readyToExtraEdit);

        extra_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        extra_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is a plain assignment, so both static fields point to the same Bitmap
                // object, which is what the save test checks with assertSame.
                PhotqMainActivity.mBitmap = Effect_Overlay.readyToExtraEdit;
                Intent edit = new Intent(Extra_Modifications.this, Photo_Edit.class);
                // Turns off the transition animation between screens, as the other screen changes
                // do.
                edit.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(edit);
            }
        });

        extra_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent masking = new Intent(Extra_Modifications.this, Masking_Activity.class);
                masking.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // If the extra is missing, 0 is forwarded, which is not a valid resource id.
                masking.putExtra("resId", getIntent().getIntExtra("resId", 0));
                startActivity(masking);
            }
        });
    }
}
