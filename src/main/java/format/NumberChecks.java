package format;

/**
 * Whether a number the server sent can be shown.
 */
public final class NumberChecks {

    private NumberChecks() {
    }

    public static boolean isValid(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }
}
