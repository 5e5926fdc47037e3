/*
 * Application that sets up preferences at start and stores the system device name once, only while
 * the saved value is empty. Its loadRemoteCFG uses the same fetch settings as AppClass but reads
 * only VERSION_CODE, with a default of "6", into Constants2 after a successful fetch. On process
 * ON_DESTROY it stops all Nearby work.
 */
package com.example.datatransfer

import android.app.Application
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.example.datatransfer.services.NearbyHelper
import com.example.datatransfer.utils.Constants2
import com.example.datatransfer.utils.PrefUtil
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.ktx.remoteConfig

class MyApp : Application(), LifecycleEventObserver {

    override fun onCreate() {
        super.onCreate()

        // Must run before the preference read on the next line.
        PrefUtil.init(this)
        if (PrefUtil.getSting("DEVICE", "").equals("")) {
            PrefUtil.addSting("DEVICE", Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME))
        }
    }

    fun loadRemoteCFG() {
        val firebaseRemoteConfig= Firebase.remoteConfig
        val builder = FirebaseRemoteConfigSettings.Builder()
            .setFetchTimeoutInSeconds(15)
            .setMinimumFetchIntervalInSeconds(1)
        // 15-second fetch timeout and 1-second minimum interval, so nearly every call fetches
        // fresh values.
        firebaseRemoteConfig.setConfigSettingsAsync(builder.build())

        val map = mutableMapOf<String, Any>()
        // Used when the server sends no VERSION_CODE; after a failed fetch Constants2 is left
        // unchanged.
        map.put("VERSION_CODE","6")
        firebaseRemoteConfig.setDefaultsAsync(map)

        firebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener{ task->
                if (task.isSuccessful) {
                    Constants2.VERSION_CODE = firebaseRemoteConfig.getString("VERSION_CODE")
                }
            }
    }
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            //app destroyed
            NearbyHelper.stopAll()
        }
    }

}
