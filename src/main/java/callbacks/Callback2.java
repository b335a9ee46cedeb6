package callbacks;

import event.ClickEvent;

/**
 * A callback with two text arguments (a captcha ticket and its random string, an account and its
 * password), in the form of a Kotlin (String, String) -> Unit.
 */
public interface Callback2 {
    ClickEvent invoke(String first, String second);
}
