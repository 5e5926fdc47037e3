/*
 * Connects the app to a peer named New through NearbyHelper, queues two files in
 * ActivitySelectData.allSelectedFiles, and opens the sending screen. The peer then drives the
 * transfer with text messages. The screen first sends a JSON summary. Each SEND or NEXT is
 * answered with a NAME: message and then the file. A NEXT after the last file gets DONE. A CANCEL
 * from either side stops the transfer.
 */
package com.example.datatransfer

import android.app.Activity
import android.view.View
import com.example.datatransfer.models.MyFile
import com.example.datatransfer.services.NearbyHelper
import com.example.datatransfer.ui.ActivityHistory
import com.example.datatransfer.ui.ActivitySelectData
import com.example.datatransfer.ui.ActivitySending
import com.google.android.gms.nearby.connection.ConnectionInfo
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback
import com.google.android.gms.nearby.connection.ConnectionResolution
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The sending screen sends the selected files one by one as the peer asks for them. */
class SendingTest : AppTest() {
    /**
     * Lazy, so the peer is built inside the test once the app exists and is registered with
     * AppTest for stopping.
     */
    private val new by lazy { peer("New") }

    private fun sending(): ActivitySending {
        // The connection is made once per test; the second sending() call in the cancel test
        // reuses it.
        if (new.endpoint == null) {
            new.advertise()
            NearbyHelper.init(app, null)
            NearbyHelper.startDiscovering()
            idle()
            // The callback accepts the initiated connection and records the id in remoteEndPointID
            // once the result arrives.
            NearbyHelper.connectToDevice(NearbyHelper.hashMap.getValue("New"), object : ConnectionLifecycleCallback() {
                override fun onConnectionInitiated(id: String, info: ConnectionInfo) = NearbyHelper.acceptConnection(id)
                override fun onConnectionResult(id: String, r: ConnectionResolution) { NearbyHelper.remoteEndPointID = id }
                override fun onDisconnected(id: String) {}
            })
            idle()
        }
        // "first" is 5 bytes and "second file" 11 bytes, giving SIZE 16 in the summary.
        listOf("a.jpg" to "first", "b.pdf" to "second file").forEach { (n, t) ->
            ActivitySelectData.allSelectedFiles.add(MyFile(File(app.filesDir, n).apply { writeText(t) }))
        }
        // Clears the peer's log so the new screen's summary is its only message.
        new.messages.clear()
        return start(ActivitySending::class.java).also { idle() }
    }

    @Test
    fun sendsFilesOnRequestThenDone() {
        val s = sending()
        assertEquals(listOf("""{"SIZE":16,"TOTAL_FILES":2}"""), new.messages)
        new.send("SEND")
        waitFor("first file") { new.files.size == 1 }
        assertEquals("NAME:a.jpg", new.messages.last())
        assertEquals("1 of 2 Files", s.binding.tvCount.text.toString())
        // After the first file, 5 of 16 bytes are sent, which is 31.25 %, shown as "31 %".
        assertEquals("31 %", s.binding.tvProgress.text.toString())
        new.send("NEXT")
        waitFor("second file") { new.files.size == 2 }
        assertEquals("NAME:b.pdf", new.messages.last())
        assertEquals("2 of 2 Files", s.binding.tvCount.text.toString())
        assertEquals("100 %", s.binding.tvProgress.text.toString())
        assertEquals(listOf("first", "second file"), new.files.map { it.readText() })

        // A NEXT with no file left gets DONE, and the selection is emptied.
        new.send("NEXT")
        idle()
        assertEquals("DONE", new.messages.last())
        assertTrue(ActivitySelectData.allSelectedFiles.isEmpty())
        // The open button starts history with sender set to true. The dialog's yes then ends the
        // sending screen with RESULT_OK.
        s.binding.btnOpen.performClick()
        assertTrue(follow(s, ActivityHistory::class.java).intent.getBooleanExtra("sender", false))
        dialog().click(R.id.btn_yes)
        assertEquals(Activity.RESULT_OK, shadowOf(s).resultCode)
        assertTrue(s.isFinishing)
    }

    @Test
    fun cancelOrPeerCancelStopsSending() {
        val s = sending()
        new.send("SEND")
        waitFor("first file") { new.files.size == 1 }
        s.binding.btnCancel.performClick()
        dialog().click(R.id.btn_yes)
        assertEquals("CANCEL", new.messages.last())
        assertEquals(s.getString(R.string.transfer_cancelled), s.binding.textView.text.toString())
        // After the local cancel, a NEXT sends nothing more, so the peer still has one file.
        new.send("NEXT")
        idle()
        assertEquals(1, new.files.size)

        // A second sending screen runs on the same connection; this time the peer cancels before
        // asking for anything.
        val s2 = sending()
        new.send("CANCEL")
        idle()
        assertEquals(View.VISIBLE, s2.binding.btnOpen.visibility)
        assertEquals(s2.getString(R.string.transfer_cancelled), s2.binding.textView.text.toString())
        new.send("SEND")
        idle()
        assertEquals(1, new.files.size)
        // The SEND after the cancel produced no NAME message, so only the summary is logged.
        assertEquals(1, new.messages.size)
    }
}
