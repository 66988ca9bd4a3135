/*
 * Robolectric tests of the content list and the ContentLibrary behind it. rows renders each
 * adapter row as "title|subtitle", tap clicks a row by title, and items and choose read and click
 * the latest dialog's list. With these, tests browse categories, edit files through dialogs,
 * import files opened from another app via view, and check the folders on disk. The last tests
 * call getType, changeEncoding, readableFileSize and copyFile directly.
 */
package com.eltevel.dancexr

import android.content.DialogInterface.BUTTON_POSITIVE
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException

class LibraryTest : HostTest() {
    private val content get() = File(app.getExternalFilesDir(null), "content")
    private val categories = listOf("Actors", "Motions", "Stages", "Props", "Accessories", "Textures")
    private val imageTypes = listOf("Sky", "Ground", "Mask", "Particle", "Cookie")

    /**
     * Builds each row view from the adapter instead of reading the screen, so rows outside the
     * visible area count too.
     */
    private fun ContentManagerActivity.rows(): List<String> {
        val list = findViewById<ListView>(R.id.list)
        return (0 until list.adapter.count).map {
            val row = list.adapter.getView(it, null, list)
            "${row.findViewById<TextView>(R.id.title).text}|${row.findViewById<TextView>(R.id.subtitle).text}"
        }
    }

    private fun ContentManagerActivity.tap(title: String) {
        // Matches the title up to the bar, so "a" cannot match "a.zip". A missing title gives
        // index -1.
        findViewById<ListView>(R.id.list).performItemClick(null, rows().indexOfFirst { it.startsWith("$title|") }, 0)
        idle()
    }

    private fun items() = (0 until dialog.listView.count).map { dialog.listView.getItemAtPosition(it).toString() }

    private fun choose(item: String) {
        dialog.listView.performItemClick(null, items().indexOf(item), 0)
        idle()
    }

    @Test
    fun browseListsCategoriesFoldersAndFiles() {
        library()
        File(content, "actors/group").mkdirs()
        File(content, "actors/a.zip").writeBytes(ByteArray(1536))
        File(content, "actors/notes.txt").writeText("left out")
        val activity = launch()
        // Actors counts 2 because notes.txt is left out. Textures shows 5 items, as many as there
        // are image types.
        val root = listOf("Actors|2 items", "Motions|0 items", "Stages|0 items", "Props|0 items",
            "Accessories|0 items", "Textures|5 items")
        assertEquals(root, activity.rows())
        activity.tap("Actors")
        assertEquals("Back|Content", activity.rows()[0])
        // Order after Back is not assumed, so those rows are sorted. 1536 bytes reads as 1.50 kB,
        // that is 1536 / 1024.
        assertEquals(listOf("a.zip|1.50 kB", "group|0 items"), activity.rows().drop(1).sorted())
        activity.tap("group")
        assertEquals(listOf("Back|Actors"), activity.rows())
        activity.tap("Back")
        activity.tap("Back")
        assertEquals(root, activity.rows())
    }

    @Test
    fun editMovesRenamesAndDeletesFiles() {
        library()
        File(content, "actors/a.zip").writeText("a")
        File(content, "actors/b.zip").writeText("b")
        val activity = launch()
        activity.tap("Actors")
        activity.tap("a.zip")
        assertEquals("Edit a.zip", dialogTitle)
        choose("Move")
        // Move lists every category except Textures, with the file's current one, Actors, checked
        // at position 0.
        assertEquals(categories.dropLast(1), items())
        assertEquals(0, dialog.listView.checkedItemPosition)
        choose("Motions")
        clickDialog(BUTTON_POSITIVE)
        assertEquals("a", File(content, "motion/a.zip").readText())
        activity.tap("b.zip")
        choose("Encoding")
        choose("GB2312")
        // Choosing GB2312 puts a gb2312 tag before .zip. Only the renamed one-byte file remains in
        // Actors, since a.zip was moved away.
        assertEquals(listOf("Back|Content", "b.gb2312.zip|1.00 B"), activity.rows())
        activity.tap("b.gb2312.zip")
        choose("Delete")
        assertEquals(listOf("Back|Content"), activity.rows())
        assertEquals(0, File(content, "actors").list()!!.size)
    }

    @Test
    fun moveOfAnImageShowsItsTypeAndKeepsItWithoutATap() {
        library()
        File(content, "texture/sky/x.png").writeText("x")
        val activity = launch()
        activity.tap("Textures")
        activity.tap("Sky")
        activity.tap("x.png")
        choose("Move")
        assertEquals(imageTypes, items())
        // The checked entry is Sky, the file's own type; confirming without a choice keeps it in
        // texture/sky.
        assertEquals(0, dialog.listView.checkedItemPosition)
        clickDialog(BUTTON_POSITIVE)
        assertTrue(File(content, "texture/sky/x.png").exists())
        activity.tap("x.png")
        choose("Move")
        choose("Ground")
        clickDialog(BUTTON_POSITIVE)
        assertTrue(File(content, "texture/ground/x.png").exists())
        // After the move to ground, only Back remains in the sky folder.
        assertEquals(listOf("Back|Textures"), activity.rows())
    }

    @Test
    fun importCopiesTheViewedFileIntoTheChosenFolder() {
        library()
        view("song.zip", byteArrayOf(1, 2, 3))
        // The import dialog opens on launch with the same categories as Move; the chosen one
        // receives a byte-for-byte copy.
        assertEquals(categories.dropLast(1), items())
        choose("Motions")
        assertArrayEquals(byteArrayOf(1, 2, 3), File(content, "motion/song.zip").readBytes())
    }

    @Test
    fun importOfAFileThatIsGoneReportsIt() {
        library()
        val activity = view("song.zip", byteArrayOf(1))
        File(app.cacheDir, "shared/file").delete()
        choose("Motions")
        // A file deleted before the choice gives a toast naming it. The activity stays open and
        // nothing is written.
        assertEquals("song.zip could not be imported", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertFalse(File(content, "motion/song.zip").exists())
    }

    @Test
    fun importOffersImageTypesForImages() {
        library()
        // An .hdr file is offered the image types instead of the categories.
        view("sunset.hdr", byteArrayOf(4))
        assertEquals(imageTypes, items())
        choose("Cookie")
        assertArrayEquals(byteArrayOf(4), File(content, "texture/cookie/sunset.hdr").readBytes())
    }

    @Test
    fun getTypeOfFilesInUnknownFoldersIsTheNearestCategory() {
        val lib = ContentLibrary(app)
        File(content, "actors/g/h").mkdirs()
        File(content, "other").mkdirs()
        // A file two folders below actors is still ACTOR and a folder there is GROUP. A path in
        // texture/sky is SKY though it does not exist. Anything under an unknown top folder falls
        // back to CONTENTROOT.
        assertEquals(ContentLibrary.ACTOR, lib.getType("$content/actors/g/h/x.zip"))
        assertEquals(ContentLibrary.GROUP, lib.getType("$content/actors/g/h"))
        assertEquals(ContentLibrary.SKY, lib.getType("$content/texture/sky/x.png"))
        assertEquals(ContentLibrary.CONTENTROOT, lib.getType("$content/other/x.zip"))
    }

    @Test
    fun changeEncodingSwapsTheTag() {
        val lib = ContentLibrary(app)
        val dir = File(content, "actors")
        File(dir, "song.pmx.zip").writeText("s")
        // The tag before .zip is replaced, not added: song.pmx.zip becomes song.gb2312.zip, then
        // song.jis932.zip. DEFAULT drops the tag, giving song.zip, so pmx is treated as a tag here
        // too.
        lib.changeEncoding("$dir/song.pmx.zip", ContentLibrary.GB2312)
        lib.changeEncoding("$dir/song.gb2312.zip", ContentLibrary.JIS932)
        assertEquals(listOf("song.jis932.zip"), dir.list()!!.toList())
        lib.changeEncoding("$dir/song.jis932.zip", ContentLibrary.DEFAULT)
        assertEquals(listOf("song.zip"), dir.list()!!.toList())
    }

    @Test
    fun readableFileSizeAtUnitBorders() {
        val adapter = FileListAdapter(ContentLibrary(app), object : FileListAdapter.ActionClickListener {
            override fun onActionClicked(path: String) {}
        })
        // Zero prints as a bare "0". Otherwise the size is divided by 1024 per unit, so 1023 stays
        // in bytes, 1024 is 1.00 kB, 2^20 is 1.00 MB and 2^40 is 1.00 TB.
        assertEquals("0", adapter.readableFileSize(0))
        assertEquals("1023.00 B", adapter.readableFileSize(1023))
        assertEquals("1.00 kB", adapter.readableFileSize(1024))
        assertEquals("1.00 MB", adapter.readableFileSize(1 shl 20))
        assertEquals("1.00 TB", adapter.readableFileSize(1L shl 40))
    }

    @Test
    fun copyFileRefusesNamesThatLeaveTheFolder() {
        val lib = ContentLibrary(app)
        File(content, "motion2").mkdirs()
        // Both names climb out of the motion folder: one into content, one into a sibling whose
        // name starts with motion. Each must throw and write nothing.
        for (name in listOf("../x", "../motion2/x")) {
            assertThrows(IOException::class.java) { lib.copyFile("x".byteInputStream(), name, ContentLibrary.MOTION) }
        }
        assertFalse(File(content, "x").exists())
        assertFalse(File(content, "motion2/x").exists())
    }
}
