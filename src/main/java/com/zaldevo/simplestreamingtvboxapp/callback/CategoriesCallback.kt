package com.zaldevo.simplestreamingtvboxapp.callback

import com.google.gson.annotations.SerializedName

/** One Xtream live, VOD or series category. */
class CategoriesCallback {
    @SerializedName("category_id") var categoryId: String? = null
    @SerializedName("category_name") var categoryName: String? = null
    @SerializedName("parent_id") var parentId: String? = null
}
