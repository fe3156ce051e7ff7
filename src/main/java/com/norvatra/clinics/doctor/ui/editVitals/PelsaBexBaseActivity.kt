/*
 * Hosts the cardiac history navigation graph and picks its start screen from the launch extras:
 * with neither year nor ch set it opens the list screen, and otherwise the add screen. The start
 * destination is set on the inflated graph before setGraph hands the graph to the controller.
 */
package com.norvatra.clinics.doctor.ui.editVitals

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.NavHostFragment
import app.ecg3.SessionAwareActivity
import app.resources.ViewIds
import com.norvatra.clinics.doctor.R

class PelsaBexBaseActivity : SessionAwareActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cardiac_history_base)

        val year = intent.getStringExtra("year")
        val ch = intent.getStringExtra("ch")

        fun finishOnClick(view: View) {
            finish()
        }
        val navHostFragment =
            supportFragmentManager.findFragmentById(ViewIds.navHostContainer) as NavHostFragment
        val inflater = navHostFragment.navController.navInflater
        val graph =
            inflater.inflate(R.navigation.navigation_add_cardiac_history)

        graph.setStartDestination(
            if (ch.isNullOrEmpty() && year.isNullOrEmpty()) R.id.pelsaBexList else R.id.pelsaBexAddFragment
        )

        navHostFragment.navController.setGraph(graph)

        // The close icon ends the activity without setting a result.
        findViewById<ImageView>(ViewIds.closeButton).setOnClickListener { finishOnClick(it) }
    }
}
