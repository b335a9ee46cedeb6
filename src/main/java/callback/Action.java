/*
 * It has a single method, so a Java lambda can implement it.
 */
package callback;

import kotlin.Unit;

/**
 * A deferred step of a flow, in the form of a Kotlin () -> Unit: implementations return null.
 */
public interface Action {
    Unit invoke();
}
