package com.zenrezo.trackr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command, not a test: starts the app at -Dlat, -Dlng and writes a picture of
 * its window to target/window.png (native graphics).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch(Double.parseDouble(System.getProperty("lat", "48.8566")), Double.parseDouble(System.getProperty("lng", "2.3522")));
        // the category icons arrive from Picasso's thread
        waitUntil(() -> ((ImageView) list(R.id.list_home_items).getChildAt(0).findViewById(R.id.icon)).getDrawable() != null);
        idle();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/window.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
