/*
 * Holds one process-wide set of mutable string settings that any code can read or reassign;
 * nothing here loads or validates them, so readers see whatever was assigned last.
 */
package com.example.datatransfer.ads

object AdConstants {
    var SPLASH_INTER: String = ""
    var SELECT_VIDEO_INTER: String = ""
    var SELECT_DOC_INTER: String = ""
    var SELECT_AUDIO_INTER: String = ""
    var SELECT_PHOTO_INTER: String = ""
    var HOME_BANNER: String = ""
    var SPLASH_BANNER: String = ""
    /**
     * Unlike most fields, starts as the text OFF rather than empty, as do PRELOAD_NATIVE and the
     * three status fields at the end.
     */
    var RELOAD_INTER: String = "OFF"
    var PRELOAD_NATIVE: String = "OFF"
    var GENERATE_QR_INTER: String = ""
    var PROFILE_BANNER: String = ""
    var PROFILE_SAVE_INTER: String = ""
    var OLD_PHONE_INTER: String = ""
    var NEW_PHONE_INTER: String = ""
    var SEND_FILES_INTER: String = ""
    var RADAR_SCAN_INTER: String = ""
    var SELECT_CONTACT_INTER: String = ""
    var SCAN_QR_INTER: String = ""
    var TRANSFER_NATIVE: String = ""
    var OLD_PHONE_BANNER: String = ""
    var FILE_SELECTION_BANNER: String = ""
    var RADAR_SCAN_BANNER: String = ""
    var NEW_PHONE_BANNER: String = ""
    var QR_SCAN_BANNER: String = ""
    var HISTORY_BANNER: String = ""
    var FILE_TRANSFER_BANNER: String = ""
    var HISTORY_INTER: String = ""
    /**
     * Stored as text, so comparisons stay textual unless a reader converts it.
     */
    var VERSION_CODE: String = "6"
    var ADMOB_INTER_STATUS: String = "OFF"
    var APPLOVIN_INTER_STATUS: String = "OFF"
    var ADMOB_APP_OPEN_STATUS: String = "OFF"
}
