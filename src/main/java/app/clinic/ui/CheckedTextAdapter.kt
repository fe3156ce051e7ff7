package app.clinic.ui

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of ticked entries of a report (complaints, medications, lifestyle). Unticking an entry
 * leaves it out of getItems(), the entries to save.
 */
open class CheckedTextAdapter(private val texts: List<String>) :
    RecyclerView.Adapter<CheckedTextAdapter.Holder>() {

    private val checked = BooleanArray(texts.size) { true }

    class Holder(val box: CheckBox) : RecyclerView.ViewHolder(box)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(CheckBox(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.box.setOnCheckedChangeListener(null)
        holder.box.text = texts[position]
        holder.box.isChecked = checked[position]
        holder.box.setOnCheckedChangeListener { _, isChecked -> checked[holder.bindingAdapterPosition] = isChecked }
    }

    override fun getItemCount() = texts.size

    /** The ticked entries, in list order. */
    fun getItems(): ArrayList<String> = ArrayList(texts.filterIndexed { i, _ -> checked[i] })
}
