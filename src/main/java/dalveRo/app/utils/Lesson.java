/*
 * Holds one lesson record as read from the remote "lesson" node: target database name, ID, title,
 * code and note, exposed through getters only.
 */
package dalveRo.app.utils;

public class Lesson {

    private String db;
    private int id;
    private String title;
    private String code;
    private String note;

    /**
     * The empty constructor lets Firebase getValue create the object before filling its fields.
     */
    public Lesson(){}

    public Lesson(String db, int id, String title, String code, String note) {
        this.db = db;
        this.id = id;
        this.title = title;
        this.code = code;
        this.note = note;
    }

    public String getDb() {
        return db;
    }
    public int getId(){
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getCode() {
        return code;
    }
    public String getNote() {
        return note;
    }

}
