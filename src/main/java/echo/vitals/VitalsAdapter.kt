/*
 * Builds a fixed list of four vital-sign rows and shows them in a RecyclerView. The rows are made
 * once, at construction, from four parallel resource arrays (titles, units, type names, icons) and
 * an optional Vitals object. Missing readings appear as "--". The adapter then inflates
 * item_vitals through data binding for each row and hands that row's VitalItem to the binding.
 */
package echo.vitals

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemVitalsBinding
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.VitalItem
import com.norvatra.clinics.doctor.bean.VitalType
import com.norvatra.clinics.doctor.bean.Vitals
import listeners.KeyListener

class VitalsAdapter(
    private val listener: KeyListener?,
    private val context: Context,
    private val vitals: Vitals?,
    private val selectedIndex: Int?,
) : RecyclerView.Adapter<VitalsAdapter.VitalViewHolder>() {
    /**
     * Filled only in init and not changed afterwards in this class, so getItemCount always reports
     * four rows.
     */
    private val items: MutableList<VitalItem> = ArrayList()

    inner class VitalViewHolder(private val binding: ItemVitalsBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        // Every bind sets content visible and the empty view gone, so a recycled holder cannot
        // keep an earlier visibility state.
        fun bindItem(data: VitalItem) {
            binding.contentView.visibility = View.VISIBLE
            binding.emptyView.visibility = View.GONE
            binding.setItem(data)
        }

    }

    init {
        // The arrays are read by the same index, so entry i of titles, units, types and icons must
        // describe the same vital. Each array needs at least four entries, or the indexing below
        // throws.
        val vitalTitles = context.resources.getStringArray(R.array.vitals_title_array)
        val vitalUnits = context.resources.getStringArray(R.array.vitals_unit_array)
        val vitalTypes = context.resources.getStringArray(R.array.vitals_type_array)
        val vitalImages = context.resources.obtainTypedArray(R.array.vitals_icon_array)
        // Missing values are shown as "--"
        if (vitals != null) {
            // Indexes 0 to 3 map to bp, pulse, oxygen and rr in that order. isNullOrEmpty turns
            // both null and "" into "--"; for example, a bp of "" is shown as "--".
            items.add(
                VitalItem(
                    vitalImages.getResourceId(0, -1),
                    vitalTitles[0],
                    if (vitals.bp.isNullOrEmpty()) "--" else vitals.bp,
                    vitalUnits[0],
                    VitalType.valueOf(vitalTypes[0])
                )
            )
            items.add(
                VitalItem(
                    vitalImages.getResourceId(1, -1),
                    vitalTitles[1],
                    if (vitals.pulse.isNullOrEmpty()) "--" else vitals.pulse,
                    vitalUnits[1],
                    VitalType.valueOf(vitalTypes[1])
                )
            )
            items.add(
                VitalItem(
                    vitalImages.getResourceId(2, -1),
                    vitalTitles[2],
                    if (vitals.oxygen.isNullOrEmpty()) "--" else vitals.oxygen,
                    vitalUnits[2],
                    VitalType.valueOf(vitalTypes[2])
                )
            )
            items.add(
                VitalItem(
                    vitalImages.getResourceId(3, -1),
                    vitalTitles[3],
                    if (vitals.rr.isNullOrEmpty()) "--" else vitals.rr,
                    vitalUnits[3],
                    VitalType.valueOf(vitalTypes[3])
                )
            )
        }else{
            // With no Vitals, the same four titled rows are still built, each with "--", so the
            // list length does not depend on the data.
            items.add(
                VitalItem(
                    vitalImages.getResourceId(0, -1),
                    vitalTitles[0],
                    "--",
                    vitalUnits[0],
                    VitalType.valueOf(vitalTypes[0])
                )
            )
            items.add(
                VitalItem(
                    vitalImages.getResourceId(1, -1),
                    vitalTitles[1],
                    "--",
                    vitalUnits[1],
                    VitalType.valueOf(vitalTypes[1])
                )
            )
            items.add(
                VitalItem(
                    vitalImages.getResourceId(2, -1),
                    vitalTitles[2],
                    "--",
                    vitalUnits[2],
                    VitalType.valueOf(vitalTypes[2])
                )
            )
            items.add(
                VitalItem(
                    vitalImages.getResourceId(3, -1),
                    vitalTitles[3],
                    "--",
                    vitalUnits[3],
                    VitalType.valueOf(vitalTypes[3])
                )
            )
        }
        // Must run after the last getResourceId call, because a TypedArray cannot be read once it
        // is recycled.
        vitalImages.recycle()



    }

    override fun onBindViewHolder(holder: VitalViewHolder, position: Int) {
        val data = items[position]
        holder.bindItem(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VitalViewHolder {
        val layoutInflator = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return VitalViewHolder(
            DataBindingUtil.inflate(
                layoutInflator,
                R.layout.item_vitals,
                parent,
                false
            )
        )
    }


    override fun getItemCount(): Int {
        return items.size
    }
}
