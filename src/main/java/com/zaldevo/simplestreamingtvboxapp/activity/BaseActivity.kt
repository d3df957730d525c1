package com.zaldevo.simplestreamingtvboxapp.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

import com.zaldevo.simplestreamingtvboxapp.database.LiveStreamDBHandler
import com.zaldevo.simplestreamingtvboxapp.database.MultiUserDBHandler
import com.zaldevo.simplestreamingtvboxapp.utils.Common

/**
 * Base of every activity. It creates the two shared database handlers on the first start, before
 * any subclass code reads them.
 */
open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Common.liveStreamDBHandler == null) {
            Common.liveStreamDBHandler = LiveStreamDBHandler(applicationContext)
        }
        if (Common.multiUserDBHandler == null) {
            Common.multiUserDBHandler = MultiUserDBHandler(applicationContext)
        }
    }
}
