/*
 * Wraps an Event builder: each setter forwards one value, such as id and data bytes, source,
 * payload, kind or target, to the builder, and build turns the fields set so far into an Event.
 * Calling a setter again replaces the earlier value.
 */
package app.proto.dsl

import com.google.protobuf.ByteString

class EventDsl private constructor(private val builder: Event.Builder) {
    fun build(): Event = builder.build()

    companion object Dsl {
        fun create(builder: Event.Builder): EventDsl = EventDsl(builder)
    }

    fun setId(value: ByteString) {
        builder.setId(value)
    }

    fun setSource(value: Source) {
        builder.setSource(value)
    }

    fun setPayload(value: PayloadValue) {
        builder.setPayload(value)
    }

    fun setData(value: ByteString) {
        builder.setData(value)
    }

    fun setKind(value: Kind) {
        builder.setKind(value)
    }

    fun setTarget(value: Target) {
        builder.setTarget(value)
    }
}
