/*
 * Holds one process-wide Nearby Connections client used to find a peer, connect to it and exchange
 * payloads. init must run first: it creates the client once and sets the advertised name and the
 * listener. startDiscovering and stopAll quietly do nothing before init, while the other calls
 * throw. Found endpoints collect in hashMap and go to the listener. Connections accepted through
 * acceptConnection deliver payloads to payloadCallback, which hands byte payloads to the listener
 * as text and other payloads as they are.
 */
package com.example.datatransfer.services

import android.content.Context
import android.os.Build
import android.util.Log
import com.example.datatransfer.models.EndpointItem
import com.example.datatransfer.utils.PrefUtil
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.connection.AdvertisingOptions
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback
import com.google.android.gms.nearby.connection.ConnectionsClient
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo
import com.google.android.gms.nearby.connection.DiscoveryOptions
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback
import com.google.android.gms.nearby.connection.Payload
import com.google.android.gms.nearby.connection.PayloadCallback
import com.google.android.gms.nearby.connection.PayloadTransferUpdate
import com.google.android.gms.nearby.connection.Strategy
import kotlin.text.Charsets.UTF_8

object NearbyHelper {
    lateinit var connectionsClient: ConnectionsClient
    var S_ID = "com.phone.clone.smart.switch.copy.all.data.phoneclone.data.transfer"
    var strategy = Strategy.P2P_POINT_TO_POINT
    var name = Build.MODEL
    /**
     * Keyed by endpoint name. onEndpointLost leaves entries in place, so a lost endpoint stays
     * listed.
     */
    val hashMap = HashMap<String, EndpointItem>()
    var TAG = "SERVICe"
    /**
     * sendSomething and stopAll act on this endpoint only while it is non-null.
     */
    var remoteEndPointID: String? = null

    var connected = false
    var disconnectAction: Runnable? = null
    var transferListener: TransferListener? = null

    fun init(context: Context, transferListener: TransferListener?) {
        // Repeated init calls keep the first client and only refresh the name and listener.
        if (!NearbyHelper::connectionsClient.isInitialized)
            connectionsClient = Nearby.getConnectionsClient(context)
        // Replaces the Build.MODEL value with the stored "DEVICE" preference, falling back to
        // Build.DEVICE.
        name = PrefUtil.getSting("DEVICE", Build.DEVICE)
        this.transferListener = transferListener
    }

    fun startDiscovering() {
        if (!NearbyHelper::connectionsClient.isInitialized)
            return
        // Stopping first makes a repeated call restart discovery rather than fail because
        // discovery is already running.
        connectionsClient.stopDiscovery()
        connectionsClient.startDiscovery(
            S_ID,
            discoveryCallback,
            DiscoveryOptions.Builder().setStrategy(strategy).build()
        ).addOnSuccessListener {
        }.addOnFailureListener {
            it.printStackTrace()
        }
    }

    fun startAdvertising(lifecycleCallback: ConnectionLifecycleCallback?) {
        // This method has no isInitialized guard, so calling it before init throws. A null
        // lifecycleCallback also throws at the !! below.
        connectionsClient.stopAdvertising()
        connectionsClient.startAdvertising(
            name,
            S_ID,
            lifecycleCallback!!,
            AdvertisingOptions.Builder().setStrategy(strategy).build()
        ).addOnFailureListener {
            it.printStackTrace()
        }
            .addOnSuccessListener {
                Log.e("TAG", "advertising: $name")
            }
    }

    fun connectToDevice(endpointItem: EndpointItem, callback: ConnectionLifecycleCallback?) {
        // A null callback throws a NullPointerException here, before any request is made.
        connectionsClient.requestConnection(name, endpointItem.id, callback!!)

    }

    fun acceptConnection(endpointID: String?) {
        // Incoming data from this endpoint reaches the listener only through payloadCallback,
        // which is attached here.
        connectionsClient.acceptConnection(endpointID!!, payloadCallback)

    }

    fun rejectConnection(id: String) {
        connectionsClient.rejectConnection(id)

    }

    fun sendSomething(payload: Payload) {
        if (remoteEndPointID != null)
            connectionsClient.sendPayload(remoteEndPointID!!, payload)
    }


    val discoveryCallback: EndpointDiscoveryCallback = object : EndpointDiscoveryCallback() {
        override fun onEndpointFound(endpointId: String, info: DiscoveredEndpointInfo) {
            Log.e(TAG, "onEndpointFound: ${info.endpointName}")
            // An unknown name yields null, which never equals endpointId, so first sightings are
            // always added.
            if (hashMap[info.endpointName]?.id != endpointId) {
                // Keyed by endpoint name, so two devices with the same name share one entry; a
                // repeated report of the same endpoint changes nothing. The listener receives this
                // live map itself.
                hashMap[info.endpointName] = EndpointItem(info.endpointName, endpointId)
                if (transferListener != null) {
                    transferListener?.onDevicesUpdated(hashMap)
                }
            }
        }

        override fun onEndpointLost(endpointId: String) {
        }
    }

    private val payloadCallback: PayloadCallback = object : PayloadCallback() {
        override fun onPayloadReceived(endpointId: String, payload: Payload) {
            if (payload.type == Payload.Type.BYTES) {
                // A single byte message can fire more than one callback. "SEND" leads to
                // onStarted("") and then onMessage("SEND"). A message containing "TOTAL_FILES"
                // leads to onStarted with the full text and then onMessage.
                if (transferListener != null && String(
                        payload.asBytes()!!,
                        UTF_8
                    ).contains("TOTAL_FILES")
                ) {
                    transferListener?.onStarted(String(payload.asBytes()!!, UTF_8))
                }

                if (transferListener != null && String(payload.asBytes()!!, UTF_8) == "SEND") {
                    transferListener?.onStarted()
                }

                if (transferListener != null) {
                    transferListener?.onMessage(String(payload.asBytes()!!, UTF_8))
                }

                Log.e(TAG, "onPayloadReceived: ${String(payload.asBytes()!!, UTF_8)}")

            } else {
                if (transferListener != null) {
                    // File and stream payloads are passed on whole. Their progress arrives
                    // separately through onPayloadTransferUpdate.
                    transferListener?.onReceived(payload)
                }
            }
        }

        override fun onPayloadTransferUpdate(
            endpointId: String,
            payloadTransferUpdate: PayloadTransferUpdate
        ) {
            if (transferListener != null) {
                // Receives progress updates for every payload on the connection, whatever its
                // type.
                transferListener?.onUpdate(payloadTransferUpdate)
            }
        }
    }


    /**
     * Does nothing before init. remoteEndPointID is left set after the disconnect.
     */
    fun stopAll() {
        if (NearbyHelper::connectionsClient.isInitialized) {
            connectionsClient.stopAdvertising()
            connectionsClient.stopDiscovery()
            connectionsClient.stopAllEndpoints()
            if (remoteEndPointID != null)
                connectionsClient.disconnectFromEndpoint(remoteEndPointID!!)
        }
    }

    interface TransferListener {
        fun onStarted(msg: String = "") {
        }

        fun onUpdate(transferUpdate: PayloadTransferUpdate) {

        }


        fun onReceived(payload: Payload) {

        }

        fun onDevicesUpdated(devices: HashMap<String, EndpointItem>) {

        }

        fun onMessage(msg: String) {

        }

        /**
         * This default implementation changes NearbyHelper state. It runs the pending
         * disconnectAction at most once and then clears it, so a later disconnect does not repeat
         * it. An override that does not call it skips all of this.
         */
        fun onDisconnected() {
            connected = false
            if (disconnectAction != null) {
                disconnectAction!!.run()
            }
            disconnectAction = null
        }
    }




}
