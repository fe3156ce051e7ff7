/*
 * Shows a dialog with no title, naming the attachment by its key and, when it has a URL, showing
 * the picture through Picasso. Remove closes the dialog and then hands the entry to the listener,
 * while the close button only dismisses it.
 */
package app.dialog2

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.norvatra.clinics.doctor.R
import com.norvatra.clinics.doctor.bean.EchoUploadData
import com.squareup.picasso.Picasso
import listeners.AttachmentClickListener

/** Shows one echo attachment with a button that removes it from the case. */
class AttachmentPreviewDialog(
    activity: Activity,
    private val listener: AttachmentClickListener,
    private val uploadData: EchoUploadData?
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView, because Android refuses window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_attachment_preview)
        findViewById<TextView>(R.id.previewFileName).text = uploadData?.key
        uploadData?.url?.takeIf { it.isNotEmpty() }?.let {
            // The PDF icon shows while the image loads and also when loading fails.
            Picasso.with(context).load(it).placeholder(R.drawable.ic_baseline_picture_as_pdf_24)
                .error(R.drawable.ic_baseline_picture_as_pdf_24).into(findViewById<ImageView>(R.id.previewImage))
        }
        findViewById<TextView>(R.id.removeAttachmentButton).setOnClickListener {
            dismiss()
            // With no entry, Remove only closes the dialog.
            uploadData?.let { listener.onRemoveUpload(it) }
        }
        findViewById<ImageView>(R.id.closePreviewButton).setOnClickListener { dismiss() }
    }
}
