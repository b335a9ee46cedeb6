/*
 * Both defaults together do nothing; overriding scrollToTopAndReload alone also changes what
 * resetToTop does.
 */
package info;

/**
 * A news page that its tab takes back to the top with the first page reloaded, without the pull
 * indicator.
 */
public interface TabListener {

    default void resetToTop() {
        scrollToTopAndReload();
    }

    default void scrollToTopAndReload() {
    }
}
