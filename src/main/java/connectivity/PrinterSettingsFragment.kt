/*
 * Shows the auto-print switch, which starts from the value in PrinterConfigStore and writes every
 * toggle back to that store.
 */
package connectivity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.PrinterSettingsBinding
import app.printer.PrinterConfigStore

/** The "Printer Settings" tab: the auto-print switch kept in PrinterConfigStore. */
class PrinterSettingsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = PrinterSettingsBinding.inflate(inflater, container, false)
        val store = PrinterConfigStore.getInstance(requireContext())
        // A null value reads as off, so the switch then starts unchecked.
        binding.autoPrintSwitch.isChecked = store.isAutoPrintEnabled().value == true
        // The listener is attached after the initial state is set, so assigning isChecked above
        // does not write back to the store.
        binding.autoPrintSwitch.setOnCheckedChangeListener { _, checked -> store.setAutoPrint(checked) }
        return binding.root
    }

    companion object {
        fun newInstance() = PrinterSettingsFragment()
    }
}
