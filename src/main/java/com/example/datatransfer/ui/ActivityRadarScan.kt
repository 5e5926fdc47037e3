/*
 * Lists nearby endpoints on a circular radar screen and connects to the one the user taps. The
 * list is first filled from NearbyHelper.hashMap, and discovery then keeps the adapter current
 * through the TransferListener. A tap stores the endpoint id, asks NearbyHelper to connect using
 * callback, and opens the connecting dialog. The callback's result then either turns that dialog
 * into its success state or closes it. The dialog's button clears the shared map and hands over to
 * ActivitySelectData, so showConnecting has to run before any connection result arrives.
 */
package com.example.datatransfer.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.datatransfer.R
import com.example.datatransfer.adapters.AdapterRadar
import com.example.datatransfer.ads.AdConstants
import com.example.datatransfer.ads.AdsController
import com.example.datatransfer.databinding.ActivityRadarscanBinding
import com.example.datatransfer.databinding.DialogConnectingBinding
import com.example.datatransfer.interfaces.MyListener
import com.example.datatransfer.models.EndpointItem
import com.example.datatransfer.services.NearbyHelper
import com.google.android.gms.nearby.connection.ConnectionInfo
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback
import com.google.android.gms.nearby.connection.ConnectionResolution
import com.leshchenko.circularlayoutmanagerlib.CircularRecyclerLayoutManager

class ActivityRadarScan : AppCompatActivity() {
    lateinit var adapter: AdapterRadar
    /**
     * Local map keyed by String that is handed to the adapter. It starts as a copy of the entries
     * NearbyHelper.hashMap already holds.
     */
    val list = HashMap< String,EndpointItem>()

    val TAG = "RADAR_SCAN"
    lateinit var dialogBinding: DialogConnectingBinding
    lateinit var dialog: Dialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityRadarscanBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //back button
        binding.toolbar.btnBack.setOnClickListener { onBackPressed() }
        binding.toolbar.tvTitle.text = getString(R.string.radar_scan)

        val circularRecyclerLayoutManager = CircularRecyclerLayoutManager(
            4, 60.0, 220.0, 60.0, false, 180.0, false
        )
        binding.recyclerview.layoutManager = circularRecyclerLayoutManager
        // Seeds the radar with endpoints found earlier, so known devices appear before the new
        // discovery reports anything.
        list.putAll(NearbyHelper.hashMap)
        adapter = AdapterRadar(this, list, object : MyListener {
            override fun onClicked(position: Int, data: Any) {
                // The cast expects the adapter to pass an EndpointItem and throws
                // ClassCastException otherwise. onConnectionResult later overwrites this id with
                // the one it receives.
                NearbyHelper.remoteEndPointID = (data as EndpointItem).id
                // callback is a property initializer, so it is already built at construction even
                // though it is declared below onCreate.
                NearbyHelper.connectToDevice(data, callback)
                showConnecting()
            }
        })

        binding.recyclerview.adapter = adapter

        NearbyHelper.init(this,object : NearbyHelper.TransferListener{
            override fun onDevicesUpdated(devices:HashMap<String,EndpointItem>) {
                // Each discovery update passes the whole device map to the adapter rather than a
                // single change.
                adapter.update(devices)
            }
        })
        NearbyHelper.startDiscovering()

        binding.btnRetry.setOnClickListener {
            NearbyHelper.startDiscovering()
        }


        AdsController.showBanner(
            AdConstants.RADAR_SCAN_BANNER,
            binding.toolbar.framelayout)
    }

    /**
     * Unlike the receiving side, this callback accepts every initiated connection at once, without
     * asking the user.
     */
    val callback = object : ConnectionLifecycleCallback() {
        override fun onConnectionInitiated(endpointId: String, connectionInfo: ConnectionInfo) {
            Log.e(TAG, "onConnectionInitiated: " + connectionInfo.endpointName)
            NearbyHelper.acceptConnection(endpointId)
        }

        override fun onConnectionResult(id: String, result: ConnectionResolution) {
            NearbyHelper.remoteEndPointID = id
            // Only a successful result changes the dialog and sets connected. Other results close
            // the dialog, so another device can be tapped.
            if (result.status.isSuccess) {
                setConnected()
                NearbyHelper.connected=true
            } else {
                // dialog is lateinit and only assigned in showConnecting, so a failure that
                // arrives before any tap throws here.
                dialog.dismiss()
                Toast.makeText(this@ActivityRadarScan, "Connection failed", Toast.LENGTH_LONG).show()
            }
            Log.e(TAG, "onConnectionResult: " + id)
        }

        override fun onDisconnected(endpointId: String) {
            // The safe call means nothing happens on disconnect while NearbyHelper has no
            // transferListener set.
            NearbyHelper.transferListener?.onDisconnected()
        }
    }


    /**
     * Replaces dialog and dialogBinding on each call. setConnected uses dialogBinding, so it throws
     * if this has not run first.
     */
    fun showConnecting(){
        dialog = Dialog(this, R.style.dialog_custom)
        dialogBinding = DialogConnectingBinding.inflate(dialog.layoutInflater)

        dialog.setContentView(dialogBinding.root)
        dialog.setCancelable(false)

        dialogBinding.btnYes.setOnClickListener {
            dialog.dismiss()
            // Clearing the shared map means the next radar screen does not re-seed itself with
            // these endpoints in onCreate.
            NearbyHelper.hashMap.clear()
            startActivity(Intent(this, ActivitySelectData::class.java))
            finish()
        }
        dialog.show()
    }

    fun setConnected(){
        dialogBinding.tvMsg.visibility=View.GONE
        dialogBinding.tvTitle.text = getString(R.string.con_success)
        dialogBinding.btnYes.visibility = View.VISIBLE
        // Listeners are removed before the animation is swapped, so none of them fires for the
        // success animation.
        dialogBinding.lottiev.removeAllAnimatorListeners()
        dialogBinding.lottiev.setAnimation(R.raw.qr_generated_lot)
        dialogBinding.lottiev.playAnimation()
    }
}
