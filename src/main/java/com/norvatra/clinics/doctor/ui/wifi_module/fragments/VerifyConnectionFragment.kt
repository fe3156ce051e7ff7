/*
 * Shows the verify-connection screen and wires its two tappable layouts: one follows the
 * navigation graph action to the pairing info screen, and the other finishes the hosting activity
 * and so closes the whole flow. The layout is inflated in onCreateView, and the click listeners
 * are attached in onViewCreated once the view exists.
 */
package com.norvatra.clinics.doctor.ui.wifi_module.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.norvatra.clinics.doctor.R
import app.resources.ViewIds

class VerifyConnectionFragment:Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_verify_connection,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LinearLayout>(ViewIds.pairingInfoLayout).setOnClickListener {
            findNavController().navigate(R.id.action_verifyConnectionFragment_to_pairingInfoFragment)
        }

        view.findViewById<LinearLayout>(ViewIds.closeLayout).setOnClickListener {
            activity!!.finish()
        }
    }
}
