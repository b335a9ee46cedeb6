package event;

/**
 * The token of a user action: a click on a view, or a permission granted. Methods standing in for
 * Kotlin's Unit-returning functions return null of this type.
 */
public enum ClickEvent {
    CLICK,
    GRANTED
}
