/*
 * Bundles a report file's content URI, its metadata and the MIME types to announce when
 * broadcasting it.
 */
package app.support

import android.net.Uri
import com.norvatra.clinics.doctor.bean.BroadcastMetaDetails

class ReportShareParams(val fileUri: Uri, val broadcastMetaDetails: BroadcastMetaDetails, val mimeType: Array<String>)
