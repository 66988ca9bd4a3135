/*
 * Lets the user choose where content is stored, either the app's own external files folder or a
 * DanceXR folder at the root of shared storage, and moves the existing "content" folder when that
 * choice changes. Each onResume checks storage permission according to the SDK level, then shows
 * either the location choice or a button that asks for permission. A choice goes through
 * useExternalStorage and checkAccess to checkMigration, which compares it with the path stored in
 * path.txt. A different path asks whether to move files, and an unchanged one is saved straight
 * away. The move runs as a coroutine kept in migrationTask so the cancel button can stop it, and
 * every saved path is written to path.txt before ContentLibrary.updateRootFile is called.
 */
package com.eltevel.dancexr

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.eltevel.dancexr.databinding.FragmentMigrateContentBinding
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A simple [Fragment] subclass.
 * Use the [MigrateContentFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MigrateContentFragment : Fragment() {

    /**
     * Set in onCreateView, so every method that touches the views must run after the view exists,
     * or it throws UninitializedPropertyAccessException.
     */
    private lateinit var _binding: FragmentMigrateContentBinding

    /**
     * True when path.txt already exists. It decides whether the low-profile button in onResume
     * leaves the screen or selects the app's own folder.
     */
    private var migrationMode = false
    /**
     * Holds the running move so the cancel button can reach it, and goes back to null when the
     * move coroutine finishes.
     */
    private var migrationTask: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentMigrateContentBinding.inflate(inflater, container, false)
        return _binding.root
    }

    /**
     * A null path does nothing. With no path.txt, the current path is taken as the app's files
     * folder, so picking /storage/emulated/0/DanceXR on first use still asks to move. The match is
     * an exact string comparison, so a trailing slash makes two paths differ.
     */
    fun checkMigration(activity: Activity, path: String?) {
        if (path == null) {
            return
        }
        val currentPath = getCurrentPath(activity)
        if (currentPath != null && currentPath != path) {
            promptMovingFiles(activity, currentPath, path)
        } else {
            saveContentPath(activity, path)
            gotoContentList()
        }
    }

    /**
     * Yes moves the files and saves the path only if the move does not throw. No saves the new
     * path and leaves the old content where it is. Cancel only closes the dialog and saves
     * nothing.
     */
    fun promptMovingFiles(activity: Activity, fromPath: String, toPath: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.move_files_title)
        builder.setMessage(R.string.move_files_message)
        builder.setCancelable(true)
        builder.setPositiveButton(R.string.yes) { dialogInterface: DialogInterface?, i: Int -> moveFilesTask(fromPath, toPath) }
        builder.setNegativeButton(R.string.no) { dialogInterface: DialogInterface?, i: Int ->
            saveContentPath(
                activity,
                toPath
            )
            gotoContentList()
        }
        builder.setNeutralButton(R.string.cancel, null)
        builder.show()
    }

    /**
     * Does nothing when the fragment is not attached. Otherwise it switches the screen to a
     * progress state in which the low-profile button becomes a cancel for migrationTask.
     */
    fun moveFilesTask(fromPath: String, toPath: String) {
        val activity = activity
        if (activity != null) {
            _binding.progress.visibility = View.VISIBLE
            _binding.primeActionBtn.visibility = View.GONE
            _binding.lowProfileBtn.visibility = View.VISIBLE
            _binding.lowProfileBtn.setText(R.string.cancel)
            _binding.lowProfileBtn.setOnClickListener(View.OnClickListener { view: View? ->
                migrationTask?.cancel()
            })
            _binding.message.setText(
                getString(
                    R.string.moving_files_progress,
                    fromPath,
                    toPath
                )
            )
            activity.setTitle(R.string.moving_files_title)
            // The coroutine runs on the fragment's lifecycleScope, so leaving the fragment cancels
            // the move; the copy runs on the IO dispatcher, so the UI and the cancel button stay
            // responsive.
            migrationTask = lifecycleScope.launch {
                // success means the move finished without throwing, and result means every item
                // was moved. The path is saved even when result is false, so a partly failed move
                // still shows the error toast and then goes to the list using the new folder.
                var success = false
                var result = true
                try {
                    result = withContext(Dispatchers.IO) {
                        moveFolderWithDelete(
                            File(fromPath, "content"),
                            File(toPath, "content")
                        )
                    }
                    success = true
                    saveContentPath(activity, toPath)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Started as its own job in lifecycleScope, so it still runs after this coroutine
                // was cancelled by the button, though not once the lifecycle has ended.
                lifecycleScope.launch(Dispatchers.Main) {
                    if (success) {
                        Toast.makeText(
                            context,
                            if (result) R.string.moving_files_finished else R.string.moving_files_finished_with_error,
                            Toast.LENGTH_SHORT
                        ).show()
                        gotoContentList()
                    } else {
                        Toast.makeText(
                            context,
                            R.string.moving_files_error,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                // Cleared so a later click on the cancel button does nothing.
                migrationTask = null
            }
        }
    }

    /**
     * Copies each file over any existing file at the destination and then deletes the source file,
     * with copyTo creating missing parent folders. Subfolders are handled by recursion. A null
     * listing, for a missing or unreadable folder, skips the loop and returns true. The source
     * folder is deleted only when nothing failed, and File.delete removes only an empty folder.
     */
    suspend fun moveFolderWithDelete(source: File, destination: File): Boolean {
        var result = true
        val items = source.listFiles()
        if (items != null) {
            for (item in items) {
                // A cancelled move stops before the next item.
                currentCoroutineContext().ensureActive()
                try {
                    val dest = File(destination, item.name)
                    if (!item.isDirectory) {
                        item.copyTo(dest, true)
                        item.delete()
                    } else {
                        dest.mkdirs()
                        // The recursive call comes first so that it still runs after an earlier
                        // item failed. If a.txt fails and sub/ then succeeds, result stays false.
                        result = moveFolderWithDelete(item, dest) && result
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failed item is left in the source, and the loop goes on with the next one.
                    result = false
                }
            }
        }
        if (result) {
            source.delete()
        }
        return result
    }

    /**
     * Creates the folder if needed and checks that a test file can be
     * created and removed inside it.
     */
    fun checkAccess(path: String): Boolean {
        val testFolder = File(path)
        if (!testFolder.exists()) {
            testFolder.mkdirs()
        }
        Log.i("test", "file " + testFolder.absolutePath + " " + testFolder.exists())
        // The return value of mkdirs is ignored, and access is judged by checking the folder again
        // afterwards.
        var access = testFolder.exists() && testFolder.isDirectory
        if (access) {
            try {
                val file = File(testFolder.absolutePath + "/test_abc123")
                // A test entry left over from an earlier run counts as access if it can be
                // removed. Otherwise the check creates one and deletes it, and any exception, such
                // as SecurityException, gives false.
                if (file.exists()) {
                    if (file.isFile) {
                        access = file.delete()
                    } else if (file.isDirectory) {
                        access = file.deleteRecursively()
                    }
                } else {
                    access = file.createNewFile() && file.delete()
                }
            } catch (e: Exception) {
                access = false
            }
        }
        return access
    }

    /**
     * The presence of path.txt marks that a location has been chosen before.
     */
    private fun isContentPathCreated(activity: Activity): Boolean {
        val configPathFile = File(activity.getExternalFilesDir(null), "path.txt")
        return configPathFile.exists()
    }

    /**
     * Returns the exact text that saveContentPath wrote, without trimming. Without path.txt it
     * returns the app's files folder, which is null when external storage is unavailable.
     */
    private fun getCurrentPath(activity: Activity): String? {
        val configPathFile = File(activity.getExternalFilesDir(null), "path.txt")
        return if (configPathFile.exists()) {
            configPathFile.readText()
        } else {
            activity.getExternalFilesDir(null)?.absolutePath
        }
    }

    /**
     * In migration mode the main button offers the other location: a user on the app folder can
     * move to the DanceXR folder, and a user on any other path can move back to the app folder.
     * The low-profile button's click handler is set later, in onResume.
     */
    fun setupWithStoragePermission(activity: Activity) {
        val pathCreated = isContentPathCreated(activity)
        if (pathCreated) {
            // Migration mode
            val currentPath = getCurrentPath(activity)
            migrationMode = true
            _binding.message.text = activity.resources.getString(R.string.migrate_folder_message, currentPath)
            _binding.lowProfileBtn.setText(R.string.cancel)
            _binding.primeActionBtn.visibility = View.VISIBLE
            val activityFilesDir = activity.getExternalFilesDir(null)
            if (currentPath.equals(activityFilesDir?.absolutePath)) {
                _binding.primeActionBtn.setText(R.string.content_move_to_folder)
                _binding.primeActionBtn.setOnClickListener { useExternalStorage(activity) }
            } else {
                _binding.primeActionBtn.setText(R.string.content_move_to_internal)
                _binding.primeActionBtn.setOnClickListener {
                    val filesFolder = activity.getExternalFilesDir(null)
                    checkMigration(activity, filesFolder?.absolutePath)
                }
            }
        } else {
            // Content creation mode
            migrationMode = false
            _binding.message.setText(R.string.choose_content_message)
            _binding.primeActionBtn.setText(R.string.content_use_external)
            _binding.lowProfileBtn.setText(R.string.content_use_internal)
            _binding.primeActionBtn.visibility = View.VISIBLE
            _binding.primeActionBtn.setOnClickListener(View.OnClickListener { view: View? ->
                useExternalStorage(
                    activity
                )
            })
        }
    }

    /**
     * Always targets the fixed DanceXR folder under the shared storage root. If it cannot write
     * there, it shows a dialog with that path.
     */
    fun useExternalStorage(activity: Activity) {
        val path = Environment.getExternalStorageDirectory().absolutePath
        val dancexrPath = "$path/DanceXR"
        if (checkAccess(dancexrPath)) {
            checkMigration(activity, dancexrPath)
        } else {
            AlertDialog.Builder(activity).apply {
                setTitle(getString(R.string.no_access_title))
                setMessage(getString(R.string.no_access_message, dancexrPath))
                setCancelable(true)
                setNeutralButton("OK", null)
            }.show()
        }
    }

    /**
     * On API levels above Q this opens the all-files-access settings page for this package, or the
     * general page if nothing resolves the package-specific intent. Since onResume runs again on
     * return, the screen then updates. On older levels it asks for WRITE_EXTERNAL_STORAGE at
     * runtime.
     */
    fun setupPermissionRequest(activity: Activity) {
        _binding.message.setText(R.string.choose_content_message)
        _binding.primeActionBtn.text = getString(R.string.grant_permission_for_external)
        _binding.primeActionBtn.setOnClickListener {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val uri = "package:com.eltevel.dancexr"
                val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, Uri.parse(uri))
                val resolveInfos = activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                if (resolveInfos.size > 0) {
                    startActivity(intent)
                } else {
                    startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                }
            } else {
                requestStoragePermission.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Runs on every resume, so the permission check and the screen state are rebuilt after
     * returning from the settings page.
     */
    override fun onResume() {
        super.onResume()
        val activity = activity
        if (activity != null) {
            activity.setTitle(R.string.migrate_content_title)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                if (Environment.isExternalStorageManager()) {
                    setupWithStoragePermission(activity)
                } else {
                    setupPermissionRequest(activity)
                }
            } else {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    setupWithStoragePermission(activity)
                } else {
                    setupPermissionRequest(activity)
                }
            }

            // Set after the setup call has chosen migrationMode, and the mode is read when the
            // button is clicked. moveFilesTask replaces this handler with cancel while a move
            // runs.
            _binding.lowProfileBtn.setOnClickListener {
                if (migrationMode) {
                    gotoContentList() // Cancel
                } else {
                    // Save in internal folder.
                    val filesFolder = activity.getExternalFilesDir(null)
                    checkMigration(activity, filesFolder?.absolutePath)
                }
            }

            _binding.input.visibility = View.GONE
            _binding.progress.visibility = View.GONE
        }
    }

    /**
     * writeText replaces the whole file with the bare path and no newline, so getCurrentPath reads
     * back exactly the same string.
     */
    private fun saveContentPath(activity: Activity, path: String) {
        val configPathFile = File(activity.getExternalFilesDir(null), "path.txt")
        if (!configPathFile.exists()) {
            configPathFile.createNewFile()
        }
        configPathFile.writeText(path)

        ContentLibrary.getInstance().updateRootFile(activity)

        Log.i("test", "saved path file " + configPathFile.readText())
    }

    /**
     * The replacement is not added to the back stack, so Back does not return to this screen.
     */
    fun gotoContentList() {
        parentFragmentManager.beginTransaction().replace(
            R.id.fragment_container,
            ContentManagerFragment.newInstance()
        ).commit()
    }

    /**
     * Registered as a property initializer, so registration happens before the fragment is
     * created, as registerForActivityResult requires. The tree URI path is turned into a file path
     * by keeping the text after its last colon: "/tree/primary:Music/X" becomes the storage root +
     * "/Music/X".
     */
    private val pickFolder: ActivityResultLauncher<Uri> = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null && uri.path != null) {
            Log.i("test", "selected folder " + uri.path)
            Log.i("test", Environment.getExternalStorageDirectory().absolutePath)
            val filePath = Environment.getExternalStorageDirectory().absolutePath + "/" + uri.path!!
                .substring(uri.path!!.lastIndexOf(":") + 1)
            if (checkAccess(filePath)) {
                activity?.let { checkMigration(it, filePath) }
            } else {
                // When the derived path is not writable, it is shown in an editable field so the
                // user can correct it.
                _binding.input.setText(filePath)
                _binding.input.visibility = View.VISIBLE
                _binding.message.setText(R.string.enter_path_message)
                _binding.primeActionBtn.visibility = View.GONE
            }
        }
    }

    /**
     * Reads the permission state again instead of using isGranted. When permission is held, it
     * goes straight on to the DanceXR folder.
     */
    private val requestStoragePermission: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->

        if (ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            useExternalStorage(requireActivity())
        } else {
            AlertDialog.Builder(requireContext()).apply {
                setTitle(getString(R.string.missing_permission_title))
                setMessage(getString(R.string.missing_permission_message))
                setCancelable(true)
                setNeutralButton(
                    getString(R.string.ok), null
                )
            }.show()
        }
    }

    companion object {
        const val contentPath = "content_path"

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment MigrateContentFragment.
         */
        @JvmStatic
        fun newInstance(): MigrateContentFragment {
            // The argument bundle is empty, and onCreate reads nothing from it.
            val fragment = MigrateContentFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
