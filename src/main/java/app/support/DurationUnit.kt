/*
 * Supplies a duration label that is a full word when the count is zero and a one-letter suffix
 * otherwise.
 */
package app.support

enum class DurationUnit(private val key: String) {
    YEAR("year") {
        override fun unitLabel(count: Int) = if (count == 0) " Year(s)" else "y"
    },
    MONTH("month") {
        override fun unitLabel(count: Int) = if (count == 0) " Month(s)" else "m"

    },
    DAYS("day") {
        override fun unitLabel(count: Int) = if (count == 0) " Day(s)" else "d"
    };

    /**
     * For example, YEAR gives " Year(s)" for 0, with a leading space, and "y" for 3.
     */
    abstract fun unitLabel(count: Int): String
}
