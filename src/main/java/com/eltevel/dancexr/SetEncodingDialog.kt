/*
 * Lets the user pick a text encoding for the content at a given path. newInstance stores the path
 * in the arguments, and onCreateDialog shows the encoding names as a tappable list. A tap passes
 * the path and the matching ContentLibrary.encodingTypes entry to the host's ContentEditListener.
 */
package com.eltevel.dancexr

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class SetEncodingDialog : DialogFragment() {
    private lateinit var listener: ContentEditListener
    private var selectedType: Int = 0
    /**
     * Order must match ContentLibrary.encodingTypes, because the tapped index is used directly in
     * that array; for example, tapping the third name sends encodingTypes[2].
     */
    val encodingNames: Array<Int> = arrayOf(
        R.string.encoding_default,
        R.string.encoding_gb2312,
        R.string.encoding_jis932
    )

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            // Only newInstance sets the path argument, so a fragment created any other way throws
            // here.
            val path: String = requireArguments().getString("path")!!
            builder
                .setTitle(getString(R.string.encoding_dialog_title))
                .setItems(encodingNames.map { getString(it) }.toTypedArray()) { _, which ->
                    listener.onChangeEncoding(path, ContentLibrary.encodingTypes[which])
                }
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as ContentEditListener
        } catch (e: ClassCastException) {
        }
    }

    companion object {
        fun newInstance(path: String): SetEncodingDialog {
            val args = Bundle()
            args.putString("path", path)
            return SetEncodingDialog().apply {
                arguments = args
            }
        }
    }
}
