/*
 * Fills the caller's list reference with the current user's import-status rows, falling back to an
 * empty list when the database handler or its result is null.
 */
package com.zaldevo.simplestreamingtvboxapp.activity

import com.zaldevo.simplestreamingtvboxapp.model.ImportStatusModel
import com.zaldevo.simplestreamingtvboxapp.utils.Common

import java.util.ArrayList

import kotlin.jvm.internal.Ref

fun SplashActivity.loadImportStatus(
    list: Ref.ObjectRef<ArrayList<ImportStatusModel>>,
    activity: SplashActivity
) {
    // Any exception is swallowed, so the list keeps whatever it held before.
    try {
        list.element = Common.liveStreamDBHandler?.getdateDBStatus(Common.getUserID(activity.context))
            ?: arrayListOf()
    } catch (e: Exception) {
    }
}
