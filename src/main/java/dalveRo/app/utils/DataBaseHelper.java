/*
 * Gives access to one bundled SQLite file per lesson, named by the string passed to the
 * constructor. On first use the file is copied from the app's assets into the databases folder,
 * and a higher DB_VERSION makes onUpgrade overwrite it again with the asset copy. Each query or
 * write method opens the database through the helper, runs one statement, then closes its cursor
 * and the helper, so the next call simply reopens it. The db, cursor, query, code and title fields
 * are scratch state shared by all calls. The Lesson table is looked up by ID or Title, while the
 * bookmark and note tables hold rows keyed by lesson name and title.
 */
package dalveRo.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DataBaseHelper extends SQLiteOpenHelper{
    @SuppressWarnings("unused")
    private static final String TAG = DataBaseHelper.class.getSimpleName();
    /**
     * Passed to SQLiteOpenHelper; raising it makes onUpgrade run on the next open, replacing the
     * device file with the asset copy.
     */
    private static final int DB_VERSION  = 170402;
    private final String DB_NAME;
    private final Context context;
    private final String DB_Path;
    /**
     * Shared by every method and overwritten on each call, so one instance should serve one call
     * at a time.
     */
    private SQLiteDatabase db;
    private Cursor cursor;
    private String query, code;
    private String[] title;
    private int[] bookmark;
    private ArrayList<HashMap<String, Object>> arrayHashList;
    private HashMap<String, Object> map;

    /**
     * DBName is both the asset file name and the device file name. connectDB runs here, so the
     * file exists before any query; its IOException is only printed.
     */
    public DataBaseHelper(Context context, String DBName) {
        super(context, DBName, null, DB_VERSION);
        this.DB_NAME = DBName;
        this.context = context;
        DB_Path = context.getDatabasePath(DB_NAME).getPath();
        try {
            connectDB();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void close() {
        if(db != null)
            db.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {}

    // Replaces the database file with the bundled asset copy on version change
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The asset is streamed over the existing file in 1024-byte chunks; a failed copy is only
        // printed, and the new version is recorded either way.
        if(oldVersion < newVersion) {
            try {
                InputStream myInput = context.getAssets().open(DB_NAME);
                OutputStream myOutput = new FileOutputStream(DB_Path);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
                myOutput.close();
                myInput.close();
            } catch ( IOException e) {
                e.printStackTrace();
            }

            sqLiteDatabase.setVersion(newVersion);
        }

    }

    /**
     * When the file is missing or older than DB_VERSION, opening through the helper first makes
     * the framework create the databases folder and an empty file, or run onUpgrade on the old
     * one; the helper is closed, so that no connection stays on the file and writes over the copy,
     * and copyDB overwrites it with the asset. A failed copy surfaces as an Error rather than the
     * declared IOException.
     */
    public void connectDB() throws IOException {
        boolean dbExist = checkDB();
        if(!dbExist){
            this.getReadableDatabase();
            this.close();
            try {
                copyDB();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }
    /**
     * Probes for the file by opening it directly, outside the helper; a missing file throws
     * SQLiteException, which is swallowed and leaves db null on a new instance. The handle is
     * closed at once but the reference stays set; the result is true when the open succeeded and
     * the file is at DB_VERSION.
     */
    public boolean checkDB(){
        try {
            db = SQLiteDatabase.openDatabase(DB_Path, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e){
        }
        boolean current = db != null && db.getVersion() >= DB_VERSION;
        if(db != null)
            db.close();
        return current;
    }
    /**
     * read returns -1 at end of stream, which ends the loop; the output path is the same file the
     * helper opens.
     */
    public void copyDB() throws IOException {
        InputStream myInput = context.getAssets().open(DB_NAME);
        OutputStream myOutput = new FileOutputStream(DB_Path);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Two passes: the cursor fills parallel title and bookmark arrays, then each index becomes a
     * map. Rows ("A", 0) and ("B", 1) give [{Title=A, Bookmark=0}, {Title=B, Bookmark=1}]; an
     * empty table gives an empty list.
     */
    public ArrayList<HashMap<String, Object>> getIndexList(){
        arrayHashList = new ArrayList<>();
        db = this.getReadableDatabase();
        query = "SELECT Title, Bookmark FROM Lesson ORDER BY Title ASC";
        cursor = db.rawQuery(query, null);
        int k = 0;
        title = new String[cursor.getCount()];
        bookmark = new int[cursor.getCount()];
        while (cursor.moveToNext()){
            title[k] = cursor.getString(0);
            bookmark[k] = cursor.getInt(1);
            k++;
        }
        for(int x=0;x<title.length;x++){
            map = new HashMap<>();
            map.clear();
            map.put("Title", title[x]);
            map.put("Bookmark", bookmark[x]);
            arrayHashList.add(map);
        }
        cursor.close();
        close();
        return arrayHashList;
    }

    /**
     * Filters the bookmark table by its lesson column, so dbname is matched against the stored
     * lesson name, not against the file this helper opened.
     */
    public ArrayList<HashMap<String, Object>> getBookmarkList(String dbname){
        arrayHashList = new ArrayList<>();
        db = this.getReadableDatabase();
        query = "SELECT title FROM bookmark WHERE lesson = ?";
        cursor = db.rawQuery(query, new String[]{String.valueOf(dbname)});
        int k = 0;
        title = new String[cursor.getCount()];
        while (cursor.moveToNext()){
            title[k] = cursor.getString(0);
            k++;
        }
        for(int x=0;x<title.length;x++){
            map = new HashMap<>();
            map.clear();
            map.put("Title", title[x]);
            arrayHashList.add(map);
        }
        cursor.close();
        close();
        return arrayHashList;
    }
    /**
     * Same shape as getBookmarkList, reading note titles instead; each map holds only the Title
     * key.
     */
    public ArrayList<HashMap<String, Object>> getNoteList(String dbname){
        arrayHashList = new ArrayList<>();
        db = this.getReadableDatabase();
        query = "SELECT title FROM note WHERE lesson = ?";
        cursor = db.rawQuery(query, new String[]{String.valueOf(dbname)});
        int k = 0;
        title = new String[cursor.getCount()];
        while (cursor.moveToNext()){
            title[k] = cursor.getString(0);
            k++;
        }
        for(int x=0;x<title.length;x++){
            map = new HashMap<>();
            map.clear();
            map.put("Title", title[x]);
            arrayHashList.add(map);
        }
        cursor.close();
        close();
        return arrayHashList;
    }

    /**
     * Uses the same Title order as getIndexList, so positions in the two results line up.
     */
    public String[] getTitles (){
        int k = 0;
        db = this.getReadableDatabase();
        query = "SELECT Title FROM Lesson ORDER BY Title ASC";
        cursor = db.rawQuery(query, null);
        title = new String[cursor.getCount()];
        while (cursor.moveToNext()){
            title[k] = cursor.getString(0);
            k++;
        }
        cursor.close();
        close();
        return title;
    }

    /**
     * Reads the Code column for a title. The result goes through the code field, which is null
     * when no row matches.
     */
    public String getCode(String title){
        db = this.getReadableDatabase();
        query = "SELECT Code  FROM Lesson WHERE Title = ?";
        cursor = db.rawQuery(query, new String[]{String.valueOf(title)});
        cursor.moveToFirst();
        code = (cursor.getCount() > 0) ? cursor.getString(0) : null;

        cursor.close();
        close();
        return code;
    }

    /**
     * Looks the row up by ID and reads its Code column through the code field, as getCode does.
     */
    public String getCodeByIndex(int index){
        db = this.getReadableDatabase();
        query = "SELECT Code  FROM Lesson WHERE ID = " + index;
        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        code = (cursor.getCount() > 0) ? cursor.getString(0) : null;

        cursor.close();
        close();
        return code;
    }
    /**
     * Stores the title in the same code field that the code getters use, so it follows the same
     * no-match rule.
     */
    public String getTitleByIndex(int index) {
        db = this.getReadableDatabase();
        query = "SELECT Title  FROM Lesson WHERE ID = " + index;
        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        code = (cursor.getCount() > 0) ? cursor.getString(0) : null;

        cursor.close();
        close();
        return code;
    }
    /**
     * Returns 1 when no row has this title.
     */
    public int getIndex(String title){
        db = this.getReadableDatabase();
        query = "SELECT ID  FROM Lesson WHERE Title = ?";
        cursor = db.rawQuery(query, new String[]{String.valueOf(title)});
        cursor.moveToFirst();
        int x = (cursor.getCount() > 0) ? cursor.getInt(0) : 1;

        cursor.close();
        close();
        return x;
    }

    /**
     * Sets the Bookmark column on every Lesson row whose Title matches.
     */
    public void updateData(int bookmark, String title) {
        db = this.getWritableDatabase();
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("Bookmark", bookmark);
        db.update("Lesson" , updatedValues, "Title = ?", new String[]{String.valueOf(title)});
        close();
    }

    /**
     * Does not check for an existing pair, so calling it twice stores two identical rows.
     */
    public void bookmarkInsert(String lessonName, String title){
        ContentValues updatedValues = new ContentValues();
        db = this.getWritableDatabase();
        updatedValues.put("lesson", lessonName);
        updatedValues.put("title", title);
        db.insert("bookmark", null, updatedValues);
        close();
    }
    /**
     * Removes every row with this lesson and title pair, duplicates included.
     */
    public void bookmarkDelete(String lessonName, String title) {
        db = this.getWritableDatabase();
        db.delete("bookmark", "lesson = ? AND title = ?", new String[]{String.valueOf(lessonName), String.valueOf(title)});
        close();
    }
    /**
     * Works as an existence check: moveToFirst on an empty cursor leaves getString throwing
     * CursorIndexOutOfBoundsException, which is caught, so the result is the title when bookmarked
     * and null otherwise.
     */
    public String getBookmark(String lessonName, String title) {
        db = this.getReadableDatabase();
        query = "SELECT title FROM bookmark WHERE lesson = ? AND title = ?";
        cursor = db.rawQuery(query, new String[]{String.valueOf(lessonName), String.valueOf(title)});
        String x = null;
        try{
            cursor.moveToFirst();
            x = cursor.getString(0);
        }catch(CursorIndexOutOfBoundsException e) {
        }
        cursor.close();
        close();
        return x;
    }

    //NOTE
    public String getNote(String lessonName, String title) {
        db = this.getReadableDatabase();
        query = "SELECT note FROM note WHERE lesson = ? AND title = ?";
        cursor = db.rawQuery(query, new String[]{String.valueOf(lessonName), String.valueOf(title)});
        String x = null;
        try{
            cursor.moveToFirst();
            x = cursor.getString(0);
        }catch(CursorIndexOutOfBoundsException e) {
        }
        cursor.close();
        close();
        return x;
    }
    /**
     * Like bookmarkInsert, adds a row even if the pair already has a note.
     */
    public void noteInsert(String lessonName, String title, String note){
        db = this.getWritableDatabase();
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("lesson", lessonName);
        updatedValues.put("title", title);
        updatedValues.put("note", note);
        db.insert("note", null, updatedValues);
        if (cursor != null)
            cursor.close();
        close();
    }
    /**
     * Closes the writable handle directly and then the helper.
     */
    public void noteDelete(String lessonName, String title) {
        db = this.getWritableDatabase();
        db.delete("note", "lesson = ? AND title = ?", new String[]{String.valueOf(lessonName), String.valueOf(title)});
        db.close();
        close();
    }
    /**
     * Changes only existing rows for the pair; when there is none, nothing is written and no row
     * is added.
     */
    public void noteUpdate(String lessonName, String title, String note) {
        db = this.getWritableDatabase();
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("note", note);
        db.update("note", updatedValues, "lesson = ? AND title = ?", new String[]{String.valueOf(lessonName), String.valueOf(title)});
        if (cursor != null)
            cursor.close();
        close();
    }


    /**
     * Rows are matched by ID, and the Bookmark column is left as it was.
     */
    public void updateLesson(int ID, String title, String code, String note) {
        db = this.getWritableDatabase();
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("Title", title);
        updatedValues.put("Code", code);
        updatedValues.put("Note", note);
        db.update("Lesson", updatedValues, "ID = " + ID, null);
        db.close();
        close();
    }

    /**
     * Writes the caller's ID explicitly, so the local row keeps the same ID as its source record.
     */
    public void insertLesson(int ID, String title, String code, String note) {
        db = this.getWritableDatabase();
        ContentValues updatedValues = new ContentValues();

        updatedValues.put("ID", ID);
        updatedValues.put("Title", title);
        updatedValues.put("Code", code);
        updatedValues.put("Note", note);
        db.insert("Lesson", null, updatedValues);
        db.close();
        close();
    }
    /**
     * Existence is read from the returned ID being nonzero: an empty cursor throws on getInt, the
     * exception is caught and x stays 0, so the result is false.
     */
    public boolean checkLessonID(int ID) {
        db = this.getReadableDatabase();
        query = "SELECT ID FROM Lesson WHERE ID = " + ID;
        cursor = db.rawQuery(query, null);
        int x = 0;
        try{
            cursor.moveToFirst();
            x = cursor.getInt(0);
        }catch(CursorIndexOutOfBoundsException e) {
        }
        boolean b = true;
        if (x == 0) {
            b = false;
        }
        cursor.close();
        db.close();
        close();
        return b;
    }

}
