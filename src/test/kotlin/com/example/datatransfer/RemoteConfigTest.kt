/*
 * Checks that a remote config fetch copies its values into the static AdConstants strings and that
 * ON switches start ad preloads. The fetch reads the JSON file named by the
 * firebase.remoteconfig.file system property. The first test writes that file and lets the fetch
 * answer on the main looper. The second test points the property at a file that does not exist and
 * checks that earlier values survive. AppTest restores every AdConstants string and clears the
 * property after each test, so the two tests cannot see each other's values.
 */
package com.example.datatransfer

import android.os.Looper
import android.widget.FrameLayout
import com.example.datatransfer.ads.AdConstants
import com.example.datatransfer.ads.Admob
import com.example.datatransfer.ui.ActivitySplash
import com.google.android.gms.ads.AdView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Remote config values reach AdConstants at launch; ON switches preload ads; a failed fetch keeps what was there. */
class RemoteConfigTest : AppTest() {
    @Test
    fun fetchedValuesLandInAdConstantsAndSwitchesPreload() {
        val values = File.createTempFile("remote", ".json")
        // The JSON sets three ad slots and three status switches. The test expects the
        // SELECT_FILE_INTER key to land in AdConstants.SELECT_DOC_INTER.
        values.writeText("""{"HOME_BANNER":"ADMOB","SPLASH_BANNER":"ADMOB","SELECT_FILE_INTER":"LOVIN",
            "ADMOB_APP_OPEN_STATUS":"ON","ADMOB_INTER_STATUS":"ON","PRELOAD_NATIVE":"ON"}""")
        System.setProperty("firebase.remoteconfig.file", values.path)
        // Splash is started before the fetch so the banner has a host frame (checked below).
        val splash = start(ActivitySplash::class.java)
        app.loadRemoteCFG()
        // the fetch answers on the main looper; the ad SDKs' "no fill" comes after it
        repeat(50) { if (AdConstants.HOME_BANNER != "ADMOB") shadowOf(Looper.getMainLooper()).runOneTask() }
        assertEquals("ADMOB", AdConstants.HOME_BANNER)
        assertEquals("LOVIN", AdConstants.SELECT_DOC_INTER)
        // Keys the JSON leaves out keep their earlier values, as this assert and the next one
        // show.
        assertEquals("OFF", AdConstants.APPLOVIN_INTER_STATUS)
        assertEquals("", AdConstants.SPLASH_INTER)
        assertTrue(app.appAdMan.isloading && Admob.isLoading && Admob.loadingNative)
        // The loop stops as soon as HOME_BANNER changes, rather than running a full idle. That
        // leaves the three loading flags still set for this check.
        assertTrue(splash.findViewById<FrameLayout>(R.id.framelayout).getChildAt(0) is AdView)
        idle()
        // A full idle delivers the SDKs' answers, which clear all three flags.
        assertFalse(app.appAdMan.isloading || Admob.isLoading || Admob.loadingNative)
    }

    @Test
    fun failedFetchKeepsTheValues() {
        // This value is set before the fetch, so the assert below can show that the failed fetch
        // did not overwrite it.
        AdConstants.HOME_BANNER = "ADMOB"
        System.setProperty("firebase.remoteconfig.file", File("missing.json").absolutePath)
        app.loadRemoteCFG()
        idle()
        assertEquals("ADMOB", AdConstants.HOME_BANNER)
        // The status switch keeps OFF, so no interstitial load starts.
        assertEquals("OFF", AdConstants.ADMOB_INTER_STATUS)
        assertFalse(Admob.isLoading)
    }
}
