package app.services

import android.app.Application
import app.support.SalesIqHelper

/** Starts the app-wide outside services at launch: the support chat, with the keys last saved. */
object ServiceInitializer {
    @JvmStatic
    fun initialize(application: Application) {
        SalesIqHelper.getInstance().start(application)
    }
}
