/*
 * Callbacks through which dialogs hand a file path and the chosen change to their host.
 */
package com.eltevel.dancexr

interface ContentEditListener {
    fun onChangeType(path: String, destination: Int)
    fun onDeleteFile(path: String)
    fun onChangeEncoding(path: String, encoding: Int)
}
