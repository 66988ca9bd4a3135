/*
 * Shows a modal disclaimer whose only button is an agree action. Acceptance is reported to the
 * hosting activity through DisclaimerListener, which onAttach takes from the context.
 */
package com.eltevel.dancexr

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class DisclaimerDialog : DialogFragment() {
    private lateinit var listener: DisclaimerListener

    interface DisclaimerListener {
        fun onDismissDialog(agreed: Boolean)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Turning off cancelability on the fragment blocks back-press and outside-tap dismissal,
        // so the agree button is the only way to close the dialog.
        isCancelable = false

        return activity?.let {
            val builder = AlertDialog.Builder(it)
            builder
                .setTitle(R.string.disclaimer_title)
                .setMessage(R.string.disclaimer_message)
                .setPositiveButton(R.string.disclaimer_agree,
                    { dialog, which ->
                        dialog.dismiss()
                        // The listener is only ever called with true here, because this button is
                        // the sole path that reaches it.
                        listener.onDismissDialog(true)
                    })
                .setCancelable(false)
            // Create the AlertDialog object and return it
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as DisclaimerListener
        } catch (e: ClassCastException) {
            // The context doesn't implement the interface; the listener stays unset
        }
    }

    companion object {
        fun newInstance(): DisclaimerDialog {
            return DisclaimerDialog()
        }
    }
}
