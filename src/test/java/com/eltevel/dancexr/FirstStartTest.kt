/*
 * Tests the first launch: the disclaimer screen, and its agreement stored as the int 2 under
 * agreed_disclaimer. Declining finishes without storing anything. A stored agreement and path.txt
 * decide whether the folder choice or the content list opens.
 */
package com.eltevel.dancexr

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FirstStartTest : HostTest() {
    @Test
    fun acceptStoresAgreementAndOpensContentFolderScreen() {
        val activity = launch()
        assertEquals("Disclaimer", activity.title)
        activity.findViewById<Button>(R.id.accept_button).performClick()
        idle()
        assertEquals(2, prefs.getInt("agreed_disclaimer", 0))
        assertTrue(activity.shown() is MigrateContentFragment)
    }

    @Test
    fun declineFinishesAndStoresNothing() {
        val activity = launch()
        activity.findViewById<Button>(R.id.decline_button).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(prefs.contains("agreed_disclaimer"))
    }

    @Test
    fun storedAgreementSkipsDisclaimer() {
        agree()
        assertTrue(launch().shown() is MigrateContentFragment)
        // Once path.txt names a folder, the same launch skips the folder choice and shows the
        // content list.
        pathFile.writeText(app.getExternalFilesDir(null)!!.path)
        assertTrue(launch().shown() is ContentManagerFragment)
    }
}
