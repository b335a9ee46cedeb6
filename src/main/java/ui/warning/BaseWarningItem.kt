/*
 * Both flags are nullable Booleans, so null is a third state that subclasses may report.
 */
package ui.warning

/**
 * A choice of the alert type picker: whether it is picked, and whether it may be picked beside others.
 */
abstract class BaseWarningItem {
    abstract var isSelected: Boolean?
    abstract var multiSelect: Boolean?

    abstract fun getDescription(): String?
}
