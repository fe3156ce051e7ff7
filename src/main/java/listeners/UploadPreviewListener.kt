package listeners

/** Told when the echo submit dialog is confirmed. */
interface UploadPreviewListener {
    fun onSubmit()
}
