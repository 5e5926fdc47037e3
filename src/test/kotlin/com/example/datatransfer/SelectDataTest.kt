/*
 * Exercises the select data screen against files written under filesDir and registered through
 * FilesUtility, contacts served by a Rows provider, and a Peer for the connection. Robolectric
 * records started activities but does not launch them, so each screen is opened with follow() or
 * start(). Results are handed back by hand with receiveResult. The h1500dp qualifier makes the
 * screen tall enough that every category row is laid out, which row() relies on. The last test
 * calls FilesUtility directly to pin down its per-folder grouping and per-type totals.
 */
package com.example.datatransfer

import android.Manifest.permission.READ_CONTACTS
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.datatransfer.adapters.AdapterFiles
import com.example.datatransfer.adapters.AdapterVideoPhoto
import com.example.datatransfer.services.NearbyHelper
import com.example.datatransfer.ui.ActivityListFiles
import com.example.datatransfer.ui.ActivityListFolders
import com.example.datatransfer.ui.ActivityRadarScan
import com.example.datatransfer.ui.ActivitySelectData
import com.example.datatransfer.ui.ActivitySending
import com.example.datatransfer.utils.FilesUtility
import com.example.datatransfer.utils.FilesUtility.MEDIA_TYPE
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Select data shows category totals, takes category/folder/file picks and contacts as a vCard, sends, and closes on disconnect. */
@Config(qualifiers = "h1500dp")
class SelectDataTest : AppTest() {
    /**
     * Creates the folder under filesDir and writes size zero bytes, so the file's length is
     * exactly size.
     */
    private fun file(dir: String, name: String, size: Int) =
        File(File(app.filesDir, dir).apply { mkdirs() }, name).apply { writeBytes(ByteArray(size)) }

    /**
     * getChildAt only sees rows that are laid out, and the index equals the list position only
     * while the list is unscrolled.
     */
    private fun RecyclerView.row(i: Int): View = getChildAt(i)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun msg() = dialog().findViewById<TextView>(R.id.tv_msg).text.toString()
    private fun ActivitySelectData.sendShown() = binding.btnSend.visibility == View.VISIBLE

    @Test
    fun categoriesAndFolderPicksThenLostConnectionCloses() {
        val photos = listOf(file("Camera", "a.jpg", 1024), file("Camera", "b.jpg", 512))
        photos.forEach { FilesUtility.addFileToList(it.path, MEDIA_TYPE.IMAGE) }
        // 3 shl 20 is 3,145,728 bytes, shown as "3 MB".
        FilesUtility.addFileToList(file("Movies", "v.mp4", 3 shl 20).path, MEDIA_TYPE.VIDEO)
        FilesUtility.addFileToList(file("Music", "s.mp3", 2048).path, MEDIA_TYPE.AUDIO)
        val peer = peer("NewPhone").apply { advertise() }
        val radar = start(ActivityRadarScan::class.java)
        // Lets 100 ms of looper time pass so the radar list fills before its first row is tapped.
        advance(100)
        radar.findViewById<RecyclerView>(R.id.recyclerview).row(0).findViewById<View>(R.id.tv_device).performClick()
        idle()
        dialog().click(R.id.btn_yes)
        val sel = follow(radar, ActivitySelectData::class.java)
        val cats = sel.binding.recyclerview
        // The totals use 1024-based units. Audio's 2048 bytes show as "2 kB". The photos' 1024 +
        // 512 = 1536 bytes show as "1.5 kB". Rows 3 and 4 have nothing yet and show "0".
        assertEquals(listOf("3 MB", "2 kB", "1.5 kB", "0", "0"), (0..4).map { cats.row(it).text(R.id.tv_size) })

        // Ticking and then unticking row 0 shows that the send button follows whether anything is
        // selected.
        cats.row(0).findViewById<View>(R.id.checkbox).performClick()
        assertTrue(sel.sendShown())
        cats.row(0).findViewById<View>(R.id.checkbox).performClick()
        assertTrue(!sel.sendShown())
        // Setting isChecked fires the switch's listener just as a tap would.
        sel.binding.swSelectall.isChecked = true
        assertTrue(sel.sendShown() && sel.binding.tvCount.text == "All files selected")
        sel.binding.swSelectall.isChecked = false
        assertTrue(!sel.sendShown())

        // Tapping the row body rather than its checkbox opens the folder list for that category;
        // row 2 is "Photos".
        cats.row(2).performClick()
        idle()
        val toFolders = shadowOf(sel).nextStartedActivity
        assertEquals(ActivityListFolders::class.java.name to "Photos", toFolders.component?.className to toFolders.getStringExtra("type"))
        val folders = start(ActivityListFolders::class.java, toFolders)
        val folder = folders.binding.recyclerview.row(0)
        assertEquals("Camera" to "2 Files", folder.text(R.id.tv_title) to folder.text(R.id.tv_size))
        folder.performClick()
        val toFiles = shadowOf(folders).nextStartedActivity
        assertEquals(ActivityListFiles::class.java.name, toFiles.component?.className)
        val files = start(ActivityListFiles::class.java, toFiles)
        assertTrue(files.adapter is AdapterVideoPhoto && files.binding.recyclerview.childCount == 2)
        files.binding.recyclerview.row(0).performClick()
        files.binding.btnSend.performClick()
        // The results carry no data intent, so the single pick has to reach the select data screen
        // through shared state.
        shadowOf(folders).receiveResult(toFiles, shadowOf(files).resultCode, null)
        folders.binding.btnSend.performClick()
        shadowOf(sel).receiveResult(toFolders, shadowOf(folders).resultCode, null)
        assertEquals("1 Files selected", sel.binding.tvCount.text)
        // Only the first listed photo was ticked, so exactly that file is selected.
        assertEquals(listOf(photos[0]), ActivitySelectData.allSelectedFiles.map { it.file })
        assertTrue(sel.sendShown())

        // The peer drops every endpoint; the app's disconnect handling then finishes the screen.
        peer.client.stopAllEndpoints()
        idle()
        assertTrue(sel.isFinishing)
    }

    @Test
    fun contactsGoAsOneVCardThenSendAndBackDisconnects() {
        // Registers the contacts authority, so the screen's contact queries hit these rows.
        val rows = provider("com.android.contacts")
        rows.add(Contacts.CONTENT_URI, arrayOf("_id", "display_name", "has_phone_number"),
            arrayOf(1, "Ann", "1"), arrayOf(2, "Bob", "0"), arrayOf(3, "Cy", "1"))
        // Phone rows are keyed by contact_id as a string; Rows.query filters on that column.
        rows.add(Phone.CONTENT_URI, arrayOf("contact_id", "data1"), arrayOf("1", "111"), arrayOf("3", "333"))
        // Marks the connection as live without a peer, so the screen opens and stays open.
        NearbyHelper.connected = true
        val sel = start(ActivitySelectData::class.java)
        val contacts = sel.binding.recyclerview.row(4)
        // Tapping the contacts row first shows the contact_msg dialog; yes leads to the
        // READ_CONTACTS request.
        contacts.performClick()
        assertEquals(sel.getString(R.string.contact_msg), msg())
        dialog().click(R.id.btn_yes)
        val request = shadowOf(sel).lastRequestedPermission
        assertEquals(listOf(READ_CONTACTS), request.requestedPermissions.toList())
        grant(READ_CONTACTS)
        // Robolectric does not deliver the permission answer, so the test passes it to the screen
        // by hand after granting.
        sel.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Two of the three contacts load: Ann and Cy. Bob has has_phone_number "0" and no phone
        // row.
        waitFor("contacts") { ActivitySelectData.contactList.size == 2 }

        contacts.findViewById<View>(R.id.checkbox).performClick()
        sel.binding.btnSend.performClick()
        idle()
        assertEquals(ActivitySending::class.java.name, shadowOf(sel).nextStartedActivity.component?.className)
        // single() shows that all ticked contacts travel as one file.
        val vcard = ActivitySelectData.allSelectedFiles.single().file
        // Each contact gives one vCard 2.1 block, in the order Ann then Cy. The N field carries
        // the name followed by a space.
        assertEquals(listOf("Ann" to "111", "Cy" to "333").joinToString("") { (n, t) ->
            "BEGIN:VCARD\nVERSION:2.1\nN:;$n ;;;\nFN:$n\nTEL;CELL:$t\nEND:VCARD\n" }, vcard.readText())

        // Back asks whether to disconnect; yes finishes the screen.
        sel.binding.toolbar.btnBack.performClick()
        assertEquals(sel.getString(R.string.disconnect_msg), msg())
        dialog().click(R.id.btn_yes)
        assertTrue(sel.isFinishing)
    }

    @Test
    fun sameNamedFilesOfTwoFoldersStayApartAndAppsFoldersListFiles() {
        // Two folders, A and B, each hold a 10-byte r.pdf, registered as documents.
        val docs = listOf("A", "B").map { file(it, "r.pdf", 10).also { f -> FilesUtility.addFileToList(f.path, MEDIA_TYPE.DOCS) } }
        // Opens the folder list for a type, enters the folder at that position, ticks the first
        // file and confirms it.
        fun tickIn(type: String, folder: Int): ActivityListFiles {
            val folders = start(ActivityListFolders::class.java, Intent(app, ActivityListFolders::class.java).putExtra("type", type))
            folders.binding.recyclerview.row(folder).performClick()
            val files = follow(folders, ActivityListFiles::class.java)
            files.binding.recyclerview.row(0).findViewById<View>(R.id.checkbox).performClick()
            files.binding.btnSend.performClick()
            return files
        }
        tickIn("Documents", 0)
        tickIn("Documents", 1)
        // Both r.pdf files are selected at once, so the selection does not key files by name
        // alone.
        assertEquals(docs.toSet(), ActivityListFolders.selection.values.map { it.file }.toSet())
        // Ticking A's file again removes it, leaving only B's.
        tickIn("Documents", 0)
        assertEquals(1, ActivityListFolders.selection.size)
        // The Apps type lists its files with AdapterFiles, and its pick joins the same selection,
        // making two.
        assertTrue(tickIn("Apps", 0).adapter is AdapterFiles && ActivityListFolders.selection.size == 2)
    }

    /** FilesUtility.addFileToList: files grouped by parent folder, sizes summed per type, any other type counted as a document. */
    @Test
    fun addFileToListGroupsByFolderAndTotalsPerType() {
        // Each call writes the file and registers it under the given type.
        val add = { dir: String, name: String, size: Int, type: MEDIA_TYPE? -> FilesUtility.addFileToList(file(dir, name, size).path, type) }
        add("A", "1.mp4", 10, MEDIA_TYPE.VIDEO)
        add("A", "2.mp4", 20, MEDIA_TYPE.VIDEO)
        add("B", "3.mp4", 5, MEDIA_TYPE.VIDEO)
        add("A", "s.mp3", 7, MEDIA_TYPE.AUDIO)
        add("A", "d.pdf", 3, MEDIA_TYPE.DOCS)
        add("B", "x.bin", 4, MEDIA_TYPE.OTHER)
        add("B", "y", 6, null)
        // This path is never written. It is still listed under B, with length 0.
        FilesUtility.addFileToList(File(app.filesDir, "B/gone.pdf").path, MEDIA_TYPE.DOCS)
        val (a, b) = listOf("A", "B").map { File(app.filesDir, it).path }
        fun sizes(m: Map<String, List<*>>) = m.mapValues { it.value.size }
        assertEquals(mapOf(a to 2, b to 1), sizes(FilesUtility.allVideos))
        assertEquals(mapOf(a to 1), sizes(FilesUtility.allAudios))
        // B's three documents are x.bin (OTHER), y (null type) and the missing gone.pdf.
        assertEquals(mapOf(a to 1, b to 3), sizes(FilesUtility.allDocs))
        assertTrue(FilesUtility.allPhotos.isEmpty())
        // Videos total 10 + 20 + 5 = 35, audio 7, and documents 3 + 4 + 6 + 0 = 13; photos stay 0.
        assertEquals(listOf(35L, 7L, 13L, 0L), with(FilesUtility) { listOf(totalVideos, totalAudio, totalDocs, totalPhotos) })
    }
}
