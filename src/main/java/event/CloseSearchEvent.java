/*
 * Carries one name and returns it from both getters, so readers using either getter compare
 * against the same class name.
 */
package event;

/**
 * Closes the open screen whose class name is the target. Search reads it as the target, the stock
 * detail as the class name: both are the one name given.
 */
public class CloseSearchEvent {

    private final String target;

    public CloseSearchEvent(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public String getClassName() {
        return target;
    }
}
