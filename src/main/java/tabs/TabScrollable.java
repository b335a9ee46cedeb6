/*
 * The default does nothing, so a page overrides it only when needed.
 */
package tabs;

/**
 * A page whose tab, tapped again, takes it back to its top and refreshes it.
 */
public interface TabScrollable {
    default void scrollToTopAndRefresh() {
    }
}
