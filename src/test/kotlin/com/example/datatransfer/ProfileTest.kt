/*
 * Checks the profile screen as opened from Home, its gallery crop, and the file size formatter. A
 * save goes Home picture click, then ActivityProfile started for a result with from_splash false,
 * then Next finishes with RESULT_OK, then the result is delivered back to Home, which shows the
 * saved name and date. GraphicsMode NATIVE gives real bitmap decoding, compression and cropping,
 * so sizes and files can be checked.
 */
package com.example.datatransfer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import com.eldazo.screencaster.other.Utils
import com.example.datatransfer.ui.ActivityHome
import com.example.datatransfer.ui.ActivityProfile
import com.example.datatransfer.utils.PrefUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The profile screen saves the name for Home and crops a gallery picture into the profile picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest : AppTest() {
    @Test
    fun nameLongerThanOneCharacterIsSavedAndShownOnHome() {
        PrefUtil.addSting("DEVICE", "Old")
        val home = start(ActivityHome::class.java)
        // Runs one full save round trip with the given name.
        fun save(name: String) {
            home.binding.profileImgv.performClick()
            val req = shadowOf(home).nextStartedActivityForResult.intent
            assertEquals(ActivityProfile::class.java.name, req.component?.className)
            // The default is true, so this passes only if the extra is present and false.
            assertFalse(req.getBooleanExtra("from_splash", true))
            val profile = start(ActivityProfile::class.java, req)
            profile.binding.etName.setText(name)
            profile.binding.btnNext.performClick()
            assertTrue(profile.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(profile).resultCode)
            shadowOf(home).receiveResult(req, Activity.RESULT_OK, null)
        }
        // A one-character name is not saved: Home keeps Old and no date preference is written,
        // even though the screen still finishes with RESULT_OK.
        save("A")
        assertEquals("Old", home.binding.tvName.text.toString())
        assertNull(PrefUtil.getSting("date", null))
        save("Alice")
        // A longer name stores today's date under date, in the same pattern Home shows after
        // last_update.
        val today = SimpleDateFormat("MMM ,dd,yyyy").format(Date())
        assertEquals(today, PrefUtil.getSting("date", null))
        assertEquals("Alice", home.binding.tvName.text.toString())
        assertEquals(home.getString(R.string.last_update) + " " + today, home.binding.tvLastup.text.toString())
    }

    @Test
    fun galleryPictureIsCroppedToTheProfilePicture() {
        val png = File(app.cacheDir, "pick.png")
        // The picture is 60 × 40, so a square crop must come out 40 × 40.
        png.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val p = start(ActivityProfile::class.java, Intent().putExtra("from_splash", false))
        p.binding.btnGallery.performClick()
        val pick = shadowOf(p).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", pick.action to pick.type)
        // The pick result carries a file URI to the PNG, and the screen shows it in the crop
        // container.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        assertEquals(View.VISIBLE, p.binding.cropContainer.visibility)

        p.binding.btnCrop.performClick()
        // The test waits until the crop container is hidden, which marks the crop as finished.
        waitFor("crop") { p.binding.cropContainer.visibility == View.GONE }
        val bmp = (p.binding.profileImgv.drawable as BitmapDrawable).bitmap
        assertEquals(40 to 40, bmp.width to bmp.height)
        // The crop is also written to user.jpg in internal storage.
        assertTrue(File(app.filesDir, "user.jpg").length() > 0)
    }

    @Test
    fun fileSizesAreShownInBinaryUnits() {
        // Worked cases: 0 gives plain 0 with no unit; 1023 stays in bytes with a grouping comma;
        // 1536 is 1.5 kB; 5,242,880 is exactly 5 MB. The units therefore step by 1024.
        assertEquals(listOf("0", "1,023 B", "1.5 kB", "5 MB"), listOf(0L, 1023L, 1536L, 5_242_880L).map { Utils.formatFileSize(it) })
    }
}
