/*
 * Shows the files from the last send or receive session and opens a tapped one in another app.
 * onCreate picks the list from the "sender" extra and hands it to HistoryAdapter, whose clicks go
 * to openFile. openFile builds a FileProvider content URI and gets the MIME type from getMIMEType.
 */
package com.example.datatransfer.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.example.datatransfer.R
import com.example.datatransfer.adapters.HistoryAdapter
import com.example.datatransfer.ads.AdConstants
import com.example.datatransfer.ads.AdsController
import com.example.datatransfer.databinding.ActivityHistoryBinding
import com.example.datatransfer.interfaces.MyListener
import java.io.File

class ActivityHistory : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.btnBack.setOnClickListener { onBackPressed() }
        binding.toolbar.tvTitle.text = getString(R.string.history)

        // A missing "sender" extra defaults to false, so the received list is shown.
        val isSender = intent.getBooleanExtra("sender", false)

        val files =
            if (isSender) ActivitySending.sentFiles else ActivityReceiving.receivedFiles

        val adapter = HistoryAdapter(this, files, object : MyListener {
            override fun onClicked(p: Int, data: Any) {
                val file = data as File
                openFile(file)
            }
        })

        binding.recyclerview.adapter = adapter

        // The placeholder animation stays visible only when the list is empty.
        if (files.size > 0) {
            binding.lottiev.cancelAnimation()
            binding.lottiev.visibility = View.GONE
        }

        AdsController.showBanner(AdConstants.HISTORY_BANNER, binding.toolbar.framelayout)
    }

    fun getMIMEType(url: String): String {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
            url.substring(url.lastIndexOf(".") + 1)
        ) ?: "*/*"
    }

    fun openFile(file: File) {
        // APK files are never launched; the user only sees their path.
        if (file.name.endsWith(".apk")) {
            Toast.makeText(
                this,
                "INSTALL FROM:\n${file.absolutePath}",
                Toast.LENGTH_LONG
            ).show()
            return
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // The authority must match the provider declared for this package; a file outside its
            // paths throws, and the catch below only logs it.
            val fileUri = FileProvider.getUriForFile(
                applicationContext,
                "${applicationContext.packageName}.provider",
                file
            )
            intent.setDataAndType(fileUri, getMIMEType(file.name))
            intent.putExtra(Intent.EXTRA_STREAM, fileUri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
