/*
 * Shows echo attachments in a RecyclerView, where each row is either an "add" tile or an uploaded
 * item drawn from a remote url, a local file path or a content uri. The adapter holds the list and
 * creates UploadedItemViewHolder, which does all the work in bind. bind first cancels any Picasso
 * load left over from the view's previous item and hides the download widgets, then restores them
 * from the item's downloadProgress. Taps on the add tile, file icon and download area go straight
 * to the AttachmentActionListener passed in at construction.
 */
package app.clinic.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.EchoUploadData
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import listeners.AttachmentActionListener
import java.io.File
import java.io.IOException

class EchoUploadAdapter(
    private val context: Context,
    imagesList: ArrayList<EchoUploadData>,
    private var listener: AttachmentActionListener
) : RecyclerView.Adapter<EchoUploadAdapter.UploadedItemViewHolder>() {

    /**
     * Replaced as a whole by updateImages. getItemCount assumes it is never null.
     */
    private var uploads: ArrayList<EchoUploadData>? = imagesList

    override fun onBindViewHolder(holder: UploadedItemViewHolder, position: Int) {
        holder.bind(uploads?.get(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UploadedItemViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_uploaded_item, null)
        return UploadedItemViewHolder(view, context, listener)
    }

    /**
     * Swaps in the given list reference rather than copying it, then redraws every row.
     */
    fun updateImages(imagesList: ArrayList<EchoUploadData>) {
        uploads = imagesList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return uploads!!.size
    }

    class UploadedItemViewHolder(itemView: View,
                                private val context: Context?,
                                private val listener: AttachmentActionListener?) : RecyclerView.ViewHolder(itemView) {
        /**
         * Rows are recycled, so every view state is reset or set again on each call. Otherwise a
         * leftover Target or image request could paint the previous item's bitmap into this row.
         */
        fun bind(data: EchoUploadData?, position: Int) {
            (itemView.findViewById<ImageView>(ViewIds.uploadedImage).tag as? Target)?.let {
                Picasso.with(context).cancelRequest(it)
            }
            Picasso.with(context).cancelRequest(itemView.findViewById<ImageView>(ViewIds.uploadedImage))
            itemView.findViewById<ImageView>(ViewIds.fileIcon).visibility = View.GONE
            itemView.findViewById<ProgressBar>(ViewIds.downloadProgressBar).visibility = View.GONE
            itemView.findViewById<LinearLayout>(ViewIds.downloadLayout).visibility = View.GONE
            if (data != null) {
                val progress = data.downloadProgress?.toInt()
                // downloadProgress is truncated to Int. A value of -1 shows the download button,
                // and 100 reports completion to the listener on every bind of that item.
                when(progress) {
                    -1 -> {
                        itemView.findViewById<LinearLayout>(ViewIds.downloadLayout).visibility = View.VISIBLE
                    }
                    100 -> {
                        listener?.onDownloadComplete(data)
                    }
                }
                // Any positive value, 100 included, shows the bar. For example, 42.7 becomes 42
                // and sets the bar's progress to 42.
                if (progress != null && progress > 0) {
                    itemView.findViewById<ProgressBar>(ViewIds.downloadProgressBar).visibility = View.VISIBLE
                    itemView.findViewById<ProgressBar>(ViewIds.downloadProgressBar).progress = progress
                }
            }
            // The click handler is set on every bind, so it always carries this item and position,
            // even while the layout is hidden.
            itemView.findViewById<LinearLayout>(ViewIds.downloadLayout).setOnClickListener { view ->
                onItemClick(this, data, position, view)
            }
            // equals on a nullable String returns false for null, so a null item goes to the else
            // branch and is handled like an item with no type.
            if (data?.type.equals("add")) {
                itemView.findViewById<ConstraintLayout>(ViewIds.addItemLayout).visibility = View.VISIBLE
                itemView.findViewById<ConstraintLayout>(ViewIds.uploadedItemLayout).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(ViewIds.addItemLayout).setOnClickListener { view ->
                    onAddClick(this, view)
                }
            } else {
                itemView.findViewById<ConstraintLayout>(ViewIds.addItemLayout).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(ViewIds.uploadedItemLayout).visibility = View.VISIBLE
                // An empty or missing type marks a remote file. Its url is loaded into the image
                // with a PDF placeholder, and the file icon is shown so it can be opened.
                if (data?.type.isNullOrEmpty()) {
                    Picasso.with(context)
                        .load(data?.url)
                        .placeholder(R.drawable.ic_baseline_picture_as_pdf_24)
                        .error(R.drawable.ic_loading)
                        .into(itemView.findViewById<ImageView>(ViewIds.uploadedImage))
                    itemView.findViewById<ImageView>(ViewIds.fileIcon).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(ViewIds.fileIcon).setOnClickListener { view ->
                        onFileClick(this, data, view)
                    }
                } else {
                    itemView.findViewById<ImageView>(ViewIds.fileIcon).visibility = View.GONE
                    // Cleared first so that a recycled view shows nothing until the local file or
                    // uri image arrives.
                    itemView.findViewById<ImageView>(ViewIds.uploadedImage).setImageDrawable(null)
                    data?.imagePath?.let {
                        val file = File(it)
                        // The file is loaded into a Target rather than straight into the
                        // ImageView, so the bitmap is set by hand in onBitmapLoaded. Failures are
                        // only logged and leave the image empty.
                        val loadedBitmap = object : Target {
                            override fun onBitmapLoaded(
                                bitmap: Bitmap,
                                from: Picasso.LoadedFrom?
                            ) {
                                Log.i("bitmap", "loaded")
                                itemView.findViewById<ImageView>(ViewIds.uploadedImage).setImageBitmap(bitmap)
                            }

                            override fun onBitmapFailed(errorDrawable: Drawable?) {
                                Log.i("bitmap", "failed")
                            }

                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                                Log.i("bitmap", "onPrepareLoad")
                            }
                        }
                        Picasso.with(context)
                            .load(file)
                            .into(loadedBitmap)
                        // Keeps a strong reference to the target so it is not collected while loading
                        itemView.findViewById<ImageView>(ViewIds.uploadedImage).tag = loadedBitmap
                    }
                    // A uri is handled independently of imagePath, so an item with both gets both
                    // loads.
                    data?.uri?.let { uri ->
                        try {
                            // ImageDecoder exists from API 28 on, so older devices show no image
                            // for a uri. On newer ones, the decode happens synchronously inside
                            // bind.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                val contentResolver = context?.contentResolver
                                contentResolver?.run {
                                    ImageDecoder.createSource(this, uri)
                                }?.let { source ->
                                    itemView.findViewById<ImageView>(ViewIds.uploadedImage).setImageBitmap(ImageDecoder.decodeBitmap(source))
                                }
                            } else {
                                itemView.findViewById<ImageView>(ViewIds.uploadedImage).setImageBitmap(null)
                            }
                        } catch (e: IOException) {
                            // Read errors from the uri are logged, and the image stays empty.
                            Log.d("Error", "${e.localizedMessage}")
                        }
                    }
                }
            }
        }

        /**
         * The click view is not used. Only the item and its position are forwarded to the
         * listener.
         */
        private fun onItemClick(
            holder: UploadedItemViewHolder,
            data: EchoUploadData?,
            position: Int,
            view: View
        ) {
            holder.listener?.onItemClick(data, position)
        }

        private fun onAddClick(holder: UploadedItemViewHolder, view: View) {
            holder.listener?.onAddClick()

        }

        /**
         * Forwards the possibly null item as is. The listener decides how to open the file.
         */
        private fun onFileClick(
            holder: UploadedItemViewHolder,
            data: EchoUploadData?,
            view: View
        ) {
            holder.listener?.onFileClick(data)
        }

    }
}
