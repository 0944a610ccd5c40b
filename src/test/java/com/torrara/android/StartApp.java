package com.torrara.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.torrara.android.app.views.LoginActivity_;
import com.torrara.android.app.views.MainActivity_;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test; the README's start command runs it): with the server stand-in running,
 * launches the app's launcher activity as the system would, follows it to the screen it shows,
 * prints that screen's texts and saves a PNG of it (-Dscreen.png, default target/screen.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = launch(MainActivity_.class);
        if (screen.isFinishing()) {
            screen = startNext(LoginActivity_.class);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Server stand-in at " + server.url());
        System.out.println("Screen " + screen.getClass().getSimpleName() + ": " + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screen.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
