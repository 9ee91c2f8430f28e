/*
 * Checks two Utils helpers on a running MainActivity. reloadFragment must show a LessonFragment
 * for every key in MainActivityTest.KEYS. bookMarkAlert, called with a null third argument, must
 * store the bookmark on its positive button and remove it on its negative one. In both cases it
 * must replace the shown fragment with a new LessonFragment.
 */
package dalveRo.app;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import dalveRo.app.utils.DataBaseHelper;
import dalveRo.app.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

public class UtilsTest extends Host {

    @Test
    public void reloadFragmentOpensTheLessonOfEveryKey() {
        launch();
        for (String key : MainActivityTest.KEYS) {
            Utils.reloadFragment(activity.getSupportFragmentManager(), key);
            idle();
            assertTrue(shown() instanceof LessonFragment);
            assertEquals(key, shown().getArguments().getString("lesson"));
        }
    }

    @Test
    public void theListFormOfBookMarkAlertStoresOrRemovesAndReloadsTheLesson() {
        launchJava();
        // Positive runs first, so the negative pass has a stored bookmark to remove.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Fragment before = shown();
            Utils.bookMarkAlert(activity, "Bookmark this code?", null, "Save", "Delete", "java", "Arrays",
                    activity.getSupportFragmentManager());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idle();
            String bookmark = new DataBaseHelper(activity, "bookmark").getBookmark("java", "Arrays");
            // Positive leaves "Arrays" stored; negative leaves null.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "Arrays" : null, bookmark);
            assertTrue(shown() instanceof LessonFragment);
            assertNotSame(before, shown());
        }
    }
}
