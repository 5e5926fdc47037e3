/*
 * Runs the receiving side, which shows a QR code for this device and accepts incoming connections
 * after asking the user. Generating the code first shows an interstitial, then a dialog whose
 * animation switches to a success state when it ends. Meanwhile the bitmap is built on a worker
 * thread and posted back to the main thread. On every resume the screen re-initialises
 * NearbyHelper and starts advertising with callback. The isActive flag, set in onResume and
 * cleared in onPause, decides whether an incoming request is shown to the user or rejected.
 */
package com.example.datatransfer.ui

import android.animation.Animator
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.example.datatransfer.R
import com.example.datatransfer.ads.AdConstants
import com.example.datatransfer.ads.AdsController
import com.example.datatransfer.databinding.ActivityConnectionRBinding
import com.example.datatransfer.databinding.DialogGenerateqrBinding
import com.example.datatransfer.services.NearbyHelper
import com.example.datatransfer.utils.PrefUtil
import com.example.datatransfer.utils.QrManager
import com.google.android.gms.nearby.connection.ConnectionInfo
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback
import com.google.android.gms.nearby.connection.ConnectionResolution
import com.eldazo.screencaster.other.Utils
import java.util.concurrent.Executors

class ActivityReceiver : AppCompatActivity() {
    lateinit var binding: ActivityConnectionRBinding

    val TAG = "RECEIVER_SIDE"
    /**
     * This flag is true only between onResume and onPause, and callback reads it to decide how to
     * handle a request.
     */
    var isActive = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConnectionRBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //back button
        binding.toolbar.btnBack.setOnClickListener {
            onBackPressed()
        }
        binding.toolbar.tvTitle.text = getString(R.string.new_phone)
        binding.btnGenerate.setOnClickListener {
            // The dialog and the QR generation start only from the interstitial's completion
            // lambda.
            AdsController.showInter(AdConstants.GENERATE_QR_INTER) {
                showDialog()
            }
        }

        AdsController.showBanner(
            AdConstants.NEW_PHONE_BANNER,
            binding.toolbar.framelayout)
    }


    fun showDialog() {
        val dialog = Dialog(this, R.style.dialog_custom)
        val dialogBinding = DialogGenerateqrBinding.inflate(dialog.layoutInflater)
        dialog.setContentView(dialogBinding.root)

        // When the first animation ends, the listener swaps in the success animation. It removes
        // itself first, because otherwise the end of the second animation would run this block
        // again.
        dialogBinding.lottiev.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                binding.tv1.text = getString(R.string.regenerate)
                dialogBinding.tvMsg.visibility = View.GONE
                dialogBinding.tvTitle.text = getString(R.string.gen_success)
                dialogBinding.btnYes.visibility = View.VISIBLE
                dialogBinding.lottiev.removeAllAnimatorListeners()
                dialogBinding.lottiev.setAnimation(R.raw.qr_generated_lot)
                dialogBinding.lottiev.playAnimation()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
        dialogBinding.lottiev.playAnimation()

        dialogBinding.btnYes.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()


        // A new single-thread executor is made on each call. The task shuts it down itself once
        // the UI update is posted, and shutdown lets the running task finish and frees the thread.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            // The saved "DEVICE" preference is used, and Build.DEVICE is the fallback when nothing
            // is stored.
            val deviceName = PrefUtil.getSting("DEVICE", Build.DEVICE)
            // The bitmap is built off the main thread. Only the view changes go through
            // runOnUiThread, because views must be touched on the UI thread.
            val bitmap = QrManager.createQRCode(deviceName, 512, Color.WHITE)
            runOnUiThread {
                binding.imgv.setImageBitmap(bitmap)
                binding.tv0.visibility = View.VISIBLE
            }
            executor.shutdown()
        }
    }


    override fun onResume() {
        super.onResume()
        isActive = true
        // This runs on every resume, not once in onCreate, with a fresh listener. Its onStarted
        // opens ActivityReceiving and passes the message under the key "msg".
        NearbyHelper.init(applicationContext, object :NearbyHelper.TransferListener{
            override fun onStarted(msg:String) {
                val bundle = Bundle()
                bundle.putString("msg",msg)
                Utils.startAct(this@ActivityReceiver,ActivityReceiving::class.java,bundle)
            }
        })
        // Advertising is started again on each resume with the same callback property.
        NearbyHelper.startAdvertising(callback)
    }

    val callback = object : ConnectionLifecycleCallback() {
        override fun onConnectionInitiated(endpointId: String, connectionInfo: ConnectionInfo) {
            Log.e(TAG, "onConnectionInitiated: " + connectionInfo.endpointName)
            // A request that arrives while the screen is paused is rejected without a prompt. A
            // request while it is active goes to the user through askConnectionDialog.
            if (isActive) {
                Utils.askConnectionDialog(
                    this@ActivityReceiver, connectionInfo.endpointName,
                    {
                        NearbyHelper.acceptConnection(endpointId)
                        // ActivityReceiving is opened right after accepting, here without the
                        // "msg" bundle that the onStarted path passes.
                        Utils.startAct(this@ActivityReceiver, ActivityReceiving::class.java)
                    },{
                        NearbyHelper.rejectConnection(endpointId)
                    }
                )
            } else {
                NearbyHelper.rejectConnection(endpointId)
            }
        }

        override fun onConnectionResult(id: String, result: ConnectionResolution) {
            // The endpoint id is stored whatever the result status. Unlike the radar screen, this
            // side takes no action on success or failure.
            NearbyHelper.remoteEndPointID = id
            Log.e(TAG, "onConnectionResult: " + id)
        }

        override fun onDisconnected(endpointId: String) {
            NearbyHelper.transferListener?.onDisconnected()
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        isActive = false
    }

}
