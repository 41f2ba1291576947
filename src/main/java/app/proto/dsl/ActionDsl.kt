/*
 * Wraps an Action builder so DSL code can set its payload and target, then produce the Action
 * through build.
 */
package app.proto.dsl

class ActionDsl private constructor(private val builder: Action.Builder) {
    fun build(): Action = builder.build()

    companion object Dsl {
        fun create(builder: Action.Builder): ActionDsl = ActionDsl(builder)
    }

    fun setPayload(value: PayloadValue) {
        builder.setPayload(value)
    }

    fun setTarget(value: Target) {
        builder.setTarget(value)
    }
}
