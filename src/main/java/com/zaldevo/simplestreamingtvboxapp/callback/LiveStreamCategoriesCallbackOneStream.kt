/*
 * The OneStream category adders take such a list and return false for null.
 */
package com.zaldevo.simplestreamingtvboxapp.callback

class LiveStreamCategoriesCallbackOneStream {
    var categoryList: ArrayList<CategoryItem>? = null
}
