/*
 * Sets up app-wide services and ads at process start and tracks which activity is on screen so ads
 * have somewhere to show. onCreate seeds the stored device name, registers this object for
 * activity callbacks and process lifecycle events, starts Firebase, AppLovin and MobileAds, then
 * calls loadRemoteCFG. When the Remote Config fetch succeeds, its values are copied into
 * AdConstants and the ON flags start ad preloads. currentAct and AdsController.activity follow the
 * created or resumed activity and are cleared when it is destroyed. The inner AppOpenAdManager
 * reads currentAct to decide whether a freshly loaded app-open ad is shown straight away.
 */
package com.example.datatransfer

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.example.datatransfer.ads.AdConstants
import com.example.datatransfer.ads.Admob
import com.example.datatransfer.ads.AdsController
import com.example.datatransfer.ads.LovinAds
import com.example.datatransfer.services.NearbyHelper
import com.example.datatransfer.ui.ActivitySplash
import com.example.datatransfer.utils.PrefUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.FirebaseApp
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.ktx.remoteConfig

class AppClass : Application(), LifecycleEventObserver, Application.ActivityLifecycleCallbacks {

    /**
     * App-open ad unit id, read from resources in onCreate; being lateinit, it must be set before
     * AppOpenAdManager.load runs, which the order in onCreate ensures.
     */
    lateinit var AD_ID: String
    /**
     * Latest created or resumed activity, or null once that activity is destroyed; read by the
     * config callback and by the ad manager to pick where an ad is shown.
     */
    var currentAct: Activity? = null
    /**
     * Created in onCreate before loadRemoteCFG, whose completion callback may call load() on it.
     */
    lateinit var appAdMan: AppOpenAdManager
    override fun onCreate() {
        super.onCreate()

        // Must come first, because the next line reads preferences through PrefUtil.
        PrefUtil.init(this)
        // The system device name is stored only while the saved value is empty, so the name
        // captured on first launch is kept on later launches.
        if (PrefUtil.getSting("DEVICE", "").equals("")) {
            PrefUtil.addSting("DEVICE", Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME))
        }
        AD_ID= getString(R.string.admob_app_open)
        appAdMan= AppOpenAdManager()
        // Registered before any ad loading starts, so currentAct is being tracked by the time the
        // config callback fires.
        registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        FirebaseApp.initializeApp(this)
        FirebaseMessaging.getInstance().subscribeToTopic(packageName)

        // The AppLovin privacy flags are set before initializeSdk so the SDK starts with them
        // already applied.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, this);
        AppLovinPrivacySettings.setHasUserConsent(true, this);
        AppLovinPrivacySettings.setDoNotSell(false, this);
        AppLovinSdk.getInstance(this).initializeSdk();
        MobileAds.initialize(this)
        // Called last because its callback uses AD_ID and appAdMan, which are assigned above.
        loadRemoteCFG()
    }

    /**
     * Configures Remote Config, registers defaults, then fetches and activates asynchronously;
     * only a successful task copies values into AdConstants, so after a failed fetch AdConstants
     * keep whatever values they already held.
     */
    fun loadRemoteCFG() {
        val firebaseRemoteConfig= Firebase.remoteConfig
        val builder = FirebaseRemoteConfigSettings.Builder()
            .setFetchTimeoutInSeconds(15)
            .setMinimumFetchIntervalInSeconds(1)
        firebaseRemoteConfig.setConfigSettingsAsync(builder.build())

        // Defaults apply to keys the server does not send; the four status flags default to OFF,
        // so those ad paths stay disabled unless the server turns them on.
        val map = mutableMapOf<String, Any>()
        map.put("ADMOB_APP_OPEN_STATUS","OFF")
        map.put("ADMOB_INTER_STATUS","OFF")
        map.put("PRELOAD_NATIVE","OFF")

        map.put("APPLOVIN_INTER_STATUS","OFF")
        // VERSION_CODE defaults to the value AdConstants already holds, so it stays unchanged when
        // the server has no such key.
        map.put("VERSION_CODE",AdConstants.VERSION_CODE)
        map.put(AdConstants.VERSION_CODE,AdConstants.VERSION_CODE)
        firebaseRemoteConfig.setDefaultsAsync(map)

        // The listener runs later, after onCreate has returned, so currentAct may by then point to
        // whichever activity is showing.
        firebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener{ task->
                if (task.isSuccessful) {
                    //on splash
                    AdConstants.ADMOB_APP_OPEN_STATUS = firebaseRemoteConfig.getString("ADMOB_APP_OPEN_STATUS")
                    AdConstants.ADMOB_INTER_STATUS = firebaseRemoteConfig.getString("ADMOB_INTER_STATUS")
                    AdConstants.APPLOVIN_INTER_STATUS = firebaseRemoteConfig.getString("APPLOVIN_INTER_STATUS")
                    //preload
                    AdConstants.PRELOAD_NATIVE = firebaseRemoteConfig.getString("PRELOAD_NATIVE")
                    //general
                    AdConstants.RELOAD_INTER = firebaseRemoteConfig.getString("RELOAD_INTER")
                    //splash
                    AdConstants.SPLASH_BANNER = firebaseRemoteConfig.getString("SPLASH_BANNER")
                    AdConstants.HOME_BANNER = firebaseRemoteConfig.getString("HOME_BANNER")
                    AdConstants.SPLASH_INTER = firebaseRemoteConfig.getString("SPLASH_INTER")
                    //transfer
                    AdConstants.TRANSFER_NATIVE = firebaseRemoteConfig.getString("TRANSFER_NATIVE")
                    AdConstants.VERSION_CODE = firebaseRemoteConfig.getString("VERSION_CODE")
                    // The server key SELECT_FILE_INTER feeds the field SELECT_DOC_INTER; the names
                    // differ, so changing either one means changing this line too.
                    AdConstants.SELECT_DOC_INTER = firebaseRemoteConfig.getString("SELECT_FILE_INTER")
                    AdConstants.SELECT_VIDEO_INTER = firebaseRemoteConfig.getString("SELECT_VIDEO_INTER")
                    AdConstants.SELECT_AUDIO_INTER = firebaseRemoteConfig.getString("SELECT_AUDIO_INTER")
                    AdConstants.SELECT_PHOTO_INTER = firebaseRemoteConfig.getString("SELECT_PHOTO_INTER")
                    AdConstants.NEW_PHONE_INTER = firebaseRemoteConfig.getString("NEW_PHONE_INTER")
                    AdConstants.OLD_PHONE_INTER = firebaseRemoteConfig.getString("OLD_PHONE_INTER")
                    AdConstants.PROFILE_SAVE_INTER = firebaseRemoteConfig.getString("PROFILE_SAVE_INTER")
                    AdConstants.PROFILE_BANNER = firebaseRemoteConfig.getString("PROFILE_BANNER")
                    AdConstants.GENERATE_QR_INTER = firebaseRemoteConfig.getString("GENERATE_QR_INTER")
                    AdConstants.HISTORY_BANNER = firebaseRemoteConfig.getString("HISTORY_BANNER")
                    AdConstants.HISTORY_INTER = firebaseRemoteConfig.getString("HISTORY_INTER")
                    AdConstants.OLD_PHONE_BANNER = firebaseRemoteConfig.getString("OLD_PHONE_BANNER")
                    AdConstants.NEW_PHONE_BANNER = firebaseRemoteConfig.getString("NEW_PHONE_BANNER")
                    AdConstants.RADAR_SCAN_BANNER = firebaseRemoteConfig.getString("RADAR_SCAN_BANNER")
                    AdConstants.QR_SCAN_BANNER = firebaseRemoteConfig.getString("QR_SCAN_BANNER")
                    AdConstants.FILE_TRANSFER_BANNER = firebaseRemoteConfig.getString("FILE_TRANSFER_BANNER")
                    AdConstants.SEND_FILES_INTER = firebaseRemoteConfig.getString("SEND_FILES_INTER")
                    AdConstants.SELECT_CONTACT_INTER = firebaseRemoteConfig.getString("SELECT_CONTACT_INTER")
                    AdConstants.FILE_SELECTION_BANNER = firebaseRemoteConfig.getString("FILE_SELECTION_BANNER")
                    AdConstants.RADAR_SCAN_INTER = firebaseRemoteConfig.getString("RADAR_SCAN_INTER")
                    AdConstants.SCAN_QR_INTER = firebaseRemoteConfig.getString("SCAN_QR_INTER")
                    //on splash
                    if (AdConstants.ADMOB_APP_OPEN_STATUS.equals("ON",true)){
                        // load() itself returns early when an ad is already held or a request is
                        // in flight.
                        appAdMan.load()
                    }
                    if (AdConstants.ADMOB_INTER_STATUS.equals("ON",true)){
                        Admob.preloadInter(this,null)
                    }
                    if (AdConstants.APPLOVIN_INTER_STATUS.equals("ON",true)){
                        // Passes currentAct, which is null if no activity is alive when the fetch
                        // completes.
                        LovinAds.preloadInter(currentAct)
                    }
                    if (AdConstants.PRELOAD_NATIVE.equals("ON",true)){
                        Admob.preLoadNative(this)
                    }
                    // The splash banner is loaded only if the splash screen is still current when
                    // config arrives, since only then are the fetched banner settings available.
                    if (currentAct is ActivitySplash)
                        (currentAct as ActivitySplash).loadBanner()
                }
            }
    }
    /**
     * On the process ON_DESTROY event, finishes the task of the activity AdsController holds,
     * clears that reference, then stops all Nearby work.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            //app destroyed
            if (AdsController.activity!=null){
                AdsController.activity?.finishAndRemoveTask()
                AdsController.activity=null
            }
            NearbyHelper.stopAll()
        }
    }

    /**
     * Set on both create and resume, so returning to an earlier activity makes it current again.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        AdsController.activity=activity
        currentAct = activity
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        AdsController.activity=activity
        currentAct = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // A destroyed screen is no longer held, so it can't leak or be shown an ad.
        if (currentAct == activity) currentAct = null
        if (AdsController.activity == activity) AdsController.activity = null
    }

    /**
     * Holds at most one app-open ad; isloading blocks duplicate requests, isShowing blocks a
     * second show, and showed limits automatic showing to once per process.
     */
    inner class AppOpenAdManager {
        var ad: AppOpenAd? = null
        var isShowing = false
        var isloading = false
        /**
         * Set on the first automatic show; no shown code resets it, so later loads only store the
         * ad.
         */
        var showed = false

        fun isReady(): Boolean {
            return (ad != null)
        }

        fun load() {
            // Example: if a request is in flight (isloading true), a second load() call does
            // nothing; the flag is cleared in both load callbacks.
            if (!isReady() && !isloading) {
                isloading = true
                AppOpenAd.load(this@AppClass, AD_ID, AdManagerAdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        // Clearing the flag lets a later load() call start a new request.
                        isloading = false
                    }
                    override fun onAdLoaded(appOpenAd: AppOpenAd) {
                        super.onAdLoaded(appOpenAd)
                        isloading = false
                        ad = appOpenAd
                        // Auto-shows only the first loaded ad and only if the splash screen is
                        // current; otherwise the ad is kept until showAd is called.
                        if (!showed && currentAct != null && currentAct is ActivitySplash) {
                            showed = true
                            showAd()
                        }
                    }
                })
            }
        }

        fun showAd() {
            // Needs a loaded ad, no ad already on screen, and a current activity; if any check
            // fails the call does nothing and the ad is kept.
            if (isReady() && !isShowing && currentAct != null) {
                isShowing=true
                ad!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        // Dropping the ad after dismissal makes isReady false, so each ad is shown
                        // at most once and the next load() requests a new one.
                        ad = null
                        isShowing = false
                        isloading=false
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        // A failed show is handled like a dismissal, so the next load() can fetch
                        // a replacement.
                        ad = null
                        isShowing = false
                        isloading=false
                    }
                })
                // Shows on the activity that was checked for null at the start of this method.
                ad!!.show(currentAct!!);
            }
        }
    }
}
