/*
 * Checks text against allowed character sets and flattens lines into one; each is offered as an
 * extension and a plain function.
 */
package app.support

object TextUtil {

    fun String.isSafeAscii(): Boolean {
        // Allows only ASCII letters, digits and * _ ? . , @ / + -; an empty string matches.
        val regex = Regex("[a-zA-Z0-9*_?.,@/+-]*")
        return regex.matches(this)
    }

    fun String.isSafeText(): Boolean {
        val regex = Regex("[\\sa-zA-ZÀ-ÖØ-öø-ÿ0-9*_?.,@/+-]*")
        return regex.matches(this)
    }

    fun String.trimCollapse(): String {
        if (this.isEmpty()) {
            return ""
        }

        // A blank line leaves two spaces: "a\n\nb" gives "a  b".
        return this.lines()
            .joinToString(" ") { it.trimEnd().trim().toString() }
            .let { it.trimEnd().trim().toString() }
    }

    /** Call forms for callers that pass the text as an argument. */
    @JvmName("isSafeAsciiText")
    fun isSafeAscii(text: String): Boolean = text.isSafeAscii()

    @JvmName("isSafeTextOf")
    fun isSafeText(text: String): Boolean = text.isSafeText()

    @JvmName("trimCollapseText")
    fun trimCollapse(text: String): String = text.trimCollapse()
}
