/*
 * Wraps one of three layout values as a key; two keys are equal only when they share a subclass
 * and hold the very same instance, compared by reference.
 */
package ecg.layout

sealed class TypeKey {
    class ImageTypeKey(val type: DisplayLayout) : TypeKey()

    class TextTypeKey(val type: ThermalLayout) : TypeKey()

    class ShapeTypeKey(val type: PrintLayout) : TypeKey()

    override fun equals(other: Any?): Boolean =
        this is ImageTypeKey && other is ImageTypeKey && type === other.type ||
                this is ShapeTypeKey && other is ShapeTypeKey && type === other.type ||
                this is TextTypeKey && other is TextTypeKey && type === other.type

    /**
     * Hashes by subclass alone, so equal keys always agree, but every key of one subclass lands in
     * the same bucket.
     */
    override fun hashCode(): Int = javaClass.hashCode()
}
