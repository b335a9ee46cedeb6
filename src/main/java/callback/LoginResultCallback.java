/*
 * It has a single method, so a Java lambda can implement it; the boxed arguments may be null.
 */
package callback;

import kotlin.Unit;

/**
 * The outcome of a login request: whether it succeeded, the server's code and its message.
 */
public interface LoginResultCallback {
    Unit onResult(Boolean success, Integer code, String msg);
}
