package lifecycle;

/**
 * The point in a page's (a fragment's) life at which a bound stream ends.
 */
public enum LifecycleEvent2 {
    PAUSE,
    STOP,
    DESTROY
}
