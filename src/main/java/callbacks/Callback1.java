package callbacks;

import event.ClickEvent;

/**
 * A callback with one text argument, in the form of a Kotlin (String) -> Unit.
 */
public interface Callback1 {
    ClickEvent invoke(String value);
}
