/*
 * Starts the app the way the launcher would and follows the splash screen's two buttons. Before
 * any activity starts, the application must already be subscribed to a Firebase topic named after
 * the package and have AppLovin initialized. The launcher activity is looked up through the
 * package manager rather than named, so the manifest decides it. The second test calls the
 * application's onCreate twice to show that the first device name saved is kept.
 */
package com.example.datatransfer

import android.content.Intent
import android.provider.Settings
import android.view.View
import com.applovin.sdk.AppLovinSdk
import com.example.datatransfer.ui.ActivityHome
import com.example.datatransfer.ui.ActivityPolicy
import com.example.datatransfer.utils.PrefUtil
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The README's start command: the host starts AppClass, then the manifest's launcher, and Next goes Home. */
class LaunchTest : AppTest() {
    @Test
    fun launcherShowsNextAfterSixSecondsThenGoesHome() {
        assertTrue(FirebaseMessaging.getInstance().topics.contains(app.packageName))
        assertTrue(AppLovinSdk.getInstance(app).isInitialized)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails if the manifest declares no launcher activity or more than one.
        val name = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name
        val splash = Robolectric.buildActivity(Class.forName(name).asSubclass(android.app.Activity::class.java), launcher).setup().get()
        val next = splash.findViewById<View>(R.id.btn_next)
        // Next is still hidden at 5 s and appears, enabled, once the sixth second has passed.
        advance(5_000)
        assertEquals(View.GONE, next.visibility)
        advance(1_000)
        assertTrue(next.visibility == View.VISIBLE && next.isEnabled)

        splash.findViewById<View>(R.id.btn_policy).performClick()
        // Policy opens on top of the splash, and its back button finishes it.
        val policy = follow(splash, ActivityPolicy::class.java)
        policy.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(policy.isFinishing)

        next.performClick()
        val home = follow(splash, ActivityHome::class.java)
        assertTrue(splash.isFinishing)
        // Home shows the stored DEVICE name, falling back to Build.DEVICE when none is stored.
        assertEquals(PrefUtil.getSting("DEVICE", android.os.Build.DEVICE), home.binding.tvName.text.toString())
    }

    @Test
    fun deviceNameIsStoredOnlyOnce() {
        // Settings.Global.DEVICE_NAME is where the stored name comes from; renaming it and running
        // onCreate again must not overwrite the first value.
        Settings.Global.putString(app.contentResolver, Settings.Global.DEVICE_NAME, "Pixel 9")
        app.onCreate()
        Settings.Global.putString(app.contentResolver, Settings.Global.DEVICE_NAME, "Renamed")
        app.onCreate()
        assertEquals("Pixel 9", PrefUtil.getSting("DEVICE", ""))
        assertFalse(PrefUtil.getSting("DEVICE", "").isEmpty())
    }
}
