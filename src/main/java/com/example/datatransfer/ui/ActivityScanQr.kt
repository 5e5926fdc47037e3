/*
 * Runs the QR scanning screen that turns a scanned code into a Nearby Connections connection.
 * onCreate sets up a back-camera scanner and starts discovery through NearbyHelper. Each decoded
 * text is looked up in NearbyHelper.hashMap; a match stores the endpoint id, requests a connection
 * with callback and opens the connecting dialog. callback accepts the initiated connection, then
 * either sets NearbyHelper.connected and switches the dialog to its success state through
 * setConnected, or closes the dialog on failure. The dialog's button opens ActivitySelectData and
 * finishes this screen, while the camera preview starts in onResume and is released in onPause.
 */
package com.example.datatransfer.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.budiyev.android.codescanner.ScanMode
import com.example.datatransfer.R
import com.example.datatransfer.ads.AdConstants
import com.example.datatransfer.ads.AdsController
import com.example.datatransfer.databinding.ActivityqrScanBinding
import com.example.datatransfer.databinding.DialogConnectingBinding
import com.example.datatransfer.services.NearbyHelper
import com.google.android.gms.nearby.connection.ConnectionInfo
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback
import com.google.android.gms.nearby.connection.ConnectionResolution

class ActivityScanQr : AppCompatActivity() {
    val TAG = "QR_SCAN"
    lateinit var binding: ActivityqrScanBinding
    lateinit var dialog: Dialog
    lateinit var dialogBinding: DialogConnectingBinding
    /**
     * Assigned in onCreate, and onResume and onPause use it, so they depend on onCreate having run
     * first.
     */
    lateinit var codeScanner: CodeScanner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityqrScanBinding.inflate(layoutInflater)

        setContentView(binding.root)
        binding.toolbar.btnBack.setOnClickListener { onBackPressed() }
        binding.toolbar.tvTitle.text = getString(R.string.scan_qr)

        codeScanner = CodeScanner(this, binding.scannerView)
        codeScanner.camera = CodeScanner.CAMERA_BACK
        codeScanner.formats = CodeScanner.ALL_FORMATS
        codeScanner.autoFocusMode = AutoFocusMode.SAFE
        // SINGLE mode delivers one decode result; a tap on the scanner restarts the preview.
        codeScanner.scanMode = ScanMode.SINGLE
        codeScanner.isAutoFocusEnabled = true
        codeScanner.isFlashEnabled = false
        // The scanned text is the key of a discovered endpoint
        codeScanner.decodeCallback = DecodeCallback { result ->
            runOnUiThread {

                NearbyHelper.hashMap[result.text]?.let { endpoint ->
                    NearbyHelper.remoteEndPointID = endpoint.id
                    // showConnecting must follow this call, because setConnected reads dialogBinding
                    // and only showConnecting assigns it.
                    NearbyHelper.connectToDevice(endpoint, callback)
                    showConnecting()
                } ?: run {
                    // A text with no entry in the map, such as a code read before discovery has
                    // found that device, only shows this Toast.
                    Toast.makeText(this, "NOT FOUND : ${result.text}", Toast.LENGTH_LONG).show()
                }

            }

        }
        codeScanner.errorCallback = ErrorCallback {
            runOnUiThread {
                Toast.makeText(
                    this, "Camera initialization error: ${it.message}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        binding.scannerView.setOnClickListener { codeScanner.startPreview() }

        // Discovery starts here, after the scanner is set up, so codes can be matched against
        // endpoints as they are found.
        NearbyHelper.startDiscovering()
        AdsController.showBanner(AdConstants.QR_SCAN_BANNER, binding.toolbar.framelayout)
    }

    /**
     * Built along with the activity, so it already exists when the decode callback passes it to
     * connectToDevice.
     */
    val callback: ConnectionLifecycleCallback = object : ConnectionLifecycleCallback() {
        override fun onConnectionInitiated(endPointID: String, connectionInfo: ConnectionInfo) {
            Log.e(TAG, "onConnectionInitiated: " + connectionInfo.endpointName)
            // Every initiated connection is accepted without checking connectionInfo.
            NearbyHelper.acceptConnection(endPointID)
        }

        override fun onConnectionResult(id: String, result: ConnectionResolution) {
            // Replaces the id stored at decode time with the id this result reports.
            NearbyHelper.remoteEndPointID = id
            // On failure the dialog closes, and a tap on the scanner scans again.
            if (result.status.isSuccess) {
                NearbyHelper.connected = true
                setConnected()
            } else {
                dialog.dismiss()
                Toast.makeText(this@ActivityScanQr, "Connection failed", Toast.LENGTH_LONG).show()
            }
            Log.e(TAG, "onConnectionResult: $id")
        }

        override fun onDisconnected(endpointId: String) {
            // Passes the disconnect on to the transfer listener NearbyHelper holds; when none is
            // set, nothing happens.
            NearbyHelper.transferListener?.onDisconnected()
        }
    }

    /**
     * Each call creates a new Dialog and binding and overwrites both fields, which setConnected
     * and onConnectionResult then use.
     */
    fun showConnecting() {
        dialog = Dialog(this, R.style.dialog_custom)
        dialogBinding = DialogConnectingBinding.inflate(dialog.layoutInflater)

        dialog.setContentView(dialogBinding.root)
        dialogBinding.btnYes.setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this, ActivitySelectData::class.java))
            finish()
        }
        dialog.show()

    }

    fun setConnected() {
        dialogBinding.tvMsg.visibility = View.GONE
        dialogBinding.tvTitle.text = getString(R.string.con_success)
        dialogBinding.btnYes.visibility = View.VISIBLE
        // Clears the listeners on the animation view before the success animation is loaded and
        // played.
        dialogBinding.lottiev.removeAllAnimatorListeners()
        dialogBinding.lottiev.setAnimation(R.raw.qr_generated_lot)
        dialogBinding.lottiev.playAnimation()
    }

    // The camera is held only while this screen is in front.
    override fun onResume() {
        super.onResume()
        codeScanner.startPreview()
    }

    override fun onPause() {
        // Resources are released before super.onPause, so the camera is freed while this activity
        // is still the one pausing.
        codeScanner.releaseResources()
        super.onPause()
    }

}
