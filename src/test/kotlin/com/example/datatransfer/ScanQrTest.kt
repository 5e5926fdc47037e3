/*
 * Drives the QR scanner screen with a PNG written to the cache directory, whose path goes in the
 * codescanner.frame system property; the scanner reads that picture as its camera image. frame()
 * must run before the scanner starts or rescans, because each scan reads whatever file the
 * property names at that moment. A Peer advertises as the new phone. The tests check the connected
 * dialog, the "NOT FOUND" toast for a name no device has, the camera error for an unreadable file,
 * and rescans on tap and on resume.
 */
package com.example.datatransfer

import android.Manifest.permission.CAMERA
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.example.datatransfer.services.NearbyHelper
import com.example.datatransfer.ui.ActivityScanQr
import com.example.datatransfer.ui.ActivitySelectData
import com.example.datatransfer.ui.ActivitySender
import com.example.datatransfer.utils.QrManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The scanner decodes a QR frame naming a found device and connects to it; unknown codes and camera errors toast. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanQrTest : AppTest() {
    /** The new phone's code as ActivityReceiver shows it: white modules on the image view's backdrop colour. */
    private fun frame(text: String) {
        val bmp = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
        Canvas(bmp).apply {
            drawColor(app.getColor(R.color.dark_main))
            drawBitmap(QrManager.createQRCode(text, 512, Color.WHITE), 0f, 0f, null)
        }
        val f = File(app.cacheDir, "frame.png")
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("codescanner.frame", f.path)
    }

    /**
     * The toast appears only after the scan's work comes back to the main looper, so this polls.
     * It matches on a prefix.
     */
    private fun toast(start: String) = waitFor("toast $start") { ShadowToast.getTextOfLatestToast()?.startsWith(start) == true }

    @Test
    fun scannedDeviceNameConnectsAndOpensSelectData() {
        // Camera permission is granted first; without it the sender shows its camera dialog
        // instead of opening the scanner.
        grant(CAMERA)
        val peer = peer("NewPhone").apply { advertise() }
        val sender = start(ActivitySender::class.java)
        // Idling lets the sender's discovery find NewPhone, so the scanned name matches a found
        // device.
        idle()
        frame("NewPhone")
        sender.findViewById<View>(R.id.btn_qrscan).performClick()
        val scan = follow(sender, ActivityScanQr::class.java)
        // The yes button becomes visible only once the connection result has arrived.
        waitFor("connected dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_yes)?.visibility == View.VISIBLE }
        assertEquals(scan.getString(R.string.con_success), dialog().findViewById<TextView>(R.id.tv_title).text)
        // The peer sets endpoint only on a successful connection result.
        assertTrue(peer.endpoint != null)
        dialog().click(R.id.btn_yes)
        follow(scan, ActivitySelectData::class.java)
        assertTrue(scan.isFinishing)
    }

    @Test
    fun unknownCodeAndCameraErrorToast() {
        frame("Stranger")
        // No peer advertises "Stranger", so the decoded name matches no found device.
        start(ActivityScanQr::class.java)
        toast("NOT FOUND : Stranger")
        // This file is never written, so reading the frame fails and the camera error toast
        // follows.
        System.setProperty("codescanner.frame", File(app.cacheDir, "none.png").path)
        start(ActivityScanQr::class.java)
        toast("Camera initialization error: No camera: cannot read a picture")
    }

    @Test
    fun tapScansAgainAfterUnknownCodeOrRejectionAndResumeRescans() {
        // With accept false, the first connection attempt is rejected by the peer.
        val peer = peer("NewPhone").apply { accept = false; advertise() }
        // NearbyHelper is set up directly because no sender screen runs in this test.
        NearbyHelper.init(app, null)
        frame("Stranger")
        val scan = Robolectric.buildActivity(ActivityScanQr::class.java).setup()
        toast("NOT FOUND : Stranger")
        frame("NewPhone")
        // A tap rescans and now reads NewPhone. The peer rejects the connection, so a failure
        // toast shows and the dialog stays hidden.
        scan.get().binding.scannerView.performClick()
        toast("Connection failed")
        assertTrue(!dialog().isShowing)

        peer.accept = true
        // Pausing and resuming makes the scanner read the same frame again; this time the peer
        // accepts.
        scan.pause().resume()
        waitFor("connected dialog") { dialog().findViewById<View>(R.id.btn_yes).visibility == View.VISIBLE }
        assertTrue(peer.endpoint != null)
    }
}
