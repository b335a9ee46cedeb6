package event;

/**
 * Posted on the RxBus when the app's language has changed.
 */
public class LanguageChangedEvent {
}
