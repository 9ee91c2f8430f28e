/*
 * Hosts the main screen: a navigation drawer whose items each swap a LessonFragment into the
 * container, keyed by a short lesson string such as "java" or "css", and set the toolbar title
 * from the shared toolBarTitle field. On creation the drawer is opened and a random lesson is
 * shown, so the screen never starts empty. The options menu opens PostActivity or an HTML dialog,
 * and back must be pressed twice to leave. getRealTimeDB listens to the remote "lesson" node and
 * copies each complete record into the local SQLite file named by that record, through
 * DataBaseHelper.
 */
package dalveRo.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import dalveRo.app.utils.DataBaseHelper;
import dalveRo.app.utils.Lesson;
import dalveRo.app.utils.Utils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Random;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set by the first back press and cleared only in onResume; while it is true, the next back
     * press finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Last chosen title, kept in a field so that a drawer id with no matching branch re-applies
     * the previous title.
     */
    private String toolBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.getDatabase();
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // Must come before openLesson, which calls getSupportActionBar() and relies on the toolbar
        // being installed here.
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer starts open so the lesson list is visible at launch.
        drawer.openDrawer(GravityCompat.START);
        // The toggle turns the toolbar's navigation icon into the drawer control; syncState makes
        // the icon match the drawer, which is already open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Drawer taps are handled by onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);
        // Runs after the action bar is set, so the randomly picked lesson's title can be shown at
        // once.
        openLesson();
        getRealTimeDB();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closing the drawer consumes the press; only a press with the drawer closed arms or
        // triggers the exit below.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            // The first press only arms the flag and shows the hint; pressing again before the
            // activity is next resumed runs the default back handling.
            this.doubleBackToExitPressedOnce = true;
            CoordinatorLayout coordinatorLayout = findViewById(R.id.main_coordin);
            Snackbar snackBar = Snackbar.make(coordinatorLayout, "Please click BACK again to exit",  Snackbar.LENGTH_LONG);
            snackBar.setAction("Action", null).show();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the activity, for instance from PostActivity, disarms the exit, so a
        // single back press afterwards only shows the hint again.
        doubleBackToExitPressedOnce = false;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both cases still fall through to the superclass call, whose return value is what the
        // menu receives.
        switch (item.getItemId()) {
            case R.id.notice:
                Intent i = new Intent(this, PostActivity.class);
                startActivity(i);
                break;
            case R.id.dev:
                // The dialog view is inflated without a parent because the AlertDialog attaches it
                // itself through setView.
                View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_gen, null);
                TextView message = dialogLayout.findViewById(R.id.message);
                message.setTextSize(17);
                // The string resource holds HTML; fromHtml turns its anchors into link spans and
                // LinkMovementMethod makes them respond to taps.
                message.setText(Html.fromHtml(getString(R.string.dev_messgae)));
                message.setMovementMethod(LinkMovementMethod.getInstance());
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                alertDialog.setPositiveButton("Close", null);
                alertDialog.setView(dialogLayout);
                alertDialog.show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch pairs a drawer id with the lesson key that LessonFragment receives and the
        // title shown; openLesson repeats the same key and title pairs, so a new lesson has to be
        // added in both places.
        if (id == R.id.java) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("java")).commit();
            toolBarTitle = "Java";
        } else if (id == R.id.web) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("html")).commit();
            toolBarTitle = "HTML";
        } else if (id == R.id.php) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("php")).commit();
            toolBarTitle = "PHP";
        } else if (id == R.id.js) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("js")).commit();
            toolBarTitle = "JavaScript";
        }  else if (id == R.id.css){
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("css")).commit();
            toolBarTitle = "CSS";
        } else if (id == R.id.sql) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("sql")).commit();
            toolBarTitle = "SQL";
        } else if (id == R.id.linux) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("linux")).commit();
            toolBarTitle = "Linux";
        } else if (id == R.id.server) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("server")).commit();
            toolBarTitle = "Server";
        } else if (id == R.id.android) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("android")).commit();
            toolBarTitle = "Android";
        } else if (id == R.id.bs){
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("bs")).commit();
            toolBarTitle = "Bootstrap";
        } else if (id == R.id.swift){
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("swift")).commit();
            toolBarTitle = "Swift";
        } else if (id == R.id.python) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("python")).commit();
            toolBarTitle = "Python";
        } else if (id == R.id.laravel) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("laravel")).commit();
            toolBarTitle = "Laravel";
        } else if (id == R.id.jquery) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("jquery")).commit();
            toolBarTitle = "jQuery";
        }

        // Wrapping the title in small tags makes fromHtml render it at a reduced size; for an id
        // that matched no branch, the title from the previous selection is applied again.
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + toolBarTitle + "</small>"));
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true shows the tapped item as selected in the NavigationView.
        return true;
    }

    // Opens a randomly chosen lesson on start
    private void openLesson() {
        Random r = new Random();
        // nextInt(14) yields 0 to 13, so adding 1 gives 1 to 14, one per branch below: 0 becomes 1
        // and opens "java", 13 becomes 14 and opens "jquery". Every value hits a branch, so
        // toolBarTitle is always set before the title is applied.
        int lessonNumber = r.nextInt(14) + 1;

        if(lessonNumber == 1) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("java")).commit();
            toolBarTitle = "Java";
        } else if (lessonNumber == 2) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("html")).commit();
            toolBarTitle = "HTML";
        } else if (lessonNumber == 3) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("php")).commit();
            toolBarTitle = "PHP";
        } else if (lessonNumber == 4) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("js")).commit();
            toolBarTitle = "JavaScript";
        } else if (lessonNumber == 5) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("css")).commit();
            toolBarTitle = "CSS";
        } else if (lessonNumber == 6) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("sql")).commit();
            toolBarTitle = "SQL";
        } else if (lessonNumber == 7) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("linux")).commit();
            toolBarTitle = "Linux";
        } else if (lessonNumber == 8) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("server")).commit();
            toolBarTitle = "Server";
        } else if (lessonNumber == 9) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("android")).commit();
            toolBarTitle = "Android";
        } else if (lessonNumber == 10) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("bs")).commit();
            toolBarTitle = "Bootstrap";
        } else if (lessonNumber == 11) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("swift")).commit();
            toolBarTitle = "Swift";
        } else if (lessonNumber == 12) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("python")).commit();
            toolBarTitle = "Python";
        } else if (lessonNumber == 13) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("laravel")).commit();
            toolBarTitle = "Laravel";
        } else if(lessonNumber == 14) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LessonFragment().getInstance("jquery")).commit();
            toolBarTitle = "jQuery";
        }

        // Same small-text title as the drawer handler uses.
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + toolBarTitle + "</small>"));
    }
    /**
     * Subscribes to the "lesson" node; the listener fires once with the current data and again on
     * every change, and each time upserts the records into their local databases.
     */
    private void getRealTimeDB() {
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("lesson");
        myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // Children are read by the keys "0" up to count minus one, so the node is
                    // expected to be a list keyed from zero; three children keyed "0", "1" and "2"
                    // are all visited.
                    for(int i = 0; i < dataSnapshot.getChildrenCount() ; i++){
                        Lesson lesson = dataSnapshot.child("" + i).getValue(Lesson.class);
                        // A record is written only when it names a database, has a positive ID and
                        // carries a title, code and note; any other record is passed over without
                        // error.
                        if(lesson.getDb() != null && lesson.getId() > 0 && lesson.getTitle() != null && lesson.getCode() != null && lesson.getNote() != null){
                            // A fresh helper is built for each call because every DataBaseHelper
                            // method closes the helper when it finishes; the record's db value is
                            // used as both the database file name and the asset name.
                            boolean exists = new DataBaseHelper(getApplicationContext(),lesson.getDb()).checkLessonID(lesson.getId());
                            // An existing ID has its title, code and note replaced; an unknown ID
                            // is inserted under that same ID, so local and remote IDs stay equal.
                            if(exists)
                                new DataBaseHelper(getApplicationContext(),lesson.getDb()).updateLesson(lesson.getId(), lesson.getTitle(), lesson.getCode(), lesson.getNote());
                            else
                                new DataBaseHelper(getApplicationContext(),lesson.getDb()).insertLesson(lesson.getId(), lesson.getTitle(), lesson.getCode(), lesson.getNote());
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a null Lesson for a missing key, ends this pass,
                    // and the records after it wait for the next change event.
                    return;
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
    }

}
