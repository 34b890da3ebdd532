/*
 * Runs under Robolectric's native graphics mode so that drawing the window gives real pixels. It
 * prints each spinner category and each row title of the latest list, waits for the row pictures,
 * then renders the decor view into a bitmap and saves it as a PNG.
 */
package net.pridadex.whatsappvideosharing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import java.io.FileOutputStream;
import java.io.IOException;

import net.pridadex.whatsappvideosharing.activities.MainActivity;
import net.pridadex.whatsappvideosharing.fragments.LatestTabFragment;
import net.pridadex.whatsappvideosharing.models.Category;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches the app on the servers in stubs/, prints the categories and the
 * rows on screen, and draws the window to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppRun {

    @Test
    public void start() throws IOException {
        MainActivity main = startApp();
        Spinner spinner = main.findViewById(R.id.spinner_nav);
        for (int i = 0; i < spinner.getCount(); i++) {
            System.out.println("category: " + ((Category) spinner.getItemAtPosition(i)).getName());
        }
        for (String title : titles(list(shown(main, LatestTabFragment.class), 1))) {
            System.out.println("row: " + title);
        }
        idle(1000); // lets the rows' pictures arrive
        View window = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, with ARGB_8888 keeping full colour and
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality value 100 has no effect; the path is relative to the
        // working directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window drawn to target/start.png");
    }
}
