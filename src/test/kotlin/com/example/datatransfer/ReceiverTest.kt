/*
 * Follows the new-phone side from Home's New button to the receiving screen, with a simulated peer
 * named Old. The receiver must advertise under the stored DEVICE name, which the peer's discovery
 * finds. Generate shows a dialog whose title moves from generating to success. The QR bitmap it
 * sets is decoded with ZXing to prove it holds that name. Incoming connection requests show a
 * dialog with the peer's name, except while the activity is paused, when they are refused without
 * one.
 */
package com.example.datatransfer

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import com.example.datatransfer.ui.ActivityHome
import com.example.datatransfer.ui.ActivityReceiver
import com.example.datatransfer.ui.ActivityReceiving
import com.example.datatransfer.utils.PrefUtil
import com.example.datatransfer.utils.QrManager
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** New phone advertises, shows the QR code of the device name and asks before accepting a connection. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiverTest : AppTest() {
    @Test
    fun newPhoneAdvertisesShowsQrAndAsksPeer() {
        grantPhonePerms()
        val name = "Pixel 9".also { PrefUtil.addSting("DEVICE", it) }
        val home = start(ActivityHome::class.java)
        // Advances the clock until Home's loading dialog closes before clicking New.
        waitFor("files loaded") { advance(100); !home.dialog.isShowing }
        home.findViewById<View>(R.id.btn_new).performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(ActivityReceiver::class.java.name, opened.component?.className)
        // The controller is kept so the test can pause and resume the receiver later.
        val rc = Robolectric.buildActivity(ActivityReceiver::class.java, opened).setup()
        val receiver = rc.get()
        val old = peer("Old")
        old.discover()
        idle()
        // The peer finds the receiver under the stored DEVICE name.
        assertTrue(old.found.containsKey(name))

        receiver.findViewById<View>(R.id.btn_generate).performClick()
        val gen = dialog()
        val title = gen.findViewById<TextView>(R.id.tv_title)
        assertEquals(receiver.getString(R.string.generating_qr_code), title.text.toString())
        // Once the title reads gen_success, the dialog's Yes button becomes visible.
        waitFor("QR success") { advance(100); title.text == receiver.getString(R.string.gen_success) }
        assertEquals(View.VISIBLE, gen.findViewById<View>(R.id.btn_yes).visibility)
        waitFor("QR image") { receiver.binding.imgv.drawable is BitmapDrawable }
        // The drawable's bitmap is copied as ARGB_8888 so its pixels can be read into an int
        // array.
        val bmp = (receiver.binding.imgv.drawable as BitmapDrawable).bitmap.copy(Bitmap.Config.ARGB_8888, false)
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        val src = RGBLuminanceSource(bmp.width, bmp.height, px)
        // The luminance is inverted before decoding, so the code must be drawn light on dark.
        assertEquals(name, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(src.invert()))).text)

        old.connect(name)
        idle()
        assertEquals("Old", dialog().findViewById<TextView>(R.id.tv_name).text.toString())
        dialog().click(R.id.btn_no)
        // Declining gives the peer result code 8004.
        assertEquals(8004, old.resultCode)

        rc.pause()
        val shown = ShadowDialog.getShownDialogs().size
        // resultCode is reset to -1 so the next check proves a fresh answer arrived while paused,
        // with no new dialog.
        old.resultCode = -1
        old.connect(name)
        idle()
        assertEquals(8004, old.resultCode)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)

        rc.resume()
        old.connect(name)
        idle()
        // Accepting gives the peer code 0 and opens ActivityReceiving.
        dialog().click(R.id.btn_yes)
        assertEquals(0, old.resultCode)
        follow(receiver, ActivityReceiving::class.java)
    }

    @Test
    fun codeWithLogoTakesTheSymbolsSizeWhenAskedForLess() {
        val logo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The requested 10 px is less than the code needs, so the result is square and wider than
        // 10.
        val code = QrManager.createQRCodeWithLogo("Pixel 9", 10, Color.WHITE, logo)
        assertTrue(code.width > 10 && code.width == code.height)
    }
}
