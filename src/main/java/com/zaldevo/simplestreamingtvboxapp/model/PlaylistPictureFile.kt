/*
 * Pairs a playlist picture's file path with whether that file exists.
 */
package com.zaldevo.simplestreamingtvboxapp.model

import java.io.File

data class PlaylistPictureFile(val isFileExists: Boolean, val filePath: File)
