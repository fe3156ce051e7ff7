package app.support

import android.app.Application
import app.prefs.SessionPrefs
import com.zoho.salesiqembed.ZohoSalesIQ

/** Starts the Zoho SalesIQ support chat with the app and access keys the clinic config gave. */
class SalesIqHelper private constructor() {

    fun start(application: Application) {
        val appKey = SessionPrefs.getPreference("salesIqAppKey")
        val accessKey = SessionPrefs.getPreference("salesIqAccessKey")
        if (appKey.isNullOrEmpty() || accessKey.isNullOrEmpty()) return
        ZohoSalesIQ.init(application, appKey, accessKey)
    }

    companion object {
        private val INSTANCE = SalesIqHelper()

        @JvmStatic
        fun getInstance(): SalesIqHelper = INSTANCE
    }
}
