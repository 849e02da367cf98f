/*
 * Probes whether a directory accepts new files by opening an output stream on a fixed file name
 * inside it; any FileNotFoundException counts as not writable.
 */
package com.torvizo.wkcast.util

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object DirectoryWriteChecker {
    fun isDirectoryWritable(fileDir: File): Boolean {
        // Opening the stream creates or truncates journal.tmp, and the file stays in the directory
        // after the check.
        val testFile = File(fileDir, "journal.tmp")
        val stream: FileOutputStream
        try {
            stream = FileOutputStream(testFile)
        } catch (e: FileNotFoundException) {
            return false
        }
        try {
            stream.close()
        } catch (e: IOException) {
            // ignore
        }
        return true
    }
}
