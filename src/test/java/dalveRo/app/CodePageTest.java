/*
 * Checks the lesson's code pages under Robolectric: the pager that opens when a lesson card is
 * tapped, the long-press popup on a page's code, and the note dialog. Each test starts from
 * Host.launchJava, which stores two java lessons (ID 1 "Loops", ID 2 "Arrays") and opens that
 * lesson. openArrays then taps the first card, so the pager shows page index 2. The helpers page
 * and code find a page by its "index" argument among the pager fragment's child fragments. popup
 * drives the popup menu, answer taps a button of the newest dialog, and note and bookmark read the
 * stored results back through DataBaseHelper.
 */
package dalveRo.app;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import dalveRo.app.utils.DataBaseHelper;
import dalveRo.app.utils.NoteDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CodePageTest extends Host {

    /** Opens the java lesson and taps its "Arrays" card, the page of ID 2. */
    private void openArrays() {
        launchJava();
        // The list is ordered by title, so child 0 is "Arrays" even though its ID is 2.
        lessonList().getChildAt(0).performClick();
        idle();
    }

    /** The page of that index in the pager shown. */
    private View page(int index) {
        // The pager can keep more than one CodePage alive, so the loop keeps the one whose "index"
        // argument matches. If no page matches, page stays null and the assertion fails instead of
        // returning null.
        View page = null;
        for (Fragment fragment : shown().getChildFragmentManager().getFragments())
            if (fragment instanceof CodePage && fragment.getArguments().getInt("index") == index)
                page = fragment.getView();
        assertNotNull("no page " + index, page);
        return page;
    }

    private WebView code(int index) {
        return page(index).findViewById(R.id.wvCode);
    }

    /** Long-presses the code of page 2 and taps a button of the popup menu. */
    private void popup(int buttonId) {
        // a WebView passes the long press on through its engine, which the host lacks
        assertTrue(shadowOf(code(2)).getOnLongClickListener().onLongClick(code(2)));
        // The popup is the application's most recent PopupWindow, and its buttons are looked up by
        // ID in its content view.
        latestPopup().getContentView().findViewById(buttonId).performClick();
        idle();
    }

    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Takes a DialogInterface button constant such as BUTTON_POSITIVE and clicks it on the newest
     * dialog, which must be an AlertDialog or the cast fails.
     */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * note and bookmark read the java "Arrays" row from the "note" and "bookmark" databases; null
     * means nothing is stored.
     */
    private String note() {
        return new DataBaseHelper(activity, "note").getNote("java", "Arrays");
    }

    private String bookmark() {
        return new DataBaseHelper(activity, "bookmark").getBookmark("java", "Arrays");
    }

    private void saveNote(String text) {
        // The NoteDialog is found by its fragment tag "Sample Fragment".
        NoteDialog dialog = (NoteDialog) activity.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        ((EditText) dialog.getView().findViewById(R.id.etNote)).setText(text);
        dialog.getView().findViewById(R.id.btSaveNote).performClick();
        idle();
        // After saving, the shown fragment must again be a pager on index 2, so saving returns to
        // the same page.
        assertEquals(2, shown().getArguments().getInt("index"));
    }

    @Test
    public void thePagerShowsOnePageARowWithTitleCodeAndNote() {
        launchJava();
        // The note is stored before the lesson is reopened with drawer(R.id.java), so the page
        // reads it when built. The stored "&nbsp;" later shows as a no-break space, U+00A0.
        new DataBaseHelper(activity, "note").noteInsert("java", "Arrays", "mind&nbsp;the bounds");
        drawer(R.id.java);
        lessonList().getChildAt(0).performClick();
        idle();

        ViewPager pager = activity.findViewById(R.id.page_container);
        // Two lessons give two pages. The Arrays page (ID 2) sits at position 1 and Loops at
        // position 0, so pages follow ID order while the cards follow title order.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Arrays", ((TextView) page(2).findViewById(R.id.tvTitle)).getText().toString());
        // The lesson's code HTML reaches the WebView unchanged, with default font size 15.
        assertEquals("<p>int[]</p>", shadowOf(code(2)).getLastLoadDataWithBaseURL().data);
        assertEquals(15, code(2).getSettings().getDefaultFontSize());
        assertEquals(0xfff0f0f0, shadowOf(code(2)).getBackgroundColor());
        TextView note = page(2).findViewById(R.id.tvNote);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals("mind\u00a0the bounds", note.getText().toString());

        pager.setCurrentItem(0);
        idle();
        assertEquals("Loops", ((TextView) page(1).findViewById(R.id.tvTitle)).getText().toString());
        // Loops has no note, so its note view is GONE.
        assertEquals(View.GONE, page(1).findViewById(R.id.tvNote).getVisibility());

        // Tapping a page's title card returns to a LessonFragment, and the test then expects no
        // CodePage among the activity's fragments.
        page(1).findViewById(R.id.cardviewTitle).performClick();
        idle();
        assertTrue(shown() instanceof LessonFragment);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            assertFalse(fragment instanceof CodePage);
    }

    @Test
    public void theLongPressMenuBookmarksOpensTheNoteAndSetsTheTextSize() {
        openArrays();
        Fragment pager = shown();
        popup(R.id.popup_highlight);
        // The positive button stores the bookmark and swaps in a new pager fragment, still on
        // index 2. The negative button later removes the bookmark.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Arrays", bookmark());
        assertNotSame(pager, shown());
        assertEquals(2, shown().getArguments().getInt("index"));
        popup(R.id.popup_highlight);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(bookmark());

        popup(R.id.popup_note);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Sample Fragment") instanceof NoteDialog);

        // Progress 4 is stored as the "textSize" preference "10" and progress 22 as "22". The
        // second value is also applied at once to the shown WebView's default font size.
        popup(R.id.popup_textsize);
        SeekBar seekBar = latestPopup().getContentView().findViewById(R.id.seekBar);
        seekBar.setProgress(4);
        assertEquals("10", PreferenceManager.getDefaultSharedPreferences(activity).getString("textSize", null));
        seekBar.setProgress(22);
        assertEquals("22", PreferenceManager.getDefaultSharedPreferences(activity).getString("textSize", null));
        assertEquals(22, code(2).getSettings().getDefaultFontSize());
        // Leaving for the list and opening Loops builds page 1 afresh, and it too uses size 22, so
        // the preference carries over to new pages.
        page(2).findViewById(R.id.cardviewTitle).performClick();
        idle();
        lessonList().getChildAt(1).performClick();
        idle();
        assertEquals(22, code(1).getSettings().getDefaultFontSize());
    }

    @Test
    public void aNoteIsAddedUpdatedAndDeletedBySavingItEmpty() {
        openArrays();
        popup(R.id.popup_note);
        saveNote("two words\nnext");
        // Saving stores spaces as "&nbsp;" and the line break as "<br />".
        assertEquals("two&nbsp;words<br />next", note());

        // Tapping the shown note reopens the dialog, now with its button labelled "Update".
        page(2).findViewById(R.id.tvNote).performClick();
        idle();
        NoteDialog dialog = (NoteDialog) activity.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        assertEquals("Update", ((TextView) dialog.getView().findViewById(R.id.btSaveNote)).getText().toString());
        saveNote("if a<b> & c");
        // The text "if a<b> & c" comes back with no-break spaces, and "<b>" and "&" appear as
        // literal text rather than being applied as markup.
        assertEquals("if\u00a0a<b>\u00a0&\u00a0c", ((TextView) page(2).findViewById(R.id.tvNote)).getText().toString());
        // Still one java note row, so the update replaced the note instead of adding a second one.
        assertEquals(1, new DataBaseHelper(activity, "note").getNoteList("java").size());

        page(2).findViewById(R.id.tvNote).performClick();
        idle();
        // Saving empty text deletes the note, so it reads back as null.
        saveNote("");
        assertNull(note());
    }
}
