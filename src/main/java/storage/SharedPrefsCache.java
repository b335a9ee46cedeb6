/*
 * It has no members, and its private constructor prevents instances.
 */
package storage;

/**
 * The lock under which the cache preferences wrappers are created once.
 */
public final class SharedPrefsCache {

    private SharedPrefsCache() {
    }
}
