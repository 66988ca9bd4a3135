/*
 * Offers the actions for one library entry as a list dialog: move it to another type, change its
 * encoding, or delete it. The path and current type come from the arguments that newInstance
 * stores. The move and encoding choices open follow-up dialogs on the same parent fragment
 * manager. Delete goes straight to the ContentEditListener that onAttach takes from the context.
 */
package com.eltevel.dancexr

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.io.File

class EditContentDialog : DialogFragment() {
    private lateinit var listener: ContentEditListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as ContentEditListener
        } catch (e: ClassCastException) {
            // The context doesn't implement the interface; the listener stays unset
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = activity?.let {
            val builder = AlertDialog.Builder(it)

            // requireArguments throws if the dialog was built without arguments, and the path must
            // be present.
            val path = requireArguments().getString("path")!!
            val type = requireArguments().getInt("type")

            val file = File(path)
            Log.i("test", "edit $path $type")

            builder.setTitle(String.format(getString(R.string.edit_dialog_title), file.name))
                .setItems(arrayOf(
                    getString(R.string.edit_option_move),
                    getString(R.string.edit_option_encoding),
                    getString(R.string.edit_option_delete)
                )) { dialog, which ->
                    when (which) {
                        // The indices 0, 1 and 2 follow the order of the three option strings
                        // above.
                        0 -> {
                            ChangeTypeDialog.newInstance(
                                path,
                                type
                            ).show(parentFragmentManager, "type")
                        }
                        1 -> {
                            SetEncodingDialog.newInstance(path)
                                .show(parentFragmentManager, "encoding")
                        }
                        2 -> {
                            // Deletion is reported at once, with no confirmation step in this
                            // dialog.
                            listener.onDeleteFile(path)
                        }
                    }
                }
            // Create the AlertDialog object and return it
            builder.create()
        }

        return dialog ?: throw IllegalStateException("Activity cannot be null")
    }

    companion object {
        /**
         * The keys "path" and "type" must match the reads in onCreateDialog.
         */
        fun newInstance(path: String, type: Int): EditContentDialog {
            val args = Bundle()
            args.putString("path", path)
            args.putInt("type", type)
            val fragment = EditContentDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
