/*
 * Shows a splash screen whose Next button appears after a six-second wait. Tapping Next shows an
 * interstitial ad, then opens ActivityHome and closes the splash. A policy button opens
 * ActivityPolicy at any time.
 */
package com.example.datatransfer.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.example.datatransfer.R
import com.example.datatransfer.ads.AdConstants
import com.example.datatransfer.ads.AdsController
import com.example.datatransfer.databinding.ActivitySplashBinding
import com.eldazo.screencaster.other.Utils

class ActivitySplash : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // The delay is 6000 ms; until it ends, only the spinner shows and Next stays hidden.
        binding.root.postDelayed({
            binding.progressCircular.visibility = View.GONE
            binding.btnNext.isEnabled = true
            binding.btnNext.visibility = View.VISIBLE
        }, 6000)

        binding.btnNext.setOnClickListener {
            AdsController.showInter(AdConstants.SPLASH_INTER){
                Utils.startAct(this, ActivityHome::class.java)
                // finish() runs after the start, so Back from ActivityHome does not return to the
                // splash.
                finish()
            }
        }
        binding.btnPolicy.setOnClickListener {
            Utils.startAct(this, ActivityPolicy::class.java)

        }
    }

    fun loadBanner() {
        AdsController.showBanner(AdConstants.SPLASH_BANNER, findViewById<FrameLayout>(R.id.framelayout))
    }
}
