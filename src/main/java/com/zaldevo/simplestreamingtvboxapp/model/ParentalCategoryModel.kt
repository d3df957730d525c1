package com.zaldevo.simplestreamingtvboxapp.model

/** A locked (adult) category. */
class ParentalCategoryModel {
    var categoryID: String? = null
}
