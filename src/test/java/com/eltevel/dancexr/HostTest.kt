/*
 * Base of the Robolectric tests: gives the application, its "shared" preferences and the path.txt
 * file. Helpers launch ContentManagerActivity from the launcher or as an ACTION_VIEW of a content
 * uri, drive dialogs, and run queued main-looper work. Tests call agree or library before launch
 * to set which screen comes first. click and clickDialog idle the looper afterwards, so the UI
 * reflects each action before assertions read it.
 */
package com.eltevel.dancexr

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.appcompat.app.AlertDialog
import android.os.Looper
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** Starts the app in Robolectric as a device would: with shared storage, from the launcher. */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    val app: Context get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences("shared", Context.MODE_PRIVATE)
    val pathFile get() = File(app.getExternalFilesDir(null), "path.txt")

    @Before
    fun addSharedStorage() {
        // Runs before each test to give Robolectric an external storage directory for the paths
        // the tests use.
        ShadowEnvironment.addExternalDir("storage")
    }

    /**
     * commit writes before returning, so the value is in place before the activity launches.
     */
    fun agree() = prefs.edit().putInt("agreed_disclaimer", 2).commit()

    /** Agreement and path.txt (the app's own folder) stored: the launcher start opens the list. */
    fun library() {
        agree()
        pathFile.writeText(app.getExternalFilesDir(null)!!.path)
        // Also creates the library singleton that ContentFolderTest later reads through
        // getInstance.
        ContentLibrary.initInstance(app)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup takes the activity through create, start and resume and makes it visible, so its first
     * fragment is in place on return.
     */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)) =
        Robolectric.buildActivity(ContentManagerActivity::class.java, intent).setup().get()

    /** Starts the activity as another app opens a file with it: ACTION_VIEW on a content: uri. */
    fun view(name: String, bytes: ByteArray): ContentManagerActivity {
        // The provider serves this one file under any name, so the uri's last segment is the only
        // name the app sees.
        File(app.cacheDir, "shared").apply { mkdirs() }.resolve("file").writeBytes(bytes)
        Robolectric.setupContentProvider(FileProvider::class.java, "files")
        return launch(Intent(Intent.ACTION_VIEW, Uri.parse("content://files/$name")))
    }

    /** Another app's provider: one file, its name the uri's last segment. */
    class FileProvider : ContentProvider() {
        private val file get() = File(context!!.cacheDir, "shared/file")
        override fun onCreate() = true
        /**
         * Returns one row of display name and size regardless of projection or selection
         * arguments; these are the columns an opening app reads for a file's name and length.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
                .apply { addRow(arrayOf(uri.lastPathSegment, file.length())) }
        /**
         * Opens read-only. If the file was deleted, open throws FileNotFoundException, which
         * importOfAFileThatIsGoneReportsIt depends on.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    fun ContentManagerActivity.click(id: Int) {
        findViewById<android.view.View>(id).performClick()
        idle()
    }

    /**
     * Always the most recently shown dialog; the cast fails if it is not an appcompat AlertDialog.
     */
    val dialog get() = ShadowDialog.getLatestDialog() as AlertDialog

    val dialogTitle get() = dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text

    fun clickDialog(which: Int) {
        dialog.getButton(which).performClick()
        idle()
    }

    /**
     * The fragment now in R.id.fragment_container, used to tell which screen is shown.
     */
    fun ContentManagerActivity.shown() =
        supportFragmentManager.findFragmentById(R.id.fragment_container)
}
