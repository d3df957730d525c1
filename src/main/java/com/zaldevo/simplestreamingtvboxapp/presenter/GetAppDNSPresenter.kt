package com.zaldevo.simplestreamingtvboxapp.presenter

import android.content.Context
import com.zaldevo.simplestreamingtvboxapp.interfaces.GetAppDNSInterface
import com.zaldevo.simplestreamingtvboxapp.utils.Common

/**
 * Asks the panel, at the stored server URL, for the DNS list this app may use. The caller checks
 * the reply's `sc` against this launch's random number; a refusal is reported as a failure.
 */
class GetAppDNSPresenter(private val view: GetAppDNSInterface, private val context: Context) {

    fun checkAndValidateDNSFromPanel() {
        PlaylistServer.enqueue(
            context,
            { it.panelDns(Common.getRandomNumber()) },
            { view.onDNSReceivedSuccessfully(it) },
            { view.onDNSReceivedFailed(it) }
        )
    }
}
