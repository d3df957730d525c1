/*
 * Shows a dialog that lists pictures, taken either from a MediaStore query sorted newest first
 * (chooseDirectoryNew) or from folder-by-folder browsing under the external storage root
 * (chooseDirectory), and copies the picture clicked into the playlist picture file. Both entry
 * points store source, scope and user, gather rows on Dispatchers.IO inside that scope, and pass
 * them to showEntries on the scope's own dispatcher. showEntries creates the dialog on its first
 * call and afterwards only refills the shared entries list, so opening a folder reuses the open
 * dialog. Showing runs beforeShow and any dismissal runs afterDismiss; both cast the activity
 * according to source to add or remove the shadow and to restore focus.
 */
package com.zaldevo.simplestreamingtvboxapp.utils

import android.app.Activity
import android.app.Dialog
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zaldevo.simplestreamingtvboxapp.R
import com.zaldevo.simplestreamingtvboxapp.activity.MultiUserActivity
import com.zaldevo.simplestreamingtvboxapp.activity.MyAccountActivity
import com.zaldevo.simplestreamingtvboxapp.model.MultiUserDBModel

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the device's pictures in a dialog and copies the one picked to the playlist's picture
 * file (Common.checkPlaylistPictureFileExists), then sends "playlist_picture_updated_success".
 * `source` is "account-info" (MyAccountActivity) or "multi-user" (MultiUserActivity) and decides
 * which screen's shadow and focus the dialog handles.
 */
class FilesChooserDialog(private val activity: Activity) {
    /**
     * Created on the first showEntries call and kept, so later folder changes only swap its rows.
     */
    private var dialog: Dialog? = null
    private var tvPath: TextView? = null
    private var tvEmpty: TextView? = null
    private var listView: ListView? = null
    /**
     * The adapter was built on this same list, so it is cleared and refilled in place and never
     * replaced.
     */
    private val entries = ArrayList<Entry>()
    private var adapter: ArrayAdapter<Entry>? = null

    /**
     * Each chooser call sets this; beforeShow and afterDismiss act only on "account-info" and
     * "multi-user".
     */
    private var source = ""
    /**
     * Every launch below goes through this scope, so nothing runs until a chooser call sets it,
     * and pending work stops when that lifecycle ends.
     */
    private var scope: LifecycleCoroutineScope? = null
    /**
     * copyPicture names the target file after this user's username.
     */
    private var user = MultiUserDBModel()
    /**
     * Only chooseDirectory sets this; the ".." row is left out when the shown folder equals it.
     */
    private var browseRoot: File? = null
    private var focusedViewBeforeDialog: View? = null

    /**
     * One row: a picture (a MediaStore uri or a file) or, in folder browsing, a folder to open.
     */
    private class Entry(
        val label: String,
        val uri: Uri? = null,
        val file: File? = null,
        val isFolder: Boolean = false
    ) {
        /**
         * ArrayAdapter with simple_list_item_1 displays each row's toString, so this label is the
         * visible text.
         */
        override fun toString(): String = label
    }

    /**
     * Scoped storage (API 30 and above): every picture MediaStore knows, newest first.
     */
    fun chooseDirectoryNew(source: String, scope: LifecycleCoroutineScope, user: MultiUserDBModel) {
        this.source = source
        this.scope = scope
        this.user = user
        scope.launch {
            // The query runs on IO; showEntries resumes on the scope's dispatcher, where the
            // dialog's views can be touched.
            val pictures = withContext(Dispatchers.IO) { queryMediaStorePictures() }
            // A null path hides the path line, because MediaStore rows have no folder.
            showEntries(pictures, pictures.isEmpty(), null)
        }
    }

    /**
     * Folder browsing from `startPath` ("" = the external storage root): sub-folders first, then
     * the pictures of the folder; ".." goes up, but not above the root.
     */
    fun chooseDirectory(
        startPath: String,
        source: String,
        scope: LifecycleCoroutineScope,
        user: MultiUserDBModel
    ) {
        this.source = source
        this.scope = scope
        this.user = user
        val root = Environment.getExternalStorageDirectory()
        browseRoot = root
        // "" opens the storage root; any other path, such as a DCIM folder, opens directly.
        openFolder(if (startPath.isEmpty()) root else File(startPath))
    }

    private fun openFolder(folder: File) {
        scope?.launch {
            val children = withContext(Dispatchers.IO) { listFolder(folder) }
            val rows = ArrayList<Entry>()
            val parent = folder.parentFile
            // Inside a DCIM folder under the root, a ".." row leading to the root comes first; at
            // browseRoot itself no ".." row is added.
            if (folder != browseRoot && parent != null) {
                rows.add(Entry("..", file = parent, isFolder = true))
            }
            rows.addAll(children)
            // Emptiness is judged on children alone, so a folder whose only row is ".." still
            // shows the empty message.
            showEntries(rows, children.isEmpty(), folder.path)
        }
    }

    private fun queryMediaStorePictures(): ArrayList<Entry> {
        val pictures = ArrayList<Entry>()
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        try {
            activity.contentResolver.query(
                collection,
                arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME),
                null,
                null,
                MediaStore.Images.Media.DATE_ADDED + " DESC"
            )?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                // getColumnIndexOrThrow throws if a column is missing; the catch below then
                // returns whatever rows have been added so far.
                val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(idColumn)
                    pictures.add(
                        Entry(
                            cursor.getString(nameColumn) ?: id.toString(),
                            uri = ContentUris.withAppendedId(collection, id)
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // No media provider or no permission: the list stays empty and the dialog says so.
        }
        return pictures
    }

    private fun listFolder(folder: File): List<Entry> {
        // listFiles gives null for an unreadable folder, which leaves no rows; hidden entries are
        // skipped and names sort without regard to case.
        val children = folder.listFiles()?.filter { !it.isHidden }?.sortedBy { it.name.lowercase() }
            ?: emptyList()
        val folders = children.filter { it.isDirectory }
            .map { Entry(it.name + "/", file = it, isFolder = true) }
        // The extension is lowercased before the check, so "Beach.JPG" counts as a picture; files
        // with other extensions are not listed.
        val pictures = children.filter { it.isFile && it.extension.lowercase() in PICTURE_EXTENSIONS }
            .map { Entry(it.name, file = it) }
        return folders + pictures
    }

    private fun showEntries(rows: List<Entry>, isEmpty: Boolean, path: String?) {
        val shownDialog = dialog ?: createDialog()
        entries.clear()
        entries.addAll(rows)
        // On the first call createDialog has just run, so the adapter already exists here.
        adapter?.notifyDataSetChanged()
        tvPath?.text = path ?: ""
        tvPath?.visibility = if (path == null) View.GONE else View.VISIBLE
        tvEmpty?.visibility = if (isEmpty) View.VISIBLE else View.GONE
        // beforeShow runs only when the dialog goes from hidden to shown, so moving between
        // folders does not record focus again.
        if (!shownDialog.isShowing) {
            beforeShow()
            shownDialog.show()
        }
        // Each refill puts selection and focus on the first row, so D-pad navigation starts at the
        // top.
        listView?.setSelection(0)
        listView?.requestFocus()
    }

    private fun createDialog(): Dialog {
        val newDialog = Dialog(activity)
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        newDialog.setContentView(R.layout.dialog_files_chooser)
        tvPath = newDialog.findViewById(R.id.tv_files_chooser_path)
        tvEmpty = newDialog.findViewById(R.id.tv_files_chooser_empty)
        listView = newDialog.findViewById(R.id.lv_files_chooser)
        adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, entries)
        listView?.adapter = adapter
        listView?.setOnItemClickListener { _, _, position, _ ->
            val entry = entries[position]
            if (entry.isFolder) {
                // A folder click refills this same dialog; a picture click copies it.
                entry.file?.let { openFolder(it) }
            } else {
                copyPicture(entry)
            }
        }
        // afterDismiss runs on every dismissal, both after a copy and on BACK.
        newDialog.setOnDismissListener { afterDismiss() }
        dialog = newDialog
        return newDialog
    }

    /**
     * Copies on IO; on Main, a successful copy is announced, a failed one toasted, and the dialog
     * closes either way.
     */
    private fun copyPicture(entry: Entry) {
        scope?.launch {
            val copied = withContext(Dispatchers.IO) {
                try {
                    // Built the same way the screen reads it, from the stored user id and
                    // user.username; an existing file at that path is overwritten.
                    val target = Common.checkPlaylistPictureFileExists(
                        activity,
                        user.username,
                        Common.getUserID(activity)
                    ).filePath
                    // Creates the playlist_pictures folder on the first copy.
                    target.parentFile?.mkdirs()
                    val input = if (entry.uri != null) {
                        // openInputStream can return null, which leaves input null.
                        activity.contentResolver.openInputStream(entry.uri)
                    } else {
                        FileInputStream(entry.file)
                    }
                    // use closes both streams; the result is true only when a stream was opened
                    // and copyTo finished, false for a null stream, and false through the catch
                    // for any exception.
                    input?.use { stream ->
                        FileOutputStream(target).use { stream.copyTo(it) }
                    } != null
                } catch (e: Exception) {
                    false
                }
            }
            if (copied) {
                LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(Intent("playlist_picture_updated_success"))
            } else {
                Common.showLongToast(activity, activity.getString(R.string.files_chooser_copy_failed))
            }
            // Success and failure both close the dialog, which triggers afterDismiss.
            dialog?.dismiss()
        }
    }

    private fun beforeShow() {
        // The activity must be of the type that source names, since it is cast; any other source
        // leaves the screen unchanged.
        if (source == "account-info") {
            (activity as MyAccountActivity).showShadowBehindDialog()
        } else if (source == "multi-user") {
            // The focused view is captured before show(), so afterDismiss can return focus to it.
            focusedViewBeforeDialog = (activity as MultiUserActivity).returnCurrentlyFocusedView()
            activity.showShadowBehindDialog()
        }
    }

    private fun afterDismiss() {
        if (source == "account-info") {
            (activity as MyAccountActivity).hideShadowBehindDialog()
            activity.requestFocusOnThreeDots()
        } else if (source == "multi-user") {
            (activity as MultiUserActivity).hideShadowBehindDialog()
            focusedViewBeforeDialog?.requestFocus()
        }
    }

    companion object {
        /**
         * All lowercase, to match the lowercased extension that listFolder compares.
         */
        private val PICTURE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp")
    }
}
