/*
 * Shows a list of troubleshooting questions and writes the user's choice back into each Question.
 * Rows are diffed by their question text, field type and options. Each row gets one check box and
 * two radio buttons. On each bind the old listeners are cleared, the binding is updated, and then
 * new listeners are attached. Each change sets the item's answer and selected flag, then reports
 * the item and its position to QuestionClickListener.
 */
package setup.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TroubleShootingItemBinding

class QuestionAdapter(val callback: QuestionClickListener) :
    ListAdapter<Question, QuestionAdapter.QuestionViewHolder>(diffCallback) {

    companion object {
        /**
         * Identity and content use the same three fields, and answer and selected are not
         * compared, so a change to an answer alone does not count as changed content.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<Question>() {

            override fun areItemsTheSame(oldItem: Question, newItem: Question): Boolean {
                return oldItem.questionText == newItem.questionText
                        && oldItem.fieldType == newItem.fieldType
                        && oldItem.options == newItem.options
            }

            override fun areContentsTheSame(oldItem: Question, newItem: Question): Boolean {
                return oldItem.questionText == newItem.questionText
                        && oldItem.fieldType == newItem.fieldType
                        && oldItem.options == newItem.options
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
        val binding = TroubleShootingItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return QuestionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class QuestionViewHolder(private val binding: TroubleShootingItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Question) {
            // layoutPosition is zero-based, so the first row shows 1.
            binding.number = layoutPosition + 1
            // The listeners are detached first, so that setting the checked state from the binding
            // below does not fire the previous item's listeners on a recycled holder.
            binding.optionCheckBox.setOnCheckedChangeListener(null)
            binding.firstRadio.setOnCheckedChangeListener(null)
            binding.secondRadio.setOnCheckedChangeListener(null)
            binding.selectedOption = item.answer
            binding.item = item
            // Applies the new checked state right away, before the new listeners are attached, so
            // restoring a saved answer does not report it as a fresh change.
            binding.executePendingBindings()
            // For the check box, checking sets answer to 0 and unchecking sets it back to -1, the
            // unanswered value; both cases report the change.
            val onCheckedListener = CompoundButton.OnCheckedChangeListener { compoundButton, checked ->
                item.answer = if (checked) 0 else -1
                item.selected = false
                // absoluteAdapterPosition is read when the event fires, so the position reported
                // stays correct even if the row moved after it was bound.
                callback.onQuestionAnswered(item, absoluteAdapterPosition)
            }
            // For the first radio button, only checked events are handled, so an uncheck event
            // leaves the answer alone.
            val onCheckedListener2 = CompoundButton.OnCheckedChangeListener { compoundButton, checked ->
                if (checked) {
                    item.answer = 0
                    item.selected = false
                    callback.onQuestionAnswered(item, absoluteAdapterPosition)
                }
            }
            // For the second radio button, the answer becomes 1 and selected becomes true; a check
            // on either radio button writes both fields.
            val onCheckedListener3 = CompoundButton.OnCheckedChangeListener { compoundButton, checked ->
                if (checked) {
                    item.answer = 1
                    item.selected = true
                    callback.onQuestionAnswered(item, absoluteAdapterPosition)
                }
            }
            binding.optionCheckBox.setOnCheckedChangeListener(onCheckedListener)
            binding.firstRadio.setOnCheckedChangeListener(onCheckedListener2)
            binding.secondRadio.setOnCheckedChangeListener(onCheckedListener3)
        }
    }
}
