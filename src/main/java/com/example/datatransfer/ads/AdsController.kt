/*
 * Chooses Admob or LovinAds for each ad request based on a placement string, using the shared
 * activity field. A blank string or a missing activity skips the ad. Interstitial and native
 * requests need an exact "ADMOB" match, ignoring case, while banners only need "ADMOB" somewhere
 * in the name.
 */
package com.example.datatransfer.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.FrameLayout

object AdsController {

    @SuppressLint("StaticFieldLeak")
    var activity: Activity? = null

    fun showInter(btnName:String, onDismiss: Runnable?){
        // The dismiss callback still runs, so the caller's flow goes on without an ad.
        if (activity == null || btnName == ""){
            onDismiss?.run()
            return
        }

        if (btnName.equals("ADMOB", ignoreCase = true)) {
            Admob.showInter(activity!!, onDismiss, true)
        } else {
            LovinAds.showAd(activity,onDismiss)
        }
    }

    fun showBanner(placementName:String, frameLayout: FrameLayout){
        if (placementName == ""){
            frameLayout.visibility = View.GONE
            return
        }

        // Banners match on substring. For example, "admob_banner" goes to Admob here, but
        // "admob_inter" passed to showInter goes to LovinAds.
        if (placementName.contains("ADMOB",true)){
            Admob.loadBanner(frameLayout, activity!!)
        }else{
            LovinAds.loadBanner(frameLayout)
        }
    }

    fun showNative(placementName: String,frameLayout: FrameLayout){
        // Unlike showBanner, an empty name leaves the frame's visibility unchanged.
        if (placementName == ""){
            return
        }
        if (placementName.equals("ADMOB", ignoreCase = true)){
            Admob.showloadNative(frameLayout)
        }else{
            LovinAds.showNative(frameLayout)
        }
    }

}
