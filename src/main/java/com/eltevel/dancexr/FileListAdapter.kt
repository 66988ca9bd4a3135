/*
 * Backs a ListView that browses the content library one folder at a time. The shared state is the
 * current folder, whether a leading up row is shown, and the nesting depth. openFolder sets the
 * first two and refreshes the list, while onItemClick and goBack adjust the depth before calling
 * it. Every count and row is recomputed from the library's root list or a filtered directory
 * listing, so callers that change the library only need notifyDataSetChanged. Taps on files are
 * passed to ActionClickListener with the file's path.
 */
package com.eltevel.dancexr

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import kotlin.math.log10
import kotlin.math.pow

class FileListAdapter(
    lib: ContentLibrary,
    listener: ActionClickListener
) : BaseAdapter(), AdapterView.OnItemClickListener {

    private var includeUpFolder = false
    /**
     * Depth below the root. The up row stays shown only while this is above zero.
     */
    private var level = 0

    private val listener: ActionClickListener = listener

    private val contentLib = lib

    private var folder: File = lib.root

    /**
     * Indexed by the integer type returned from getType, so the order of entries must match those
     * type values.
     */
    val typeNames = arrayOf(
        R.string.type_root,
        R.string.type_actor,
        R.string.type_motion,
        R.string.type_stage,
        R.string.type_props,
        R.string.type_accessory,
        R.string.type_texture,
        R.string.type_sky,
        R.string.type_ground,
        R.string.type_mask,
        R.string.type_particle,
        R.string.type_cookie,
        R.string.type_folder
    )

    init {
        openFolder(lib.root, false)
    }

    private fun getList(): Array<File> {
        return listContent(folder) ?: arrayOf()
    }

    /**
     * The root is listed from the library itself. Other folders show only subfolders and zip, png,
     * jpg and hdr files. listFiles returns null if the folder cannot be read, and getList turns
     * that into an empty array.
     */
    private fun listContent(folder: File): Array<File>? {
        return if (folder == contentLib.root)
            contentLib.list
        else
            folder.listFiles { f ->
                f.isDirectory || f.extension == "zip" ||
                        f.extension == "png" || f.extension == "jpg" ||
                        f.extension == "hdr"
            }
    }

    private fun childCount(folder: File): Int {
        return listContent(folder)?.size ?: 0
    }

    override fun getCount(): Int {
        return if (includeUpFolder) getList().size + 1 else getList().size
    }

    /**
     * With the up row, position 0 is the parent folder and the rest shift by one. For example,
     * with three files the count is 4 and position 2 returns the second file.
     */
    override fun getItem(index: Int): File {
        return if (includeUpFolder) {
            if (index == 0)
                folder.parentFile!!
            else getList()[index - 1]
        } else getList()[index]
    }

    override fun getItemId(index: Int): Long {
        return index.toLong()
    }

    override fun getView(index: Int, view: View?, root: ViewGroup?): View {
        return if (view != null) {
            populateItemView(index, view)
        } else {
            val newView = LayoutInflater.from(root!!.context)
                .inflate(
                    R.layout.file_list_item,
                    root, false
                )
            populateItemView(index, newView)
        }
    }

    private fun populateItemView(index: Int, itemView: View): View {
        val file = getItem(index)

        val type = contentLib.getType(file, false)
        val typeName =
            if (type == ContentLibrary.GROUP) file.name else itemView.context.getString(
                typeNames[type]
            )
        if (includeUpFolder && index == 0) {
            itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_up)
            itemView.findViewById<TextView>(R.id.title).text =
                itemView.context.getString(R.string.folder_back)
            itemView.findViewById<TextView>(R.id.subtitle).text = typeName
        } else if (file.isDirectory) {
            itemView.findViewById<TextView>(R.id.title).text = typeName
            itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_folder)
            itemView.findViewById<TextView>(R.id.subtitle).text =
                String.format(
                    itemView.context.getString(R.string.folder_child_count),
                    childCount(file)
                )
        } else {
            itemView.findViewById<TextView>(R.id.title).text = file.name
            itemView.findViewById<TextView>(R.id.subtitle).text = readableFileSize(file.length())
            itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_file)
        }

        return itemView
    }

    fun readableFileSize(size: Long): String {
        if (size <= 0) return "0"
        val units = arrayOf("B", "kB", "MB", "GB", "TB")
        // The digit group is the floor of log base 1024 of the size. 1536 bytes gives about 1.06,
        // so group 1 and "1.50 kB"; 500 bytes gives group 0 and "500.00 B".
        val digitGroup = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return String.format("%.2f %s", size / 1024.0.pow(digitGroup.toDouble()), units[digitGroup])
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
        if (includeUpFolder && index == 0) {
            // Handle click to move up if up folder is listed first
            goBack()
        } else {
            val file = getItem(index)
            if (file.isDirectory) {
                // Open next folder
                level++
                openFolder(file, true)
            } else {
                listener.onActionClicked(file.path)
            }
        }
    }

    fun goBack(): Boolean {
        return if (includeUpFolder) {
            level--
            val parent = folder.parentFile!!
            // For example, opening a folder from the root sets level 1 and shows the up row; going
            // back returns level to 0 and hides it. When no up row is shown, the method returns
            // false and changes nothing.
            openFolder(parent, level > 0)
            true
        } else {
            false
        }
    }

    fun openFolder(folder: File, withUpFolder: Boolean = false) {
        this.folder = folder

        Log.i("test", "open ${folder.path}")
        Log.i("test", "open ${getList().size}")
        this.includeUpFolder = withUpFolder

        notifyDataSetChanged()
    }

    interface ActionClickListener {
        fun onActionClicked(path: String)
    }
}
