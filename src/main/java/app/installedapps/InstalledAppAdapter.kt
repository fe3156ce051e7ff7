/*
 * Shows InstalledAppModel items in a RecyclerView and reports taps through InstalledAppCallback.
 * ListAdapter diffs each submitted list with DIFF_CALLBACK, and onCreateViewHolder inflates one
 * item binding per holder. onBindViewHolder passes the item at a position to the holder, which
 * sets the icon and label and wires the click.
 */
package app.installedapps

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.InstalledAppItemBinding

class InstalledAppAdapter(val callback: InstalledAppCallback) : ListAdapter<InstalledAppModel, InstalledAppAdapter.AppViewHolder>(DIFF_CALLBACK) {

    companion object {
        // Items are identified by package name; contents also compare the shown label and icon
        private val DIFF_CALLBACK =
            object : DiffUtil.ItemCallback<InstalledAppModel>() {

                override fun areItemsTheSame(
                    oldItem: InstalledAppModel,
                    newItem: InstalledAppModel
                ): Boolean {
                    return oldItem.packageName == newItem.packageName
                }

                override fun areContentsTheSame(
                    oldItem: InstalledAppModel,
                    newItem: InstalledAppModel
                ): Boolean {
                    // Drawable does not override equals, so icons compare by reference. A list
                    // rebuilt with freshly loaded icons therefore marks every row as changed and
                    // rebinds it.
                    return oldItem.packageName == newItem.packageName &&
                        oldItem.appName == newItem.appName &&
                        oldItem.iconDrawable == newItem.iconDrawable
                }

            }
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        // attachToParent is false because RecyclerView attaches item views itself.
        val binding = InstalledAppItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return AppViewHolder(binding)
    }

    inner class AppViewHolder(private val binding: InstalledAppItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(viewModel: InstalledAppModel) {
            binding.appIcon.setImageDrawable(viewModel.iconDrawable)
            binding.appName.text = viewModel.appName

            // Flushes pending binding work now, so the row shows the new values before it is
            // measured.
            binding.executePendingBindings()

            // The listener is replaced on every bind, so a recycled holder reports the item it was
            // most recently bound to.
            binding.root.setOnClickListener {
                callback.onAppSelected(viewModel)
            }
        }
    }

}
