/*
 * Robolectric tests of the screen that chooses where content lives: the app's external files
 * folder or a shared DanceXR folder on external storage. Most tests agree to the disclaimer,
 * launch the content manager and press prime_action_btn or low_profile_btn, then a dialog button.
 * They then check path.txt, the library root, the files on disk and which fragment is shown. Moves
 * finish off the main thread, so their outcome is read through awaitToast. The last three tests
 * call moveFolderWithDelete, checkAccess and the ContentLibrary constructor directly, without the
 * UI.
 */
package com.eltevel.dancexr

import android.app.AppOpsManager
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class ContentFolderTest : HostTest() {
    /**
     * A getter, so each access asks the current test's application; the !! fails the test if no
     * external files folder is available.
     */
    private val appFolder get() = app.getExternalFilesDir(null)!!
    private val shared get() = File(Environment.getExternalStorageDirectory(), "DanceXR")

    private fun ContentManagerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The move runs off the main thread; its result arrives as a toast. */
    private fun awaitToast(): String {
        // Polls up to 500 times with 10 ms sleeps, about five seconds in all, idling the main
        // looper each round so a toast posted from the background move gets shown. After the loop
        // the latest toast is read whether or not one appeared.
        repeat(500) { if (ShadowToast.getLatestToast() == null) { Thread.sleep(10); idle() } }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Checks every place a chosen folder must show up: path.txt holds its path, the library
     * singleton's root is its content subfolder, and content/texture/cookie exists as a directory.
     * It also checks that the activity is back on the content list.
     */
    private fun assertLibraryAt(folder: File, activity: ContentManagerActivity) {
        assertEquals(folder.path, pathFile.readText())
        assertEquals(File(folder, "content"), ContentLibrary.getInstance().root)
        assertTrue(File(folder, "content/texture/cookie").isDirectory)
        assertTrue(activity.shown() is ContentManagerFragment)
    }

    @Test
    fun withoutAllFilesAccessTheButtonOpensItsSettings() {
        // Sets the all-files-access app op to errored for this app, so the screen offers the
        // permission settings instead of the shared folder.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName,
            AppOpsManager.MODE_ERRORED)
        agree()
        val activity = launch()
        assertEquals("Allow access to all files", activity.text(R.id.prime_action_btn))
        activity.click(R.id.prime_action_btn)
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION,
            shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun useExternalMovesTheContentFolder() {
        agree()
        val activity = launch()
        File(appFolder, "content/actors/a.zip").writeText("a")
        assertEquals("Use the shared DanceXR folder", activity.text(R.id.prime_action_btn))
        activity.click(R.id.prime_action_btn)
        // The positive button confirms moving the existing files. The negative one, used in
        // useExternalWithoutMovingOnlySaves, switches folder and leaves the files where they are.
        clickDialog(BUTTON_POSITIVE)
        assertEquals("Files moved", awaitToast())
        assertEquals("a", File(shared, "content/actors/a.zip").readText())
        assertFalse(File(appFolder, "content").exists())
        assertLibraryAt(shared, activity)
    }

    @Test
    fun cancelDuringTheMoveKeepsTheOldFolder() {
        agree()
        val activity = launch()
        File(appFolder, "content/actors/a.zip").writeText("a")
        (activity.shown() as MigrateContentFragment).moveFilesTask(appFolder.path, shared.path)
        activity.click(R.id.low_profile_btn)
        assertEquals("Moving the files failed", awaitToast())
        assertFalse(pathFile.exists())
        // The two booleans differ only if exactly one copy exists, so this rejects both a lost
        // file and a duplicate.
        assertTrue(File(appFolder, "content/actors/a.zip").exists() != File(shared, "content/actors/a.zip").exists())
    }

    @Test
    fun useExternalWithoutMovingOnlySaves() {
        agree()
        val activity = launch()
        File(appFolder, "content/actors/a.zip").writeText("a")
        activity.click(R.id.prime_action_btn)
        clickDialog(BUTTON_NEGATIVE)
        assertTrue(File(appFolder, "content/actors/a.zip").exists())
        assertLibraryAt(shared, activity)
    }

    @Test
    fun useInternalSavesTheAppFolder() {
        agree()
        val activity = launch()
        activity.click(R.id.low_profile_btn)
        assertLibraryAt(appFolder, activity)
    }

    @Test
    fun sharedFolderThatCannotBeWrittenIsRefused() {
        agree()
        val activity = launch()
        // A plain file at the shared path blocks the folder, so the screen shows a "No access"
        // dialog and saves no path.
        shared.writeText("a file where the folder should be")
        activity.click(R.id.prime_action_btn)
        assertEquals("No access", dialogTitle)
        assertFalse(pathFile.exists())
    }

    @Test
    fun settingsMovesTheContentBackToTheAppFolder() {
        agree()
        File(shared, "content/motion").mkdirs()
        File(shared, "content/motion/m.zip").writeText("m")
        pathFile.writeText(shared.path)
        val activity = launch()
        // Menu item 101 opens the folder screen from the content list; idle lets the fragment
        // change finish before its texts are read.
        shadowOf(activity).clickMenuItem(101)
        idle()
        assertEquals("Content is kept in ${shared.path}.", activity.text(R.id.message))
        assertEquals("Move to the app folder", activity.text(R.id.prime_action_btn))
        activity.click(R.id.prime_action_btn)
        clickDialog(BUTTON_POSITIVE)
        assertEquals("Files moved", awaitToast())
        assertEquals("m", File(appFolder, "content/motion/m.zip").readText())
        assertFalse(File(shared, "content").exists())
        assertLibraryAt(appFolder, activity)
    }

    @Test
    fun settingsLowProfileButtonGoesBackToTheList() {
        library()
        val activity = launch()
        shadowOf(activity).clickMenuItem(101)
        idle()
        assertEquals("Move to the shared DanceXR folder", activity.text(R.id.prime_action_btn))
        activity.click(R.id.low_profile_btn)
        assertTrue(activity.shown() is ContentManagerFragment)
    }

    @Test
    fun moveFolderWithDeleteKeepsExactlyWhatFailed() {
        val from = File(app.cacheDir, "from")
        val to = File(app.cacheDir, "to")
        File(from, "x").mkdirs()
        File(from, "y").mkdirs()
        File(from, "x/ok.zip").writeText("1")
        File(from, "x/bad.zip").writeText("2")
        File(from, "y/ok.zip").writeText("3")
        // A directory already at to/x/bad.zip makes that one file's move fail while the other two
        // succeed.
        File(to, "x/bad.zip/taken").mkdirs()
        // The call returns false when any entry fails. Moved sources are deleted, so only
        // x/bad.zip and its folder x remain, and the emptied folder y is gone.
        assertFalse(runBlocking { MigrateContentFragment().moveFolderWithDelete(from, to) })
        assertEquals(listOf("bad.zip"), File(from, "x").list()!!.toList())
        assertEquals(listOf("x"), from.list()!!.toList())
        assertEquals("1", File(to, "x/ok.zip").readText())
        assertEquals("3", File(to, "y/ok.zip").readText())
    }

    @Test
    fun checkAccessNeedsAWritableFolder() {
        val fragment = MigrateContentFragment()
        val file = File(app.cacheDir, "plain").apply { writeText("") }
        // Of a plain file, a path below a plain file, and a nonexistent nested folder, only the
        // last can be created and written, so only it passes.
        assertFalse(fragment.checkAccess(file.path))
        assertFalse(fragment.checkAccess("${file.path}/below"))
        assertTrue(fragment.checkAccess("${app.cacheDir}/new/folder"))
    }

    @Test
    fun storedPathThatNoLongerExistsFallsBackToTheAppFolder() {
        pathFile.writeText("${app.cacheDir}/gone")
        // When path.txt names a folder that does not exist, a new ContentLibrary uses the app
        // folder's content subfolder.
        assertEquals(File(appFolder, "content"), ContentLibrary(app).root)
    }
}
