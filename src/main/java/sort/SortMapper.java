/*
 * Two lookups over one table, whose index is the column type and whose value is the server's sort
 * type.
 */
package sort;

/**
 * The warrant list's header columns (LandTitleContainer types, column i + 1) and the server's sort
 * types: 1 name (type 3, by code), 2 price (1), 3 change (2), 4 volume (4), 5 expiry (5), 6 strike
 * (6), 7 premium (7).
 */
public final class SortMapper {

    private static final int[] TYPES = {0, 3, 1, 2, 4, 5, 6, 7};

    private SortMapper() {
    }

    /**
     * The column type of the sort type.
     */
    public static int toIndex(int sortType) {
        // The search starts at 1, so an unknown sort type or 0 gives column 0; sort type 2 gives
        // column 3.
        for (int i = 1; i < TYPES.length; i++) {
            if (TYPES[i] == sortType) {
                return i;
            }
        }
        return 0;
    }

    public static int toSortType(int index) {
        return TYPES[index];
    }
}
