/*
 * Manages locally captured ECG recordings waiting for upload in the ECG table, plus the IDMaps
 * table, which pairs each local ECG id with its server id. A recording enters through insertEcg
 * with status NOT_UPLOADED and an empty server id. updateUploadingStatus stores a status together
 * with a start time, and resetStuckUploads moves UPLOADING rows back to NOT_UPLOADED once their
 * start time is missing or too old. getAllEcgsAsJson and insertEcgsFromJson move the table's rows
 * to and from a JSONArray using the same keys. Lookups by id read every matching row and keep the
 * value from the last one.
 */
package app.telvodex

import android.content.ContentValues
import android.database.Cursor
import app.prefs.SessionPrefs
import app.support.DateUtil
import com.norvatra.clinics.doctor.bean.CachedEcg
import com.norvatra.clinics.doctor.bean.Ecg
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object EcgUploadCache {

    @Synchronized
    fun deleteEcg(localEcgId: String) {
        // In SQLite "==" means the same as "=".
        val whereClause = "localecgid == ?"
        val whereArgs = arrayOf(localEcgId)
        DatabaseProvider.getDatabase()?.delete("ECG", whereClause, whereArgs)
    }

    @Synchronized
    fun getAllEcgsAsJson(): JSONArray {
        // The JSON keys equal the column names, so insertEcgsFromJson can read the array back;
        // uploadStartTime is not exported, and on re-import it is stored as "NULL".
        val columns = arrayOf("capturedEcg", "unfilteredEcg", "ecgid", "centerId", "localecgid", "uploadingStatus")
        val cursor = DatabaseProvider.getDatabase()?.query("ECG", columns, null, null, null, null, null)
        val result = JSONArray()
        while (cursor!!.moveToNext()) {
            val ecgJson = JSONObject()
            ecgJson.put("capturedEcg", cursor.getString(0))
            ecgJson.put("unfilteredEcg", cursor.getString(1))
            ecgJson.put("ecgid", cursor.getString(2))
            ecgJson.put("centerId", cursor.getString(3))
            ecgJson.put("localecgid", cursor.getString(4))
            ecgJson.put("uploadingStatus", cursor.getString(5))
            result.put(ecgJson)
        }
        cursor.close()
        return result
    }

    @Synchronized
    fun getCapturedEcgJson(localEcgId: String): JSONObject {
        val columns = arrayOf("capturedEcg")
        val whereClause = "localecgid == ? "
        val whereArgs = arrayOf(localEcgId)
        var ecgStr: String? = null
        val cursor = DatabaseProvider.getDatabase()?.query("ECG", columns, whereClause, whereArgs, null, null, null)
        if (cursor != null) {
            // If several rows share the local id, the capturedEcg of the last one returned wins.
            while (cursor.moveToNext()) {
                val index = cursor.getColumnIndexOrThrow("capturedEcg")
                ecgStr = cursor.getString(index)
            }
            cursor.close()
        }
        // A missing row, a null value or a blank string all give an empty JSONObject instead of a
        // parse.
        return if (ecgStr == null || ecgStr.isBlank()) {
            JSONObject()
        } else {
            JSONObject(ecgStr)
        }
    }

    @Synchronized
    @Throws(JSONException::class)
    fun getEcgByLocalId(localEcgId: String): Ecg {
        val columns = arrayOf("capturedEcg", "uploadingStatus")
        val whereClause = "localecgid == ? "
        val whereArgs = arrayOf(localEcgId)
        val cursor = DatabaseProvider.getDatabase()?.query("ECG", columns, whereClause, whereArgs, null, null, null)
        var capturedEcg = ""
        var uploadingStatus = ""
        while (cursor!!.moveToNext()) {
            val capturedEcgIndex = cursor.getColumnIndexOrThrow("capturedEcg")
            capturedEcg = cursor.getString(capturedEcgIndex)
            val uploadingStatusIndex = cursor.getColumnIndexOrThrow("uploadingStatus")
            uploadingStatus = cursor.getString(uploadingStatusIndex)
        }
        cursor.close()

        val capturedEcgJson = JSONObject(capturedEcg)

        return Ecg(null).apply {
            ecgid = ""
            diagnosis = ""
            age = capturedEcgJson["Age"].toString()
            sex = capturedEcgJson["Gender"].toString()
            val timeStampInMillis = capturedEcgJson["timestamp"] as Long
            acquiredon = DateUtil.formatEpochMillis(timeStampInMillis)
            // The millisecond value is derived by formatting the timestamp with
            // DateUtil.formatIsoDate and parsing it back, not copied from timestamp.
            accquiredTimeInMillisecs = DateUtil.parseIsoToMillis(DateUtil.formatIsoDate(timeStampInMillis))
            patientid = capturedEcgJson["PatientID"].toString()
            val meta = capturedEcgJson["meta"] as JSONObject
            val patientDetails = meta["PatientDetails"] as JSONObject
            patientContact = patientDetails["mobile"].toString()
            patientEmail = patientDetails["email"].toString()
            patientName = patientDetails["name"].toString()
            // The row's uploadingStatus string is copied unchanged into isEcgUploaded.
            isEcgUploaded = uploadingStatus
            status = null
            this.localEcgId = localEcgId
        }
    }

    @Synchronized
    fun getLocalEcgIdByRemoteId(remoteId: String): String? {
        val columns = arrayOf("localecgid")
        val whereClause = "ecgid == ? "
        val whereArgs = arrayOf(remoteId)
        var localEcgId: String? = null
        val cursor = DatabaseProvider.getDatabase()?.query("IDMaps", columns, whereClause, whereArgs, null, null, null)
        while (cursor!!.moveToNext()) {
            val idx = cursor.getColumnIndexOrThrow("localecgid")
            localEcgId = cursor.getString(idx)
        }
        cursor.close()
        return localEcgId
    }

    @Synchronized
    fun getCachedEcgsForCenter(): ArrayList<CachedEcg> {
        val list = ArrayList<CachedEcg>()
        val columns = arrayOf("_id", "capturedEcg", "ecgid", "localecgid", "uploadingStatus")
        val whereClause = "capturedEcg != ? AND centerId == ?"
        val currentUser = SessionPrefs.user
        val whereArgs = arrayOf("", currentUser?.centerId.toString())
        val db = DatabaseProvider.getDatabase()
        var cursor: Cursor? = null
        if (db != null) {
            cursor = db.query("ECG", columns, whereClause, whereArgs, null, null, null)
        }
        while (cursor!!.moveToNext()) {
            val ecg = CachedEcg().apply {
                this.ecg = cursor.getString(cursor.getColumnIndexOrThrow("capturedEcg"))
                entryId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                ecgId = cursor.getString(cursor.getColumnIndexOrThrow("ecgid"))
                localEcgId = cursor.getString(cursor.getColumnIndexOrThrow("localecgid"))
                uploadingStatus = cursor.getString(cursor.getColumnIndexOrThrow("uploadingStatus"))
            }
            list.add(ecg)
        }
        cursor.close()
        return list
    }

    @Synchronized
    fun getRemoteEcgIdByLocalId(localEcgId: String): String {
        val columns = arrayOf("ecgid")
        val whereClause = "localecgid == ? "
        val whereArgs = arrayOf(localEcgId)
        val cursor = DatabaseProvider.getDatabase()?.query("IDMaps", columns, whereClause, whereArgs, null, null, null)
        var ecgId = ""
        while (cursor!!.moveToNext()) {
            val idx = cursor.getColumnIndexOrThrow("ecgid")
            ecgId = cursor.getString(idx)
        }
        cursor.close()
        return ecgId
    }

    @Synchronized
    fun getUploadingStatus(localEcgId: String): String {
        val columns = arrayOf("uploadingStatus")
        val whereClause = "localecgid == ? "
        val whereArgs = arrayOf(localEcgId)
        val cursor = DatabaseProvider.getDatabase()?.query("ECG", columns, whereClause, whereArgs, null, null, null)
        var uploadingStatus = ""
        while (cursor!!.moveToNext()) {
            val idx = cursor.getColumnIndexOrThrow("uploadingStatus")
            uploadingStatus = cursor.getString(idx)
        }
        cursor.close()
        return uploadingStatus
    }

    @Synchronized
    fun insertEcgsFromJson(ecgArray: JSONArray) {
        val len = ecgArray.length()
        for (i in 0 until len) {
            // Each element must be a JSONObject holding all six keys read with getString, which
            // throws JSONException when a key is absent.
            val ecgJson = ecgArray.get(i) as JSONObject
            val values = ContentValues().apply {
                put("capturedEcg", ecgJson.getString("capturedEcg"))
                put("unfilteredEcg", ecgJson.getString("unfilteredEcg"))
                put("ecgid", ecgJson.getString("ecgid"))
                put("centerId", ecgJson.getString("centerId"))
                put("localecgid", ecgJson.getString("localecgid"))
                put("uploadingStatus", ecgJson.getString("uploadingStatus"))
                var startTime = ecgJson.optString("uploadStartTime")
                // A missing or empty uploadStartTime is stored as the text "NULL", the value
                // resetStuckUploads treats as "no start time".
                if (startTime == "") startTime = "NULL"
                put("uploadStartTime", startTime)
            }
            DatabaseProvider.getDatabase()?.insert("ECG", null, values)
        }
    }

    @Synchronized
    fun insertEcg(capturedEcg: String, localEcgId: String): Long? {
        val contentValues = ContentValues()
        contentValues.put("capturedEcg", capturedEcg)
        contentValues.put("unfilteredEcg", "")
        contentValues.put("ecgid", "")
        val currentUser = SessionPrefs.user
        // Requires a signed-in user: the !! throws NullPointerException when SessionPrefs.user is
        // null.
        contentValues.put("centerId", currentUser!!.centerId.toString())
        contentValues.put("localecgid", localEcgId)
        contentValues.put("uploadingStatus", "NOT_UPLOADED")
        contentValues.put("uploadStartTime", "")
        // Returns the new row id, -1 if the insert fails, or null when there is no database.
        return DatabaseProvider.getDatabase()?.insert("ECG", null, contentValues)
    }

    @Synchronized
    fun insertIdMap(ecgLocalId: String, remoteId: String): Long? {
        val contentValues = ContentValues().apply {
            put("localecgid", ecgLocalId)
            put("ecgid", remoteId)
        }
        return DatabaseProvider.getDatabase()?.insert("IDMaps", null, contentValues)
    }

    // Puts uploads without a start time, or started more than 300 seconds ago, back to NOT_UPLOADED
    @Synchronized
    fun resetStuckUploads(currentTime: String) {
        val contentValues = ContentValues().apply {
            put("uploadingStatus", "NOT_UPLOADED")
            put("uploadStartTime", "")
        }
        // SQLite turns the text arguments into numbers for the arithmetic and divides as integers,
        // e.g. currentTime 1000000 and uploadStartTime 600000 give 1000 - 600 = 400 > 300, so the
        // row is reset.
        val whereClause = "uploadingStatus == ? AND (uploadStartTime == ? OR ((? / 1000) - (uploadStartTime / 1000) > 300))"
        val whereArgs = arrayOf("UPLOADING", "NULL", currentTime)
        DatabaseProvider.getDatabase()?.update("ECG", contentValues, whereClause, whereArgs)
    }

    @Synchronized
    fun deleteAllEcgs() {
        // Only the ECG table is emptied; IDMaps rows stay.
        DatabaseProvider.getDatabase()?.execSQL("DELETE FROM ECG")
    }

    @Synchronized
    fun updateUploadingStatus(localEcgId: String, uploadingStatus: String, currentTime: String) {
        val contentValues = ContentValues().apply {
            put("uploadingStatus", uploadingStatus)
            put("uploadStartTime", currentTime)
        }
        val whereClause = "localecgid == ?"
        val whereArgs = arrayOf(localEcgId)
        DatabaseProvider.getDatabase()?.update("ECG", contentValues, whereClause, whereArgs)
    }
}
