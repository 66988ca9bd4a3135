/*
 * Shows a list dialog, titled with a file path, that asks which type to add the file as, and sends
 * the chosen type code to the host activity through TypeSelectListener. newInstance stores the
 * filename in the arguments. onAttach takes the listener from the context. onCreateDialog reads
 * the filename back and offers the image lists for png, jpg and hdr files, and the zip lists for
 * anything else.
 */
package com.eltevel.dancexr

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.io.File

class AddFileDialog: DialogFragment() {
    private lateinit var listener: TypeSelectListener

    interface TypeSelectListener {
        fun onSelectType(filename: String, destination: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val filename = requireArguments().getString("filename")!!
            var file = File(filename)
            var typeList = ContentLibrary.zipTypes
            var typeNameList = ContentLibrary.zipTypeNames
            val sfx = file.extension
            // The extension check is case-sensitive, so a file named photo.PNG gets the zip lists.
            if (sfx == "png" || sfx == "jpg" || sfx == "hdr") {
                typeList = ContentLibrary.imageTypes
                typeNameList = ContentLibrary.imageTypeNames
            }
            // Each name is a string resource id resolved here. The tapped row index picks the type
            // code at the same position in typeList, so the two lists must line up entry for
            // entry.
            builder.setTitle(filename)
                .setItems(typeNameList.map{getString(it)}.toTypedArray()) { _, which -> listener.onSelectType(filename, typeList[which])
                }
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as TypeSelectListener
        } catch (e: ClassCastException) {
            // The listener stays unset if the context doesn't implement the interface
        }
    }

    companion object {
        fun newInstance(filename: String): AddFileDialog {
            val args = Bundle()
            args.putString("filename", filename)
            val fragment = AddFileDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
