/*
 * Base of the Robolectric tests. It provides helpers that start screens, follow started intents,
 * grant permissions and run the main looper. It also provides content providers that serve given
 * rows, and a Peer that plays the other phone on its own connections client. App state is held in
 * statics that outlive a test within the process. The @After hook therefore stops every peer and
 * resets NearbyHelper, the selection lists, FilesUtility's maps and totals, PrefUtil's
 * preferences, every AdConstants string and the two system properties. Peers must come from peer()
 * so that the hook can stop them.
 */
package com.example.datatransfer

import android.app.Activity
import android.app.AppOpsManager
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.view.View
import com.example.datatransfer.ads.AdConstants
import com.example.datatransfer.services.NearbyHelper
import com.example.datatransfer.ui.ActivityListFolders
import com.example.datatransfer.ui.ActivityReceiving
import com.example.datatransfer.ui.ActivitySelectData
import com.example.datatransfer.ui.ActivitySending
import com.example.datatransfer.utils.FilesUtility
import com.example.datatransfer.utils.PrefUtil
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.connection.AdvertisingOptions
import com.google.android.gms.nearby.connection.ConnectionInfo
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback
import com.google.android.gms.nearby.connection.ConnectionResolution
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo
import com.google.android.gms.nearby.connection.DiscoveryOptions
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback
import com.google.android.gms.nearby.connection.Payload
import com.google.android.gms.nearby.connection.PayloadCallback
import com.google.android.gms.nearby.connection.PayloadTransferUpdate
import com.google.android.gms.nearby.connection.Strategy
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** Base of the app's tests: Robolectric hosts the app from its manifest; after each test the app's statics are reset. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: AppClass get() = RuntimeEnvironment.getApplication() as AppClass
    private val peers = ArrayList<Peer>()
    /**
     * Snapshots every static String field of AdConstants when the test instance is built, before
     * the test body runs; clearAppState writes these values back.
     */
    private val adConstants = AdConstants::class.java.declaredFields.filter { it.type == String::class.java }
        .onEach { it.isAccessible = true }.associateWith { it.get(null) }

    /**
     * Runs every task already due on the main looper; tasks posted with a delay wait.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Moves the looper clock forward by ms and runs the delayed tasks that fall due.
     */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until cond holds, while the app's background threads do their work. */
    fun waitFor(what: String, cond: () -> Boolean) {
        // Gives up after 10 s of wall-clock time; check throws IllegalStateException naming what.
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // The sleep lets background threads finish work, and the idle runs whatever they
            // posted back to the main thread.
            Thread.sleep(10)
            idle()
        }
    }

    /** The phone's shared storage volume. */
    @Before
    fun addStorageVolume() {
        ShadowEnvironment.addExternalDir("sd")
    }

    /** All-files access as the settings screen grants or refuses it. */
    fun storageAccess(granted: Boolean) {
        // MODE_ERRORED refuses all-files access and MODE_ALLOWED grants it, for this app's uid and
        // package.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName,
            if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        )
    }

    fun grant(vararg perms: String) = shadowOf(app).grantPermissions(*perms)

    fun grantPhonePerms() {
        storageAccess(true)
        // Location, nearby Wi-Fi and Bluetooth permissions, together with storage access, let the
        // Nearby screens run.
        grant(
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.NEARBY_WIFI_DEVICES, android.Manifest.permission.BLUETOOTH_CONNECT,
            android.Manifest.permission.BLUETOOTH_ADVERTISE, android.Manifest.permission.BLUETOOTH_SCAN
        )
    }

    /**
     * setup() takes the screen through create, start, resume and visible, so its views are ready
     * to click.
     */
    fun <T : Activity> start(cls: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Starts the screen that `from` asked for last, as Android would. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // nextStartedActivity removes the intent from the queue; the assert fails if no screen or
        // a different screen was asked for.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return start(cls, intent)
    }

    /**
     * Returns the most recent dialog, which may belong to an earlier screen.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun Dialog.click(id: Int) {
        // The idle after the click runs any work the click posted, such as a dismissal or the next
        // screen's request.
        findViewById<View>(id).performClick()
        idle()
    }

    fun peer(name: String) = Peer(name).also { peers.add(it) }

    @After
    fun clearAppState() {
        // Peers are stopped before the app's helper, so both sides drop their connections.
        peers.forEach { it.stop() }
        NearbyHelper.stopAll()
        NearbyHelper.hashMap.clear()
        NearbyHelper.remoteEndPointID = null
        NearbyHelper.connected = false
        NearbyHelper.disconnectAction = null
        NearbyHelper.transferListener = null
        ActivitySelectData.allSelectedFiles.clear()
        ActivitySelectData.contactList.clear()
        ActivityListFolders.selection.clear()
        ActivitySending.sentFiles.clear()
        ActivityReceiving.receivedFiles.clear()
        FilesUtility.allVideos.clear()
        FilesUtility.allAudios.clear()
        FilesUtility.allPhotos.clear()
        FilesUtility.allDocs.clear()
        FilesUtility.totalVideos = 0
        FilesUtility.totalAudio = 0
        FilesUtility.totalPhotos = 0
        FilesUtility.totalDocs = 0
        // Assigns a fresh list rather than clearing, so no list still held by the app carries
        // over.
        FilesUtility.contactList2 = ArrayList()
        // PrefUtil keeps the first context's preferences for the process; the next test's app starts afresh
        PrefUtil::class.java.getDeclaredField("sharedPreferences").apply { isAccessible = true }.set(null, null)
        adConstants.forEach { (field, value) -> field.set(null, value) }
        System.clearProperty("firebase.remoteconfig.file")
        System.clearProperty("codescanner.frame")
    }

    /** A MediaStore or contacts provider of the phone: each uri answers the rows a test gives it. */
    class Rows : ContentProvider() {
        /**
         * Holds one cursor per uri; further add calls append rows to it.
         */
        val rows = HashMap<Uri, MatrixCursor>()

        fun add(uri: Uri, columns: Array<String>, vararg values: Array<Any?>) {
            // The columns only count on the first add for a uri.
            val c = rows.getOrPut(uri) { MatrixCursor(columns) }
            values.forEach { c.addRow(it) }
        }

        override fun query(uri: Uri, p: Array<String>?, sel: String?, args: Array<String>?, order: String?): Cursor? {
            val all = rows[uri] ?: return null
            // Only a selection naming contact_id, with arguments, is filtered. Other queries get
            // all rows, with projection and order ignored. The shared cursor is rewound before it
            // is returned, because an earlier query may have moved it.
            if (args == null || sel == null || !sel.contains("contact_id")) return all.also { it.moveToPosition(-1) }
            val out = MatrixCursor(all.columnNames)
            all.moveToPosition(-1)
            // Compares as strings, so args ["3"] picks the row whose contact_id is "3", which is
            // Cy's "333".
            while (all.moveToNext()) if (all.getString(all.getColumnIndex("contact_id")) == args[0])
                // Copies every column of the matching row as a string.
                out.addRow(Array<Any?>(all.columnCount) { all.getString(it) })
            return out
        }

        /**
         * Writes are ignored and report nothing changed.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Registers the provider under the authority, so the app's content resolver queries reach it.
     */
    fun provider(authority: String) = Rows().also { ShadowContentResolver.registerProviderInternal(authority, it) }

    /** The other phone: its own client of the Nearby stand-in; it accepts (or, told so, rejects) every connection and records what arrives. */
    inner class Peer(val name: String) {
        /**
         * Each peer gets its own connections client, separate from the app's.
         */
        val client = Nearby.getConnectionsClient(app)
        /**
         * Maps endpoint name to endpoint id, filled by discover().
         */
        val found = LinkedHashMap<String, String>()
        val messages = ArrayList<String>()
        val files = ArrayList<File>()
        val initiatedBy = ArrayList<String>()
        var endpoint: String? = null
        var resultCode = -1
        var disconnected = false
        var accept = true
        /**
         * Holds file payloads by payload id until their transfer reports success.
         */
        private val arriving = HashMap<Long, File>()

        val payloads = object : PayloadCallback() {
            override fun onPayloadReceived(id: String, payload: Payload) {
                // Byte payloads become text messages in the platform's default charset; file
                // payloads wait in arriving.
                if (payload.type == Payload.Type.BYTES) messages.add(String(payload.asBytes()!!))
                else arriving[payload.id] = payload.asFile()!!.asJavaFile()!!
            }

            override fun onPayloadTransferUpdate(id: String, update: PayloadTransferUpdate) {
                // Only a SUCCESS update moves a file into files; updates for byte payloads find
                // nothing to remove.
                if (update.status == PayloadTransferUpdate.Status.SUCCESS) arriving.remove(update.payloadId)?.let { files.add(it) }
            }
        }

        val lifecycle = object : ConnectionLifecycleCallback() {
            override fun onConnectionInitiated(id: String, info: ConnectionInfo) {
                initiatedBy.add(info.endpointName)
                if (accept) client.acceptConnection(id, payloads) else client.rejectConnection(id)
            }

            override fun onConnectionResult(id: String, result: ConnectionResolution) {
                resultCode = result.status.statusCode
                // endpoint is set only on success; after a failure it keeps any earlier value.
                if (result.status.isSuccess) endpoint = id
            }

            override fun onDisconnected(id: String) {
                disconnected = true
            }
        }

        /**
         * Uses the app's service id and point-to-point strategy, so the app's discovery finds this
         * peer.
         */
        fun advertise() = client.startAdvertising(name, NearbyHelper.S_ID, lifecycle,
            AdvertisingOptions.Builder().setStrategy(Strategy.P2P_POINT_TO_POINT).build())

        fun discover() = client.startDiscovery(NearbyHelper.S_ID, object : EndpointDiscoveryCallback() {
            override fun onEndpointFound(id: String, info: DiscoveredEndpointInfo) {
                found[info.endpointName] = id
            }

            override fun onEndpointLost(id: String) {}
        }, DiscoveryOptions.Builder().setStrategy(Strategy.P2P_POINT_TO_POINT).build())

        /**
         * getValue throws if discover() has not yet found that name.
         */
        fun connect(to: String) = client.requestConnection(name, found.getValue(to), lifecycle)

        /**
         * Throws if the peer has no connected endpoint.
         */
        fun send(text: String) = client.sendPayload(endpoint!!, Payload.fromBytes(text.toByteArray()))

        fun sendFile(file: File) = client.sendPayload(endpoint!!, Payload.fromFile(file))

        /**
         * Stops advertising, discovery and every endpoint, ending the peer's part in any
         * connection.
         */
        fun stop() {
            client.stopAdvertising()
            client.stopDiscovery()
            client.stopAllEndpoints()
        }
    }
}
