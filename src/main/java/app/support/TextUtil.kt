package app.support

object TextUtil {

    /**
     * Allows letters, digits and * _ ? . , @ / + - only. The trailing '-' is literal.
     */
    fun String.isSafeAscii(): Boolean {
        val regex = aa.e_2("[a-zA-Z0-9*_?.,@/+-]*")
        return regex.a(this)
    }

    fun String.isSafeText(): Boolean {
        // Also allows whitespace and Latin-1 letters. The ranges skip × and ÷.
        val regex = aa.e_2("[\\sa-zA-ZÀ-ÖØ-öø-ÿ0-9*_?.,@/+-]*")
        return regex.a(this)
    }

    fun String.trimCollapse(): String {
        // Empty input gives "".
        if (this.isEmpty()) {
            return ""
        }

        return aa.f_2.X(this)
            .joinToString(" ") { aa.f_2.D0(aa.f_2.E0(it).toString()).toString() }
            .let { aa.f_2.D0(aa.f_2.E0(it).toString()).toString() }
    }

    /** Call forms for callers that pass the text as an argument. */
    fun isSafeAscii(text: String): Boolean = text.isSafeAscii()

    fun isSafeText(text: String): Boolean = text.isSafeText()

    fun trimCollapse(text: String): String = text.trimCollapse()
}
