package com.torvizo.wkcast.util

/**
 * Tells video files apart by their first bytes.
 */
object VideoSignatures {

    private fun startsWith(bytes: ByteArray, offset: Int, vararg signature: Int): Boolean =
        bytes.size >= offset + signature.size &&
            signature.indices.all { bytes[offset + it] == signature[it].toByte() }

    /** An MP4 (or MOV, 3GP) file: a box whose type, at byte 4, is "ftyp". */
    fun isMp4(bytes: ByteArray): Boolean = startsWith(bytes, 4, 'f'.code, 't'.code, 'y'.code, 'p'.code)

    fun isFlv(bytes: ByteArray): Boolean = startsWith(bytes, 0, 'F'.code, 'L'.code, 'V'.code)

    /** WebM or Matroska (EBML), AVI (RIFF), or MPEG-TS (a sync byte every 188 bytes). */
    fun isOtherVideo(bytes: ByteArray): Boolean =
        startsWith(bytes, 0, 0x1A, 0x45, 0xDF, 0xA3) ||
            (startsWith(bytes, 0, 'R'.code, 'I'.code, 'F'.code, 'F'.code) && startsWith(bytes, 8, 'A'.code, 'V'.code, 'I'.code)) ||
            (bytes.size > 188 && bytes[0] == 0x47.toByte() && bytes[188] == 0x47.toByte())
}
