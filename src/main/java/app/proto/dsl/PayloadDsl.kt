/*
 * Wraps a Payload builder covering label, mime and encoding text, body, checksum, chunk and tail
 * bytes, a codec, a meta Name and a compressed flag. Each setter forwards one value to the builder
 * unchanged; none checks or derives one field from another, so checksum, body and compression flag
 * stay consistent only as the caller sets them.
 */
package app.proto.dsl

import com.google.protobuf.ByteString

class PayloadDsl private constructor(private val builder: Payload.Builder) {
    fun build(): Payload = builder.build()

    companion object Dsl {
        fun create(builder: Payload.Builder): PayloadDsl = PayloadDsl(builder)
    }

    fun setLabel(value: String) {
        builder.setLabel(value)
    }

    fun setBody(value: ByteString) {
        builder.setBody(value)
    }

    fun setChecksum(value: ByteString) {
        builder.setChecksum(value)
    }

    fun setCodec(value: Codec) {
        builder.setCodec(value)
    }

    fun setMeta(value: Name) {
        builder.setMeta(value)
    }

    fun setMime(value: String) {
        builder.setMime(value)
    }

    fun setCompressed(value: Boolean) {
        builder.setCompressed(value)
    }

    fun setEncoding(value: String) {
        builder.setEncoding(value)
    }

    fun setChunk(value: ByteString) {
        builder.setChunk(value)
    }

    fun setTail(value: ByteString) {
        builder.setTail(value)
    }
}
