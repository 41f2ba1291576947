/*
 * Wraps a Key builder so DSL code can set public key and signature bytes, then build the Key.
 */
package app.proto.dsl

import com.google.protobuf.ByteString

class KeyDsl private constructor(private val builder: Key.Builder) {
    fun build(): Key = builder.build()

    companion object Dsl {
        fun create(builder: Key.Builder): KeyDsl = KeyDsl(builder)
    }

    fun setPublicKey(value: ByteString) {
        builder.setPublicKey(value)
    }

    fun setSignature(value: ByteString) {
        builder.setSignature(value)
    }
}
