/*
 * Wraps a Session builder whose one settable field here is its Config; build returns the Session.
 */
package app.proto.dsl

class SessionDsl private constructor(private val builder: Session.Builder) {
    fun build(): Session = builder.build()

    companion object Dsl {
        fun create(builder: Session.Builder): SessionDsl = SessionDsl(builder)
    }

    fun setConfig(value: Config) {
        builder.setConfig(value)
    }
}
