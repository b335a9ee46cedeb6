package event;

/**
 * Posted on the RxBus when the user picks another rise/fall colour: 1 red rises, else green rises.
 */
public class LineColorChangedEvent {

    private final int lineColor;

    public LineColorChangedEvent(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineColor() {
        return lineColor;
    }
}
