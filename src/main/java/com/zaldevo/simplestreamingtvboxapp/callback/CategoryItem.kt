/*
 * Stored by the OneStream category adders with a null parent id.
 */
package com.zaldevo.simplestreamingtvboxapp.callback

/** One OneStream category. */
class CategoryItem {
    var categoryId: String? = null
    var categoryName: String? = null
}
