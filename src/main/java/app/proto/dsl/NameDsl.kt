/*
 * Wraps a Name builder with four string parts, first through fourth, each set independently; build
 * returns the Name holding whatever parts were set.
 */
package app.proto.dsl

class NameDsl private constructor(private val builder: Name.Builder) {
    fun build(): Name = builder.build()

    companion object Dsl {
        fun create(builder: Name.Builder): NameDsl = NameDsl(builder)
    }

    fun setFirst(value: String) {
        builder.setFirst(value)
    }

    fun setSecond(value: String) {
        builder.setSecond(value)
    }

    fun setThird(value: String) {
        builder.setThird(value)
    }

    fun setFourth(value: String) {
        builder.setFourth(value)
    }
}
