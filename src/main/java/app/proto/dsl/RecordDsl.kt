/*
 * Wraps a Record builder: setters forward source, payload, digest bytes, title, archived flag,
 * kind, target and revision to the builder, and build returns the Record.
 */
package app.proto.dsl

import com.google.protobuf.ByteString

class RecordDsl private constructor(private val builder: Record.Builder) {
    fun build(): Record = builder.build()

    companion object Dsl {
        fun create(builder: Record.Builder): RecordDsl = RecordDsl(builder)
    }

    fun setSource(value: Source) {
        builder.setSource(value)
    }

    fun setPayload(value: PayloadValue) {
        builder.setPayload(value)
    }

    fun setDigest(value: ByteString) {
        builder.setDigest(value)
    }

    fun setTitle(value: String) {
        builder.setTitle(value)
    }

    fun setArchived(value: Boolean) {
        builder.setArchived(value)
    }

    fun setKind(value: Kind) {
        builder.setKind(value)
    }

    fun setTarget(value: Target) {
        builder.setTarget(value)
    }

    /**
     * The revision is stored as given; nothing here increments or range-checks it, so negative
     * values pass through.
     */
    fun setRevision(value: Int) {
        builder.setRevision(value)
    }
}
