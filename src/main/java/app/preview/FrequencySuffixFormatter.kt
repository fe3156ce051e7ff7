/*
 * Appends Hz with no space, so "50" becomes "50Hz".
 */
package app.preview

object FrequencySuffixFormatter : (String) -> String {
    override fun invoke(freq: String) = "${freq}Hz"
}
