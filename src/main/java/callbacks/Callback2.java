/*
 * It has a single generic method with no result; a lambda taking two values implements it.
 */
package callbacks;

/**
 * A callback with two arguments.
 */
public interface Callback2<T1, T2> {
    void invoke(T1 t1, T2 t2);
}
