/*
 * Runs the home screen: a drawer with share, rate and policy entries, a profile header, send and
 * receive buttons, and an exit dialog on back. Each flow button first calls arePermissionsAllowed.
 * If that fails it opens ActivityPermissions; otherwise it shows an interstitial whose callback
 * starts ActivityReceiver or ActivitySender. On the first onResume with storage permission,
 * loadFiles runs the FilesUtility loaders on the IO dispatcher behind a non-cancelable dialog.
 * ActivityProfile is launched for a result so that RESULT_OK refreshes the header through
 * updateProfile.
 */
package com.example.datatransfer.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import com.example.datatransfer.R
import com.example.datatransfer.adapters.MenuAdapter
import com.example.datatransfer.ads.AdConstants
import com.example.datatransfer.ads.AdsController
import com.example.datatransfer.databinding.ActivityHomeBinding
import com.example.datatransfer.databinding.DialogLoadingFiilesBinding
import com.example.datatransfer.databinding.ExitDialogBinding
import com.example.datatransfer.interfaces.MyListener
import com.example.datatransfer.models.MenuItem
import com.example.datatransfer.utils.FilesUtility
import com.example.datatransfer.utils.PrefUtil
import com.eldazo.screencaster.other.Utils
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActivityHome : AppCompatActivity() {

    /**
     * This is registered as a property initializer, so it runs during construction, before the
     * activity starts, which the Activity Result API requires.
     */
    private val imageLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                updateProfile()
            }
        }

    lateinit var binding: ActivityHomeBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Each MenuItem's third argument is the id matched in the click listener; the shown label
        // comes from string resources, so translating it does not affect dispatch.
        val items = ArrayList<MenuItem>()
        items.add(
            MenuItem(
                R.drawable.ic_share,
                getString(R.string.share),
                "Share"
            )
        )
        items.add(
            MenuItem(
                R.drawable.ic_rate, getString(R.string.rate),
                "Rate"
            )
        )
        items.add(
            MenuItem(
                R.drawable.ic_policy, getString(R.string.policy),
                "Policy"
            )
        )

        val menuAdapterListener = object : MyListener {
            override fun onClicked(p: Int, data: Any) {
                val item = data as MenuItem

                // An id with no branch does nothing, but the drawer still closes afterwards.
                when (item.id) {
                    "Share" -> {
                        Utils.shareApp(this@ActivityHome)
                    }

                    "Rate" -> {
                        Utils.rateApp(this@ActivityHome)
                    }

                    "Policy" -> {
                        Utils.startAct(this@ActivityHome, ActivityPolicy::class.java)
                    }
                }

                binding.root.closeDrawer(GravityCompat.START)
            }
        }
        val menuAdapter = MenuAdapter(this, items, menuAdapterListener)
        binding.recyclerviewMenu.adapter = menuAdapter

        binding.btnMenu.setOnClickListener {
            // binding.root is the drawer layout, so open() here and closeDrawer(START) elsewhere
            // act on the same drawer.
            binding.root.open()
        }

        binding.btnClose.setOnClickListener {
            binding.root.closeDrawer(GravityCompat.START)
        }

        binding.btnNew.setOnClickListener {
            if (arePermissionsAllowed()) {
                // The receive screen starts from the ad's callback rather than directly, so
                // navigation waits for the ad call to finish.
                AdsController.showInter(AdConstants.NEW_PHONE_INTER) {
                    Utils.startAct(this, ActivityReceiver::class.java)
                }
            } else {
                Utils.startAct(this, ActivityPermissions::class.java)
            }
        }
        binding.btnOld.setOnClickListener {
            if (arePermissionsAllowed()) {
                AdsController.showInter(AdConstants.OLD_PHONE_INTER) {
                    Utils.startAct(this, ActivitySender::class.java)
                }
            } else {
                Utils.startAct(this, ActivityPermissions::class.java)
            }
        }
        binding.profileImgv.setOnClickListener {
            val intent = Intent(this, ActivityProfile::class.java)
            intent.putExtra("from_splash", false)
            imageLauncher.launch(intent)
        }

        AdsController.showBanner(AdConstants.HOME_BANNER,binding.framelayout)
        updateProfile()
    }

    fun updateProfile() {
        // Falls back to Build.DEVICE when no "DEVICE" preference is stored.
        val deviceName = PrefUtil.getSting("DEVICE", Build.DEVICE)
        val imageBitmap = Utils.getProfile(this)
        binding.tvName.text = deviceName
        binding.profileImgv.setImageBitmap(imageBitmap)
        val currentDate = Date()
        // Today's date in this pattern is used only when no "date" preference exists; a stored
        // value is shown unchanged.
        val dateFormat = SimpleDateFormat("MMM ,dd,yyyy")
        binding.tvLastup.text =
            getString(R.string.last_update) + " " + PrefUtil.getSting("date", dateFormat.format(currentDate))

    }

    /**
     * Checks run in order and stop at the first missing permission. NEARBY_WIFI_DEVICES is
     * required only above S_V2, and BLUETOOTH_CONNECT from S on.
     */
    fun arePermissionsAllowed(): Boolean {
        if (!Utils.hasStoragePerms(this)) return false
        if (!Utils.hasPerm(this, Manifest.permission.ACCESS_FINE_LOCATION)) return false
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2
            && !Utils.hasPerm(this, Manifest.permission.NEARBY_WIFI_DEVICES)
        ) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && !Utils.hasPerm(this, Manifest.permission.BLUETOOTH_CONNECT)
        ) return false
        return true
    }

    /**
     * Back never closes this screen directly; it always goes through the exit dialog.
     */
    override fun onBackPressed() {
         showExit()
    }

    fun showExit() {
        val dialog = Dialog(this, R.style.dialog_custom)
        val binding = ExitDialogBinding.inflate(dialog.layoutInflater)
        dialog.setContentView(binding.root)
        binding.btnRate.setOnClickListener { Utils.rateApp(this) }
        binding.btnYes.setOnClickListener {
            dialog.dismiss()
            // finishAffinity closes this activity and those below it in the task, not just this
            // one.
            finishAffinity()
        }
        binding.btnNo.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }


    /**
     * Assigned only by showLoading. The delayed callback in loadFiles reads it, so showLoading
     * must run before that callback fires.
     */
    lateinit var dialog: Dialog
    fun loadFiles() {
       showLoading()
        lifecycleScope.launch {
            // The loaders run one after another on the IO dispatcher. Contacts load only when
            // READ_CONTACTS is granted, so the other loaders still run without it.
            withContext(Dispatchers.IO) {

                FilesUtility.loadMedia(this@ActivityHome, FilesUtility.MEDIA_TYPE.VIDEO)
                FilesUtility.loadMedia(this@ActivityHome, FilesUtility.MEDIA_TYPE.AUDIO)
                FilesUtility.loadMedia(this@ActivityHome, FilesUtility.MEDIA_TYPE.IMAGE)
                FilesUtility.loadDocs(this@ActivityHome)
                val context = applicationContext
                if (Utils.hasPerm(context, Manifest.permission.READ_CONTACTS))
                    FilesUtility.loadContacts(context)

                withContext(Dispatchers.Main) {
                    // Keep the loading dialog visible a little longer before closing it
                    binding.root.postDelayed( {
                        // The isShowing check skips a dialog that is already gone; any dismiss
                        // error is caught and logged.
                        if (dialog.isShowing) {
                            try {
                                dialog.dismiss()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    },3000)
                }
            }
        }

    }

    fun showLoading() {
        dialog = Dialog(this, R.style.dialog_custom)
        val binding = DialogLoadingFiilesBinding.inflate(dialog.layoutInflater)
        dialog.setContentView(binding.root)
        dialog.setCancelable(false)
        dialog.show()
    }
    /**
     * The flag is set before loadFiles starts, so later resumes do not reload. It is a plain
     * field, so a recreated activity loads again.
     */
    var filesLoaded = false
    override fun onResume() {
        super.onResume()
        // Without storage permission, loading waits for a later onResume, such as after returning
        // from ActivityPermissions.
        if (!filesLoaded && Utils.hasStoragePerms(this)) {
            filesLoaded = true
            loadFiles()
        }
    }
}
