/*
 * Runs the receiving side of a transfer against a simulated peer named Old that sends text
 * messages and files. The accepted helper connects and accepts, which lands on a waiting
 * ActivityReceiving that has answered SEND. The totals helper then sends the JSON size and count,
 * which finishes the waiting screen and starts a fresh ActivityReceiving that answers SEND again.
 * Each file follows a NAME: message and is answered with NEXT, and DONE ends the transfer. Saved
 * files land under PhoneClonerPro in a folder chosen by type, and ActivityReceiving.receivedFiles
 * lists only the ones actually saved.
 */
package com.example.datatransfer

import android.os.Environment
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.TextView
import com.example.datatransfer.ui.ActivityHistory
import com.example.datatransfer.ui.ActivityReceiver
import com.example.datatransfer.ui.ActivityReceiving
import com.example.datatransfer.utils.FilesUtility
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The receiving screen saves the peer's files by type and answers its messages. */
class ReceivingTest : AppTest() {
    /**
     * Made on first use inside a test rather than when the test object is built.
     */
    private val old by lazy { peer("Old") }

    @Before
    fun mimeTypes() = mapOf("jpg" to "image/jpeg", "mp4" to "video/mp4", "mp3" to "audio/mpeg",
        "pdf" to "application/pdf", "apk" to "application/vnd.android.package-archive", "vcf" to "text/x-vcard")
        .forEach { (e, m) -> shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(e, m) }

    private fun accepted(): ActivityReceiving {
        val receiver = start(ActivityReceiver::class.java)
        old.discover()
        idle()
        // The peer connects to the only endpoint it found, and Yes accepts.
        old.connect(old.found.keys.single())
        idle()
        dialog().click(R.id.btn_yes)
        val waiting = follow(receiver, ActivityReceiving::class.java)
        idle()
        // The waiting screen shows waiting_for and has sent exactly one SEND.
        assertEquals(waiting.getString(R.string.waiting_for), waiting.binding.textView.text.toString())
        assertEquals(listOf("SEND"), old.messages)
        return waiting
    }

    private fun totals(from: ActivityReceiving, size: Long, n: Int): ActivityReceiving {
        // The JSON header gives total bytes and file count. The receiver answers with a second
        // SEND and opens a new ActivityReceiving.
        old.send("""{"SIZE":$size,"TOTAL_FILES":$n}""")
        idle()
        return follow(from, ActivityReceiving::class.java).also { idle() }
    }

    private fun file(name: String, text: String) = File(app.cacheDir, "out-$name").apply { writeText(text) }

    @Test
    fun savesEachFileByTypeThenDisconnects() {
        val waiting = accepted()
        // Worked totals: 15 bytes over 2 files, shown as 15 B.
        val r = totals(waiting, 15, 2)
        assertTrue(waiting.isFinishing)
        assertEquals(listOf("SEND", "SEND"), old.messages)
        assertEquals(View.VISIBLE, r.binding.linearProg.visibility)
        assertEquals("15 B", r.binding.tvTotal.text.toString())

        // A file is announced by NAME: and its name, then its bytes follow; the receiver answers
        // NEXT once they are handled.
        old.send("NAME:a.jpg")
        old.sendFile(file("a", "jpg-bytes"))
        waitFor("NEXT") { old.messages.size == 3 }
        assertEquals("NEXT", old.messages.last())
        assertEquals("1 of 2 Files", r.binding.tvCount.text.toString())
        // After a.jpg, 9 of the announced 15 bytes are in, and 9 / 15 gives 60 %.
        assertEquals("60 %", r.binding.tvProgress.text.toString())
        val root = File(Environment.getExternalStorageDirectory(), "PhoneClonerPro")
        // A .jpg goes to Images under PhoneClonerPro.
        assertEquals("jpg-bytes", File(root, "Images/a.jpg").readText())

        // A name that climbs out of its folder is not written above it, yet the receiver still
        // answers NEXT and counts the file.
        old.send("NAME:../x.txt")
        old.sendFile(file("x", "escape"))
        waitFor("NEXT") { old.messages.size == 4 }
        assertEquals("NEXT", old.messages.last())
        assertFalse(File(root, "x.txt").exists())
        assertEquals("2 of 2 Files", r.binding.tvCount.text.toString())

        // DONE shows the Open button, the success text and a dialog with an animation.
        old.send("DONE")
        idle()
        assertEquals(View.VISIBLE, r.binding.btnOpen.visibility)
        assertEquals(r.getString(R.string.transfer_successful), r.binding.textView.text.toString())
        assertTrue(dialog().isShowing && dialog().findViewById<View>(R.id.lottiev) != null)
        r.binding.btnOpen.performClick()
        // Open starts the history screen with sender false.
        assertFalse(follow(r, ActivityHistory::class.java).intent.getBooleanExtra("sender", true))

        // Back asks Disconnect first; Yes disconnects the peer and finishes the screen.
        r.onBackPressed()
        assertEquals("Disconnect", dialog().findViewById<TextView>(R.id.tv_title).text.toString())
        dialog().click(R.id.btn_yes)
        assertTrue(old.disconnected && r.isFinishing)
    }

    @Test
    fun keywordInANameIsOnlyANameAndAnUnsavedFileIsNotListed() {
        // Totals of 11 bytes over 2 files.
        val r = totals(accepted(), 11, 2)
        val root = File(Environment.getExternalStorageDirectory(), "PhoneClonerPro")
        // A name containing DONE is only a file name, not the end message. The transfer stays open
        // with Cancel visible, and the file is saved as Documents/DONE.pdf.
        old.send("NAME:DONE.pdf")
        old.sendFile(file("d", "report"))
        waitFor("NEXT") { old.messages.size == 3 }
        assertEquals(View.VISIBLE, r.binding.btnCancel.visibility)
        assertEquals("report", File(root, "Documents/DONE.pdf").readText())

        // A folder already sits where b.jpg would go, so that file cannot be saved. NEXT still
        // comes back, but receivedFiles lists only DONE.pdf.
        File(root, "Images/b.jpg/kept.txt").apply { parentFile!!.mkdirs() }.writeText("a folder holds the name")
        old.send("NAME:b.jpg")
        old.sendFile(file("b", "photo"))
        waitFor("NEXT") { old.messages.size == 4 }
        assertEquals(listOf(File(root, "Documents/DONE.pdf")), ActivityReceiving.receivedFiles)
    }

    @Test
    fun peerCancelOrConfirmedCancelStops() {
        val waiting = accepted()
        // CANCEL from the peer while waiting shows transfer_cancelled.
        old.send("CANCEL")
        idle()
        assertEquals(waiting.getString(R.string.transfer_cancelled), waiting.binding.textView.text.toString())

        val r = totals(waiting, 5, 1)
        // Cancel asks for confirmation. Yes sends CANCEL to the peer and shows transfer_cancelled,
        // and the screen finishes only once the peer stops.
        r.binding.btnCancel.performClick()
        dialog().click(R.id.btn_yes)
        assertEquals("CANCEL", old.messages.last())
        assertEquals(r.getString(R.string.transfer_cancelled), r.binding.textView.text.toString())
        old.stop()
        idle()
        assertTrue(r.isFinishing)
    }

    @Test
    fun typeFolderFollowsExtensionAndMime() {
        // The activity is built but not created, which is enough to call getTypeByFile.
        val r = Robolectric.buildActivity(ActivityReceiving::class.java).get()
        // apk maps to Apps and vcf to Contacts; image, video, audio and document types map by mime
        // type; an unknown or missing extension maps to Other.
        mapOf("a.apk" to "Apps", "b.vcf" to "Contacts", "c.jpg" to "Images", "d.mp4" to "Videos",
            "e.mp3" to "Audios", "f.pdf" to "Documents", "g.qqq" to "Other", "noext" to "Other")
            .forEach { (f, dir) -> assertEquals(f, dir, FilesUtility.getRootDirByType(r.getTypeByFile(f)).name) }
    }
}
