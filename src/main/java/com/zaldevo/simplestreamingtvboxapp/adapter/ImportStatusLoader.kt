/*
 * Fills the caller's shared list reference with the current user's import-status rows from the
 * live-stream database.
 */
package com.zaldevo.simplestreamingtvboxapp.adapter

import com.zaldevo.simplestreamingtvboxapp.model.ImportStatusModel
import com.zaldevo.simplestreamingtvboxapp.utils.Common
import kotlin.jvm.internal.Ref

internal fun loadImportStatusList(list: Ref.ObjectRef<ArrayList<ImportStatusModel>>, adapter: MultiUserAdapter) {
    try {
        // Falls back to an empty list when no database handler exists; an exception leaves the
        // previous list in place.
        list.element = Common.getLiveStreamDBHandler()?.getdateDBStatus(Common.getUserID(adapter.getContext())) ?: arrayListOf()
    } catch (_: Exception) {}
}
