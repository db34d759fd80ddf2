package flow

/**
 * A cold stream of values: each call of [collect] runs the flow again and hands every value to
 * the collector.
 */
public interface Flow<out T> {
    public suspend fun collect(collector: FlowCollector<T>)
}
