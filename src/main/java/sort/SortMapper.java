package sort;

/**
 * The warrant list's sortable columns and the server's sort types: column 1 price (type 1), 2
 * change (2), 3 volume (4), 4 expiry (5), 5 strike (6), 6 premium (7). Type 3 (by code) has no
 * column.
 */
public final class SortMapper {

    private static final int[] TYPES = {0, 1, 2, 4, 5, 6, 7};

    private SortMapper() {
    }

    /**
     * The column of the sort type; -1 when none shows it.
     */
    public static int toIndex(int sortType) {
        for (int i = 1; i < TYPES.length; i++) {
            if (TYPES[i] == sortType) {
                return i;
            }
        }
        return -1;
    }

    public static int toSortType(int index) {
        return TYPES[index];
    }
}
