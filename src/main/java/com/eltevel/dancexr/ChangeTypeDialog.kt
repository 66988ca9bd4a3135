/*
 * Lets the user move an existing file to another type through a single-choice dialog. The pick
 * reaches the host activity's ContentEditListener.onChangeType only when the move button is
 * pressed. newInstance stores the path and current type. onCreateDialog chooses the image or zip
 * lists by file extension, preselects the current type, and keeps each tap in selectedType until
 * the user confirms. The cancel button just dismisses the dialog without calling the listener.
 */
package com.eltevel.dancexr

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.io.File

class ChangeTypeDialog: DialogFragment() {
    private lateinit var listener: ContentEditListener
    /**
     * Starts at the current type, so confirming without a tap leaves the file where it is.
     */
    private var selectedType = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val path = requireArguments().getString("path")!!
            // getInt returns 0 when "type" is missing, which matches no row.
            var type = requireArguments().getInt("type")
            selectedType = type
            var file = File(path)
            var typeList = ContentLibrary.zipTypes
            var typeNameList = ContentLibrary.zipTypeNames
            val sfx = file.extension
            if (sfx == "png" || sfx == "jpg" || sfx == "hdr") {
                typeList = ContentLibrary.imageTypes
                typeNameList = ContentLibrary.imageTypeNames
            }
            Log.i("test", "edit $path $type")
            // When indexOf finds no match it returns -1, so no row starts checked, but
            // selectedType still holds that type. A tap stores the type code at the tapped
            // position, not the row index itself.
            builder.setTitle(getString(R.string.move_dialog_title))
                .setSingleChoiceItems(typeNameList.map{getString(it)}.toTypedArray(), typeList.indexOf(type)) { _, which -> selectedType = typeList[which]
                }
                .setPositiveButton(getString(R.string.move_dialog_action)) { _, _ ->
                    Log.i("test", "change type $path $selectedType")
                    // selectedType is a field so the row handler and this button handler can share
                    // it. Tapping a row alone never calls the listener.
                    listener.onChangeType(path, selectedType)
                } .setNeutralButton(getString(R.string.dialog_cancel), null)
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as ContentEditListener
        } catch (e: ClassCastException) {
            // The listener stays unset if the context doesn't implement the interface
        }
    }

    companion object {
        /**
         * type is the file's current type code, used both to preselect its row and as the result
         * when nothing is tapped.
         */
        fun newInstance(path: String, type: Int): ChangeTypeDialog {
            val args = Bundle()
            args.putString("path", path)
            args.putInt("type", type)
            val fragment = ChangeTypeDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
