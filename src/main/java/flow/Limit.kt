/*
 * Adds dropWhile, which skips leading values while the predicate holds, then forwards the first
 * failing value and every later one without testing the predicate again.
 */
package flow

public fun <T> Flow<T>.dropWhile(predicate: suspend (T) -> Boolean): Flow<T> = object : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        var matched = false
        this@dropWhile.collect { value ->
            if (matched) {
                collector.emit(value)
            } else if (!predicate(value)) {
                matched = true
                collector.emit(value)
            }
        }
    }
}
