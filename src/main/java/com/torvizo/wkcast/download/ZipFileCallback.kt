/*
 * Streams the first entry of a downloaded zip straight into destFile inside readBody, optionally
 * hashing it with MD5 on the way, then reports the file and hash through onFileReady or a failure
 * through onError. fileMD5 is set only by readBody, so onFileReady gets null unless readBody ran
 * with calculateMD5 true.
 */
package com.torvizo.wkcast.download

import okhttp3.Response
import okio.BufferedSink
import okio.HashingSource
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * Unpacks the first entry of a zipped response body into [destFile],
 * optionally computing its MD5 while writing.
 */
abstract class ZipFileCallback(val destFile: File, calculateMd5: Boolean) : BytesCallback() {
    val calculateMD5: Boolean = calculateMd5

    override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {
        onError(statusCode, error)
    }

    override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {
        onFileReady(destFile, fileMD5)
    }

    abstract fun onFileReady(file: File, md5: String?)

    abstract fun onError(statusCode: Int, error: Throwable?)

    var fileMD5: String? = null

    @Throws(IOException::class)
    override fun readBody(response: Response): ByteArray {
        // Opening the sink creates or truncates destFile, so a null body still leaves an empty
        // file.
        val fileStorageSink: BufferedSink = destFile.sink().buffer()
        val bodySource = response.body?.source()
        try {
            if (bodySource != null) {
                val entryStream = ZipInputStream(bodySource.inputStream())
                // Positions the stream at the first entry; if there is none, reads end at once and
                // the file stays empty.
                entryStream.nextEntry
                val codeFileSource: Source = if (calculateMD5) {
                    HashingSource.md5(entryStream.source())
                } else {
                    entryStream.source()
                }
                fileStorageSink.writeAll(codeFileSource)
                if (calculateMD5 && codeFileSource is HashingSource) {
                    fileMD5 = codeFileSource.hash.hex()
                }
                codeFileSource.close()
            }
        } finally {
            // The file is closed on a failure too; BytesCallback closes the response then.
            fileStorageSink.close()
        }
        // The bytes are already on disk, so an empty array is returned instead of the body.
        return ByteArray(0)
    }
}
