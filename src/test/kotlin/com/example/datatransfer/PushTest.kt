/*
 * Delivers intents straight to FCM_Service and inspects what NotificationManager holds afterwards.
 * A plain notification push uses Firebase's title, body and image extras and opens the splash
 * screen. A promotion uses app_url, title, short_desc, feature and icon and opens its store link.
 * Pictures are local PNG files passed as file URIs. The promotion test installs the promoted
 * package, first disabled and then enabled, and clears notifications between deliveries.
 */
package com.example.datatransfer

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.example.datatransfer.services.FCM_Service
import com.example.datatransfer.ui.ActivitySplash
import com.google.firebase.messaging.FirebaseMessagingService
import java.io.File
import java.net.ContentHandler
import java.net.URLConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** A delivered push posts the custom notification; a promotion opens its store link unless that app is installed and enabled. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushTest : AppTest() {
    companion object {
        /**
         * URLConnection accepts a content handler factory only once per JVM and throws on a second
         * call, so runCatching ignores the error when it was already set.
         */
        init {
            // as on Android, URL.getContent hands over the raw stream whatever the content type
            runCatching { URLConnection.setContentHandlerFactory { object : ContentHandler() { override fun getContent(c: URLConnection) = c.getInputStream() } } }
        }
    }

    /**
     * Getters, so each use fetches the service again.
     */
    private val manager get() = app.getSystemService(NotificationManager::class.java)
    private val notifications get() = shadowOf(manager)

    private fun deliver(vararg extras: Pair<String, String>) {
        // The service is created through Robolectric, and onStartCommand is called by hand with
        // startId 1.
        val service = Robolectric.buildService(FCM_Service::class.java).create().get()
        service.onStartCommand(Intent().apply { extras.forEach { putExtra(it.first, it.second) } }, 0, 1)
    }

    private fun picture(): String {
        val file = File(app.cacheDir, "picture.dat")
        // An 8 × 8 red PNG written to the cache.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.toURI().toString()
    }

    @Test
    fun notificationMessagePostsItsViewsAndOpensTheSplash() {
        deliver(FirebaseMessagingService.EXTRA_TITLE to "News", FirebaseMessagingService.EXTRA_BODY to "Version 7 is out",
            FirebaseMessagingService.EXTRA_IMAGE to picture())
        // Exactly one notification is posted. Its RemoteViews are inflated into a throwaway
        // FrameLayout so the texts and image can be read.
        val posted = notifications.allNotifications.single()
        val views = posted.contentView.apply(app, FrameLayout(app))
        assertEquals("News", views.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("Version 7 is out", views.findViewById<TextView>(R.id.tv_body).text)
        assertNotNull(views.findViewById<ImageView>(R.id.iv_feature).drawable)
        // Tapping the notification opens ActivitySplash.
        assertEquals(ActivitySplash::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun pushWithoutBodyOrStoreLinkPostsNothing() {
        // A title with no body and a promotion with no app_url each post nothing.
        deliver(FirebaseMessagingService.EXTRA_TITLE to "News")
        deliver("title" to "Try it", "short_desc" to "A game")
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun promotionOpensTheStoreUnlessThatAppIsInstalledAndEnabled() {
        val url = "https://play.google.com/store/apps/details?id=com.other.app&hl=en"
        val promotion = arrayOf("app_url" to url, "title" to "Try it", "short_desc" to "A game", "feature" to picture(), "icon" to picture())
        deliver(*promotion)
        val posted = notifications.allNotifications.single()
        assertEquals(url, shadowOf(posted.contentIntent).savedIntent.data.toString())
        // The tap's PendingIntent is immutable and views the full store URL, query included.
        assertTrue(shadowOf(posted.contentIntent).isImmutable)
        assertNotNull(posted.contentView.apply(app, FrameLayout(app)).findViewById<ImageView>(R.id.icon).drawable)

        // An installed but disabled app still counts as not installed, so the promotion is posted
        // again.
        val installed = PackageInfo().apply {
            packageName = "com.other.app"
            applicationInfo = ApplicationInfo().apply { packageName = "com.other.app"; enabled = false }
        }
        shadowOf(app.packageManager).installPackage(installed)
        manager.cancelAll()
        deliver(*promotion)
        assertEquals(1, notifications.allNotifications.size)

        // Once the app is enabled, the same promotion posts nothing.
        app.packageManager.setApplicationEnabledSetting("com.other.app", android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0)
        manager.cancelAll()
        deliver(*promotion)
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
