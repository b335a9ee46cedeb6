package callback;

import event.ClickEvent;

/**
 * The outcome of a login request: whether it succeeded, the server's code and its message.
 */
public interface LoginResultCallback {
    ClickEvent onResult(Boolean success, Integer code, String msg);
}
