/*
 * Small extension helpers. They pass a map's entries to a callback one KeyValue at a time and
 * build or apply SecuType triples, using 0 for a missing stock or field. They also refill lists in
 * place, set Fragment arguments without hitting the saved-state check, and hash strings to hex
 * MD5.
 */
package com.yx.basic.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.yx.basic.bean.KeyValue
import com.yx.basic.bean.SecuType
import com.yx.basic.common.callback.OnCommonCallback
import com.yx.basic.model.optstock.api.OptGetResponse
import com.yx.quote.domainmodel.model.Stock
import java.security.MessageDigest

fun <K, V> forEach(map: Map<K, V>, callback: OnCommonCallback<KeyValue<K, V>>?) {
    map.entries.forEach {
        callback?.onCalled(KeyValue(it.key, it.value))
    }
}

fun newSecuType(stock: Stock?): SecuType {
    return SecuType(stock?.type1 ?: 0, stock?.type2 ?: 0, stock?.type3 ?: 0)
}

inline fun <reified T> MutableList<T>.resetData(collection: Collection<T>?) {
    clear()
    collection?.let { addAll(it) }
}


fun <T : Fragment> T.setArgumentSafe(bundle: Bundle) {
    // Assigning arguments after the state is saved throws IllegalStateException. So instead the
    // existing bundle is emptied and refilled; if the fragment has no bundle yet, the new one is
    // dropped.
    if (isStateSaved) {
        arguments?.apply {
            clear()
            putAll(bundle)
        }
    } else {
        arguments = bundle
    }
}

fun Stock.setTypeInfo(type: SecuType?) {
    // A null type leaves the stock's three type fields unchanged.
    if (type != null) {
        type1 = type.type1
        type2 = type.type2
        type3 = type.type3
    }
}

fun OptGetResponse.GroupBean.StockBean?.newSecuType(): SecuType {
    return SecuType(this?.type1 ?: 0, this?.type2 ?: 0, this?.type3 ?: 0)
}

inline fun <reified T> ArrayList<T>.resetData(collection: Collection<T>?) {
    clear()
    collection?.let { addAll(it) }
}

/**
 * Kotlin's toByteArray uses UTF-8. Each of the 16 digest bytes becomes two lowercase hex digits,
 * so the result is always 32 characters.
 */
fun String.md5(): String = MessageDigest.getInstance("MD5")
    .digest(toByteArray())
    .joinToString(separator = "") { byte -> "%02x".format(byte) }
