/*
 * Wraps a Type builder for a name, kind and mode; getKind reads back whatever kind the builder
 * currently holds before build produces the Type.
 */
package app.proto.dsl

class TypeDsl private constructor(private val builder: Type.Builder) {
    fun build(): Type = builder.build()

    companion object Dsl {
        fun create(builder: Type.Builder): TypeDsl = TypeDsl(builder)
    }

    fun setName(value: String) {
        builder.setName(value)
    }

    fun getKind(): TypeKind = builder.getKind()

    fun setKind(value: TypeKind) {
        builder.setKind(value)
    }

    fun setMode(value: Mode) {
        builder.setMode(value)
    }
}
