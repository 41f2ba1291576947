/*
 * Wraps a Counter builder so DSL code can set the total, failed and skipped counts, each passed
 * through unchanged, then build the Counter.
 */
package app.proto.dsl

class CounterDsl private constructor(private val builder: Counter.Builder) {
    fun build(): Counter = builder.build()

    companion object Dsl {
        fun create(builder: Counter.Builder): CounterDsl = CounterDsl(builder)
    }

    fun setTotal(value: Int) {
        builder.setTotal(value)
    }

    fun setFailed(value: Int) {
        builder.setFailed(value)
    }

    fun setSkipped(value: Int) {
        builder.setSkipped(value)
    }
}
