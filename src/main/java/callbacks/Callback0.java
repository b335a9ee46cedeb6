package callbacks;

import event.ClickEvent;

/**
 * A callback with no argument, in the form of a Kotlin () -> Unit: implementations return null.
 */
public interface Callback0 {
    ClickEvent invoke();
}
