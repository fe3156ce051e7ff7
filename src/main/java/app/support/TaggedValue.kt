/*
 * Wraps an optional value with an optional tag. NamedValue sets the tag, and DefaultValue always
 * leaves it null.
 */
package app.support

sealed class TaggedValue<out T : Any>(val value: T? = null, val tag: String? = null) {
    class NamedValue<out T : Any>(
        tag: String?,
        value: T? = null
    ) : TaggedValue<T>(value, tag)

    class DefaultValue<out T : Any>(
        value: T? = null
    ) : TaggedValue<T>(value)
}
