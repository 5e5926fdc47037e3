/*
 * Walks from Home's old-phone button into the sender, checks that discovery found the advertising
 * peer, and opens the radar screen. It then takes the QR button's camera permission path twice. A
 * refusal leads to a second dialog and the app details settings screen, and coming back from there
 * without the permission starts no scanner. A grant opens the scanner. grantPhonePerms() runs
 * first so the sender can discover.
 */
package com.example.datatransfer

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.example.datatransfer.services.NearbyHelper
import com.example.datatransfer.ui.ActivityHome
import com.example.datatransfer.ui.ActivityRadarScan
import com.example.datatransfer.ui.ActivityScanQr
import com.example.datatransfer.ui.ActivitySender
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Old phone on Home opens the sender, which discovers; Radar and QR scan (camera permission first) open their screens. */
class SenderTest : AppTest() {
    @Test
    fun oldPhoneDiscoversAndOpensRadarAndScanner() {
        grantPhonePerms()
        peer("NewPhone").advertise()
        val home = start(ActivityHome::class.java)
        home.binding.btnOld.performClick()
        val sender = follow(home, ActivitySender::class.java)
        idle()
        // NearbyHelper.hashMap is keyed by endpoint name, and the found entry carries that name.
        assertEquals("NewPhone", NearbyHelper.hashMap["NewPhone"]?.name)
        sender.findViewById<View>(R.id.btn_radar).performClick()
        follow(sender, ActivityRadarScan::class.java)

        val shadow = shadowOf(sender)
        // Each round taps the QR button, confirms the camera dialog and delivers the permission
        // answer by hand, since Robolectric does not.
        fun askCamera(granted: Boolean) {
            sender.findViewById<View>(R.id.btn_qrscan).performClick()
            idle()
            assertEquals(sender.getString(R.string.camera_msg), dialog().findViewById<TextView>(R.id.tv_msg).text)
            dialog().click(R.id.btn_yes)
            val request = shadow.lastRequestedPermission
            assertEquals(listOf(CAMERA), request.requestedPermissions.toList())
            // The permission is granted before the answer is delivered, so any check the screen
            // makes agrees with the result.
            if (granted) grant(CAMERA)
            val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            sender.onRequestPermissionsResult(request.requestCode, arrayOf(CAMERA), intArrayOf(result))
        }
        askCamera(false)
        // After the refusal a second dialog offers the settings screen; yes opens app details for
        // this package.
        dialog().click(R.id.btn_yes)
        val settings = shadow.nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        // Returning with RESULT_CANCELED, and still without the permission, must not start the
        // scanner. nextStartedActivity may be null here, hence the safe calls.
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertNotEquals(ActivityScanQr::class.java.name, shadow.nextStartedActivity?.component?.className)

        // On a grant the scanner opens at once, with no settings step.
        askCamera(true)
        assertEquals(ActivityScanQr::class.java.name, shadow.nextStartedActivity.component?.className)
    }
}
