/*
 * Wraps a Report builder whose header, detail, summary and appendix each take a Metric while the
 * footer takes a Footer; setters forward to the builder and build returns the Report.
 */
package app.proto.dsl

class ReportDsl private constructor(private val builder: Report.Builder) {
    fun build(): Report = builder.build()

    companion object Dsl {
        fun create(builder: Report.Builder): ReportDsl = ReportDsl(builder)
    }

    fun setHeader(value: Metric) {
        builder.setHeader(value)
    }

    fun setFooter(value: Footer) {
        builder.setFooter(value)
    }

    fun setDetail(value: Metric) {
        builder.setDetail(value)
    }

    fun setSummary(value: Metric) {
        builder.setSummary(value)
    }

    fun setAppendix(value: Metric) {
        builder.setAppendix(value)
    }
}
