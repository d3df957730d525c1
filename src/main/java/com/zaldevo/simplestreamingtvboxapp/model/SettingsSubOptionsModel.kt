package com.zaldevo.simplestreamingtvboxapp.model

import androidx.annotation.DrawableRes

/** One settings row; `key` names the sub-screen it opens. */
class SettingsSubOptionsModel(val title: String, @DrawableRes val icon: Int, val key: String, val status: String)
