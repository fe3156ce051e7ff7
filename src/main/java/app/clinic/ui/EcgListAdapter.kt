/*
 * Displays a mutable list of Ecg items in a RecyclerView and keeps each row's upload state in step
 * with outside events. Rows report taps through EcgActionListener, which the adapter turns into
 * EcgItemListener calls or a broadcast. A local item moves from "NOT_UPLOADED" to "UPLOADING" when
 * its upload is requested. markNotUploaded sets it back, and updateEcgId stores the server ecgid
 * once it is known. Upload state is matched by localEcgId, while priority and case updates are
 * matched by ecgid.
 */
package app.clinic.ui

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.Ecg
import app.constants.CenterType
import listeners.EcgItemListener
import ui.center.EcgViewHolder

class EcgListAdapter(
    context: Context,
    ecgList: ArrayList<Ecg>
) : RecyclerView.Adapter<EcgViewHolder>() {

    /**
     * Set through setListener. Binding dereferences it with !!, so it has to be set before the
     * first row is bound.
     */
    private var listener: EcgItemListener? = null
    /**
     * Becomes true only through setNetworkHub, and nothing here clears it again. It is passed to
     * every bind.
     */
    private var networkHub = false
    private var ecgs: ArrayList<Ecg> = ecgList
    private var context: Context? = context

    /**
     * Matches on localEcgId. An existing item only takes over the new upload state, while an
     * unknown one is inserted at index 0 so it shows at the top of the list.
     */
    fun upsertEcg(localEcg: Ecg) {
        var isInserted = false
        for (ecg in ecgs) {
            if (ecg.localEcgId == localEcg.localEcgId) {
                ecg.isEcgUploaded = localEcg.isEcgUploaded
                isInserted = true
                break
            }
        }
        if (!isInserted) ecgs.add(0, localEcg)
    }

    fun appendEcgs(ecgs: ArrayList<Ecg>) {
        this.ecgs.addAll(ecgs)
    }

    fun getEcgs(): ArrayList<Ecg> {
        return ecgs
    }

    override fun onBindViewHolder(holder: EcgViewHolder, position: Int) {
        val ecg = ecgs[position]
        // context is only cleared by nothing here, but both it and listener are forced non-null,
        // so a bind with either missing throws.
        holder.bind(ecg, position, context!!, listener!!, networkHub)
    }

    override fun getItemCount(): Int {
        return ecgs.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EcgViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_ecg, null)
        val context = parent.context
        val actionListener: EcgListAdapter.EcgActionListener = object : EcgListAdapter.EcgActionListener {
            override fun onEcgClicked(position: Int) {
                // Ignores a position from a view holder that now lies past the end of the list.
                if (ecgs.size > position) {
                    val ecg = ecgs[position]
                    listener?.onEcgSelected(ecg)
                }
            }

            override fun onUploadRequested(position: Int) {
                val ecg = ecgs[position]
                val localEcgId = ecg.localEcgId
                // Only a NOT_UPLOADED item with a local id starts an upload. Marking it UPLOADING
                // and redrawing the row before notifying the listener means a second tap on the
                // same row does not request it again.
                if (localEcgId != null && ecg.isEcgUploaded.equals("NOT_UPLOADED")) {
                    ecg.isEcgUploaded = "UPLOADING"
                    notifyItemChanged(position)
                    listener?.onLocalEcgSelected(localEcgId)
                }
            }

            override fun onStatusTransition(position: Int) {
                // Other components learn of the status change through this broadcast, keyed by the
                // row's ecgid.
                val intent = Intent("KEY_ECG_CASE_STATUS_TRANSITION")
                intent.putExtra("ecgId", ecgs[position].ecgid)
                this@EcgListAdapter.context?.sendBroadcast(intent)
            }
        }
        return EcgViewHolder(view, context, actionListener)
    }

    /**
     * If several items share the ecgid, only the first in list order gets prioritizedId 1. With no
     * match, nothing is redrawn.
     */
    fun markPrioritized(ecgId: String) {
        val arrayList = ArrayList<Ecg>()
        for (ecg in ecgs) {
            if (ecg.ecgid == ecgId) {
                arrayList.add(ecg)
            }
        }
        if (!arrayList.isEmpty()) {
            arrayList[0].prioritizedId = 1
            notifyDataSetChanged()
        }
    }

    /**
     * Needs an item with the same ecgid to be present, because the first match is read without a
     * check. Only the case-related fields are copied onto it.
     */
    fun updateEcg(updatedEcg: Ecg) {
        val arrayList = ArrayList<Ecg>()
        for (ecg in ecgs) {
            if (ecg.ecgid == updatedEcg.ecgid) {
                arrayList.add(ecg)
            }
        }
        val ecg = arrayList[0]
        ecg.pendingUpload = updatedEcg.pendingUpload
        ecg.erroredStatus = updatedEcg.erroredStatus
        ecg.caseSubmissionTimeout = updatedEcg.caseSubmissionTimeout
        ecg.caseSubmissionType = updatedEcg.caseSubmissionType
        ecg.patientInfoHook = updatedEcg.patientInfoHook
        notifyDataSetChanged()
    }

    fun setListener(listener: EcgItemListener) {
        this.listener = listener
    }

    fun setNetworkHub(centerType: String) {
        if (centerType.isNotEmpty() && centerType == CenterType.NETWORK_HUB.name) {
            networkHub = true
        }
    }

    /**
     * itemNumber counts the items before the first localEcgId match, so a match at the third item
     * gives 2 and only that row is redrawn. With no match, nothing changes.
     */
    fun markNotUploaded(localEcgId: String?) {
        var isUploading = false
        var itemNumber = 0
        for (ecg in ecgs) {
            if (ecg.localEcgId == localEcgId) {
                isUploading = true
                break
            }
            itemNumber++
        }
        if (isUploading) {
            ecgs[itemNumber].isEcgUploaded = "NOT_UPLOADED"
            notifyItemChanged(itemNumber)
        }
    }

    /**
     * Uses the same lookup as markNotUploaded and records the server-assigned ecgid on the
     * matching local item.
     */
    fun updateEcgId(localEcgId: String?, ecgId: String?) {
        var isUploading = false
        var itemNumber = 0
        for (ecg in ecgs) {
            if (ecg.localEcgId == localEcgId) {
                isUploading = true
                break
            }
            itemNumber++
        }
        if (isUploading) {
            ecgs[itemNumber].ecgid = ecgId
            notifyItemChanged(itemNumber)
        }
    }

    interface EcgActionListener {
        fun onEcgClicked(position: Int)
        fun onUploadRequested(position: Int)
        fun onStatusTransition(position: Int)
    }
}
