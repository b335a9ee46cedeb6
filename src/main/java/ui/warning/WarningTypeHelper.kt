/*
 * Maps integer alert types to resources, read through the application context so callers need no
 * context. isForm picks the icon and the description template, and every lookup falls back for
 * unknown or null types instead of throwing.
 */
package ui.warning

import android.graphics.drawable.Drawable
import com.fentalor.stock.R
import com.yx.basic.base.BaseApplication

/**
 * The alert types: condition alerts 1 to 4 (a price or a day's change reached), form alerts 11 to
 * 18 (a chart pattern). Their icon, name and description, and the frequency texts.
 */
object WarningTypeHelper {
    @JvmField
    val CONDITION_TYPES = intArrayOf(1, 2, 3, 4)

    @JvmField
    val FORM_TYPES = intArrayOf(11, 12, 13, 14, 15, 16, 17, 18)

    private val names = mapOf(
        1 to R.string.warning_price_up, 2 to R.string.warning_price_down,
        3 to R.string.warning_rise_rate, 4 to R.string.warning_fall_rate,
        11 to R.string.warning_form_macd_gold, 12 to R.string.warning_form_macd_dead,
        13 to R.string.warning_form_kdj_gold, 14 to R.string.warning_form_kdj_dead,
        15 to R.string.warning_form_ma_up, 16 to R.string.warning_form_ma_down,
        17 to R.string.warning_form_high, 18 to R.string.warning_form_low
    )

    @JvmStatic
    fun isForm(type: Int): Boolean = type in 11..18

    @JvmStatic
    fun getIcon(type: Int): Drawable? = BaseApplication.get().getDrawable(
        when {
            isForm(type) -> R.drawable.ic_warning_form
            // Types 1 and 3 get the up icon; 2, 4 and any unknown type get the down icon.
            type == 1 || type == 3 -> R.drawable.ic_warning_up
            else -> R.drawable.ic_warning_down
        }
    )

    @JvmStatic
    fun getDrawable(type: Int?): Drawable? = getIcon(type ?: 0)

    @JvmStatic
    fun getName(type: Int): String = names[type]?.let { BaseApplication.get().getString(it) } ?: ""

    @JvmStatic
    fun getDescription(type: Int?): String? =
        BaseApplication.get().getString(if (isForm(type ?: 0)) R.string.warning_form_desc else R.string.warning_condition_desc, getName(type ?: 0))

    /**
     * The unit of a condition alert's value: % for the day's change rates.
     */
    @JvmStatic
    fun getUnit(type: Int): String = if (type == 3 || type == 4) "%" else ""

    @JvmStatic
    fun getFrequencyText(notifyType: Int): String = BaseApplication.get().getString(
        when (notifyType) {
            // Only 2 and 3 have texts of their own; any other value, 0 included, reads as once.
            2 -> R.string.warning_frequency_daily
            3 -> R.string.warning_frequency_always
            else -> R.string.warning_frequency_once
        }
    )
}
