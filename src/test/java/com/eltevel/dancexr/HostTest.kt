package com.eltevel.dancexr

import android.content.Context
import android.content.Intent
import android.os.Looper
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        ShadowEnvironment.addExternalDir("storage")
    }

    fun agree() = prefs.edit().putInt("agreed_disclaimer", 2).commit()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)) =
        Robolectric.buildActivity(ContentManagerActivity::class.java, intent).setup().get()

    fun ContentManagerActivity.shown() =
        supportFragmentManager.findFragmentById(R.id.fragment_container)
}
