/*
 * Shows a list of PelsaBexData rows in a RecyclerView, each row holding an operation text and an
 * optional year, and reports taps to a PelsaBexSelectionListener. onCreateViewHolder inflates the
 * row layout and hands the listener to each holder, and onBindViewHolder passes the item and its
 * position to the holder's bind.
 */
package app.pelsabex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.PelsaBexSelectionListener
import app.resources.ViewIds
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.PelsaBexData

class PelsaBexAdapter(
    private var pelsaBexDataList: ArrayList<PelsaBexData>,
    private var pelsaBexSelectionListener: PelsaBexSelectionListener
) :
    RecyclerView.Adapter<PelsaBexAdapter.PelsaBexViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PelsaBexViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_cardiac_history_list, parent, false)
        // Every holder shares the one listener given to the adapter.
        return PelsaBexViewHolder(view, pelsaBexSelectionListener)
    }

    override fun onBindViewHolder(holder: PelsaBexViewHolder, position: Int) {
        holder.bind(pelsaBexDataList[position], position)

    }

    override fun getItemCount(): Int {
        return pelsaBexDataList.size
    }

    class PelsaBexViewHolder(
        itemView: View,
        private val listener: PelsaBexSelectionListener?
    ) : RecyclerView.ViewHolder(itemView) {
        fun bind(historyData: PelsaBexData?, position: Int) {
            val operationText = itemView.findViewById<TextView>(ViewIds.cardiacOperationText)
            operationText.text = historyData?.cardiacOperation
            // This is also true when historyData is null, so a missing item hides the divider and
            // year text together.
            if(historyData?.year.isNullOrEmpty()){
                itemView.findViewById<View>(ViewIds.yearDivider).visibility=View.GONE
                itemView.findViewById<TextView>(ViewIds.yearText).visibility=View.GONE
            }else{
                // Both views are set visible explicitly because a recycled holder may still carry
                // the GONE state from an earlier bind.
                itemView.findViewById<View>(ViewIds.yearDivider).visibility=View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.yearText).visibility=View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.yearText).text=historyData?.year
            }
            // The click listener is replaced on each bind, so a tap reports the position and item
            // from the latest bind, first onPositionSelected and then onHistorySelected.
            itemView.findViewById<LinearLayout>(ViewIds.historyItemLayout).setOnClickListener {
                listener?.onPositionSelected(
                    position
                )
                listener?.onHistorySelected(historyData)
            }
        }
    }
}
