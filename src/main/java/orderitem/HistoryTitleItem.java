package orderitem;

/**
 * The title above the orders that are done for today.
 */
public class HistoryTitleItem {
}
