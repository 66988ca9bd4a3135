/*
 * Sets up the shared ContentLibrary, then shows a disclaimer fragment until the current disclaimer
 * version is accepted, a migration fragment until path.txt exists, and otherwise the content list.
 * An ACTION_VIEW intent carrying a file opens AddFileDialog, and the type picked there comes back
 * through onSelectType, which copies the file into the library. Edit callbacks from dialogs are
 * passed on to the content list fragment.
 */
package com.eltevel.dancexr

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.OpenableColumns
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.IOException

class ContentManagerActivity : AppCompatActivity()
    ,AddFileDialog.TypeSelectListener, DisclaimerDialog.DisclaimerListener,
    MigrateContentDialog.DisclaimerListener, ContentEditListener  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt on every create, so the library root follows the current path.txt.
        ContentLibrary.initInstance(this)
        setContentView(R.layout.activity_content_manager)

        val prefs = getSharedPreferences(prefkey, MODE_PRIVATE)
        val agreed = prefs.getInt(agreedDisclaimer, 0)
        val hasExportPath = File(getExternalFilesDir(null), "path.txt").exists()

        // The disclaimer must be accepted at the current version before anything else; raising
        // disclaimerVersion makes every user accept again.
        if (agreed < disclaimerVersion) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, DisclaimerFragment.newInstance(), "disclaimer")
                .commit()
        } else if (!hasExportPath) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, MigrateContentFragment.newInstance(), "migrate")
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, ContentManagerFragment.newInstance(), "content")
                .commit()
            checkIntent()
        }

    }

    override fun onResume() {
        super.onResume()
    }

    private fun checkIntent(){
        if (intent != null){
            // A launch from recents carries the old intent again; skipping it stops the same file
            // from being offered for import twice.
            val flag = intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
            if (flag == 0) { // not relaunched from recents
                if (Intent.ACTION_VIEW == intent.action) {
                    val uri = intent.data
                    if (uri != null) {
                        Log.i("test","intent uri ${uri}")
                        // Reads the display name and size from the first row; only the name goes
                        // to AddFileDialog, and the size is just logged.
                        val cursor = contentResolver.query(uri, null, null, null, null)
                        if (cursor != null) {
                            cursor.moveToFirst()
                            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                            val filename = cursor.getString(nameIndex)
                            val size = cursor.getString(sizeIndex)
                            Log.i("test","open file ${filename} ${size}")
                            val dialog = AddFileDialog.newInstance(filename)
                            dialog.show(supportFragmentManager, "dialog")
                            cursor.close()
                        }
                    }
                }
            }
        }
    }

    // copy the file from the view intent into the chosen folder type
    override fun onSelectType(filename: String, destination : Int){
        try {
            copyFileFromIntent(intent, filename, destination)
        } catch (e: IOException) {
            // A refused name, full storage or a source that can no longer be read.
            e.printStackTrace()
            Toast.makeText(this, getString(R.string.import_failed, filename), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the intent's URI again and copies its stream into the folder for type; use closes the
     * stream after the copy or on failure.
     */
    private fun copyFileFromIntent(intent: Intent, filename: String, type : Int){
        if (Intent.ACTION_VIEW == intent.action) {
            val uri = intent.data
            if (uri != null) {
                val instream = contentResolver.openInputStream(uri)
                val lib = ContentLibrary.getInstance()
                if (lib != null) {
                    instream.use { lib.copyFile(it, filename, type) }
                }
            }
        }
    }

    // place holder for choosing root dir
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Keeps the text after the last colon of the picked URI path, so a path ending in
        // "primary:Dance" gives the Dance folder under external storage, and makes a "test" folder
        // there.
        if(requestCode == 102){
            val uri = data?.data
            val path = uri?.path
            Log.i("test","select folder ${path}")

            val folderStr = Environment.getExternalStorageDirectory().absolutePath + "/" + path?.substring(path.lastIndexOf(":")+1)
            val folder = File(folderStr)
            Log.i("test","${Environment.getExternalStorageDirectory().absolutePath}")
            Log.i("test","file ${folder.absolutePath} ${folder.exists()}")
            val f = File(folder.absolutePath + "/test")
            f.mkdir()

        }
        else{
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Accepting stores the current disclaimerVersion so onCreate skips the disclaimer next time,
     * then looks at the launch intent for a file; declining closes the activity.
     */
    override fun onDismissDialog(agreed: Boolean) {
        if (agreed) {
            val prefs = getSharedPreferences(prefkey, MODE_PRIVATE)
            prefs.edit().putInt(agreedDisclaimer, disclaimerVersion).apply()
            checkIntent()
        } else {
            finish()
        }
    }

    // The edit dialogs report to the activity; the list in fragment_container applies each edit.
    private val contentFragment
        get() = supportFragmentManager.findFragmentById(R.id.fragment_container) as ContentManagerFragment

    /**
     * The cast fails while fragment_container holds the disclaimer or migrate fragment, so these
     * edits need the content list on screen.
     */
    override fun onChangeType(path: String, destination: Int) {
        contentFragment.onChangeType(path, destination)
    }

    override fun onDeleteFile(path: String) {
        contentFragment.onDeleteFile(path)
    }

    override fun onChangeEncoding(path: String, encoding: Int) {
        contentFragment.onChangeEncoding(path, encoding)
    }

    companion object {
        /**
         * Preference file and key holding the highest disclaimer version accepted; 0 means never
         * accepted.
         */
        const val prefkey = "shared"
        const val agreedDisclaimer = "agreed_disclaimer"
        const val createdContent = "created_content"
        const val disclaimerVersion = 2
    }


}
