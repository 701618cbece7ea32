/*
 * Displays and shares one PNG on disk. Despite the extra's name, the "uri" extra holds a file
 * path: BitmapFactory.decodeFile reads it, and new File wraps it for sharing. For sharing, the
 * path becomes a content Uri through FileProvider, so other apps get read access to the file
 * through that Uri.
 */
package com.torrazo.pottedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shows the PNG saved at the "uri" extra and shares it. Opened from the editor ("fromEditor"),
 * back returns to the main screen and clears the editing screens.
 */
public class Save_Share extends Activity {

    ImageView save_share_back, save_share_share, save_share_image;
    /**
     * Kept in a field so the share button sends the same file that is shown.
     */
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photqsave_share);

        save_share_back = findViewById(R.id.save_share_back);
        save_share_share = findViewById(R.id.save_share_share);
        save_share_image = findViewById(R.id.save_share_image);

        path = getIntent().getStringExtra("uri");
        // decodeFile returns null for a missing or undecodable file, and the ImageView then stays
        // empty.
        save_share_image.setImageBitmap(BitmapFactory.decodeFile(path));

        save_share_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        save_share_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authority must be the package name followed by ".provider", matching the
                // app's provider; getUriForFile throws IllegalArgumentException for a file outside
                // that provider's configured roots.
                Uri uri = FileProvider.getUriForFile(Save_Share.this,
                        getPackageName() + ".provider", new File(path));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app open the content Uri without holding a storage permission
                // of its own.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Wrapping the send intent in a chooser always shows the list of target apps.
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_with)));
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("fromEditor", false)) {
            Intent main = new Intent(Save_Share.this, PhotqMainActivity.class);
            // CLEAR_TOP returns to the existing main screen and removes the activities above it in
            // the task; finish() also removes this screen.
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(main);
            finish();
        } else {
            // When the screen was not opened from the editor, back behaves normally.
            super.onBackPressed();
        }
    }
}
