/*
 * Receives GetAppDNSPresenter's panel answer: the parsed DNS reply, or a failure message.
 */
package com.zaldevo.simplestreamingtvboxapp.interfaces

import com.zaldevo.simplestreamingtvboxapp.callback.GetAppDNSCallback

interface GetAppDNSInterface {
    fun onDNSReceivedSuccessfully(callback: GetAppDNSCallback?)
    fun onDNSReceivedFailed(message: String?)
}
