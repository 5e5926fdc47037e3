/*
 * Reads the device's contacts and media through ContentResolver queries and keeps the results in
 * state held on this object for the whole process. loadContacts caches its list in contactList2.
 * loadDocs and loadMedia walk a cursor of file paths and pass each one to addFileToList, which
 * groups files by parent folder into one of four maps and adds their sizes to the matching running
 * total. getUri and getColums pick the table and projection that loadMedia queries.
 * getRootDirByType builds a per-type folder under external storage, creating it if needed, and the
 * last two methods report storage sizes in bytes.
 */
package com.example.datatransfer.utils

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.MediaStore
import android.util.Log
import com.example.datatransfer.models.MyFile
import com.example.iphonecalldialapp.model.Contact2
import java.io.File

object FilesUtility {

    /**
     * Projections for the media queries; of these columns only DATA, the file path, is read back
     * from the cursor.
     */
    val IMAGE_COLUMS = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Files.FileColumns.DISPLAY_NAME,
        MediaStore.Files.FileColumns.DATA
    )

    val AUDIO_COLUMS = arrayOf(
        MediaStore.Audio.Media._ID,
        MediaStore.Files.FileColumns.DISPLAY_NAME,
        MediaStore.Files.FileColumns.DATA
    )

    val VIDEO_COLUMs = arrayOf(
        MediaStore.Video.Media._ID,
        MediaStore.Files.FileColumns.DISPLAY_NAME,
        MediaStore.Files.FileColumns.DATA
    )
    /**
     * DATA is looked up by name with getColumnIndex, so its position in this array does not
     * matter.
     */
    val DOC_COLUMS = arrayOf(
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.DISPLAY_NAME,
        MediaStore.Files.FileColumns.PARENT
    )

    /**
     * Each map is keyed by a file's parent directory path and holds the files found in that
     * folder; files with no parent all share one key.
     */
    val allVideos = HashMap<String, ArrayList<MyFile>>()
    val allPhotos = HashMap<String, ArrayList<MyFile>>()
    val allAudios = HashMap<String, ArrayList<MyFile>>()
    val allDocs = HashMap<String, ArrayList<MyFile>>()






    /**
     * Running byte totals, summed from File.length() as addFileToList records each file.
     */
    var totalVideos: Long = 0
    var totalAudio: Long = 0
    var totalPhotos: Long = 0
    var totalDocs: Long = 0
    var totalApps: Long = 0



    /**
     * Cache for loadContacts; each reload replaces it with a new list rather than appending to it.
     */
    var contactList2 = ArrayList<Contact2>()

    /**
     * fetch all contacts of the device
     * @param context needed for getting access to ContentResolver
     * @return the cached list if already loaded, otherwise the contacts read from the device
     */
    fun loadContacts(context: Context): List<Contact2> {
       // The cache is returned only when it holds two or more entries; with zero or one, the
       // contacts are read again.
       if (contactList2.size > 1){
           return   contactList2
       }
        val collection = ArrayList<Contact2>()
        val resolver = context.contentResolver
        // The query sorts by display name in ascending order, and contacts are appended as the
        // cursor is walked, so the result keeps that order.
        val cursor = resolver.query(
            ContactsContract.Contacts.CONTENT_URI, null, null, null,
            ContactsContract.Contacts.DISPLAY_NAME + " ASC"
        )
        cursor?.use {
            if (it.count > 0) {
                while (it.moveToNext()) {
                    val strId =
                        it.getString(it.getColumnIndex(ContactsContract.Contacts._ID))
                    // A missing column gives index -1, and the name then falls back to an empty
                    // string rather than null.
                    val strName: String = (it.getColumnIndex(Phone.DISPLAY_NAME).let { i ->
                        if (i > -1) it.getString(i) else null
                    } ?: "")
                    val hasPhoneNumber: Boolean =
                        it.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER).let { i ->
                            if (i > -1)
                                it.getString(i).toInt() > 0
                            else
                                false
                        }
                    // Contacts without a phone number are skipped, so the result can be shorter
                    // than the cursor's row count.
                    if (hasPhoneNumber) {
                        // A second query for each contact fetches its phone rows by CONTACT_ID;
                        // only the first row is read, so a contact with several numbers yields one
                        // entry.
                        val phoneCursor =
                            resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", arrayOf(strId), null)
                        phoneCursor?.use {
                                if (it.moveToFirst()) {
                                    it.getColumnIndex(Phone.NUMBER).let { i ->
                                        if (i > -1) {
                                            val value = "" + if (it.isNull(i)) null else it.getString(i)
                                            collection.add(
                                                Contact2(
                                                    strName,
                                                    value,
                                                    strId.toLong()
                                                )
                                            )
                                        }
                                    }
                                }
                        }
                    }
                }
            }
        }
        // Stored before returning so later calls can reuse it.
        contactList2 = collection
        return collection
    }



    /**
     * Queries the shared files table for five document MIME types and passes each path to
     * addFileToList as DOCS; the array fills the five placeholders in order, so the two counts
     * must match.
     */
    fun loadDocs(context: Context) {
        val uri = MediaStore.Files.getContentUri("external")
        val mimes = arrayOf(
            "application/pdf", "application/msword",
            "application/zip", "text/plain", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        )

        try {
            val c: Cursor? = context.contentResolver.query(
                uri, DOC_COLUMS,
                "mime_type=? OR mime_type=? OR mime_type=? OR mime_type=? OR mime_type=?",
                mimes,
                null
            )


            // A null cursor throws here. The catch below only prints the exception, so the caller
            // sees no error. use closes the cursor either way.
            c!!.use {
                if (c.moveToFirst()) {
                    val pathColum = c.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                    do {
                        val p = c.getString(pathColum)
                        addFileToList(p, MEDIA_TYPE.DOCS)
                    } while (c.moveToNext())
                } else
                    Log.e("loadDocs", ": Empty cursor")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


     /**
      * Loads one media type with no filter or sort; getUri and getColums choose the table and
      * projection, and the same type goes to addFileToList, so it picks both where rows come from
      * and which map they land in.
      */
     fun loadMedia(context: Context, type: MEDIA_TYPE?) {
        val uri = getUri(type)
        val colums = getColums(type)

        try {
            val c =
                context.contentResolver.query(uri, colums, null, null, null)
            c!!.use {
                if (c.moveToFirst()) {
                    val pathColum = c.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                    do {
                        val p = c.getString(pathColum)
                        addFileToList(p, type)
                    } while (c.moveToNext())
                } else
                    Log.e("loadDocs", ": Empty cursor")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Appends the file to the map for its type under its parent folder, creating that folder's
     * list the first time; for example /sdcard/DCIM/a.jpg as IMAGE lands in
     * allPhotos["/sdcard/DCIM"]. Nothing here clears the maps or totals, so loading the same type
     * twice adds each file and its size again.
     */
    fun addFileToList(path: String, media_type: MEDIA_TYPE?) {
        val f = File(path)

        when (media_type) {
            MEDIA_TYPE.VIDEO -> {
                if (allVideos.containsKey(f.parent ?: ""))
                    allVideos[f.parent ?: ""]?.add(MyFile(f))
                else {
                    val l = ArrayList<MyFile>()
                    l.add(MyFile(f))
                    allVideos.put(f.parent ?: "", l)
                }
                // File.length() returns 0 for a path that no longer exists, so stale index entries
                // add nothing to the total.
                totalVideos += f.length()
            }

            MEDIA_TYPE.IMAGE -> {
                if (allPhotos.containsKey(f.parent ?: ""))
                    allPhotos[f.parent ?: ""]?.add(MyFile(f))
                else {
                    val l = ArrayList<MyFile>()
                    l.add(MyFile(f))
                    allPhotos.put(f.parent ?: "", l)
                }
                totalPhotos += f.length()
            }

            MEDIA_TYPE.AUDIO -> {
                totalAudio += f.length()
                if (allAudios.containsKey(f.parent ?: ""))
                    allAudios[f.parent ?: ""]?.add(MyFile(f))
                else {
                    val l = ArrayList<MyFile>()
                    l.add(MyFile(f))
                    allAudios.put(f.parent ?: "", l)
                }
            }

            // every other type, including null, is stored as a document
            else -> {
                totalDocs += f.length()
                if (allDocs.containsKey(f.parent ?: ""))
                    allDocs[f.parent ?: ""]?.add(MyFile(f))
                else {
                    val l = ArrayList<MyFile>()
                    l.add(MyFile(f))
                    allDocs.put(f.parent ?: "", l)
                }
            }
        }
    }
    /**
     * Types other than video, image and audio, including null, fall back to the video table.
     */
    fun getUri(media_type: MEDIA_TYPE?): Uri {
        return when (media_type) {
            MEDIA_TYPE.VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            MEDIA_TYPE.IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            MEDIA_TYPE.AUDIO -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
        }
    }

    /**
     * This falls back to the video projection as getUri falls back to the video table, so the
     * table and the projection agree for every input.
     */
    fun getColums(media_type: MEDIA_TYPE?): Array<String> {
        return when (media_type) {
            MEDIA_TYPE.VIDEO -> VIDEO_COLUMs
            MEDIA_TYPE.IMAGE -> IMAGE_COLUMS
            MEDIA_TYPE.AUDIO -> AUDIO_COLUMS
            else -> {
                VIDEO_COLUMs
            }
        }
    }


    /**
     * Returns a folder for the given type inside a fixed app folder on external storage, creating
     * either level if it is absent; for example AUDIO resolves to the Audios subfolder.
     */
    fun getRootDirByType(type: MEDIA_TYPE): File {
        val f = File(Environment.getExternalStorageDirectory().absolutePath + "/PhoneClonerPro")
        if (!f.exists()) f.mkdirs()
        val child = File(f, getChildFolder(type))
        if (!child.exists()) child.mkdirs()
        return child
    }

    /**
     * OTHER is the only constant not listed, so it is the one that reaches the Other folder.
     */
    private fun getChildFolder(type: MEDIA_TYPE): String {
        return when (type) {
            MEDIA_TYPE.IMAGE -> "Images"
            MEDIA_TYPE.AUDIO -> "Audios"
            MEDIA_TYPE.DOCS -> "Documents"
            MEDIA_TYPE.VIDEO -> "Videos"
            MEDIA_TYPE.APPS -> "Apps"
            MEDIA_TYPE.CONTACTS -> "Contacts"
            else -> "Other"
        }
    }

    enum class MEDIA_TYPE {
        AUDIO, VIDEO, IMAGE, DOCS, CONTACTS, OTHER, APPS
    }

    /**
     * Adds the capacity of the external storage volume to that of the /system partition, in bytes,
     * as reported by File.totalSpace.
     */
    fun getTotalStorage(): Long {
        val p = Environment.getExternalStorageDirectory()
        val sys = File("/system")
        return p.totalSpace + sys.totalSpace
    }

    /**
     * Reports free bytes on the external storage volume only, whereas getTotalStorage also counts
     * /system.
     */
    fun getAvailableSpace(): Long {
        return Environment.getExternalStorageDirectory().freeSpace
    }
}
