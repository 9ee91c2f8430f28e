/*
 * Checks DataBaseHelper's file handling on its own, with no activity. The first helper for a name
 * creates the database file at the app's database path. An existing file with an older version is
 * replaced when opened. Each test uses its own name, java or css, so their files stay apart.
 */
package dalveRo.app.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstUseCopiesTheAssetToTheDatabasePath() {
        File file = context.getDatabasePath("java");
        assertFalse(file.exists());
        DataBaseHelper helper = new DataBaseHelper(context, "java");
        assertTrue(file.exists());
        // The fresh table has no titles, and a lesson inserted through one helper is read back by
        // a new helper, so it was written to the file.
        assertEquals(0, helper.getTitles().length);
        helper.insertLesson(4, "Loops", "for", "<p>for</p>");
        assertEquals("Loops", new DataBaseHelper(context, "java").getTitleByIndex(4));
    }

    @Test
    public void anOlderFileIsReplacedByTheAssetWhenOpened() {
        File file = context.getDatabasePath("css");
        file.getParentFile().mkdirs();
        // An old file at version 1 with one row is prepared before any helper opens it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE Lesson(ID INTEGER PRIMARY KEY, Title TEXT, Code TEXT, Note TEXT, Bookmark INTEGER)");
        old.execSQL("INSERT INTO Lesson VALUES (1, 'Old', 'old', 'old', 0)");
        old.setVersion(1);
        old.close();

        assertEquals(0, new DataBaseHelper(context, "css").getTitles().length);
        // Opened through the helper, the file comes back with no titles and version 170402, so the
        // old row is gone.
        assertEquals(170402, new DataBaseHelper(context, "css").getReadableDatabase().getVersion());
    }
}
