/*
 * Checks LessonFragment's lesson list: the card grid, its note and bookmark marks, the bottom
 * toolbar's layout toggle and filters, and search suggestions. Tests start from Host.launchJava.
 * openedPage checks that the fragment now shown is a CodePageContainer whose "index" argument is
 * the chosen lesson's ID and whose "listSize" is 2.
 */
package dalveRo.app;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import dalveRo.app.utils.DataBaseHelper;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.*;

public class LessonFragmentTest extends Host {

    private void openedPage(int index) {
        assertTrue(shown() instanceof CodePageContainer);
        assertEquals(index, shown().getArguments().getInt("index"));
        assertEquals(2, shown().getArguments().getInt("listSize"));
    }

    /** The java lesson, reopened after a note on "Loops" and a bookmark on "Arrays". */
    private void launchJavaWithNoteAndBookmark() {
        launchJava();
        // The note and bookmark are written after the first launch, so drawer(R.id.java) must
        // reload the lesson for the marks to show.
        new DataBaseHelper(activity, "note").noteInsert("java", "Loops", "mind the bounds");
        new DataBaseHelper(activity, "bookmark").bookmarkInsert("java", "Arrays");
        drawer(R.id.java);
    }

    /**
     * Runs a bottom-toolbar menu item by its ID as a tap would, then lets the looper settle.
     */
    private void bottomAction(int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar_bottom)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    @Test
    public void theGridListsTitlesWithNoteAndBookmarkMarksAndOpensThePage() {
        launchJavaWithNoteAndBookmark();

        // Three columns, cards in title order; only the card with a note shows the note icon.
        assertEquals(3, ((GridLayoutManager) lessonList().getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Arrays", "Loops"), listedTitles());
        View arrays = lessonList().getChildAt(0), loops = lessonList().getChildAt(1);
        assertEquals(View.GONE, arrays.findViewById(R.id.ivNote).getVisibility());
        assertEquals(View.VISIBLE, loops.findViewById(R.id.ivNote).getVisibility());
        // The bookmarked card gets the colour 0xfff9fbe7, while the other stays white.
        assertEquals(0xfff9fbe7, ((CardView) arrays).getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.WHITE, ((CardView) loops).getCardBackgroundColor().getDefaultColor());

        // Loops is the second card but has ID 1, so the page opened is index 1.
        loops.performClick();
        idle();
        openedPage(1);
    }

    @Test
    public void theBottomToolbarTogglesTheLayoutAndListsBookmarksAndNotes() {
        launchJavaWithNoteAndBookmark();

        // action_home switches to a non-grid layout with the same order, and a second tap restores
        // the grid.
        bottomAction(R.id.action_home);
        assertFalse(lessonList().getLayoutManager() instanceof GridLayoutManager);
        assertEquals(Arrays.asList("Arrays", "Loops"), listedTitles());
        bottomAction(R.id.action_home);
        assertTrue(lessonList().getLayoutManager() instanceof GridLayoutManager);

        // action_bookmark and action_note narrow the list to the bookmarked or the noted lesson.
        bottomAction(R.id.action_bookmark);
        assertEquals(Arrays.asList("Arrays"), listedTitles());
        bottomAction(R.id.action_note);
        assertEquals(Arrays.asList("Loops"), listedTitles());
    }

    @Test
    public void searchSuggestsTheTitlesAndOpensThePickedPage() {
        launchJava();
        bottomAction(R.id.action_search);
        SearchView.SearchAutoComplete search = activity.findViewById(R.id.search_src_text);
        ListAdapter suggestions = search.getAdapter();
        assertEquals(2, suggestions.getCount());
        assertEquals("Arrays", suggestions.getItem(0));
        assertEquals("Loops", suggestions.getItem(1));

        // The suggestion adapter has no drop-down attached in this test, so a ListView is made to
        // hold it. The click listener is then called directly on item 0, "Arrays", which opens
        // page 2.
        ListView dropDown = new ListView(activity);
        dropDown.setAdapter(suggestions);
        search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        idle();
        openedPage(2);
    }
}
