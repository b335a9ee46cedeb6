/*
 * A single volatile field, so a value written on one thread is read as-is on another; callers both
 * set and clear it.
 */
package update;

/**
 * Whether the server has answered the update check since the main screen started; until it has,
 * the check runs again when the network comes back.
 */
public final class UpdateState {

    private static volatile boolean flag;

    private UpdateState() {
    }

    public static boolean isFlag() {
        return flag;
    }

    public static void setFlag(boolean checked) {
        flag = checked;
    }
}
