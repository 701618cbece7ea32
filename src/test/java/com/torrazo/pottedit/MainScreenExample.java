package com.torrazo.pottedit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this host: launches PhotqMainActivity as the launcher intent does and writes
 * a picture of its screen to target/main-screen.png. Run it with: mvn test -Dtest=MainScreenExample
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExample {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.torrazo.pottedit", PhotqMainActivity.class.getName());
        PhotqMainActivity activity = Robolectric.buildActivity(PhotqMainActivity.class, launcher).setup().visible().get();

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/main-screen.png");
    }
}
