/*
 * RecyclerView adapter that lists clinic contacts, giving each row's data binding its contact and
 * the shared click handler that the layout uses for taps.
 */
package app.clinic.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ClinicContactItemBinding
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.ClinicContact
import listeners.ClinicContactHandler

class ClinicContactAdapter(
    private var contacts: ArrayList<ClinicContact>?,
    private val contactClickListener: ClinicContactHandler
) : RecyclerView.Adapter<ClinicContactAdapter.ClinicContactViewHolder>() {

    override fun onBindViewHolder(holder: ClinicContactViewHolder, position: Int) {
        // contacts must be non-null here and in getItemCount, or the !! throws.
        val contactItem = contacts!![position]
        holder.binding.contact = contactItem
        // Every row shares the one handler passed to the constructor.
        holder.binding.clickHandler = contactClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClinicContactViewHolder {
        val itemRowBinding: ClinicContactItemBinding =
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.item_clinic_contact,
                parent,
                false
            )
        return ClinicContactViewHolder(itemRowBinding)
    }

    override fun getItemCount(): Int {
        return contacts!!.size
    }

    inner class ClinicContactViewHolder(itemRowBinding: ClinicContactItemBinding) :
        RecyclerView.ViewHolder(itemRowBinding.root) {
        /**
         * Holds the row's binding so onBindViewHolder can set its variables without looking up
         * views.
         */
        val binding: ClinicContactItemBinding
        init {
            binding = itemRowBinding
        }
    }
}
