/*
 * Wraps an Options builder for a repeated string field; DSL code adds values in bulk and reads the
 * current list, and build returns the Options.
 */
package app.proto.dsl

import com.google.protobuf.kotlin.DslList
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

@OptIn(OnlyForUseByGeneratedProtoCode::class)
class OptionsDsl private constructor(private val builder: Options.Builder) {
    fun build(): Options = builder.build()

    companion object Dsl {
        fun create(builder: Options.Builder): OptionsDsl = OptionsDsl(builder)
    }

    // The list is only the DSL receiver; the values go to the builder.
    fun addAllOptions(list: DslList<*, *>, values: Iterable<*>) {
        // Every value is cast to String while mapping, so one non-string element throws before any
        // value is added.
        builder.addAllOptions(values.map { it as String })
    }

    /**
     * Wraps the builder's current options list anew on each read.
     */
    val options: DslList<*, *> get() = DslList<Any?, DslProxy>(builder.optionsList)
}
