/*
 * Shows one button per permission group (storage, location, nearby Wi-Fi, Bluetooth) and greys out
 * each button whose permission is already held, both in onCreate and whenever a request comes
 * back. The answer to a runtime request arrives in onRequestPermissionsResult. That method records
 * the group in btn. If the permission is still missing and shouldShowRequestPermissionRationale
 * returns false, it offers a dialog that opens the app details settings through resultStorage. The
 * resultStorage callback reads btn to decide which button to re-check, so btn must be set before
 * that launcher fires. Next finishes the activity only once arePermissionsAllowed passes.
 */
package com.example.datatransfer.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.example.datatransfer.R
import com.example.datatransfer.databinding.ActivityPermissionsBinding
import com.eldazo.screencaster.other.Utils

class ActivityPermissions : AppCompatActivity() {
    /**
     * Set in onCreate; both launcher callbacks and disableBtn read it, so they rely on onCreate
     * having inflated the layout first.
     */
    lateinit var binding: ActivityPermissionsBinding

    /**
     * Receives the return from the all-files-access settings screen opened by the storage button
     * above Q. The result code is not used; storage access is queried again instead. It is
     * registered during construction, before the activity reaches STARTED, as the Activity Result
     * API requires.
     */
    val resultlauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { result ->
            if (Utils.hasStoragePerms(this)) {
                val btnStorage = binding.btnStorage
                btnStorage.alpha = 0.5f
                btnStorage.isEnabled = false
                btnStorage.text = getString(R.string.granted)
            }
        }


    /**
     * Only the first entry of each array is checked when deciding whether a group is granted, so
     * order matters: for example, perm_location[0] is ACCESS_FINE_LOCATION, and COARSE alone does
     * not grey out the location button.
     */
    val perm_storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    val perm_location = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    val perm_nearby = arrayOf(
        Manifest.permission.NEARBY_WIFI_DEVICES
    )


    val perm_bluetooth = arrayOf(
        Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.BLUETOOTH_ADVERTISE,
        Manifest.permission.BLUETOOTH_SCAN
    )

    /**
     * Passed to Utils.askPerms and matched again in onRequestPermissionsResult to tell which group
     * answered, so the four values must stay distinct.
     */
    val STORAGE_REQUEST_CODE = 100
    val LOCATION_REQUEST_CODE = 101
    val NEARBY_REQUEST_CODE = 102
    val BLUETOOTH_REQUEST_CODE = 103

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPermissionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnClose.setOnClickListener {
            onBackPressed()
        }

        binding.btnStorage.setOnClickListener {
            // Above Q (API 29), storage is granted from the system all-files-access screen for
            // this package instead of a runtime dialog. On API 29 and lower,
            // WRITE_EXTERNAL_STORAGE is requested at runtime under STORAGE_REQUEST_CODE.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.data = Uri.parse("package:" + this.packageName);
                // launch throws if no activity handles the settings action; the exception is only
                // printed and the button stays enabled.
                try {
                    resultlauncher.launch(intent)
                }catch (e : Exception){
                    e.printStackTrace()
                }
            }else{
                Utils.askPerms(this, perm_storage, STORAGE_REQUEST_CODE)
            }
        }
        binding.btnNearby.setOnClickListener {
            // On API 33 and later (above S_V2), this button asks for NEARBY_WIFI_DEVICES. Below
            // that, it asks for the Bluetooth group under BLUETOOTH_REQUEST_CODE, so the answer is
            // handled by the Bluetooth branch of onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2)
                Utils.askPerms(this, perm_nearby, NEARBY_REQUEST_CODE)
            else
                Utils.askPerms(this, perm_bluetooth, BLUETOOTH_REQUEST_CODE)
        }
        binding.btnBlue.setOnClickListener {
            Utils.askPerms(this, perm_bluetooth, BLUETOOTH_REQUEST_CODE)
        }
        binding.btnLocation.setOnClickListener {
            Utils.askPerms(this, perm_location, LOCATION_REQUEST_CODE)
        }

        // Below S (API 31), the nearby and Bluetooth rows are hidden, so their buttons cannot be
        // pressed there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            binding.relNearby.visibility = View.GONE
            binding.relBlue.visibility = View.GONE
        }

        // Initial state: every group already satisfied is greyed out, leaving only missing ones
        // pressable.
        if (Utils.hasStoragePerms(this)) {
            disableBtn(binding.btnStorage)
        }
        if (Utils.hasPerm(this, perm_location[0])) {
            disableBtn(binding.btnLocation)
        }
        // NEARBY_WIFI_DEVICES was added in API 33, so it is only checked above S_V2; on API 31 and
        // 32, btnNearby starts enabled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            if (Utils.hasPerm(this, perm_nearby[0])) {
                disableBtn(binding.btnNearby)
            }
        }

        if (Utils.hasPerm(this, perm_bluetooth[0])) {
            disableBtn(binding.btnBlue)
        }
        // If anything arePermissionsAllowed demands is missing, a toast asks the user to allow all
        // and the activity stays open.
        binding.btnNext.setOnClickListener(View.OnClickListener {
            if (arePermissionsAllowed()){
                finish()
            }else{
                Utils.toast(
                    this,
                    getString(R.string.allow_all),
                    false
                )
            }
        })
    }

    /**
     * Shared by onCreate, resultStorage and onRequestPermissionsResult to mark a group as granted;
     * disabling the button stops the same request from being sent again.
     */
    fun disableBtn(btn: Button) {
        btn.alpha = 0.5f
        btn.isEnabled = false
        btn.text = getString(R.string.granted)
    }

    /**
     * Identifies which permission group the latest runtime result belonged to.
     */
    enum class BTN {
        STORAGE, LOCATION, NEARBY, BLUETOOTH
    }

    /**
     * Written by onRequestPermissionsResult before its dialog can launch resultStorage, and read
     * by that launcher's callback; it starts as STORAGE.
     */
    var btn = BTN.STORAGE

    // Re-checks the permission selected by btn after returning from the app settings screen
    val resultStorage: ActivityResultLauncher<Intent> =
        registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult())
        { result ->
            when (btn) {
                BTN.STORAGE -> {
                    if (Utils.hasStoragePerms(this)) {
                        disableBtn(binding.btnStorage)
                    }
                }
                BTN.LOCATION -> {
                    if (Utils.hasPerm(this, perm_location[0])) {
                        disableBtn(binding.btnLocation)
                    }
                }
                BTN.NEARBY -> {
                    if (Utils.hasPerm(this, perm_nearby[0])) {
                        disableBtn(binding.btnNearby)
                    }
                }
                BTN.BLUETOOTH -> {
                    if (Utils.hasPerm(this, perm_bluetooth[0])) {
                        disableBtn(binding.btnBlue)
                    }
                }
            }
        }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each branch sets btn, then greys the button if the group's first permission is now held.
        // Trace: location is denied with rationale false, so a location_denied dialog appears; it
        // opens settings, and on return resultStorage sees btn = LOCATION and re-checks
        // ACCESS_FINE_LOCATION. When a rationale is due, nothing happens and the button stays
        // enabled.
        if (requestCode == STORAGE_REQUEST_CODE) {
            btn = BTN.STORAGE
            if (Utils.hasPerm(this, perm_storage[0])) {
                disableBtn(binding.btnStorage)
            } else if (!shouldShowRequestPermissionRationale(perm_storage[0])) {
                // The settings action goes through resultStorage rather than resultlauncher, so
                // the return re-checks whichever group btn names.
                Utils.showDialog(this, getString(R.string.storage_denied), null, {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + this.packageName);
                    resultStorage.launch(intent)
                })
            }
        } else if (requestCode == LOCATION_REQUEST_CODE) {
            btn = BTN.LOCATION
            if (Utils.hasPerm(this, perm_location[0])) {
                disableBtn(binding.btnLocation)
            } else if (!shouldShowRequestPermissionRationale(perm_location[0])) {
                Utils.showDialog(this, getString(R.string.location_denied), null, {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + this.packageName);
                    resultStorage.launch(intent)
                })
            }
        } else if (requestCode == NEARBY_REQUEST_CODE) {
            btn = BTN.NEARBY
            if (Utils.hasPerm(this, perm_nearby[0])) {
                disableBtn(binding.btnNearby)
            } else if (!shouldShowRequestPermissionRationale(perm_nearby[0])) {
                Utils.showDialog(this, getString(R.string.nearby_denied), null, {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + this.packageName);
                    resultStorage.launch(intent)
                })
            }
        } else if (requestCode == BLUETOOTH_REQUEST_CODE) {
            btn = BTN.BLUETOOTH
            if (Utils.hasPerm(this, perm_bluetooth[0])) {
                disableBtn(binding.btnBlue)
            } else if (!shouldShowRequestPermissionRationale(perm_bluetooth[0])) {
                Utils.showDialog(this, getString(R.string.bluet_denied), null, {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + this.packageName);
                    resultStorage.launch(intent)
                })
            }
        }
    }

    /**
     * Requires storage and fine location. NEARBY_WIFI_DEVICES is required only when SDK_INT > 32,
     * and BLUETOOTH_CONNECT only when SDK_INT > 30, where the Bluetooth row is shown.
     */
    fun arePermissionsAllowed(): Boolean {
        // Checks run in order and stop at the first missing permission. For example, on API 31 or
        // 32 only storage, fine location and then BLUETOOTH_CONNECT are consulted, and the result
        // of the last check is returned directly.
        if (!Utils.hasStoragePerms(this)) {
            return false
        }
        if (!Utils.hasPerm(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return false
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            if (!Utils.hasPerm(this, Manifest.permission.NEARBY_WIFI_DEVICES)) {
                return false
            }
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            return Utils.hasPerm(this, Manifest.permission.BLUETOOTH_CONNECT)
        }
        return true
    }
}
