/*
 * Walks the permissions screen through storage, location, Bluetooth and nearby Wi-Fi, then checks
 * its Next button. Home's Old and New buttons both open this screen while all-files access is off.
 * Storage and app settings go through startActivityForResult and come back with RESULT_CANCELED.
 * Their buttons are still expected to turn granted, so the screen must re-check the real grant
 * state rather than trust the result code.
 */
package com.example.datatransfer

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_ADVERTISE
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.Manifest.permission.NEARBY_WIFI_DEVICES
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import com.example.datatransfer.ui.ActivityHome
import com.example.datatransfer.ui.ActivityPermissions
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The permissions screen asks for each permission, greys out granted ones, offers settings after a permanent denial. */
class PermissionsTest : AppTest() {
    /**
     * Both settings intents carry this package URI.
     */
    private val pkg = Uri.parse("package:com.example.datatransfer")

    /**
     * Clicks the button, checks the request code and permission list the screen asked for, then
     * feeds back a matching result.
     */
    private fun ActivityPermissions.ask(btn: Button, code: Int, vararg perms: String, granted: Boolean = true) {
        btn.performClick()
        val req = shadowOf(this).lastRequestedPermission
        assertEquals(code, req.requestCode)
        assertArrayEquals(perms, req.requestedPermissions)
        // Grants are applied before the result is delivered, so any re-check of permission state
        // sees them.
        if (granted) grant(*perms)
        // The result arrays mirror the requested permissions: either all granted or all denied.
        onRequestPermissionsResult(code, arrayOf(*perms), IntArray(perms.size) { if (granted) PERMISSION_GRANTED else PERMISSION_DENIED })
        idle()
    }

    /**
     * A granted button shows the granted text, is disabled and is dimmed to half alpha; all three
     * must hold.
     */
    private fun Button.isGranted() = text == context.getString(R.string.granted) && !isEnabled && alpha == 0.5f

    @Test
    fun eachButtonAsksAndNextClosesOnlyWhenAllAreGranted() {
        storageAccess(false)
        val home = start(ActivityHome::class.java)
        home.binding.btnOld.performClick()
        assertEquals(ActivityPermissions::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        home.binding.btnNew.performClick()
        val p = follow(home, ActivityPermissions::class.java)
        val b = p.binding

        // Storage opens the all-files access settings page for this package instead of making a
        // runtime request.
        b.btnStorage.performClick()
        val settings = shadowOf(p).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.action)
        assertEquals(pkg, settings.data)
        storageAccess(true)
        shadowOf(p).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertTrue(b.btnStorage.isGranted())

        p.ask(b.btnLocation, 101, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        assertTrue(b.btnLocation.isGranted())

        // With a rationale allowed for BLUETOOTH_CONNECT, the Bluetooth denial is not permanent,
        // so no dialog is shown.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(BLUETOOTH_CONNECT, true)
        p.ask(b.btnBlue, 103, BLUETOOTH_CONNECT, BLUETOOTH_ADVERTISE, BLUETOOTH_SCAN, granted = false)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        // Nearby has no rationale flag, so its denial counts as permanent and the settings dialog
        // with the nearby_denied message appears.
        p.ask(b.btnNearby, 102, NEARBY_WIFI_DEVICES, granted = false)
        assertFalse(b.btnNearby.isGranted())
        assertEquals(p.getString(R.string.nearby_denied), dialog().findViewById<TextView>(R.id.tv_msg).text.toString())
        dialog().click(R.id.btn_yes)
        val appSettings = shadowOf(p).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.action)
        assertEquals(pkg, appSettings.data)

        // Next with any permission still missing only toasts allow_all and keeps the screen open.
        b.btnNext.performClick()
        assertEquals(p.getString(R.string.allow_all), ShadowToast.getTextOfLatestToast())
        assertFalse(p.isFinishing)

        grant(NEARBY_WIFI_DEVICES)
        // Returning from app settings after the grant updates the Nearby button.
        shadowOf(p).receiveResult(appSettings, Activity.RESULT_CANCELED, null)
        assertTrue(b.btnNearby.isGranted())
        p.ask(b.btnBlue, 103, BLUETOOTH_CONNECT, BLUETOOTH_ADVERTISE, BLUETOOTH_SCAN)
        assertTrue(b.btnBlue.isGranted())
        // Once all four are granted, Next finishes the screen.
        b.btnNext.performClick()
        assertTrue(p.isFinishing)
    }
}
