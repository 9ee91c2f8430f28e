/*
 * The app's start in its host: launches MainActivity under Robolectric, prints what the screen
 * shows and saves the window as target/start.png. Run by the README's start command; its name
 * keeps it out of the plain test run.
 */
package dalveRo.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode lets the window draw into a real bitmap, and the qualifiers fix the screen
 * at 480 by 800 dp so the saved image has a set size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A single idle of the main looper, unlike Host.idle, which also advances the clock and
        // draws frames.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Drawer open: " + ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        RecyclerView list = activity.findViewById(R.id.recyclerview_lesson);
        // Prints only the list rows currently laid out as children, not every lesson.
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("Lesson: " + ((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText());

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height in pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target directory must already exist or opening the stream throws. Try-with-resources
        // closes the file even if compress fails.
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen saved as target/start.png");
    }
}
