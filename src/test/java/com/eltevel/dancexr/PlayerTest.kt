/*
 * Tests the links between the content manager and the player. The play button and Bridge start
 * activities, and VulkanLauncherActivity appends -force-vulkan to the "unity" extra. The
 * disclaimer and migrate dialogs move on to the pending imported file once agreed. A last test
 * builds SpinnerParameterView from attributes and checks that its callback fires only on a user
 * selection, with the loading view shown during the callback.
 */
package com.eltevel.dancexr

import android.app.Activity
import android.content.Intent
import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PlayerTest : HostTest() {
    @Test
    fun playButtonStartsPlayer() {
        library()
        val activity = launch()
        activity.findViewById<View>(R.id.button_play).performClick()
        // nextStartedActivity records the started intent, so only the target class is checked and
        // no player runs.
        assertEquals(UnityPlayerActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun bridgeStartsContentManager() {
        val player = Robolectric.buildActivity(VulkanLauncherActivity::class.java).setup().get()
        Bridge.launchContentManager(player)
        assertEquals(ContentManagerActivity::class.java.name,
            shadowOf(player).nextStartedActivity.component!!.className)
    }

    /**
     * UnityPlayerActivity's onCreate passes the extra through updateUnityCommandLineArguments and
     * stores the result in commandLine, read back here.
     */
    private fun playerCommandLine(line: String?) = Robolectric.buildActivity(
        VulkanLauncherActivity::class.java,
        Intent(app, VulkanLauncherActivity::class.java).putExtra("unity", line)
    ).setup().get().commandLine

    @Test
    fun vulkanLauncherAppendsForceVulkan() {
        // The flag follows a space; a null or empty line yields just the flag, with no leading
        // space.
        assertEquals("-screen-fullscreen 1 -force-vulkan", playerCommandLine("-screen-fullscreen 1"))
        assertEquals("-force-vulkan", playerCommandLine(null))
        assertEquals("-force-vulkan", playerCommandLine(""))
    }

    private fun agreeInDialog(dialog: DialogFragment) {
        // Starts from an ACTION_VIEW import, so a file is pending when the dialog is shown. After
        // the positive button, the agreement is stored as 2 and an AddFileDialog is tagged
        // "dialog".
        val activity = view("song.zip", byteArrayOf(1))
        dialog.show(activity.supportFragmentManager, "disclaimer")
        idle()
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(2, prefs.getInt("agreed_disclaimer", 0))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("dialog") is AddFileDialog)
    }

    @Test
    fun disclaimerDialogAgreementHandlesPendingFile() = agreeInDialog(DisclaimerDialog.newInstance())

    @Test
    fun migrateContentDialogAgreementHandlesPendingFile() =
        agreeInDialog(MigrateContentDialog.newInstance())

    @Test
    fun spinnerParameterViewRunsCallbackOnNewSelection() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Builds the attributes in code: a label and a system string array whose four entries
        // become the items.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.label, "Address")
            .addAttribute(R.attr.items, "@android:array/emailAddressTypes").build()
        val view = SpinnerParameterView(activity, attrs)
        activity.setContentView(view)
        val spinner = view.findViewById<Spinner>(R.id.spinner)
        val loading = view.findViewById<View>(R.id.loading)
        assertEquals("Address", view.findViewById<TextView>(R.id.label).text)
        assertEquals(listOf("Home", "Work", "Other", "Custom"), view.items)
        var chosen: Pair<Int, String>? = null
        var loadingShown = false
        view.setOnItemSelectedListener { position, value ->
            chosen = position to value
            // Captured inside the callback: during it the spinner is hidden and the loading view
            // shown, and afterwards the test checks they are swapped back.
            loadingShown = loading.visibility == View.VISIBLE && spinner.visibility == View.GONE
        }
        // Setting selectedItem from code must not fire the callback; this is checked both before
        // and after a user selection.
        view.selectedItem = "Home"
        idle()
        assertNull(chosen)
        // setSelection acts as a user pick, so the callback gets position 1 and its value "Work".
        spinner.setSelection(1)
        idle()
        assertEquals(1 to "Work", chosen)
        assertTrue(loadingShown)
        assertEquals(View.VISIBLE, spinner.visibility)
        assertEquals(View.GONE, loading.visibility)
        chosen = null
        view.selectedItem = "Other"
        idle()
        assertNull(chosen)
    }
}
