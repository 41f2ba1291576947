/*
 * Wraps a Metric builder whose count field takes a Sample and whose summary field takes a Counter.
 */
package app.proto.dsl

class MetricDsl private constructor(private val builder: Metric.Builder) {
    fun build(): Metric = builder.build()

    companion object Dsl {
        fun create(builder: Metric.Builder): MetricDsl = MetricDsl(builder)
    }

    fun setCount(value: Sample) {
        builder.setCount(value)
    }

    fun setSummary(value: Counter) {
        builder.setSummary(value)
    }
}
