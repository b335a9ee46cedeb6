/*
 * It has a single method with no result, so a lambda can implement it.
 */
package callbacks;

/**
 * A callback with no argument.
 */
public interface Callback0 {
    void invoke();
}
