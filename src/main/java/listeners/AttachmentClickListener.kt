package listeners

import com.norvatra.clinics.doctor.bean.EchoUploadData

/** Told when an attachment is removed from its preview. */
interface AttachmentClickListener {
    fun onRemoveUpload(uploadData: EchoUploadData)
}
