package com.zaldevo.simplestreamingtvboxapp.utils

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.zaldevo.simplestreamingtvboxapp.presenter.PlaylistServer

/**
 * Enqueued when a background push says the panel data changed: asks the panel (the endpoint
 * GetAppDNSPresenter uses) for the user's status again, on the worker's thread, then clears
 * Common's panel-update flag. The panel refuses (licence check), so the answer is only logged;
 * the flag is cleared and the work succeeds whatever the outcome.
 */
class CustomWorkManagerClass(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        try {
            val response = PlaylistServer.api(applicationContext).panelDns(Common.getRandomNumber()).execute()
            SmartersLog.e("sbp_status", "panel answered " + response.code())
        } catch (e: Exception) {
            SmartersLog.e("sbp_status", "panel request failed: " + e.message)
        }
        Common.setSBPPanelAPIUpdateStatus(applicationContext, false)
        return Result.success()
    }
}
