package app.upload

/** Receives the compressed capture from CompressUploadTask, on the main thread. */
interface CompressionCallback {
    fun onCompressed(data: ByteArray)
}
