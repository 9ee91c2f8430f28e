/*
 * Checks MainActivity: the navigation drawer, the back-press sequence, the options menu, and the
 * sync from the remote "lesson" node into the local per-lesson databases. ITEMS, KEYS and TITLES
 * are parallel: the drawer item at position i opens lesson key KEYS[i] and sets the action bar
 * title to TITLES[i]. Tests pair the three by index, so they must keep the same order and length,
 * fourteen each. KEYS is also reused by UtilsTest.
 */
package dalveRo.app;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import dalveRo.app.utils.DataBaseHelper;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends Host {

    static final int[] ITEMS = {R.id.java, R.id.web, R.id.php, R.id.js, R.id.css, R.id.sql, R.id.linux,
            R.id.server, R.id.android, R.id.bs, R.id.swift, R.id.python, R.id.laravel, R.id.jquery};
    /**
     * Drawer item web opens the key "html"; every other item's ID matches its key.
     */
    static final List<String> KEYS = Arrays.asList("java", "html", "php", "js", "css", "sql", "linux",
            "server", "android", "bs", "swift", "python", "laravel", "jquery");
    static final List<String> TITLES = Arrays.asList("Java", "HTML", "PHP", "JavaScript", "CSS", "SQL",
            "Linux", "Server", "Android", "Bootstrap", "Swift", "Python", "Laravel", "jQuery");

    private DrawerLayout drawerLayout() {
        return activity.findViewById(R.id.drawer_layout);
    }

    /**
     * The snackbar's text view is found by the design library's ID; null means no snackbar is on
     * screen.
     */
    private boolean snackbarShown() {
        return activity.findViewById(android.support.design.R.id.snackbar_text) != null;
    }

    @Test
    public void launchOpensTheDrawerOnARandomLesson() {
        // Launch picks a lesson at random, so the test only checks that the title matches
        // whichever key was chosen.
        launch();
        assertTrue(drawerLayout().isDrawerOpen(GravityCompat.START));
        assertTrue(shown() instanceof LessonFragment);
        String key = shown().getArguments().getString("lesson");
        String title = activity.getSupportActionBar().getTitle().toString();
        assertEquals(TITLES.get(KEYS.indexOf(key)), title);
    }

    @Test
    public void eachDrawerItemOpensItsLessonAndClosesTheDrawer() {
        launch();
        for (int i = 0; i < ITEMS.length; i++) {
            // The drawer is opened before each item, so every selection must close it.
            drawerLayout().openDrawer(GravityCompat.START);
            idle();
            drawer(ITEMS[i]);
            assertEquals(KEYS.get(i), shown().getArguments().getString("lesson"));
            assertEquals(TITLES.get(i), activity.getSupportActionBar().getTitle().toString());
            assertFalse(drawerLayout().isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void backClosesTheDrawerThenAsksOnceThenLeaves() {
        // Built through a controller so the activity can later be paused and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();

        // The first back press only closes the drawer that is open at launch.
        activity.onBackPressed();
        idle();
        assertFalse(drawerLayout().isDrawerOpen(GravityCompat.START));
        assertFalse(snackbarShown());

        // The second back press shows the snackbar but does not finish the activity.
        activity.onBackPressed();
        idle();
        assertTrue(snackbarShown());
        assertFalse(activity.isFinishing());

        // After pause and resume, a back press again does not finish, and only the one straight
        // after it does.
        controller.pause().resume();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void devShowsTheHtmlDialogAndNoticeOpensTheBoard() {
        // The dev dialog's message is HTML with exactly one link span, and a LinkMovementMethod
        // lets that link be tapped.
        launch();
        shadowOf(activity).clickMenuItem(R.id.dev);
        idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertTrue(message.getText().toString().contains("teaches code"));
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Notice starts PostActivity; the test reads the started intent instead of running the
        // activity.
        shadowOf(activity).clickMenuItem(R.id.notice);
        assertEquals(PostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncInsertsCompleteRecordsAndUpdatesThemUnderTheirId() {
        // The record without code is left out of the java database. Each record goes to the
        // database named by its "db" field, under its "id".
        lessons(record("java", 1, "Loops", "<p>for</p>"), record("java", 2, "Incomplete", null),
                record("html", 3, "Tables", "<p>table</p>"));
        launch();
        assertArrayEquals(new String[]{"Loops"}, new DataBaseHelper(activity, "java").getTitles());
        assertEquals("Tables", new DataBaseHelper(activity, "html").getTitleByIndex(3));

        // Changing the title of remote list element 0 updates the local row in place under ID 1,
        // with no new launch.
        FirebaseDatabase.getInstance().getReference("lesson").child("0").child("title").setValue("Classes");
        assertArrayEquals(new String[]{"Classes"}, new DataBaseHelper(activity, "java").getTitles());
        assertEquals("Classes", new DataBaseHelper(activity, "java").getTitleByIndex(1));
    }
}
