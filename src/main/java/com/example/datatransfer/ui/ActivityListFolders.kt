/*
 * Lists the folders of one media type and lets the user open a folder's files in a child screen.
 * Tapping a folder copies its files into the shared tempList and then launches the child. The
 * child edits the shared selection map, and the result callback empties tempList and shows Send
 * when the child reports success.
 */
package com.example.datatransfer.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.example.datatransfer.R
import com.example.datatransfer.adapters.FoldersAdapter
import com.example.datatransfer.databinding.ActivityListFoldersBinding
import com.example.datatransfer.interfaces.MyListener
import com.example.datatransfer.models.MyFile
import com.example.datatransfer.utils.FilesUtility

class ActivityListFolders : AppCompatActivity() {
  lateinit var binding: ActivityListFoldersBinding
  lateinit var adapter: FoldersAdapter

  /**
   * The launcher is registered as a field initializer because the result API requires registration
   * before the activity starts. Whatever result comes back, tempList is emptied.
   */
  val fileSelector: ActivityResultLauncher<Intent> = registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
  ){
    tempList.clear()
    if (it.resultCode == RESULT_OK) binding.btnSend.visibility = View.VISIBLE
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = ActivityListFoldersBinding.inflate(layoutInflater)
    setContentView(binding.root)

    binding.toolbar.btnBack.setOnClickListener { onBackPressed() }
    binding.toolbar.tvTitle.text = getString(R.string.select_files)

    // A missing "type" extra throws here. A value outside the five cases leaves map empty, so no
    // folders are listed.
    val type = intent.getStringExtra("type")!!
    var map = HashMap<String, ArrayList<MyFile>>()

    when(type) {
      "Photos" -> map = FilesUtility.allPhotos
      "Videos" -> map = FilesUtility.allVideos
      "Documents" -> map = FilesUtility.allDocs
      "Apps" -> map = FilesUtility.allDocs
      "Audios" -> map = FilesUtility.allAudios
    }

    val listener = object : MyListener {
      override fun onClicked(p: Int, data: Any) {
        val i = Intent(this@ActivityListFolders, ActivityListFiles::class.java)
        i.putExtra("type", type)
        tempList.clear()
        // tempList must be filled before launch, because the child screen reads the files from it
        // rather than from the intent.
        tempList.addAll(data as ArrayList<MyFile>)
        fileSelector.launch(i)
      }

      override fun onChecked(data: Any) {
        binding.btnSend.visibility = View.VISIBLE
      }
    }

    adapter = FoldersAdapter(this, map, listener)
    binding.recyclerview.adapter = adapter

    binding.swSelectall.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
      override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        adapter.selectAll(isChecked)
      }
    })

    binding.btnSend.setOnClickListener {
      setResult(RESULT_OK)
      finish()
    }
  }

  override fun onBackPressed() {
    setResult(RESULT_CANCELED)
    super.onBackPressed()
  }

  override fun onDestroy() {
    // Only tempList is cleared here. selection lives in the companion object and keeps its entries
    // after this screen closes.
    ActivityListFolders.tempList.clear()
    super.onDestroy()
  }

  companion object {
    /**
     * Holds the picked files keyed by file path and is shared between screens. ActivityListFiles
     * adds and removes entries when Send is tapped.
     */
    var selection = HashMap<String, MyFile>()
    var tempList = ArrayList<MyFile>()
  }
}
