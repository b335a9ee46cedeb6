/*
 * Represents one selectable warning condition, identified by conditionType and its isSelected and
 * multiSelect flags. Its icon and description are looked up from WarningTypeHelper on first
 * request and then kept. Equality and hashing use all three fields.
 */
package ui.warning

import android.graphics.drawable.Drawable

class WarningItem(
    var conditionType: Int? = 0,
    override var isSelected: Boolean? = false,
    override var multiSelect: Boolean? = true
) : BaseWarningItem() {

    private var drawable: Drawable? = null

    private var description: String? = null

    fun getDrawable(): Drawable? {
        // Looked up once; changing conditionType later does not refresh the cached drawable.
        if (drawable == null) {
            drawable = WarningTypeHelper.getDrawable(conditionType)
        }

        return drawable
    }

    override fun getDescription(): String? {
        if (description == null) {
            description = WarningTypeHelper.getDescription(conditionType)
        }

        return description
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WarningItem) return false

        if (conditionType != other.conditionType) return false
        if (isSelected != other.isSelected) return false
        if (multiSelect != other.multiSelect) return false

        return true
    }

    /**
     * isSelected is a mutable part of the hash, so toggling it changes hashCode; an item used as a
     * hash set entry or map key must be removed before it is toggled.
     */
    override fun hashCode(): Int {
        var result = conditionType.hashCode()
        result = 31 * result + isSelected.hashCode()
        result = 31 * result + multiSelect.hashCode()
        return result
    }

    override fun toString(): String {
        return "WaringType(mConditionType=$conditionType, mIsSelected=$isSelected, mMultiSelect=$multiSelect)"
    }

}
