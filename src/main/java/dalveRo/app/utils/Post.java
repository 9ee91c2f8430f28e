/*
 * One notice-board post as stored under "post/<uid>": who wrote it, the HTML message and when
 * (milliseconds).
 */
package dalveRo.app.utils;

public class Post {

    private String uid;
    private String email;
    private String message;
    private Long time;

    /**
     * The empty constructor lets Firebase getValue create the object before filling its fields.
     */
    public Post(){}

    public String getUid() {
        return uid;
    }
    public String getEmail() {
        return email;
    }
    public String getMessage() {
        return message;
    }
    public Long getTime() {
        return time;
    }

}
