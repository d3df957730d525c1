/*
 * Reports an async task's result with its playlist size, or an error id.
 */
package com.zaldevo.simplestreamingtvboxapp.interfaces

interface MainAsynListener<T> {
    fun onPostSuccess(response: T?, playlistSize: Int, isFailed: Boolean)
    fun onPostError(id: Int)
}
