/*
 * It has a single generic method with no result; a lambda taking one value implements it.
 */
package callbacks;

/**
 * A callback with one argument.
 */
public interface Callback1<T> {
    void invoke(T t);
}
