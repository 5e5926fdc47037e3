/*
 * Loads and shows AppLovin MAX interstitial, native and banner ads, keeping their state in this
 * shared singleton. preloadInter creates and loads one interstitial into interstitialAd. showAd
 * then shows that ad and swaps in a listener so that, once the ad is hidden or fails to display,
 * the caller's callback runs, the slot is cleared and a new preload starts. showNative reuses one
 * loader and puts each loaded ad into the given container. Every load path checks readyToLoad
 * first, so nothing loads before the SDK is initialized.
 */
package com.example.datatransfer.ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.example.datatransfer.R

object LovinAds {
    /**
     * Holds the one interstitial in use. While it is non-null, preloadInter returns early, so at
     * most one is created at a time.
     */
    var interstitialAd: MaxInterstitialAd? = null
    var isLoading = false
    var nativeAdLoader: MaxNativeAdLoader? = null
    /**
     * The native ad currently on screen, kept so it can be destroyed when a newer one arrives.
     */
    var nativeAd: MaxAd? = null
    /**
     * Set when a native load starts and cleared by either native load callback.
     */
    var loading_native = false


    fun preloadInter(activity: Activity?) {
        if (activity == null) {
            return
        }
        if (isLoading) return
        if (!readyToLoad(activity.applicationContext)) return
        if (interstitialAd != null) return
        // Only the exact value "OFF" turns interstitials off; any other value lets loading go
        // ahead.
        if (AdConstants.APPLOVIN_INTER_STATUS == "OFF") {
            return
        }
        interstitialAd = MaxInterstitialAd(activity.getString(R.string.lovin_inter), activity)
        interstitialAd?.setListener(object : MaxAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                isLoading = false
            }

            override fun onAdDisplayed(maxAd: MaxAd) {

            }

            override fun onAdHidden(maxAd: MaxAd) {
                if (interstitialAd != null) {
                    interstitialAd!!.destroy()
                }
            }

            override fun onAdClicked(maxAd: MaxAd) {

            }

            // Clearing the slot on failure lets a later preloadInter call try again.
            override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) {
                isLoading = false
                interstitialAd = null
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {

            }

        })
        interstitialAd!!.loadAd()
        isLoading = true
    }


    /**
     * With no interstitial stored, onDismiss runs at once, so the caller's flow goes on without an
     * ad.
     */
    fun showAd(
        activity: Activity?,
        onDismiss: Runnable?,
    ) {
        // A local copy allows the smart cast and stays valid after the listener sets the field to
        // null.
        val interstitialAd = interstitialAd
        if (interstitialAd == null) {
            onDismiss?.run()
            return
        }
        // This listener replaces the one set by preloadInter, so from here on only these callbacks
        // fire for this ad.
        interstitialAd.setListener(object : MaxAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {

            }

            override fun onAdDisplayed(maxAd: MaxAd) {

            }

            // Hiding and display failure both return control to the caller, drop the spent ad,
            // then start preloading the next ad.
            override fun onAdHidden(maxAd: MaxAd) {
                onDismiss?.run()
                LovinAds.interstitialAd = null
                // If activity is null, preloadInter returns at once and no new ad is loaded.
                preloadInter(activity)
            }

            override fun onAdClicked(maxAd: MaxAd) {

            }

            override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) {

            }

            override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
                onDismiss?.run()
                LovinAds.interstitialAd = null
                preloadInter(activity)
            }

        })
        interstitialAd.showAd()
    }

    /**
     * loading_native blocks overlapping loads and is cleared when a load ends.
     */
    fun showNative(frameLayout: FrameLayout) {
        // The SDK check comes before the flag is set, so a call made too early leaves
        // loading_native false.
        if (!readyToLoad(frameLayout.context)) return
        if (loading_native) return
        loading_native = true

        // The loader is built once and then reused by every showNative call.
        if (nativeAdLoader == null) {
            nativeAdLoader =
                MaxNativeAdLoader(frameLayout.context.getString(R.string.lovin_native), frameLayout.context)
        }
        // The listener is set again on each call, so results go to the newest frameLayout.
        nativeAdLoader!!.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(
                nativeAdView: MaxNativeAdView?,
                ad: MaxAd,
            ) {
                // The previous ad is destroyed before the new one takes its place.
                if (nativeAd != null) {
                    nativeAdLoader!!.destroy(nativeAd)
                }
                nativeAd = ad
                loading_native = false
                frameLayout.visibility = View.VISIBLE
                // Old children are removed so the container holds only the newest ad view.
                frameLayout.removeAllViews()
                frameLayout.addView(nativeAdView)
                frameLayout.setBackgroundResource(R.drawable.round_stroke)
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                loading_native = false
                // On failure the container is hidden, so no empty frame is left on screen.
                frameLayout.visibility = View.GONE
            }

            override fun onNativeAdClicked(ad: MaxAd) {

            }
        })
        nativeAdLoader!!.loadAd()
    }

    fun loadBanner(frameLayout: FrameLayout) {
        if (!readyToLoad(frameLayout.context)) return
        val context = frameLayout.context
        val adView = MaxAdView(context.getString(R.string.lovin_banner), context)

        val width = ViewGroup.LayoutParams.MATCH_PARENT
        // The height is a 50sdp dimension, so it scales with screen density.
        val heightPx = context.resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._50sdp)
        adView.layoutParams = FrameLayout.LayoutParams(width, heightPx)
        adView.setBackgroundColor(context.resources.getColor(R.color.white))
        frameLayout.visibility = View.VISIBLE
        frameLayout.addView(adView)
        // Auto-refresh is stopped before loading, so the banner keeps its first loaded ad.
        adView.stopAutoRefresh()
        adView.loadAd()
    }

    fun readyToLoad(context: Context?): Boolean {
        val sdk = AppLovinSdk.getInstance(context)
        return sdk.isInitialized
    }

}
