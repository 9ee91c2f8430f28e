/*
 * What the tests share: the app launched in Robolectric as its users start it, the remote data put
 * in through the Firebase stand-in, and a look at what the screen shows.
 */
package dalveRo.app;

import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    protected MainActivity activity;

    @Before
    public void clearRemoteData() {
        FirebaseDatabase.getInstance().getReference("lesson").removeValue();
        FirebaseDatabase.getInstance().getReference("post").removeValue();
    }

    /** A remote lesson record; a null field is left out, which makes the record incomplete. */
    static Map<String, Object> record(String db, int id, String title, String code) {
        Map<String, Object> record = new HashMap<>();
        record.put("db", db);
        record.put("id", id);
        record.put("title", title);
        if (code != null) record.put("code", code);
        record.put("note", "note of " + title);
        return record;
    }

    static void lessons(Map<?, ?>... records) {
        FirebaseDatabase.getInstance().getReference("lesson").setValue(Arrays.asList(records));
    }

    void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** The java lesson with two pages, whose Title order differs from their ID order. */
    void launchJava() {
        lessons(record("java", 1, "Loops", "<p>for</p>"), record("java", 2, "Arrays", "<p>int[]</p>"));
        launch();
        drawer(R.id.java);
    }

    /**
     * Runs the main looper for a second, drawing the window as a device's frames would, since the
     * drawer's slide moves on only when it is drawn.
     */
    void idle() {
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (activity != null) activity.getWindow().getDecorView().draw(new Canvas());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void drawer(int itemId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(itemId));
        idle();
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    RecyclerView lessonList() {
        return activity.findViewById(R.id.recyclerview_lesson);
    }

    List<String> listedTitles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = lessonList();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        return titles;
    }
}
