package event;

/**
 * Asks the main screen to rebuild itself.
 */
public class RecreateEvent {
}
