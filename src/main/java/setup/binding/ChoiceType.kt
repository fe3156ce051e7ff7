/*
 * Maps exact, case-sensitive "checkbox" or "radioButton" to a choice type; any other value,
 * including null, yields null.
 */
package setup.binding

enum class ChoiceType {
    CHECKBOX,
    RADIOBUTTON;

    companion object {
        fun parse(value: String?): ChoiceType? {
            return when (value) {
                "checkbox" -> CHECKBOX
                "radioButton" -> RADIOBUTTON
                else -> null
            }
        }
    }
}
