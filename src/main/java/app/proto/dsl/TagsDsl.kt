/*
 * Wraps a Tags builder with two string-keyed maps, one of string values and one of int values,
 * plus label, owner, weight and scope fields. Map updates and setters go straight to the builder,
 * the getters wrap the builder's current maps in DslMap views, and build returns the Tags.
 */
package app.proto.dsl

import com.google.protobuf.kotlin.DslMap
import com.google.protobuf.kotlin.DslProxy
import com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode

@OptIn(OnlyForUseByGeneratedProtoCode::class)
class TagsDsl private constructor(private val builder: Tags.Builder) {
    fun build(): Tags = builder.build()

    companion object Dsl {
        fun create(builder: Tags.Builder): TagsDsl = TagsDsl(builder)
    }

    // The map parameters are only the DSL receivers; the entries go to the builder.
    fun putAllStringTags(map: DslMap<*, *, *>, values: Map<String, String>) {
        // Entries merge into the existing map; a key already present takes the new value.
        builder.putAllStringTags(values)
    }

    fun getStringTags(): DslMap<*, *, *> = DslMap<String, String, DslProxy>(builder.stringTagsMap)

    fun getIntTags(): DslMap<*, *, *> = DslMap<String, Int, DslProxy>(builder.intTagsMap)

    fun putAllIntTags(map: DslMap<*, *, *>, values: Map<String, Int>) {
        builder.putAllIntTags(values)
    }

    /**
     * Adds or replaces the single entry for key in the string-valued map.
     */
    fun putStringTag(map: DslMap<*, *, *>, key: String, value: String) {
        builder.putStringTags(key, value)
    }

    fun setLabel(value: String) {
        builder.setLabel(value)
    }

    fun setOwner(value: Owner) {
        builder.setOwner(value)
    }

    fun setWeight(value: Double) {
        builder.setWeight(value)
    }

    fun setScope(value: Scope) {
        builder.setScope(value)
    }
}
