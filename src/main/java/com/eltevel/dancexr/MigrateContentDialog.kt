/*
 * Shows a non-cancelable alert with a single agree button. After dismissing itself, it reports
 * agreement by calling onDismissDialog(true) on the host context, which is expected to implement
 * DisclaimerListener.
 */
package com.eltevel.dancexr

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class MigrateContentDialog : DialogFragment() {
    private lateinit var listener: DisclaimerListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both the fragment and the AlertDialog are made non-cancelable, so back presses and
        // outside taps do nothing and the agree button is the only way out.
        isCancelable = false
        val dialog = activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(R.string.disclaimer_title)
                .setMessage(R.string.disclaimer_message)
                .setPositiveButton(R.string.disclaimer_agree) { dialog, _ ->
                    dialog.dismiss()
                    this.listener.onDismissDialog(true)
                }
                .setCancelable(false)
            builder.create()
        }
        return dialog ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // For a fragment, the attach context is its host activity, so the activity is what
            // receives the callback.
            listener = context as DisclaimerListener
        } catch (e: ClassCastException) {
        }
    }

    interface DisclaimerListener {
        fun onDismissDialog(agreed: Boolean)
    }

    companion object {
        fun newInstance(): MigrateContentDialog {
            return MigrateContentDialog()
        }
    }
}
