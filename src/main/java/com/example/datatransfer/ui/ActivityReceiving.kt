/*
 * Runs the receiving side of a file transfer over Nearby Connections and moves each incoming file
 * into a folder chosen by its type. onCreate reads the transfer metadata (SIZE, TOTAL_FILES) from
 * a JSON "msg" extra, registers a listener with NearbyHelper and sends "SEND" to the peer. For
 * each file, the code expects a "NAME:" message that sets currentFileName, then a payload that
 * onReceived stores in payloadCurrent. When onUpdate reports SUCCESS for that payload,
 * saveFileAndReceiveNext moves the file and replies "NEXT". "DONE", "CANCEL" and "TOTAL_FILES"
 * messages end, abort or restart the screen.
 */
package com.example.datatransfer.ui

import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.datatransfer.R
import com.example.datatransfer.ads.AdConstants
import com.example.datatransfer.ads.AdsController
import com.example.datatransfer.databinding.ActivityTransferBinding
import com.example.datatransfer.services.NearbyHelper
import com.example.datatransfer.utils.FilesUtility
import com.google.android.gms.nearby.connection.Payload
import com.google.android.gms.nearby.connection.PayloadTransferUpdate
import com.eldazo.screencaster.other.Utils
import java.io.File
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ActivityReceiving : AppCompatActivity() {
    lateinit var binding: ActivityTransferBinding
    /**
     * Incremented on each "NAME:" message and shown as "n of filesCount Files".
     */
    var currentFilePostion = 0
    /**
     * Set by a "DONE" message or by cancelTransfer; onBackPressed uses it to choose between asking
     * to disconnect and asking to cancel.
     */
    var isDone = false
    val TAG = "RECEIVING"
    /**
     * Starts from the "total_size" extra but is replaced by the JSON "SIZE" when metadata is
     * present; it is the denominator of the multi-file percentage.
     */
    var totalSize = 0L
    var filesCount = 0
    /**
     * Sum of totalBytes of finished payloads, kept only when more than one file is expected.
     */
    var transferedTotal = 0L
     /**
      * The most recent payload; any update whose payloadId differs from this one is ignored.
      */
     var payloadCurrent: Payload? = null
    var currentFileName = ""
    lateinit var lastFile: File

    companion object {
        /**
         * Shared by every instance of this activity; cleared in onCreate, and only files that were
         * actually saved are appended.
         */
        var receivedFiles = ArrayList<File>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        receivedFiles.clear()
        totalSize = intent.getLongExtra("total_size", 0L)
        binding = ActivityTransferBinding.inflate(layoutInflater)
        val msg = intent.getStringExtra("msg")
        // With no "msg" extra there is no metadata, and the screen waits; malformed JSON makes
        // JSONObject throw here.
        val jsonData = msg?.let {
            JSONObject(it)
        }
        jsonData?.let {
            // getLong and getInt throw if "SIZE" or "TOTAL_FILES" is missing.
            totalSize = it.getLong("SIZE")
            filesCount = it.getInt("TOTAL_FILES")
        } ?: kotlin.run {
            binding.textView.text = getString(R.string.waiting_for)
            binding.btnCancel.visibility = View.INVISIBLE
            binding.btnCancel.isEnabled = false
        }

        setContentView(binding.root)
        // The total-size bar appears only when a size is known, so the waiting screen shows no
        // size.
        if (totalSize > 0) {
            binding.linearProg.visibility = View.VISIBLE
            binding.tvTotal.text = Formatter.formatFileSize(this, totalSize)
        }
        Log.e(TAG, "TOTAL: $totalSize")

        NearbyHelper.init(this, object : NearbyHelper.TransferListener {


            override fun onReceived(payload: Payload) {
                super.onReceived(payload)
                // Only the latest payload is kept, so a new payload replaces one that has not yet
                // finished.
                payloadCurrent = payload
                Log.e(TAG, "onReceived: ${payload.asFile()?.asUri()}")

            }


            override fun onUpdate(transferUpdate: PayloadTransferUpdate) {
                if (payloadCurrent != null && payloadCurrent?.id == transferUpdate.payloadId) {

                    if (transferUpdate.status == PayloadTransferUpdate.Status.SUCCESS) {

                        Log.e(TAG, "RECEIVED SUCCESSFULLY: ${transferUpdate.totalBytes}")

                        //update total progress
                        if (filesCount > 1) {
                            transferedTotal += transferUpdate.totalBytes
                            val percentage = (transferedTotal / totalSize.toDouble()) * 100
                            binding.progressCircular.setProgress(percentage.toInt(), true)
                            binding.tvProgress.text = "${percentage.toInt()} %"
                            Log.e(TAG, "TOTAL BYTES: $transferedTotal")
                            Log.e(TAG, "PERCENTAGE: ${percentage.toInt()}")
                        }

                        //move file
                        saveFileAndReceiveNext()
                    }

                    // For zero or one expected file, progress follows the single payload, e.g. 512
                    // of 2048 bytes shows 25 %; 1 % is shown until both counts are positive.
                    if (transferUpdate.status == PayloadTransferUpdate.Status.IN_PROGRESS && filesCount < 2) {
                        val bytesTransfer = transferUpdate.bytesTransferred
                        val percent = if (bytesTransfer > 0 && transferUpdate.totalBytes > 0)
                            (bytesTransfer / transferUpdate.totalBytes.toDouble()) * 100 else 1.0
                        binding.progressCircular.setProgress(percent.toInt(), true)
                        binding.tvProgress.text = "${percent.toInt()} %"
                    }


                }
            }

            override fun onMessage(msg: String) {

                if (msg.contains("NAME:")) {
                    // The prefix is stripped, e.g. "NAME:photo.jpg" becomes "photo.jpg".
                    currentFileName = msg.replace("NAME:", "")
                    currentFilePostion++
                    binding.tvCount.text = "$currentFilePostion of $filesCount Files"
                    // A file's name may hold any keyword, so nothing below reads this message.
                    return
                }

                // The checks run in order, so a message holding both "DONE" and "CANCEL" is
                // handled as DONE.
                if (msg.contains("DONE")) {
                    isDone = true
                    showCompleteUI()
                    Utils.showDialogWithLottie(this@ActivityReceiving, R.raw.done_lot)
                    return
                }

                if (msg.contains("CANCEL")) {
                    cancelTransfer()
                    return
                }

                // Metadata for a new batch closes this screen and opens a fresh one with the
                // message as its "msg" extra, so onCreate parses it and all counters start again.
                if (msg.contains("TOTAL_FILES")) {
                    finish()
                    val bundle = Bundle()
                    bundle.putString("msg", msg)
                    Utils.startAct(this@ActivityReceiving, ActivityReceiving::class.java, bundle)
                }
            }

        })
        binding.btnCancel.setOnClickListener {
            Utils.showWarningMsg(
                activity = this,
                msg = getString(R.string.sharing_cancel_msg),
                getString(R.string.cancel_sharing)
            ) {
                // The peer is told first, then the local payload is cancelled.
                sendMSg("CANCEL")
                cancelTransfer()
            }
        }
        // Sent after the listener is registered, so the peer's replies reach onMessage.
        sendMSg("SEND")
        AdsController.showBanner(AdConstants.FILE_TRANSFER_BANNER, binding.framelayout)
        AdsController.showNative(AdConstants.TRANSFER_NATIVE, binding.frameNative)
    }

    /**
     * Resolves the target under the type's root folder and rejects names whose canonical path
     * falls outside it, e.g. "../x.apk". A rejected file is closed and skipped with "NEXT", so the
     * peer continues.
     */
    fun saveFileAndReceiveNext() {
        val rootDir = FilesUtility.getRootDirByType(getTypeByFile(currentFileName))
        val baseDir = File(rootDir, "").canonicalFile
        val candidate = File(rootDir, currentFileName)
        if (!candidate.canonicalFile.path.startsWith(baseDir.path + File.separator)) {
            Log.e(TAG, "saveFileAndReceiveNext: invalid file name $currentFileName")
            payloadCurrent?.close()
            sendMSg("NEXT")
            return
        }
        // lastFile is set before the coroutine starts, and the coroutine adds it to receivedFiles
        // once saved.
        val newFile = candidate.also { lastFile = it }
        Log.e(TAG, "saveFileAndReceiveNext: $currentFileName")
        if (payloadCurrent != null) {
            lifecycleScope.launch {
                // File moves and copies run off the main thread.
                withContext(Dispatchers.IO) {
                    val source = payloadCurrent?.asFile()?.asJavaFile()
                    // A move across storage volumes fails, so the file is copied then; only a saved
                    // file is listed as received.
                    val saved = source != null && (source.renameTo(newFile)
                            || runCatching { source.copyTo(newFile, true); source.delete() }.isSuccess)
                    payloadCurrent?.close()
                    if (saved) receivedFiles.add(lastFile)
                    // "NEXT" is sent whether or not the save worked, so one failed file does not
                    // stop the batch.
                    sendMSg("NEXT")
                }
            }
        }
    }

    /**
     * Takes the text after the last dot, or the whole name if there is none. "apk" and "vcf" are
     * matched before the MIME lookup, e.g. "song.mp3" maps to audio/mpeg and AUDIO, and
     * "report.pdf" maps to application/pdf and DOCS.
     */
    fun getTypeByFile(file: String): FilesUtility.MEDIA_TYPE {
        val actualFieExtension = file.substring(file.lastIndexOf(".") + 1)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
            actualFieExtension
        )
        if (actualFieExtension.contains("apk"))
            return FilesUtility.MEDIA_TYPE.APPS

        if (actualFieExtension.contains("vcf"))
            return FilesUtility.MEDIA_TYPE.CONTACTS

        return if (type == null)
            FilesUtility.MEDIA_TYPE.OTHER
        else {

            when {
                type.contains("video") -> FilesUtility.MEDIA_TYPE.VIDEO
                type.contains("image") -> FilesUtility.MEDIA_TYPE.IMAGE
                type.contains("audio") -> FilesUtility.MEDIA_TYPE.AUDIO
                // Reached only after video, image and audio, so any remaining "application" type
                // counts as a document.
                type.contains("doc") || type.contains("application") -> {
                    FilesUtility.MEDIA_TYPE.DOCS
                }

                else -> {
                    FilesUtility.MEDIA_TYPE.OTHER
                }
            }
        }
    }

    /**
     * showCompleteUI runs first and its success text is then replaced with the cancelled text. The
     * current payload is cancelled by id, and isDone makes a later back press offer to disconnect.
     */
    fun cancelTransfer() {
        showCompleteUI()
        binding.textView.text = getString(R.string.transfer_cancelled)
        payloadCurrent?.let {
            NearbyHelper.connectionsClient.cancelPayload(it.id)
        }
        isDone = true
    }

    /**
     * Control messages travel as UTF-8 byte payloads, matching the strings that onMessage tests.
     */
    fun sendMSg(msgStr: String) {
        val msg = msgStr.toByteArray(StandardCharsets.UTF_8)
        val payload = Payload.fromBytes(msg)
        NearbyHelper.sendSomething(payload)
    }

    fun getMIMEType(url: String): String {
        var ext = url.substring(url.lastIndexOf(".") + 1)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        return type ?: "*/*"
    }

    /**
     * Used by both "DONE" and cancelTransfer; it swaps the cancel button for open and back
     * buttons.
     */
    fun showCompleteUI() {
        binding.lotLoading.cancelAnimation()
        binding.lotLoading.visibility = View.GONE
        binding.textView.text = getString(R.string.transfer_successful)
        binding.btnCancel.visibility = View.GONE
        binding.btnOpen.visibility = View.VISIBLE
        binding.btnBack.visibility = View.VISIBLE
        // Opens the history with "sender" set to false once the interstitial callback runs.
        binding.btnOpen.setOnClickListener {
            val bundle = Bundle().apply {
                putBoolean("sender", false)
            }
            AdsController.showInter(AdConstants.HISTORY_INTER) {
                Utils.startAct(this, ActivityHistory::class.java, bundle)
            }
        }
        binding.btnBack.setOnClickListener {
            finish()
        }
    }

    /**
     * Before completion, back acts like the cancel button and its confirmation. After completion,
     * it asks whether to stop all connections and close.
     */
    override fun onBackPressed() {
        if (isDone)
            Utils.showDialog(this,
                "Do you want to disconnect connection",
                "Disconnect",
                {
                    NearbyHelper.stopAll()
                    finish()
                },
                "No",
                "Yes")
        else
            binding.btnCancel.performClick()
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume and replaces any earlier action, so a disconnect closes this screen.
        NearbyHelper.disconnectAction = Runnable {
            finish()
        }

    }
}
