/*
 * Implements first by collecting until one value arrives and then stopping the upstream with an
 * exception that carries this collector.
 */
package flow

import flow.internal.AbortFlowException
import flow.internal.NULL
import flow.internal.checkOwnership
import java.util.NoSuchElementException

public suspend fun <T> Flow<T>.first(): T {
    var result: Any? = NULL
    // Stores the first value and aborts the collection right after it
    val collector =
        object : FlowCollector<T> {
            override suspend fun emit(value: T) {
                result = value
                throw AbortFlowException(this)
            }
        }

    try {
        collect(collector)
    } catch (e: AbortFlowException) {
        e.checkOwnership(collector)
    }

    // The NULL sentinel marks that nothing was emitted, so a flow whose first value is null
    // returns null instead of throwing.
    if (result === NULL) throw NoSuchElementException("Expected at least one element")
    @Suppress("UNCHECKED_CAST")
    return result as T
}
