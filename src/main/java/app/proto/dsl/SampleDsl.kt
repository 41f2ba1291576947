/*
 * Wraps a Sample builder so DSL code can set count and offset integers, a float ratio and an
 * enabled flag before building the Sample.
 */
package app.proto.dsl

class SampleDsl private constructor(private val builder: Sample.Builder) {
    fun build(): Sample = builder.build()

    companion object Dsl {
        fun create(builder: Sample.Builder): SampleDsl = SampleDsl(builder)
    }

    fun setCount(value: Int) {
        builder.setCount(value)
    }

    fun setRatio(value: Float) {
        builder.setRatio(value)
    }

    fun setOffset(value: Int) {
        builder.setOffset(value)
    }

    fun setEnabled(value: Boolean) {
        builder.setEnabled(value)
    }
}
