package com.eltevel.dancexr

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test

/** The app's start in its host (see README): launches the content manager and prints its screen. */
class StartApp : HostTest() {
    @Test
    fun start() {
        // Nothing is stored first, so the launch shows the first screen a new install gets.
        val activity = launch()
        println("[${activity.title}]")
        fun show(view: View) {
            // Hidden views and everything below them are skipped. Empty texts are not printed.
            if (!view.isShown) return
            if (view is TextView && view.text.isNotEmpty()) println(view.text)
            if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
        }
        show(activity.window.decorView)
    }
}
