/*
 * Entry screen of the editing flow. On creation it may ask for storage permission, and its button
 * starts a picker for any image type. onActivityResult accepts only a successful PICK_IMAGE result
 * that carries a Uri. It stores that Uri as text in the static photoPath and starts the crop
 * screen, which reads that static. Picking does not wait for the permission answer.
 */
package com.torrazo.pottedit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Start screen: asks for the storage that saving needs; its button opens the gallery, and a picked
 * image goes on to PhotqCrop_Activity.
 * photoPath names the picked image; mBitmap is the picture Photo_Edit renders and saves.
 */
public class PhotqMainActivity extends Activity {

    /**
     * The two request codes differ so the picker's result can be told apart from other results.
     */
    static final int PICK_IMAGE = 1;
    static final int WRITE_STORAGE = 2;
    /**
     * This field is static, so it stays set across screens for the life of the process; only a
     * successful pick changes it.
     */
    static String photoPath;
    static Bitmap mBitmap;

    Button main_gallery;
    TextView main_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photqmain_activity);

        main_gallery = findViewById(R.id.main_gallery);
        main_text = findViewById(R.id.main_text);
        main_text.setTypeface(Typeface.createFromAsset(getAssets(),
                "arial-rounded-mt-bold-591be48a75654.ttf"));

        // Runtime permissions and checkSelfPermission exist from API 23 (M); on older versions the
        // manifest grant applies and nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is repeated on every creation until the permission is granted.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE);
        }

        main_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick gives RESULT_CANCELED and may give null data; such results, or ones
        // without a Uri, start nothing and leave photoPath as it was.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            photoPath = data.getData().toString();
            Intent crop = new Intent(PhotqMainActivity.this, PhotqCrop_Activity.class);
            crop.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(crop);
        }
    }
}
