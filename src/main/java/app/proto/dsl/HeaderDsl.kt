/*
 * Wraps a Header builder holding a byte-string key and value plus a text namespace; setters
 * forward to the builder and build returns the Header.
 */
package app.proto.dsl

import com.google.protobuf.ByteString

class HeaderDsl private constructor(private val builder: Header.Builder) {
    fun build(): Header = builder.build()

    companion object Dsl {
        fun create(builder: Header.Builder): HeaderDsl = HeaderDsl(builder)
    }

    fun setKey(value: ByteString) {
        builder.setKey(value)
    }

    fun setValue(value: ByteString) {
        builder.setValue(value)
    }

    fun setNamespace(value: String) {
        builder.setNamespace(value)
    }
}
