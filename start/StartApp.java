/*
 * Runs as one test: once the local server is up, setup() takes the launcher activity through
 * create, start and resume so its decor view is laid out, and that view is then drawn into an ARGB
 * bitmap saved as a lossless PNG.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jaldalia.chalang.TestApp;
import com.jaldalia.chalang.acti_alpha.acti_alpha;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's host part: starts the stand-in server, launches the app's launcher activity
 * under Robolectric and writes what it shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestApp.startServer();
        View root = Robolectric.buildActivity(acti_alpha.class).setup().get().getWindow().getDecorView();
        // The size comes from the layout done during setup; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }
}
