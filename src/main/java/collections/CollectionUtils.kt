package collections

/**
 * The items the predicate keeps, in their order, as a new list.
 */
fun <T> filter(list: List<T>, predicate: (T) -> Boolean): List<T> = list.filter(predicate)
