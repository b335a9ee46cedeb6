package com.fentalor.stock.cryptos

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class CryptoDetailObserver(private val function: (data: Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return function as Function<*>
    }

    /**
     * Any observer wrapping the same function counts as equal, so a fresh wrapper matches one
     * already registered.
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
