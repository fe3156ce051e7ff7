package listeners

import com.norvatra.clinics.doctor.bean.EchoUploadData

/** Told of taps and finished downloads in the echo attachment list. */
interface AttachmentActionListener {
    fun onAddClick()
    fun onItemClick(data: EchoUploadData?, position: Int)
    fun onFileClick(data: EchoUploadData?)
    fun onDownloadComplete(data: EchoUploadData)
}
