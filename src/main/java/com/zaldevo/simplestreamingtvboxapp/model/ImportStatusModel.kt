package com.zaldevo.simplestreamingtvboxapp.model

/** One import step of a user: date as dd/MM/yyyy, time as epoch-millis digits. */
class ImportStatusModel {
    var type: String? = null
    var status: String? = null
    var date: String? = null
    var time: String? = null
}
