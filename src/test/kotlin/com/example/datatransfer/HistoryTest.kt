/*
 * Checks the history screen's list and its Open button using files added to the shared
 * ActivitySending.sentFiles list. The screen is started once with nothing listed, then again with
 * the "sender" extra after two files are added. Each row's name, size text and icon come from its
 * file. Open starts an ACTION_VIEW through the app's FileProvider, or only shows a toast for an
 * APK.
 */
package com.example.datatransfer

import android.content.Intent
import android.os.Environment
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.datatransfer.ui.ActivityHistory
import com.example.datatransfer.ui.ActivitySending
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The history lists the sent files by type; Open views one through the FileProvider; an APK only toasts its path. */
class HistoryTest : AppTest() {
    @Test
    fun listsFilesAndOpensThemThroughTheFileProvider() {
        val empty = start(ActivityHistory::class.java)
        // With no files, the lottie view is shown in place of the list.
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.lottiev).visibility)

        // Robolectric's MimeTypeMap starts empty, so pdf is registered here to let the Open intent
        // carry application/pdf.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        // The file holds 2048 zero bytes, so its size column must read 2 kB.
        val pdf = File(Environment.getExternalStorageDirectory(), "notes.pdf").apply { writeBytes(ByteArray(2048)) }
        val apk = File(Environment.getExternalStorageDirectory(), "game.apk").apply { writeText("apk") }
        ActivitySending.sentFiles.addAll(listOf(pdf, apk))
        val history = start(ActivityHistory::class.java, Intent().putExtra("sender", true))
        assertEquals(View.GONE, history.findViewById<View>(R.id.lottiev).visibility)
        val list = history.findViewById<RecyclerView>(R.id.recyclerview)
        // Rows follow the order the files were added: the pdf is row 0 and the apk is row 1.
        val (pdfRow, apkRow) = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals("notes.pdf", pdfRow.findViewById<TextView>(R.id.tv_name).text)
        assertEquals("2 kB", pdfRow.findViewById<TextView>(R.id.tv_size).text)
        // createdFromResId shows which drawable resource the icon was loaded from: ic_doc for the
        // pdf and ic_apk for the apk.
        assertEquals(R.drawable.ic_doc, shadowOf(pdfRow.findViewById<ImageView>(R.id.imgv).drawable).createdFromResId)
        assertEquals(R.drawable.ic_apk, shadowOf(apkRow.findViewById<ImageView>(R.id.imgv).drawable).createdFromResId)

        pdfRow.findViewById<View>(R.id.btn_open).performClick()
        val view = shadowOf(history).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        // The data URI's authority is the package name plus .provider. Reading the URI back
        // through the content resolver returns all 2048 bytes, so it resolves to the real file.
        assertEquals(app.packageName + ".provider", view.data!!.authority)
        assertEquals(2048, app.contentResolver.openInputStream(view.data!!)!!.use { it.readBytes().size })

        apkRow.findViewById<View>(R.id.btn_open).performClick()
        // For an APK no activity is started; the toast text is the fixed prefix, a newline and the
        // absolute path.
        assertEquals("INSTALL FROM:\n" + apk.absolutePath, ShadowToast.getTextOfLatestToast())
    }
}
