/*
 * Keeps an on-disk content tree of typed folders and files imported content into them.
 * Construction resolves the root and creates every folder, so the File fields are set before any
 * other call. getType maps a path back to a type code by comparing it with those fields and
 * climbing parents, while copyFile and moveFile map a type code to its folder. One shared instance
 * lives in the companion and must be created with initInstance before getInstance is used.
 */
package com.eltevel.dancexr

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class ContentLibrary(context: Context) {

    /**
     * Every folder field is assigned in updateRootFile, which the init block runs, so none is read
     * unset.
     */
    lateinit var root : File
    lateinit var actor : File
    lateinit var motion : File
    lateinit var stage : File
    lateinit var props : File
    lateinit var accessory: File
    lateinit var texture : File
    lateinit var skys : File
    lateinit var ground : File
    lateinit var masks : File
    lateinit var particles : File
    lateinit var cookies : File
    /**
     * Holds the top-level type folders and texture, but not the five texture subfolders.
     */
    lateinit var list : Array<File>

    init{
        updateRootFile(context)
    }

    /**
     * Rebuilds all folder fields from the current root; texture must be prepared before its five
     * subfolders because they are created inside it.
     */
    fun updateRootFile(context: Context){

        root = getRootFile(context)
        Log.i("test","root = ${root}")
        texture = prepareFolder(root, "texture")
        actor = prepareFolder(root, "actors")
        motion = prepareFolder(root, "motion")
        stage = prepareFolder(root, "stages")
        props = prepareFolder(root, "props")
        accessory = prepareFolder(root, "accessory")

        skys = prepareFolder(texture, "sky")
        ground = prepareFolder(texture, "ground")
        masks = prepareFolder(texture, "mask")
        particles = prepareFolder(texture, "particle")
        cookies = prepareFolder(texture, "cookie")

        list = arrayOf(actor, motion, stage, props, accessory, texture)
    }

    /**
     * If path.txt in the app's external files folder names an existing path, the root is a
     * "content" folder inside it: a file holding /sdcard/Dance gives /sdcard/Dance/content.
     * Otherwise, or on any failure reading it, the root is "content" inside the external files
     * folder.
     */
    private fun getRootFile(context: Context) : File{
        try {
            val file = File(context.getExternalFilesDir(null),"path.txt")
            Log.i("test","${file.absolutePath} ${file.exists()}")
            if (file.exists()){
                val path = file.readText()
                if (File(path).exists()) {
                    return prepareFolder(File(path), "content")
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return prepareFolder(context.getExternalFilesDir(null), "content")
    }

    /**
     * A plain file already at parent/name is deleted first so mkdir can put a folder there; the
     * File is returned even if mkdir fails.
     */
    private fun prepareFolder(parent : File?, name: String) : File {
        val des = File(parent, name)
        if(!des.isDirectory){
            des.delete()
        }
        if(!des.exists()){
            des.mkdir()
        }
        return des
    }

    /**
     * Passes isFile so a directory that matches no folder field comes back as GROUP.
     */
    fun getType(path: String): Int{
        val file =  File(path)
        return getType(file, file.isFile)
    }

    /**
     * File equality compares path strings, so a path must be written the same way as the field to
     * match. When nothing matches, the search moves to the parent with isFile true, so nested
     * entries take the type of the nearest known folder: content/actors/a/b.pmx reaches actors and
     * gives ACTOR. A path with no known ancestor ends as UNKNOWN.
     */
    fun getType(file: File, isFile : Boolean): Int{
        if (file == root){
            return CONTENTROOT
        }
        if (file == actor){
            return ACTOR
        }
        if (file == motion){
            return MOTION
        }
        if (file == stage){
            return STAGE
        }
        if (file == props){
            return PROPS
        }
        if (file == accessory){
            return ACCESSORY
        }
        if (file == texture){
            return TEXTURE
        }
        if (file == skys){
            return SKY
        }
        if (file == ground){
            return GROUND
        }
        if (file == masks){
            return MASK
        }
        if (file == particles){
            return PARTICLE
        }
        if (file == cookies){
            return COOKIE
        }
        if (!isFile && file.isDirectory){
            return GROUP
        }
        val p = file.parentFile
        if (p != null) return getType(p, true)
        return UNKNOWN
    }

    /**
     * Unlisted codes, CONTENTROOT and GROUP included, fall to actors; the returned File is the
     * folder, not the new file.
     */
    @Throws(IOException::class)
    fun copyFile(input: InputStream?, filename: String, type: Int) : File {
        val des = when (type) {
            MOTION -> motion
            STAGE -> stage
            PROPS -> props
            ACCESSORY -> accessory
            TEXTURE -> texture
            SKY -> skys
            GROUND -> ground
            MASK -> masks
            PARTICLE -> particles
            COOKIE -> cookies
            else -> actor
        }
        val desFile = File(des, filename)
        // The trailing separator keeps a sibling such as actors2 from passing as inside actors.
        val desDir = des.canonicalPath + File.separator
        // A name such as "../x.zip" resolves outside the folder and throws before anything is
        // written.
        if (!desFile.canonicalPath.startsWith(desDir)) {
            throw IOException("Invalid file name: $filename")
        }
        val out = FileOutputStream(desFile)
        out.use {
            input!!.copyTo(it)

            des.setLastModified(System.currentTimeMillis()) // refresh

        }
        return des
    }

    /**
     * Same type-to-folder mapping as copyFile; the file keeps its name, and a missing source
     * leaves the disk as it was.
     */
    fun moveFile(path: String, type: Int) : File{
        val des = when (type) {
            MOTION -> motion
            STAGE -> stage
            PROPS -> props
            ACCESSORY -> accessory
            TEXTURE -> texture
            SKY -> skys
            GROUND -> ground
            MASK -> masks
            PARTICLE -> particles
            COOKIE -> cookies
            else -> actor
        }
        val srcFile = File(path)
        if(srcFile.exists()){
            srcFile.renameTo(File(des, srcFile.name))
            des.setLastModified(System.currentTimeMillis()) // refresh
        }
        return des
    }

    /**
     * The new name keeps the old name up to its first dot, adds a marker chosen by encodingType
     * and ends in .zip; paths are split on "/" only.
     */
    fun changeEncoding(path:String, encodingType: Int){
        val file = File(path)
        var desPath = ""
        if (file.exists()){
            val name = file.name.substring(0 , file.name.indexOf("."))
            var hint = ""

            desPath = file.path.substring(0, file.path.lastIndexOf("/"))

            var encodeName = when(encodingType){
                GB2312 -> "$hint.gb2312"
                JIS932 -> "$hint.jis932"
                else -> hint

            }

            val dName = name.substring(0, if (name.indexOf(".") == -1) name.length else name.lastIndexOf("."))
            desPath += "/${dName}${encodeName}.zip"

            file.renameTo(File(desPath))

            val p = File(file.path.substring(0, file.path.lastIndexOf("/")))
            p.setLastModified(System.currentTimeMillis()) // refresh
        }
    }

    fun deleteFile(path: String) {
        val file = File(path)
        if (file.exists()) file.delete()
    }

    companion object  {
        /**
         * DEFAULT shares 0 with CONTENTROOT and is the encoding entry that adds no marker.
         */
        val CONTENTROOT  = 0
        val DEFAULT = 0
        val ACTOR = 1
        val MOTION = 2
        val STAGE = 3
        val PROPS = 4
        val ACCESSORY = 5
        val TEXTURE = 6
        val SKY = 7
        val GROUND = 8
        val MASK = 9
        val PARTICLE = 10
        val COOKIE = 11
        val GROUP = 20
        val UNKNOWN = -1

        /**
         * Each type array is parallel by index with its names array below, so reordering one needs
         * the same change in the other.
         */
        val zipTypes = arrayOf(ACTOR, MOTION, STAGE, PROPS, ACCESSORY )
        val imageTypes = arrayOf(SKY, GROUND, MASK, PARTICLE, COOKIE)

        val zipTypeNames = arrayOf(R.string.type_actor,
            R.string.type_motion, R.string.type_stage, R.string.type_props, R.string.type_accessory)

        val imageTypeNames = arrayOf(R.string.type_sky,
            R.string.type_ground, R.string.type_mask, R.string.type_particle, R.string.type_cookie)

        val GB2312 = 1
        val JIS932 = 2

        val encodingTypes = arrayOf(DEFAULT, GB2312, JIS932)

        /**
         * getInstance before the first initInstance throws because this property is still unset;
         * each initInstance call replaces it.
         */
        @Volatile
        private lateinit var instance: ContentLibrary

        fun initInstance(context: Context) {
            instance = ContentLibrary(context)
        }
        fun getInstance() : ContentLibrary = instance



    }

}
