/*
 * Checks the notice board PostActivity, opened from MainActivity's notice item: the listed posts,
 * the author mail link, who may delete, and the reply dialog. openBoard sets or clears the
 * firebase.auth.email system property that FirebaseAuth reads, stores two posts under "post", and
 * builds PostActivity from the intent MainActivity started. signOut clears the property after each
 * test so no sign-in carries into the next. remote returns only what its listener has written
 * before addValueEventListener returns; a listener called later leaves the result null.
 */
package dalveRo.app;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dalveRo.app.utils.ResponseDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PostActivityTest extends Host {

    /**
     * Time of the first post in milliseconds; the second post is one day later.
     */
    private static final long ANN_TIME = 1796000000000L;
    private PostActivity board;

    @After
    public void signOut() {
        System.clearProperty("firebase.auth.email");
    }

    private static Map<String, Object> post(String uid, String email, String message, long time) {
        Map<String, Object> post = new HashMap<>();
        post.put("uid", uid);
        post.put("email", email);
        post.put("message", message);
        post.put("time", time);
        return post;
    }

    /** Signs the user in (null: signed out) and opens the board from MainActivity's notice item. */
    private void openBoard(String user) {
        if (user != null) System.setProperty("firebase.auth.email", user);
        else signOut();
        Map<String, Object> posts = new HashMap<>();
        // This message holds a <b> tag and an escaped "&lt;3"; both render, so the row shows
        // "Hello all <3".
        posts.put("u1", post("u1", "ann@mail.example", "Hello <b>all</b> &lt;3", ANN_TIME));
        posts.put("u2", post("u2", "bob@mail.example", "Hi", ANN_TIME + DateUtils.DAY_IN_MILLIS));
        FirebaseDatabase.getInstance().getReference("post").setValue(posts);
        launch();
        shadowOf(activity).clickMenuItem(R.id.notice);
        // The board is built from the very intent the notice item started, so it runs as it would
        // when opened from the menu.
        board = Robolectric.buildActivity(PostActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
    }

    private View row(int position) {
        return ((RecyclerView) board.findViewById(R.id.rvMessage)).getChildAt(position);
    }

    private String text(int position, int viewId) {
        return ((TextView) row(position).findViewById(viewId)).getText().toString();
    }

    private int deleteButton(int position) {
        return row(position).findViewById(R.id.btDelete).getVisibility();
    }

    private static String remote(String path) {
        // A one-element array lets the anonymous listener write the result, because a local
        // variable it captures must be effectively final.
        final String[] value = new String[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
        return value[0];
    }

    /**
     * Always replies to row 0. Tapping its message opens the ResponseDialog under tag "Sample
     * Fragment", and the send button posts the typed text.
     */
    private void reply(String text) {
        row(0).findViewById(R.id.tvMessage).performClick();
        idle();
        ResponseDialog dialog = (ResponseDialog) board.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        ((EditText) dialog.getView().findViewById(R.id.etResponseMessage)).setText(text);
        dialog.getView().findViewById(R.id.ibResponseSend).performClick();
        idle();
    }

    @Test
    public void theBoardListsPostsMailsTheAuthorAndDeletesOnesOwnPost() {
        openBoard("ann@mail.example");
        assertEquals(2, ((RecyclerView) board.findViewById(R.id.rvMessage)).getAdapter().getItemCount());
        assertEquals("ann@mail.example", text(0, R.id.tvUser));
        assertEquals("Hello all <3", text(0, R.id.tvMessage));
        // The date is formatted as yyyy-MM-dd in the default time zone, the same way the test
        // computes it.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(ANN_TIME)), text(0, R.id.tvDate));
        // Signed in as the first post's author, only that row shows delete. The other row's button
        // is INVISIBLE, so it keeps its space in the layout.
        assertEquals(View.VISIBLE, deleteButton(0));
        assertEquals(View.INVISIBLE, deleteButton(1));

        // Tapping the author opens a chooser wrapping a mailto: intent to that address.
        row(0).findViewById(R.id.tvUser).performClick();
        Intent chooser = shadowOf(board).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:ann@mail.example", mail.getDataString());

        // Delete removes post/u1 remotely and the adapter drops the row, so the other post moves
        // to position 0.
        row(0).findViewById(R.id.btDelete).performClick();
        idle();
        assertNull(remote("post/u1"));
        assertEquals(1, ((RecyclerView) board.findViewById(R.id.rvMessage)).getAdapter().getItemCount());
        assertEquals("bob@mail.example", text(0, R.id.tvUser));
    }

    @Test
    public void deleteShowsForTheModeratorOnEveryPostAndForNobodySignedOut() {
        openBoard("moderator@mail.example");
        assertEquals(View.VISIBLE, deleteButton(0));
        assertEquals(View.VISIBLE, deleteButton(1));
        // openBoard launches a new MainActivity and board each time, so this second board reads
        // the cleared property and nobody is signed in.
        openBoard(null);
        assertEquals(View.INVISIBLE, deleteButton(0));
        assertEquals(View.INVISIBLE, deleteButton(1));
    }

    @Test
    public void aReplyIsAppendedToThePostAndAnEmptyOneWritesNothing() {
        openBoard("bob@mail.example");
        reply("Thanks a <lot>");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The reply is appended to the stored message. The first post's shown text comes first,
        // with spaces as "&nbsp;" and "<" as "&lt;". Then follow a marker, the replier's address
        // in bold and today's date in small. Last comes the reply in bold, with its angle brackets
        // escaped.
        String replied = "Hello&nbsp;all&nbsp;&lt;3<br /><br />&raquo; &nbsp;<b>bob@mail.example</b><small>&nbsp;&nbsp;" + today
                + "</small><br /><b>Thanks&nbsp;a&nbsp;&lt;lot&gt;</b>";
        assertEquals(replied, remote("post/u1/message"));
        assertTrue(text(0, R.id.tvMessage).endsWith("Thanks\u00a0a\u00a0<lot>"));

        // An empty reply leaves the remote message exactly as it was after the first reply.
        reply("");
        assertEquals(replied, remote("post/u1/message"));
    }
}
