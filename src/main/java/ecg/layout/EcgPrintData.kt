package ecg.layout

import android.graphics.Bitmap
import org.json.JSONObject

/**
 * One capture on its way from the preview to the host. json holds the capture document, which
 * the measurement step replaces with the measured document; the other readers take that same
 * document under their own names, except reportTypeCode, which holds only its measurements. The
 * rendered pages go to the host as images (standard printer) and calibrationEntries (thermal
 * printer).
 */
class EcgPrintData {
    var json: String? = null
    var standardBitmaps: Array<Bitmap>? = null
    var thermalBitmaps: Array<Bitmap>? = null

    /** The document handed to the measurement step. */
    val ecgId: String? get() = json
    val resultJson: String? get() = json
    val resultReport: String? get() = json

    val patientData: String? get() = json
    val reportTypeCode: String? get() = json?.let { JSONObject().put("Measurements", JSONObject(it).optJSONObject("Measurements")).toString() }
    val images: Array<Bitmap>? get() = standardBitmaps
    val calibrationEntries: Array<Bitmap>? get() = thermalBitmaps
}
