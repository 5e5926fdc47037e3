/*
 * Drives one screen through two clicks of its button against the media content provider: the first
 * click, with no rows, must log exactly one BLANK line, and the second, after two files under
 * .Statuses are added, must log one line per file in row order. Only lines under the CURSOR tag
 * are compared.
 */
package com.example.datatransfer

import android.content.ComponentName
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import com.example.datatransfer.ui.ActivityNull
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLog

/** The testing screen, started by intent, logs the MediaStore paths under WhatsApp/Media/.Statuses, or BLANK. */
class TestingScreenTest : AppTest() {
    @Test
    fun buttonLogsStatusPathsOrBlank() {
        app.packageManager.getActivityInfo(ComponentName(app, ActivityNull::class.java), 0)
        val screen = start(ActivityNull::class.java, Intent(app, ActivityNull::class.java))
        // A lambda, so each call re-reads the log at the moment of the assertion.
        val logged = { ShadowLog.getLogsForTag("CURSOR").map { it.msg } }
        screen.findViewById<View>(R.id.btn).performClick()
        assertEquals(listOf("loadVideos: BLANK"), logged())

        // Empties the first click's log so the second assertion sees only the new lines.
        ShadowLog.clear()
        val statuses = "/sdcard/WhatsApp/Media/.Statuses/"
        provider("media").add(MediaStore.Files.getContentUri("external"), arrayOf("_data", "bucket_display_name"),
            arrayOf(statuses + "a.jpg", ".Statuses"), arrayOf(statuses + "b.mp4", ".Statuses"))
        screen.findViewById<View>(R.id.btn).performClick()
        assertEquals(listOf("onCreate: ${statuses}a.jpg", "onCreate: ${statuses}b.mp4"), logged())
    }
}
