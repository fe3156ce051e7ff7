/*
 * Keeps a local SQLite table, ECG_LISTS, that mirrors a list of Ecg objects so the list can be
 * read back without the server. Each Ecg is flattened into one row, with its nested Vitals fields
 * stored as separate columns, and rebuilt from a cursor by fixed column positions. saveEcg and
 * syncEcgList each check hasEcg first and then update or insert, keyed by ecgid; syncEcgList then
 * deletes every row whose ecgid was not in the incoming list. Every public method is @Synchronized
 * on the object, so one caller's check-then-write steps finish before another's begin.
 */
package app.telvodex

import android.content.ContentValues
import android.database.Cursor
import android.util.Log
import com.norvatra.clinics.doctor.bean.Ecg
import com.norvatra.clinics.doctor.bean.Vitals
import java.util.ArrayList

object EcgListCache {

    /**
     * Maps each Ecg property to the column of the same meaning; the Vitals fields are read through
     * ?., so an Ecg with null vitals stores null in all nine of those columns.
     */
    private fun toContentValues(ecg: Ecg): ContentValues {
        return ContentValues().apply {
            put("centerName", ecg.centername)
            put("ecgid", ecg.ecgid)
            put("isCritical", ecg.iscritical)
            put("patientId", ecg.patientid)
            put("hasError", ecg.haserror)
            put("skip", ecg.skip)
            put("diagnosis", ecg.diagnosis)
            put("age", ecg.age)
            put("sex", ecg.sex)
            put("status", ecg.status)
            put("acquiredOn", ecg.acquiredon)
            put("imageUrl", ecg.imageurl)
            put("patientName", ecg.patientName)
            put("patientEmail", ecg.patientEmail)
            put("patientContact", ecg.patientContact)
            put("acquiredTimeStampInMillis", ecg.accquiredTimeInMillisecs)
            put("reportUrl", ecg.reportUrl)
            put("medication", ecg.vitals?.medication)
            put("complaint", ecg.vitals?.complaint)
            put("habits", ecg.vitals?.habits)
            put("weight", ecg.vitals?.weight)
            put("height", ecg.vitals?.height)
            put("rr", ecg.vitals?.rr)
            put("pulse", ecg.vitals?.pulse)
            put("bp", ecg.vitals?.bp)
            put("oxygen", ecg.vitals?.oxygen)
            put("prioritizedId", ecg.prioritizedId)
            put("ecgType", ecg.ecgType)
            put("pendingUpload", ecg.pendingUpload)
            put("imageCount", ecg.imageCount)
            put("videoCount", ecg.videoCount)
            put("ageMonth", ecg.ageMonths)
            put("ageDay", ecg.ageDays)
            put("erroredStatus", ecg.erroredStatus)
            put("birthdate", ecg.birthdate)
            put("referredBy", ecg.referredBy)
            put("deviceAcquisitionDate", ecg.deviceAcquisition)
            put("caseSubmissionType", ecg.caseSubmissionType)
        }
    }

    // Column indices follow the projection used in getAllEcgs
    private fun ecgFromCursor(cursor: Cursor): Ecg {
        // Arguments go in the order pulse, bp, rr, oxygen, weight (positions 20–24), then
        // medication, complaint, habits (17–19), then height (25); the Vitals constructor's
        // parameter order, not the projection order, decides which field gets which column.
        val vitals = Vitals(
            cursor.getString(20),
            cursor.getString(21),
            cursor.getString(22),
            cursor.getString(23),
            cursor.getString(24),
            cursor.getString(17),
            cursor.getString(18),
            cursor.getString(19),
            cursor.getString(25)
        )
        // ageMonth and ageDay (positions 31 and 32) are passed between sex and status, two
        // constructor positions get null instead of a column, and caseSubmissionType is passed by
        // name; isCritical, hasError, skip, prioritizedId, pendingUpload, imageCount and
        // videoCount are read with getInt.
        return Ecg(
            cursor.getString(0),
            cursor.getString(1),
            cursor.getInt(2),
            cursor.getString(3),
            cursor.getInt(4),
            cursor.getInt(5),
            cursor.getString(6),
            cursor.getString(7),
            cursor.getString(31),
            cursor.getString(32),
            cursor.getString(8),
            cursor.getString(9),
            cursor.getString(10),
            cursor.getString(11),
            cursor.getString(12),
            cursor.getString(13),
            cursor.getString(14),
            cursor.getLong(15),
            null,
            null,
            vitals,
            cursor.getString(16),
            cursor.getInt(26),
            cursor.getString(27),
            cursor.getInt(28),
            cursor.getInt(29),
            cursor.getInt(30),
            cursor.getString(33),
            cursor.getString(34),
            cursor.getString(35),
            cursor.getString(36),
            caseSubmissionType = cursor.getString(37)
        )
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 if the insert fails; the logged id is
     * null when there is no database.
     */
    @Synchronized
    private fun insertEcgList(ecg: Ecg) {
        val values = toContentValues(ecg)
        val id = DatabaseProvider.getDatabase()?.insert("ECG_LISTS", null, values)
        Log.i("<<SQLITE>>", "INSERTED: $id" + ", ECG-ID: ${ecg.ecgid}")
    }

    /**
     * Updates every row with this ecgid. It has no lock of its own and is called only from the
     * synchronized saveEcg and syncEcgList.
     */
    private fun updateEcgList(ecg: Ecg) {
        val values = toContentValues(ecg)
        val whereClause = "ecgid = ?"
        val whereArgs = arrayOf(ecg.ecgid)
        val rows = DatabaseProvider.getDatabase()?.update("ECG_LISTS", values, whereClause, whereArgs)
        Log.d("<<SQLITE>>", "UPDATED: $rows" + ", ECG-ID: ${ecg.ecgid}")
    }

    // Runs "query (ecgIds)" when both are given, otherwise clears the whole table
    @Synchronized
    fun executeDelete(query: String? = null, ecgIds: String? = null) {
        // If either argument is null or empty, the whole table is cleared, so executeDelete() with
        // no arguments wipes every cached ECG.
        if (query.isNullOrEmpty() || ecgIds.isNullOrEmpty()) {
            DatabaseProvider.getDatabase()?.delete("ECG_LISTS", null, null)
        } else {
            // The two parts are joined with the list in brackets, e.g. "DELETE FROM ECG_LISTS
            // WHERE ecgid NOT IN " and "'a','b'" give "... NOT IN ('a','b')".
            DatabaseProvider.getDatabase()?.execSQL("$query ($ecgIds)")
        }
        Log.e("<<SQLITE>>", "DELETED: $query ($ecgIds)")
    }

    @Synchronized
    fun getAllEcgs(): ArrayList<Ecg> {
        val list = ArrayList<Ecg>()
        // ecgFromCursor reads columns by their position in this array, so a new column has to be
        // added at the end, or every index there must be shifted to match.
        val columns = arrayOf(
            "centerName", "ecgid", "isCritical", "patientId", "hasError", "skip", "diagnosis", "age", "sex",
            "status", "acquiredOn", "imageUrl", "patientName", "patientEmail", "patientContact",
            "acquiredTimeStampInMillis", "reportUrl", "medication", "complaint", "habits", "pulse", "bp", "rr",
            "oxygen", "weight", "height", "prioritizedId", "ecgType", "pendingUpload", "imageCount", "videoCount",
            "ageMonth", "ageDay", "erroredStatus", "birthdate", "referredBy", "deviceAcquisitionDate",
            "caseSubmissionType"
        )
        // Newest acquisitions come first because rows are sorted by acquiredTimeStampInMillis in
        // descending order.
        val cursor: Cursor? = DatabaseProvider.getDatabase()?.query(
            "ECG_LISTS", columns, null, null, null, null, "acquiredTimeStampInMillis DESC"
        )
        while (cursor!!.moveToNext()) {
            list.add(ecgFromCursor(cursor))
        }
        cursor.close()
        return list
    }

    @Synchronized
    fun saveEcg(ecg: Ecg) {
        // An Ecg with a null ecgid is skipped without any write.
        ecg.ecgid?.let {
            if (hasEcg(it)) {
                updateEcgList(ecg)
            } else {
                insertEcgList(ecg)
            }
        }
    }

    @Synchronized
    fun hasEcg(ecgId: String): Boolean {
        val columns = arrayOf("ecgid")
        val whereClause = "ecgid = ? "
        val whereArgs = arrayOf(ecgId)
        val cursor: Cursor? = DatabaseProvider.getDatabase()?.query(
            "ECG_LISTS", columns, whereClause, whereArgs, null, null, null
        )
        val found = (cursor != null && cursor.moveToNext())
        cursor?.close()
        return found
    }

    // Saves every ECG of the list and removes cached ECGs that are not in it
    @Synchronized
    fun syncEcgList(ecgList: ArrayList<Ecg>) {
        val ecgIds = StringBuilder()
        var any = false
        // Each id is quoted as an SQL string literal with its single quotes doubled, so O'Neil
        // becomes 'O''Neil'; every id adds a leading comma, giving ",'a','b'".
        ecgList.forEachIndexed { _, ecg ->
            val id = ecg.ecgid
            if (id != null) {
                ecgIds.append(",'").append(id.replace("'", "''")).append("'")
                any = true
                if (hasEcg(id)) {
                    updateEcgList(ecg)
                } else {
                    insertEcgList(ecg)
                }
            }
        }
        // With no non-null ids the delete is skipped, so an empty list leaves the table as it is
        // instead of passing an empty ecgIds, which would make executeDelete clear everything.
        if (any) {
            // replaceFirst removes only the leading comma, turning ",'a','b'" into "'a','b'".
            executeDelete("DELETE FROM ECG_LISTS WHERE ecgid NOT IN ",
                ecgIds.toString().replaceFirst(",", "", false))
        }
    }
}
