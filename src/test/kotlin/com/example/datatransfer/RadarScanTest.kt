/*
 * Drives the radar scan against simulated peers that advertise over the nearby connections client.
 * Early advertises before the screens start and Live while radar is open. Discovery is then
 * stopped by hand, so Late is found only after Retry. Found devices are laid out on a circle
 * around the list's centre. Tapping one opens a connecting dialog whose Yes button stays hidden
 * until the result arrives.
 */
package com.example.datatransfer

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.datatransfer.services.NearbyHelper
import com.example.datatransfer.ui.ActivityRadarScan
import com.example.datatransfer.ui.ActivitySelectData
import com.example.datatransfer.ui.ActivitySender
import kotlin.math.hypot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The radar lists found devices on a circle; a tap connects, the connected dialog opens Select data; Retry rescans. */
class RadarScanTest : AppTest() {
    @Test
    fun foundDevicesOnCircleConnectAndOpenSelectData() {
        peer("Early").advertise()
        val sender = start(ActivitySender::class.java)
        idle()
        sender.findViewById<View>(R.id.btn_radar).performClick()
        val radar = follow(sender, ActivityRadarScan::class.java)
        val list = radar.findViewById<RecyclerView>(R.id.recyclerview)
        peer("Live").advertise()
        idle()
        // With discovery stopped here, Late's advertising goes unseen until Retry.
        NearbyHelper.connectionsClient.stopDiscovery()
        peer("Late").advertise()
        advance(100)
        // Reads the device names from the rows currently laid out.
        fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_device).text.toString() }.toSet()
        assertEquals(setOf("Early", "Live"), names())
        radar.findViewById<View>(R.id.btn_retry).performClick()
        advance(100)
        assertEquals(setOf("Early", "Live", "Late"), names())
        // Distance from each row's centre to the list's centre.
        val radii = (0 until list.childCount).map { list.getChildAt(it) }
            .map { hypot((it.left + it.right) / 2.0 - list.width / 2.0, (it.top + it.bottom) / 2.0 - list.height / 2.0) }
        // All rows sit away from the centre, with radii within 2 px of each other, so they lie on
        // one circle.
        assertTrue(radii.min() > 0 && radii.max() - radii.min() < 2)

        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_device) }.first { it.text == "Early" }.performClick()
        val connecting = dialog()
        // While connecting, Yes is hidden so the user cannot go on before the result.
        assertEquals(View.GONE, connecting.findViewById<View>(R.id.btn_yes).visibility)
        idle()
        // After the result, the title reads con_success and NearbyHelper records the connection.
        assertEquals(radar.getString(R.string.con_success), connecting.findViewById<TextView>(R.id.tv_title).text)
        assertTrue(NearbyHelper.connected)
        // Yes opens Select data and finishes the radar screen.
        connecting.click(R.id.btn_yes)
        follow(radar, ActivitySelectData::class.java)
        assertTrue(radar.isFinishing)
    }

    @Test
    fun rejectedConnectionClosesTheDialog() {
        // This peer refuses the connection.
        peer("New").apply { accept = false }.advertise()
        val radar = start(ActivityRadarScan::class.java)
        advance(100)
        radar.findViewById<RecyclerView>(R.id.recyclerview).getChildAt(0).findViewById<View>(R.id.tv_device).performClick()
        val connecting = dialog()
        idle()
        // A rejection closes the dialog, leaves connected false and toasts Connection failed.
        assertTrue(!connecting.isShowing && !NearbyHelper.connected)
        assertEquals("Connection failed", ShadowToast.getTextOfLatestToast())
    }
}
