/*
 * Covers the Home screen: the profile name, picture and last-update line, the side drawer with its
 * three menu rows, and the exit dialog. It also covers the loading that runs when Home resumes
 * with storage access. The second test fills fake media and contacts providers, starts Home, and
 * waits on the main looper until the contact list is filled and a task is scheduled for later.
 * Advancing the clock then closes the loading dialog. FilesUtility's totals and contact list are
 * read directly once loading ends.
 */
package com.example.datatransfer

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.MediaStore
import androidx.core.view.GravityCompat
import com.example.datatransfer.ui.ActivityHome
import com.example.datatransfer.ui.ActivityPolicy
import com.example.datatransfer.utils.FilesUtility
import com.example.datatransfer.utils.PrefUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The Home screen, its drawer, its exit dialog and the file loading on resume. */
class HomeTest : AppTest() {
    /**
     * The share text, the rate row and the exit dialog's Rate button all use this store link.
     */
    private val store = "https://play.google.com/store/apps/details?id=com.example.datatransfer"

    @Test
    fun homeShowsProfileDrawerMenuAndExitDialog() {
        // The DEVICE preference is the name Home shows.
        PrefUtil.addSting("DEVICE", "Pixel Test")
        val home = start(ActivityHome::class.java)
        val b = home.binding
        assertEquals("Pixel Test", b.tvName.text.toString())
        assertNotNull((b.profileImgv.drawable as BitmapDrawable).bitmap)
        // The pattern must match the screen's own format exactly, including where the commas go.
        val today = SimpleDateFormat("MMM ,dd,yyyy").format(Date())
        assertEquals(home.getString(R.string.last_update) + " " + today, b.tvLastup.text.toString())

        b.btnMenu.performClick()
        idle()
        assertTrue(b.root.isDrawerOpen(GravityCompat.START))
        b.btnClose.performClick()
        idle()
        assertFalse(b.root.isDrawerOpen(GravityCompat.START))

        // Clicks menu row i and returns the activity it started, or null if none was started.
        fun row(i: Int): Intent? {
            b.recyclerviewMenu.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            return shadowOf(home).nextStartedActivity
        }
        // Row 0 shares text containing the store link, row 1 views the store link and row 2 opens
        // the policy screen. The view intent is compared through toUri(0) because Intent has no
        // value equality.
        val share = row(0)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(store))
        assertEquals(Intent(Intent.ACTION_VIEW, Uri.parse(store)).toUri(0), row(1)!!.toUri(0))
        assertEquals(ActivityPolicy::class.java.name, row(2)!!.component?.className)

        // Back opens the exit dialog instead of finishing. Rate opens the store, No closes the
        // dialog and keeps Home, and only Yes finishes.
        home.onBackPressed()
        dialog().click(R.id.btn_rate)
        assertEquals(Uri.parse(store), shadowOf(home).nextStartedActivity.data)
        dialog().click(R.id.btn_no)
        assertFalse(dialog().isShowing || home.isFinishing)
        home.onBackPressed()
        dialog().click(R.id.btn_yes)
        assertTrue(home.isFinishing)
    }

    @Test
    fun resumeWithStorageLoadsFilesAndContactsBehindLoadingDialog() {
        // Storage access and READ_CONTACTS are granted so that resume takes the loading path.
        storageAccess(true)
        grant(Manifest.permission.READ_CONTACTS)
        val media = provider("media")
        val cols = arrayOf("_id", "_display_name", "_data")
        // Each URI gets one row whose file is 100 × (i + 1) bytes: videos 100, audio 200, images
        // 300, files 400. The totals therefore show which query fed which total.
        listOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Files.getContentUri("external")
        ).forEachIndexed { i, uri ->
            val f = File(app.cacheDir, "f$i").apply { writeBytes(ByteArray(100 * (i + 1))) }
            media.add(uri, cols, arrayOf(i, f.name, f.path))
        }
        val contacts = provider(ContactsContract.AUTHORITY)
        contacts.add(ContactsContract.Contacts.CONTENT_URI, arrayOf("_id", "display_name", "has_phone_number"), arrayOf("7", "Ann", "1"))
        // The phone row links to contact 7 through contact_id, which gives Ann with number 555.
        contacts.add(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arrayOf("contact_id", "data1"), arrayOf("7", "555"))
        val home = start(ActivityHome::class.java)
        // The loading dialog is already showing right after start.
        assertTrue(home.dialog.isShowing)
        val main = shadowOf(Looper.getMainLooper())
        waitFor("files, contacts and the closing") {
            // The wait ends when contacts are loaded and the looper's next task is due in the
            // future: the dialog's delayed close has been posted but has not run yet.
            FilesUtility.contactList2.isNotEmpty() && main.nextScheduledTaskTime.toMillis() > SystemClock.uptimeMillis()
        }
        assertEquals(listOf(100L, 200L, 300L, 400L), with(FilesUtility) { listOf(totalVideos, totalAudio, totalPhotos, totalDocs) })
        assertEquals("Ann 555", FilesUtility.contactList2.single().let { it.name + " " + it.number })
        assertTrue(home.dialog.isShowing)
        // Advancing 3 seconds runs the delayed close; the dialog was still showing just before.
        advance(3_000)
        assertFalse(home.dialog.isShowing)
    }
}
