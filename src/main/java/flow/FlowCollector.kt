package flow

/**
 * Receives the values of a flow; a lambda may stand for it.
 */
public fun interface FlowCollector<in T> {
    public suspend fun emit(value: T)
}
