/*
 * Wraps a Batch builder for list-style DSL code: bulk additions and clearing go straight to the
 * builder, and build returns the Batch.
 */
package app.proto.dsl

import com.google.protobuf.kotlin.DslList
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

@OptIn(OnlyForUseByGeneratedProtoCode::class)
class BatchDsl private constructor(private val builder: Batch.Builder) {
    fun build(): Batch = builder.build()

    companion object Dsl {
        fun create(builder: Batch.Builder): BatchDsl = BatchDsl(builder)
    }

    // The list is only the DSL receiver; the values go to the builder.
    fun addAllBatch(list: DslList<*, *>, values: Iterable<*>) {
        // Each value is cast to Event while mapping, so a value of another type throws
        // ClassCastException before anything is added.
        builder.addAllBatch(values.map { it as Event })
    }

    /**
     * Wraps the builder's current batch list anew on each read.
     */
    val batch: DslList<*, *> get() = DslList<Any?, DslProxy>(builder.batchList)

    fun clearBatch(list: DslList<*, *>) {
        builder.clearBatch()
    }
}
