package com.fentalor.stock.cryptos

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class StockDetailObserver(private val function: (data: Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return function as Function<*>
    }

    /**
     * Equality follows the wrapped function, not this instance, so separate wrappers of one lambda
     * are interchangeable when looked up.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

}
