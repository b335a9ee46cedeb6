/*
 * Null, or text no longer than max, comes back unchanged. Longer text grows to max plus three
 * characters, so ("abcdef", 3) gives "abc...".
 */
package text;

/**
 * Shortens texts for labels.
 */
public final class StringTrimUtil {

    private StringTrimUtil() {
    }

    /**
     * The first max characters of the text, with "..." when it was longer.
     */
    public static String truncate(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + "...";
    }
}
