/*
 * Shows the old-phone screen, which offers two ways to reach the other device: a radar scan and a
 * QR scan. onCreate sets up NearbyHelper with this activity, starts discovery and connects both
 * buttons to interstitial ads. The QR path needs the camera permission. When it is held, the
 * scanner opens. Otherwise a dialog explains the need and requests it, and
 * onRequestPermissionsResult opens the scanner once it is granted. After a permanent denial it
 * offers the app settings page through resultStorage, whose result checks the permission again.
 */
package com.example.datatransfer.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.example.datatransfer.R
import com.example.datatransfer.ads.AdConstants
import com.example.datatransfer.ads.AdsController
import com.example.datatransfer.databinding.ActivityConnectionBinding
import com.example.datatransfer.services.NearbyHelper
import com.eldazo.screencaster.other.Utils

class ActivitySender : AppCompatActivity() {

    /**
     * Request code that onRequestPermissionsResult matches; any Int works as long as both places
     * use the same value.
     */
    val CODE_CAMERA = 12324
    val cam_perms = arrayOf(
        Manifest.permission.CAMERA
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityConnectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.btnBack.setOnClickListener { onBackPressed() }
        binding.toolbar.tvTitle.text = getString(R.string.old_phone)


        binding.btnRadar.setOnClickListener {
            AdsController.showInter(AdConstants.RADAR_SCAN_INTER) {

                Utils.startAct(this, ActivityRadarScan::class.java)
            }

        }



        // Init runs before startDiscovering here; ActivityScanQr calls startDiscovering again
        // without an init of its own.
        NearbyHelper.init(this@ActivitySender, null)
        NearbyHelper.startDiscovering()



        binding.btnQrscan.setOnClickListener {
            AdsController.showInter(AdConstants.SCAN_QR_INTER) {

                // The permission check runs inside the showInter callback, so it happens when the
                // ad controller invokes that block.
                if (Utils.hasPerm(this, cam_perms[0]))
                    Utils.startAct(this, ActivityScanQr::class.java)


                else {
                    Utils.showDialog(this, getString(R.string.camera_msg), getString(R.string.permission_required), {
                        Utils.askPerms(this, cam_perms, CODE_CAMERA)
                    })
                }
            }



        }
        AdsController.showBanner(AdConstants.OLD_PHONE_BANNER, binding.toolbar.framelayout)

    }


    // Returning from the app settings screen: open the scanner if the camera was granted there
    val resultStorage =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (Utils.hasPerm(this, cam_perms[0]))
                Utils.startAct(this, ActivityScanQr::class.java)
        }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CODE_CAMERA) {
            if (Utils.hasPerm(this, cam_perms[0])) {
                Utils.startAct(this, ActivityScanQr::class.java)

            } else {

                // This is false after the user chose not to be asked again, and only then is the
                // settings route offered. In any other denial nothing happens, and a later tap
                // asks again.
                if (!shouldShowRequestPermissionRationale(cam_perms[0])) {
                    Utils.showDialog(this, getString(R.string.camera_denied), null, {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.parse("package:${packageName}")
                        resultStorage.launch(intent)
                    })
                }
            }

        }
    }
}
