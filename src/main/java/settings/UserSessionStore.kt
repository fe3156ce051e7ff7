package settings

import app.support.TaggedValue

/** The printer options kept for the user; a NamedValue carries the message to show. */
interface UserSessionStore {
    fun getSelectedAddress(): TaggedValue<String>
    fun setAutoPrint(isAutoPrint: Boolean): TaggedValue<Unit>
    fun setThermalPrinterEnabled(isThermalPrinterEnabled: Boolean): TaggedValue<Unit>
    fun isAutoPrintEnabled(): TaggedValue<Boolean>
    fun hasAutoPrintSetting(): TaggedValue<Boolean>
    fun isThermalPrinterEnabled(): TaggedValue<Boolean>
    fun selectPrinter(address: String): TaggedValue<Unit>
}
