package app.telvodex

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's local SQLite database: ECG (captured ECGs waiting for upload), IDMaps (local id to
 * server id) and ECG_LISTS (the cached case list). Built once by the Application; EcgUploadCache
 * and EcgListCache reach it through getDatabase().
 */
class DatabaseProvider(context: Context) :
    SQLiteOpenHelper(context.applicationContext, DATABASE_NAME, null, DATABASE_VERSION) {

    init {
        database = writableDatabase
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE ECG (_id INTEGER PRIMARY KEY AUTOINCREMENT, capturedEcg TEXT, " +
                "unfilteredEcg TEXT, ecgid TEXT, centerId TEXT, localecgid TEXT, " +
                "uploadingStatus TEXT, uploadStartTime TEXT)"
        )
        db.execSQL(
            "CREATE TABLE IDMaps (_id INTEGER PRIMARY KEY AUTOINCREMENT, localecgid TEXT, ecgid TEXT)"
        )
        db.execSQL(
            "CREATE TABLE ECG_LISTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, centerName TEXT, " +
                "ecgid TEXT UNIQUE, isCritical INTEGER, patientId TEXT, hasError INTEGER, " +
                "skip INTEGER, diagnosis TEXT, age TEXT, sex TEXT, status TEXT, acquiredOn TEXT, " +
                "imageUrl TEXT, patientName TEXT, patientEmail TEXT, patientContact TEXT, " +
                "acquiredTimeStampInMillis INTEGER, reportUrl TEXT, medication TEXT, " +
                "complaint TEXT, habits TEXT, pulse TEXT, bp TEXT, rr TEXT, oxygen TEXT, " +
                "weight TEXT, height TEXT, prioritizedId INTEGER, ecgType TEXT, " +
                "pendingUpload INTEGER, imageCount INTEGER, videoCount INTEGER, ageMonth TEXT, " +
                "ageDay TEXT, erroredStatus TEXT, birthdate TEXT, referredBy TEXT, " +
                "deviceAcquisitionDate TEXT, caseSubmissionType TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS ECG")
        db.execSQL("DROP TABLE IF EXISTS IDMaps")
        db.execSQL("DROP TABLE IF EXISTS ECG_LISTS")
        onCreate(db)
    }

    companion object {
        private const val DATABASE_NAME = "belravex.db"
        private const val DATABASE_VERSION = 1

        private var database: SQLiteDatabase? = null

        /** The open database, or null before the Application has built the provider. */
        @JvmStatic
        fun getDatabase(): SQLiteDatabase? = database
    }
}
