/*
 * Static helpers shared by the fragments. They provide one shared Firebase database instance, a
 * simple message alert, two bookmark dialogs and a way to reload a lesson's list. Both bookmark
 * dialogs add or remove a lesson/title row in the local "bookmark" table. The first overload then
 * opens the code page at a given index, and the second rebuilds the lesson list through
 * reloadFragment, which maps each lesson key to its LessonFragment.
 */
package dalveRo.app.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import dalveRo.app.CodePageContainer;
import dalveRo.app.LessonFragment;
import dalveRo.app.R;

import com.google.firebase.database.FirebaseDatabase;

public class Utils {

    private static FirebaseDatabase mDatabase;

    public static FirebaseDatabase getDatabase() {

        // The instance is created lazily and cached, so disk persistence is switched on only once,
        // when it is first created.
        if (mDatabase == null) {

            mDatabase = FirebaseDatabase.getInstance();
            mDatabase.setPersistenceEnabled(true);

        }

        return mDatabase;

    }

    public static void alert(Context context, String title, String message, String ok) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            // An empty handler still gives the dialog a button that simply closes it.
            public void onClick(DialogInterface dialog, int id) {}
        });

        alertDialog.show();

    }

    /**
     * Yes inserts the bookmark and reopens the code page at index. No deletes the bookmark and
     * leaves the current screen as it is.
     */
    public static void bookMarkAlert(final Context context, final FragmentManager fragmentManager, String message, String dialogTitle, String positive, String negative, final String lesson, final String title, final int index, final int listSize) {

        final DataBaseHelper mDBHelper = new DataBaseHelper(context, "bookmark");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(dialogTitle);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                mDBHelper.bookmarkInsert(lesson, title);

                Bundle bundle = new Bundle();
                bundle.putString("lesson",  lesson);
                bundle.putInt("index", index);
                bundle.putInt("listSize", listSize);

                Fragment fragment = new CodePageContainer();
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

            }
        });

        alertDialog.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                mDBHelper.bookmarkDelete(lesson, title);

            }
        });

        alertDialog.show();

    }

    /**
     * Both answers reload the lesson list afterwards, so card colours show the new bookmark state.
     */
    public static void bookMarkAlert(final Context context, String message, String dialogTitle, String positive, String negative, final String lesson, final String title, final FragmentManager fragmentManager) {

        final DataBaseHelper mDBHelper = new DataBaseHelper(context, "bookmark");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(dialogTitle);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                mDBHelper.bookmarkInsert(lesson, title);

                reloadFragment(fragmentManager, lesson);

            }
        });

        alertDialog.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                mDBHelper.bookmarkDelete(lesson, title);

                reloadFragment(fragmentManager, lesson);

            }
        });

        alertDialog.show();

    }

    public static void reloadFragment(FragmentManager fragmentManager, String lesson) {

        Fragment fragment = null;

        // Each of the 14 branches passes the same key on to getInstance, so only these lesson keys
        // produce a fragment.
        if (lesson.equals("java")) {

            fragment = new LessonFragment().getInstance("java");

        } else if (lesson.equals("html")) {

            fragment = new LessonFragment().getInstance("html");

        } else if (lesson.equals("php")) {

            fragment = new LessonFragment().getInstance("php");

        } else if (lesson.equals("js")) {

            fragment = new LessonFragment().getInstance("js");

        } else if (lesson.equals("css")) {

            fragment = new LessonFragment().getInstance("css");

        } else if (lesson.equals("sql")) {

            fragment = new LessonFragment().getInstance("sql");

        } else if (lesson.equals("linux")) {

            fragment = new LessonFragment().getInstance("linux");

        } else if (lesson.equals("server")) {

            fragment = new LessonFragment().getInstance("server");

        } else if (lesson.equals("android")) {

            fragment = new LessonFragment().getInstance("android");

        } else if (lesson.equals("bs")) {

            fragment = new LessonFragment().getInstance("bs");

        } else if (lesson.equals("swift")) {

            fragment = new LessonFragment().getInstance("swift");

        } else if (lesson.equals("laravel")) {

            fragment = new LessonFragment().getInstance("laravel");

        } else if (lesson.equals("python")) {

            fragment = new LessonFragment().getInstance("python");

        } else if (lesson.equals("jquery")) {

            fragment = new LessonFragment().getInstance("jquery");

        }

        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

    }

}
