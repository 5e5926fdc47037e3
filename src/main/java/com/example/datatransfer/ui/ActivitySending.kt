/*
 * Sends the files chosen in ActivitySelectData one at a time over the Nearby Connections link held
 * by NearbyHelper, and shows the progress. onCreate adds up the sizes, sends a JSON header, and
 * registers a listener. The listener's onStarted sends the first file, and each "NEXT" message
 * from the peer moves currentFilePostion on to the next file. When the index reaches the list
 * size, "DONE" is sent and a completion dialog is shown. A "CANCEL" message or the cancel button
 * stops the current payload and moves the index past the end, so later sendFile calls return at
 * once.
 */
package com.example.datatransfer.ui

import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.example.datatransfer.R
import com.example.datatransfer.ads.AdConstants
import com.example.datatransfer.ads.AdsController
import com.example.datatransfer.databinding.ActivityTransferBinding
import com.example.datatransfer.models.MyFile
import com.example.datatransfer.services.NearbyHelper
import com.google.android.gms.nearby.connection.Payload
import com.google.android.gms.nearby.connection.PayloadTransferUpdate
import com.eldazo.screencaster.other.Utils
import java.io.File
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import org.json.JSONObject

class ActivitySending : AppCompatActivity() {
    val TAG: String = "SENDING"
    lateinit var binding: ActivityTransferBinding
    lateinit var filesToSend: ArrayList<MyFile>
    /**
     * Index into filesToSend of the file being sent; raised by each NEXT message and by skipping
     * missing files.
     */
    var currentFilePostion = 0
    /**
     * The last file payload sent; onUpdate ignores updates for any other payload id, so the NAME
     * and message byte payloads never move the progress bar.
     */
    var payloadCurrent: Payload? = null
    /**
     * Set after completion or cancel; until then onBackPressed routes to the cancel prompt instead
     * of leaving.
     */
    var isDone = false

    /**
     * Sum of totalBytes of file payloads that finished, used only for the multi-file percentage.
     */
    var transferedTotal: Long = 0

    companion object {
        /**
         * Lives in the companion object, so it outlives this activity instance; onCreate clears
         * it, so it holds only this session's files.
         */
        var sentFiles = ArrayList<File>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sentFiles.clear()
        filesToSend = ActivitySelectData.allSelectedFiles
        binding = ActivityTransferBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // File.length() returns 0 for a file that is missing, so such files add nothing to the
        // total.
        var totalSize = 0L
        filesToSend.forEach {
            totalSize += it.file.length()
        }

        // When the total size is zero the progress bar stays hidden, because the percentage in
        // onUpdate divides by totalSize.
        if (totalSize > 0) {
            binding.linearProg.visibility = View.VISIBLE
            binding.tvTotal.text = Formatter.formatFileSize(this, totalSize)
        }

        NearbyHelper.init(this, object : NearbyHelper.TransferListener {
            override fun onStarted(msg: String) {
                sendFile()
            }

            override fun onUpdate(transferUpdate: PayloadTransferUpdate) {
                if (payloadCurrent == null || payloadCurrent!!.id != transferUpdate.payloadId) {
                    return
                }
                if (transferUpdate.status == PayloadTransferUpdate.Status.SUCCESS) {
                    Log.e(TAG, "SENT SUCCESSFULLY: ${transferUpdate.totalBytes}")
                    // With several files, progress moves only as whole files finish, e.g. files of
                    // 300 and 700 bytes: after the first, transferedTotal is 300 and perc is 300 /
                    // 1000 * 100 = 30.
                    if (filesToSend.size > 1) {
                        transferedTotal += transferUpdate.totalBytes
                        val perc = ((transferedTotal.toDouble() / totalSize) * 100).toInt()
                        binding.progressCircular.setProgress(perc, true)
                        binding.tvProgress.text = "$perc %"
                    }

                }
                if (transferUpdate.status == PayloadTransferUpdate.Status.IN_PROGRESS) {
                    // With a single file, progress comes from bytes within that file instead, e.g.
                    // 250 of 1000 bytes gives 25.0, shown as 25.
                    if (filesToSend.size < 2) {
                        // When either count is zero, perc is the Int 1 rather than a ratio, so the
                        // bar starts at 1 %.
                        val perc = if (transferUpdate.bytesTransferred > 0 && transferUpdate.totalBytes > 0) (transferUpdate.bytesTransferred.toDouble() / transferUpdate.totalBytes.toDouble()) * 100 else 1
                        binding.progressCircular.setProgress(perc.toInt())
                        binding.tvProgress.text = "${perc.toInt()} %"
                    }
                }
            }

            override fun onMessage(msg: String) {
                super.onMessage(msg)
                // contains() matches any message holding NEXT, not just an exact "NEXT".
                if (msg.contains("NEXT")) {
                    currentFilePostion++
                    if (currentFilePostion == filesToSend.size) {
                        isDone = true
                        sendMSg("DONE")
                        showCompleteUI()

                        Utils.showDialogWithLottie(
                            this@ActivitySending,
                            R.raw.done_lot
                        ) {
                            this@ActivitySending.setResult(RESULT_OK)
                            this@ActivitySending.finish()
                        }
                    } else {
                        sendFile()
                    }
                } else if (msg.contains("CANCEL")) {
                    cancelTransfer()
                }
            }
        })

        binding.btnCancel.setOnClickListener {
            Utils.showWarningMsg(
                this,
                getString(R.string.sharing_cancel_msg),
                getString(R.string.cancel_sharing)
            ) {
                // The peer is told first, then the local payload is stopped.
                sendMSg("CANCEL")
                cancelTransfer()
            }
        }

        binding.textView.text = getString(R.string.sending_files)
        // This header goes out before any file, carrying the byte total and the file count.
        val jsonInfo = JSONObject()
        jsonInfo.put("SIZE", totalSize)
        jsonInfo.put("TOTAL_FILES", filesToSend.size)
        sendMSg(jsonInfo.toString())

        AdsController.showBanner(
            AdConstants.FILE_TRANSFER_BANNER,
            binding.framelayout
        )

        AdsController.showNative(
          AdConstants.TRANSFER_NATIVE,
            binding.frameNative
        )

    }

    fun cancelTransfer() {
        showCompleteUI()
        // Move past the last file so no further file gets sent
        currentFilePostion = filesToSend.size + 1
        binding.textView.text = getString(R.string.transfer_cancelled)
        // payloadCurrent is null until the first file has been sent, so nothing is cancelled
        // before then.
        if (payloadCurrent != null) {
            NearbyHelper.connectionsClient.cancelPayload(payloadCurrent!!.id)
        }
        isDone = true
    }

    fun sendMSg(msgStr: String) {
        // Text messages travel as UTF-8 byte payloads on the same link as the files.
        val pay = Payload.fromBytes(msgStr.toByteArray(StandardCharsets.UTF_8))
        NearbyHelper.sendSomething(pay)
    }

    fun sendFile() {
        // This guard stops sending after a cancel or after the last file.
        if (currentFilePostion >= filesToSend.size) {
            return
        }
        val file = filesToSend[currentFilePostion]
        if (file.file.exists()) {
            val name = file.file.name
            // The file name goes out first, then the file itself
            val pay1 = Payload.fromBytes(("NAME:" + name).toByteArray())
            NearbyHelper.sendSomething(pay1)

            payloadCurrent = Payload.fromFile(file.file)
            NearbyHelper.sendSomething(payloadCurrent!!)

            Log.e(TAG, "SENDING: ${file.file.absolutePath}")
            // The file is recorded when it is handed to Nearby, not when its transfer succeeds.
            sentFiles.add(file.file)

            // The index starts at zero, so one is added: the first file shows "1 of N".
            binding.tvCount.text = "${currentFilePostion + 1} of ${filesToSend.size} Files"
        } else if (currentFilePostion < filesToSend.size - 1) {
            // A file gone from disk is skipped, and the next one is sent.
            currentFilePostion++
            sendFile()
        } else {
            // This branch is reached when the current file is missing and is the last one, so the
            // transfer ends as if every file had been sent.
            isDone = true
            sendMSg("DONE")
            showCompleteUI()

            Utils.showDialogWithLottie(
                this@ActivitySending,
                R.raw.done_lot
            ) {
                this@ActivitySending.setResult(RESULT_OK)
                this@ActivitySending.finish()
            }
        }
    }

    fun showCompleteUI() {
        // Clears the shared selections, so the next transfer starts with nothing chosen.
        ActivityListFolders.selection.clear()
        ActivitySelectData.allSelectedFiles.clear()
        binding.lotLoading.cancelAnimation()
        binding.lotLoading.visibility = View.GONE
        binding.textView.text = getString(R.string.transfer_successful)
        binding.btnCancel.visibility = View.GONE
        binding.btnOpen.visibility = View.VISIBLE
        binding.btnBack.visibility = View.VISIBLE
        // The listener is set only here, so Open acts only after the transfer ends or is
        // cancelled.
        binding.btnOpen.setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("sender", true)
            AdsController.showInter(AdConstants.HISTORY_INTER){
                Utils.startAct(this, ActivityHistory::class.java, bundle)
            }

        }

        binding.btnBack.setOnClickListener {
            finish()
        }
    }

    override fun onBackPressed() {
        if (isDone) {
            super.onBackPressed()
        } else {
            binding.btnCancel.performClick()
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on each resume, so a lost connection closes this screen.
        NearbyHelper.disconnectAction = Runnable {
            finish()
        }
    }
}
