/*
 * Lets the user name the device and optionally pick and crop a profile picture. The gallery button
 * starts a content picker, and imageLauncher loads the chosen image into the crop view and reveals
 * the crop button. The crop button runs an async crop, hands the bitmap to Utils.saveProfile and
 * shows what it returns. Next shows an interstitial through AdsController, then stores the name
 * and current date in PrefUtil. Afterwards it either opens ActivityHome or returns RESULT_OK to
 * the caller.
 */
package com.example.datatransfer.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.example.datatransfer.ads.AdConstants
import com.example.datatransfer.ads.AdsController
import com.example.datatransfer.databinding.ActivityProfileBinding
import com.example.datatransfer.utils.PrefUtil
import com.isseiaoki.simplecropview.callback.CropCallback
import com.eldazo.screencaster.other.Utils
import java.text.SimpleDateFormat
import java.util.Date

class ActivityProfile : AppCompatActivity() {
    lateinit var binding: ActivityProfileBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Defaults to true, so a launch without this extra proceeds to ActivityHome rather than
        // returning a result.
        val fromSplash = intent.getBooleanExtra("from_splash", true)
        // The button is hidden and disabled before the ad so it cannot be tapped twice; nothing
        // here restores it afterwards.
        binding.btnNext.setOnClickListener { v ->
            v.visibility = View.INVISIBLE
            v.isEnabled = false

            AdsController.showInter(AdConstants.PROFILE_SAVE_INTER) {
                // A name shorter than two characters stores neither the name nor the date, but
                // navigation still happens; for example, "A" skips both PrefUtil writes.
                if (binding.etName.text.length > 1) {
                    val date = Date()
                    PrefUtil.addSting(
                        "date",
                        SimpleDateFormat("MMM ,dd,yyyy").format(date)
                    )
                    PrefUtil.addSting("DEVICE", binding.etName.text.toString())
                }
                if (fromSplash) {
                    Utils.startAct(this, ActivityHome::class.java)
                } else {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
        binding.btnGallery.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            try {
                imageLauncher.launch(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        binding.btnCrop.setOnClickListener { v ->
            v.visibility = View.GONE
            // Both callback paths clear the crop view and hide its container, and only a non-null
            // bitmap from onSuccess updates profileImgv.
            binding.cropImageView.cropAsync(object : CropCallback {
                override fun onError(e: Throwable) {
                    binding.cropImageView.setImageBitmap(null)
                    binding.cropContainer.visibility = View.GONE
                }

                override fun onSuccess(cropped: Bitmap?) {
                    binding.cropImageView.setImageBitmap(null)
                    binding.cropContainer.visibility = View.GONE
                    binding.btnCrop.visibility = View.GONE
                    if (cropped != null) {
                        binding.profileImgv.setImageBitmap(Utils.saveProfile(this@ActivityProfile, cropped))
                    }
                }
            })
        }

        AdsController.showBanner(AdConstants.PROFILE_BANNER, binding.toolbar.framelayout)
    }

    /**
     * Registered as a property initializer so it exists before the activity starts; the gallery
     * listener set in onCreate launches it.
     */
    private val imageLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        val resultCode = result.resultCode
        val data = result.data
        // A cancelled pick or a missing result intent leaves the screen unchanged. The crop view
        // is cleared before the new URI is loaded, so no earlier image shows through.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data!!
            binding.cropImageView.setImageBitmap(null)
            binding.cropContainer.visibility = View.VISIBLE
            binding.cropImageView.setImageURI(uri)
            binding.btnCrop.visibility = View.VISIBLE
        }
    }
}
