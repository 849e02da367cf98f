/*
 * Holds one shared BytesCallback whose success and failure handlers do nothing, for requests whose
 * result is ignored.
 */
package com.torvizo.wkcast.download

object NoOpCallbackHolder {
    @JvmStatic
    val callback: BytesCallback = object : BytesCallback() {
        override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {

        }

        override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {

        }
    }
}
