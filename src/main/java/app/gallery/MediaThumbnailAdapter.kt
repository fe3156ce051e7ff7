/*
 * Lists thumbnails from an optional media list and marks one item as selected through its view
 * state. A tap moves the selection and then tells the listener the position and entry.
 * selectPosition can also be called from outside to move the selection without notifying the
 * listener.
 */
package app.gallery

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.EchoMediaData
import com.squareup.picasso.Picasso

/** The thumbnail strip of the media gallery; one item is selected at a time, the first at start. */
class MediaThumbnailAdapter(
    private val activity: Activity,
    private val mediaList: ArrayList<EchoMediaData>?
) : RecyclerView.Adapter<MediaThumbnailAdapter.ThumbnailViewHolder>() {

    interface OnMediaSelectedListener {
        fun onMediaSelected(position: Int, data: EchoMediaData?)
    }

    private var listener: OnMediaSelectedListener? = null
    /**
     * Starts at 0, so the first item shows as selected before any tap.
     */
    private var selectedPosition = 0

    fun setOnMediaSelectedListener(listener: OnMediaSelectedListener) {
        this.listener = listener
    }

    /**
     * Rebinds both the old and the new item. For example, moving from 2 to 5 refreshes item 2 to
     * drop its highlight and item 5 to show it.
     */
    fun selectPosition(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    inner class ThumbnailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(media: EchoMediaData?, position: Int) {
            val image = itemView.findViewById<ImageView>(R.id.thumbnailImage)
            media?.imageUrl?.takeIf { it.isNotEmpty() }?.let { Picasso.with(activity).load(it).into(image) }
            itemView.isSelected = position == selectedPosition
            itemView.setOnClickListener {
                // Reads the holder's current position rather than the one captured at bind time.
                selectPosition(adapterPosition)
                listener?.onMediaSelected(adapterPosition, media)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder =
        ThumbnailViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_media_thumbnail, parent, false))

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        holder.bind(mediaList?.get(position), position)
    }

    /**
     * A null list counts as empty, so onBindViewHolder never reads it.
     */
    override fun getItemCount(): Int = mediaList?.size ?: 0
}
