/*
 * Checks which ad network each screen's placement name selects and that a no-fill answer leaves
 * the screen working. Each case writes a placement name into the shared AdConstants field before
 * starting the screen, so the screen reads that value when it starts. The last value written stays
 * in the field for later cases.
 */
package com.example.datatransfer

import android.view.View
import com.applovin.mediation.ads.MaxAdView
import com.example.datatransfer.ads.AdConstants
import com.example.datatransfer.ui.ActivityHome
import com.example.datatransfer.ui.ActivityReceiver
import com.example.datatransfer.ui.ActivityReceiving
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Each screen's placements go to AdMob, AppLovin or nowhere, and the "no fill" answers leave the screens working. */
class AdsTest : AppTest() {
    @Test
    fun bannerPlacementPicksTheNetworkOrHidesTheFrame() {
        // ADMOB must put an AdMob AdView into the frame and MAX_HOME an AppLovin MaxAdView. The
        // exact class of the frame's first child is compared, so a subclass would fail the check.
        for ((name, cls) in listOf("ADMOB" to AdView::class.java, "MAX_HOME" to MaxAdView::class.java)) {
            AdConstants.HOME_BANNER = name
            val frame = start(ActivityHome::class.java).binding.framelayout
            // The checks run after idle, so work the screen posted to the main looper has already
            // run.
            idle()
            assertEquals(View.VISIBLE, frame.visibility)
            assertEquals(cls, frame.getChildAt(0).javaClass)
        }
        // An empty name selects no network, so the frame is hidden and has no children.
        AdConstants.HOME_BANNER = ""
        val frame = start(ActivityHome::class.java).binding.framelayout
        assertTrue(frame.visibility == View.GONE && frame.childCount == 0)
    }

    @Test
    fun interstitialContinuationRunsForEveryPlacement() {
        // Phone permissions are granted first so that btnNew goes straight to the receiver instead
        // of the permissions screen.
        grantPhonePerms()
        // The empty name, an AdMob name and an AppLovin name must each still reach
        // ActivityReceiver, so the continuation after the interstitial runs even when no ad is
        // shown.
        for (name in listOf("", "ADMOB", "MAX_NEW")) {
            AdConstants.NEW_PHONE_INTER = name
            val home = start(ActivityHome::class.java)
            home.binding.btnNew.performClick()
            idle()
            // The placement name is used as the assertion message, so a failure says which case
            // broke.
            assertEquals(name, ActivityReceiver::class.java.name, shadowOf(home).nextStartedActivity?.component?.className)
        }
    }

    @Test
    fun nativeNoFillHidesTheFrameUnlessThePlacementIsEmpty() {
        // Both named placements end with the native frame GONE after their no-fill answer, while
        // the empty placement never hides it.
        for ((name, shown) in listOf("ADMOB" to View.GONE, "MAX_NATIVE" to View.GONE, "" to View.VISIBLE)) {
            AdConstants.TRANSFER_NATIVE = name
            val frame = start(ActivityReceiving::class.java).findViewById<View>(R.id.frame_native)
            idle()
            assertEquals(name, shown, frame.visibility)
        }
    }
}
