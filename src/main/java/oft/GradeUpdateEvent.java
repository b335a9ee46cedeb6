/*
 * An immutable event whose line count is fixed when posted.
 */
package oft;

/**
 * The quote tab's handicap shows this many lines of figures from now on (0 all).
 */
public class GradeUpdateEvent {

    public final int grade;

    public GradeUpdateEvent(int grade) {
        this.grade = grade;
    }
}
