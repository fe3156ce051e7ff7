/*
 * Shows a bottom sheet with a four-column grid of installed apps and hands the tapped app to an
 * optional listener before closing. onCreateView inflates the binding, starts observing the view
 * model's app list, wires the grid, then asks the view model to load. Each list the view model
 * emits is submitted to the adapter, and the fragment itself is the adapter's callback.
 */
package com.norvatra.clinics.doctor.ui.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import app.databinding.BottomSheetInstalledAppsBinding
import app.installedapps.InstalledAppAdapter
import app.installedapps.InstalledAppCallback
import app.installedapps.InstalledAppModel
import app.installedapps.InstalledAppsViewModel
import app.installedapps.ScanListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class InstalledAppsListBottomSheetFragment : BottomSheetDialogFragment(), InstalledAppCallback {

    private lateinit var binding: BottomSheetInstalledAppsBinding
    private val viewModel: InstalledAppsViewModel by viewModels()
    /**
     * Built with this fragment as callback, so taps on grid items arrive at onAppSelected.
     */
    private val adapter = InstalledAppAdapter(this)

    /**
     * Set by the caller; when null, a tap only dismisses the sheet.
     */
    var listener: ScanListener? = null

    private fun observeApps() {
        // Tied to the view lifecycle, so updates stop once the view is destroyed.
        viewModel.installedApps.observe(viewLifecycleOwner) { apps ->
            // Update UI with the list of installed apps
            adapter.submitList(apps)
        }
    }

    private fun setupRecycler() {
        val layoutManager = GridLayoutManager(context,4)
        with(binding.rvInstalledApps) {
            this.layoutManager = layoutManager
            this.adapter = this@InstalledAppsListBottomSheetFragment.adapter
        }
    }

    override fun onAppSelected(appModel: InstalledAppModel) {
        listener?.onResult(appModel)
        // The listener is notified before dismissing, so it receives the choice as the sheet
        // closes.
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must run before setupRecycler, which reads binding.
        binding = BottomSheetInstalledAppsBinding.inflate(inflater,container,false)
        observeApps()
        setupRecycler()
        // Runs on every view creation, so a recreated view triggers a fresh load.
        viewModel.loadInstalledApps()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
