package lifecycle;

/**
 * The point in a screen's life at which a bound stream ends.
 */
public enum LifecycleEvent {
    PAUSE,
    STOP,
    DESTROY
}
