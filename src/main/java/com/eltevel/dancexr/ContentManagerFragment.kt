/*
 * Shows the content library as a browsable list and applies edits of its entries back to it.
 * FileListAdapter both feeds the ListView and handles its item clicks, so folder navigation stays
 * inside the adapter. Only taps on files reach onActionClicked, which opens EditContentDialog for
 * that path. The ContentEditListener callbacks first change the ContentLibrary singleton and then
 * notify the adapter, which rereads the library on every getCount and getView. A play button
 * starts the Unity player activity, and a settings menu item swaps this fragment for
 * MigrateContentFragment.
 */
package com.eltevel.dancexr

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.unity3d.player.UnityPlayerActivity
import androidx.fragment.app.Fragment

class ContentManagerFragment : Fragment(), FileListAdapter.ActionClickListener,
    ContentEditListener {

    private lateinit var fileAdapter: FileListAdapter
    private lateinit var fileList: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never called and the settings item does not
        // appear.
        setHasOptionsMenu(true)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_content_manager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fileList = view.findViewById(R.id.list)
        // The adapter opens the library root when it is built. It is also set as the item click
        // listener below, so it can step into folders itself.
        fileAdapter = FileListAdapter(ContentLibrary.getInstance(), this)
        fileList.adapter = fileAdapter
        fileList.onItemClickListener = fileAdapter

        activity?.setTitle(R.string.content_manager_title)

        view.findViewById<View>(R.id.button_play).setOnClickListener {
            startActivity(Intent(activity, UnityPlayerActivity::class.java))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Item id 101 must match the branch in onOptionsItemSelected.
        menu.add(Menu.NONE, 101, 0, "Settings")?.setIcon(R.drawable.ic_settings)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            101 -> {
                // No back stack entry is added, so this fragment is removed rather than kept
                // beneath the settings screen.
                activity
                    ?.supportFragmentManager
                    ?.beginTransaction()
                    ?.replace(
                        R.id.fragment_container,
                        MigrateContentFragment.newInstance()
                    )
                    ?.commit()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActionClicked(path: String) {
        // The current type goes into the dialog's arguments so that the change-type step can start
        // from it.
        val type = ContentLibrary.getInstance().getType(path)
        EditContentDialog.newInstance(path, type).show(parentFragmentManager, "edit")
    }

    override fun onChangeType(path: String, destination: Int) {
        ContentLibrary.getInstance().moveFile(path, destination)
        fileAdapter.notifyDataSetChanged()
    }

    override fun onChangeEncoding(path: String, encoding: Int) {
        ContentLibrary.getInstance().changeEncoding(path, encoding)
        fileAdapter.notifyDataSetChanged()
    }

    override fun onDeleteFile(path: String) {
        ContentLibrary.getInstance().deleteFile(path)
        fileAdapter.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun newInstance() = ContentManagerFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }
}
