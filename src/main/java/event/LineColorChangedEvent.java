/*
 * Acts as a marker: it has no getter, so receivers can act only on its type.
 */
package event;

/**
 * Posted on the RxBus when the user picks another rise/fall colour: 1 red rises, else green rises.
 */
public class LineColorChangedEvent {

    public LineColorChangedEvent(int lineColor) {
    }
}
