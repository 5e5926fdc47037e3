/*
 * Loads and shows Google Mobile Ads banner, interstitial and native ads into host views, with all
 * state held in this process-wide singleton. preloadInter caches one interstitial in
 * interstitialAdLoaded, guarded by isLoading. showInter uses that cached ad, runs the caller's
 * callback when the ad is dismissed or fails, clears the cache and can start the next preload.
 * Native ads are fetched into nativeAdLoaded by preLoadNative or showloadNative, guarded by
 * loadingNative, and populateNativeAd binds them into an inflated NativeAdView. Banners are built
 * fresh on each call, with an adaptive size based on screen width.
 */
package com.example.datatransfer.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.example.datatransfer.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * The suppression covers the deprecated defaultDisplay and getMetrics calls in getAdSize.
 */
@Suppress("DEPRECATION")
object Admob {

    /**
     * Only populateNativeAd sets this to true, and nothing here sets it back, so the timed cache
     * reset is scheduled once per process.
     */
    var delayed = false
    /**
     * Created lazily on the main looper of the first frame passed to populateNativeAd.
     */
    lateinit var handler: Handler

    fun loadBanner(frameLayout: FrameLayout,activity:Activity) {
        val adView = AdView(frameLayout.context)
        // The SDK needs the size and unit id set before loadAd is called.
        adView.adSize = getAdSize(activity)
        adView.adUnitId = frameLayout.context.getString(R.string.admob_banner)
        frameLayout.visibility = View.VISIBLE
        // Clearing first makes repeated calls replace the old banner instead of stacking a second
        // one.
        frameLayout.removeAllViews()
        frameLayout.addView(adView)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    fun getAdSize(mContext: Activity):AdSize {
        val display = mContext.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        val adWidthPixels = outMetrics.widthPixels

        // Converts pixels to dp, truncating. For example, 1080 px at density 2.75 gives 392.7, so
        // the width is 392 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth)
    }

    interface MyAdsListener{
        fun onLoaded()
        fun onFailed()
    }



    @Volatile
    var isLoading = false
    var interstitialAdLoaded: InterstitialAd? = null
    fun preloadInter(context: Context,listener: MyAdsListener?) {
        // If an ad is already cached or loading, the call does nothing and the listener is never
        // called.
        if (!isLoading && interstitialAdLoaded == null) {
            isLoading = true
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(context,context.getString(R.string.admob_inter), adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        super.onAdLoaded(interstitialAd)
                        interstitialAdLoaded = interstitialAd
                        isLoading = false
                        listener?.onLoaded()
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        // The cache stays null, so a later call can try again.
                        isLoading = false
                        listener?.onFailed()
                    }
                })
        }
    }

    fun showInter(activity: Activity, onComplete: Runnable?, loadAgain: Boolean) {
        if (interstitialAdLoaded != null) {
            // A new callback is attached on every show and replaces any earlier one.
            interstitialAdLoaded!!.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdClicked() {
                        super.onAdClicked()
                    }

                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        // The caller's continuation runs before the cache is cleared and the next
                        // load starts.
                        onComplete?.run()
                        interstitialAdLoaded = null
                        if (loadAgain) {
                            // The reload uses the application context, so it is not tied to the
                            // activity that showed this ad.
                            preloadInter(activity.applicationContext,null)
                        }
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        if (onComplete != null) {
                            onComplete.run()
                        }
                        interstitialAdLoaded = null
                        if (loadAgain) {
                            preloadInter(activity.applicationContext,null)
                        }
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                    }

                    override fun onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent()
                    }
                }
            interstitialAdLoaded!!.show(activity)
        } else {
            // With no cached ad, the caller continues at once and no load is started here.
            onComplete?.run()
        }
    }

    @Volatile
    var loadingNative = false
    var nativeAdLoaded: NativeAd? = null

    /**
     * Reuses a cached ad if there is one. Otherwise it loads an ad and shows it in this frame when
     * it arrives. If a load is already running, for example from preLoadNative, it returns and
     * leaves the frame unchanged.
     */
    fun showloadNative(frameLayout: FrameLayout) {
        if (nativeAdLoaded != null) {
            populateNativeAd(nativeAdLoaded!!,frameLayout)
            return
        }
        if (loadingNative) return
        loadingNative = true
        val ad = AdLoader.Builder(frameLayout.context,frameLayout.context.getString(R.string.admob_native))
        ad.forNativeAd {
            // Any earlier cached ad is destroyed before the new one replaces it.
            if (nativeAdLoaded != null) {
                nativeAdLoaded!!.destroy()
                nativeAdLoaded = null
            }
            loadingNative = false
            populateNativeAd(it,frameLayout)
            nativeAdLoaded = it
        }.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                loadingNative = false
                // On failure the placeholder frame is hidden rather than left empty.
                frameLayout.visibility = View.GONE
            }
        })
        ad.build().loadAd(AdRequest.Builder().build())
    }

    /**
     * Only fills the cache; nothing is shown until showloadNative or populateNativeAd is called.
     */
    fun preLoadNative(context: Context) {
        if (nativeAdLoaded == null && !loadingNative) {
            loadingNative = true
            val ad = AdLoader.Builder(context, context.getString(R.string.admob_native))
            ad.forNativeAd {
                nativeAdLoaded = it
                loadingNative = false
            }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    loadingNative = false
                }
            })
            ad.build().loadAd(AdRequest.Builder().build())
        }
    }

    fun populateNativeAd(nativeAd: NativeAd, frameLayout: FrameLayout) {
        frameLayout.setBackgroundResource(R.drawable.round_stroke)
        val adView = LayoutInflater.from(frameLayout.context).inflate(R.layout.admob_native_view, null) as NativeAdView

        val head = adView.findViewById<TextView>(R.id.ad_headline)
        head.text = nativeAd.headline
        // Each asset view is registered with the NativeAdView so the SDK can track it.
        adView.headlineView = head

        val body = adView.findViewById<TextView>(R.id.ad_body)
        body.text = nativeAd.body
        adView.bodyView = body

        val icon = adView.findViewById<ImageView>(R.id.ad_icon)
        // The icon is optional, so without one the ImageView keeps its layout default.
        if (nativeAd.icon != null) {
            icon.setImageDrawable(nativeAd.icon!!.drawable)
        }
        adView.mediaView = adView.findViewById(R.id.add_media)
        adView.iconView = icon

        val call = adView.findViewById<Button>(R.id.ad_call_btn)
        call.text = nativeAd.callToAction
        adView.callToActionView = call

        // Called after every asset view is assigned, so the ad binds to all of them.
        adView.setNativeAd(nativeAd)
        frameLayout.removeAllViews()
        frameLayout.addView(adView)
        if (!this::handler.isInitialized) handler = Handler(frameLayout.context.mainLooper)
        // Once only: after 12 seconds drop the cached native ad so a fresh one gets loaded
        if (!delayed) {
            delayed = true
            handler.postDelayed({
                loadingNative = false
                nativeAdLoaded = null
            }, 12000)
        }
    }
}
