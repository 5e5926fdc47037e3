package com.example.datatransfer.ui

import android.os.Bundle
import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.datatransfer.R
import com.example.datatransfer.adapters.AdapterContacts
import com.example.datatransfer.adapters.AdapterFiles
import com.example.datatransfer.adapters.AdapterVideoPhoto
import com.example.datatransfer.databinding.ActivityListFilesBinding
import com.example.datatransfer.interfaces.MyListener
import com.example.datatransfer.models.MyFile

class ActivityListFiles : AppCompatActivity() {
  lateinit var binding: ActivityListFilesBinding
  lateinit var adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = ActivityListFilesBinding.inflate(layoutInflater)
    setContentView(binding.root)

    binding.toolbar.btnBack.setOnClickListener { onBackPressed() }
    binding.toolbar.tvTitle.text = getString(R.string.select_files)

    val type = intent.getStringExtra("type")

    val listener = object : MyListener {
      override fun onClicked(p: Int, data: Any) {
        binding.btnSend.isEnabled = true
      }
    }

    // Contacts list ActivitySelectData.contactList, and their picks are never written into
    // ActivityListFolders.selection when Send is tapped.
    if (type.equals("Contacts")) {
      adapter = AdapterContacts(this, ActivitySelectData.contactList, listener)
      binding.recyclerview.layoutManager = LinearLayoutManager(this)
    } else {
      // Restores each file's tick from the shared selection, keyed by file path, so reopening a
      // folder shows earlier picks.
      for (f in ActivityListFolders.tempList)
        f.selected = ActivityListFolders.selection.containsKey(f.file.path)

      // Only reached when type is not Contacts. A missing "type" extra throws here,
      // because the equals checks above treat null as no match.
      adapter = if (type!!.equals("Videos") ||  type.equals("Photos")) {
        AdapterVideoPhoto(this, ActivityListFolders.tempList, listener)
      } else {
        AdapterFiles(this, ActivityListFolders.tempList, listener)
      }
      if (!type.equals("Videos") && !type.equals("Photos")) {
        binding.recyclerview.layoutManager = LinearLayoutManager(this)
      }
    }

    binding.recyclerview.itemAnimator = null
    binding.recyclerview.adapter = adapter

    binding.swSelectall.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
      override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        (adapter as? AdapterVideoPhoto)?.selectAll(isChecked)


        (adapter as? AdapterFiles)?.selectAll(isChecked)

        (adapter as? AdapterContacts)?.selectAll(isChecked)
      }
    })

    binding.btnSend.setOnClickListener {
      if (adapter is AdapterFiles || adapter is AdapterVideoPhoto) {
        var list = ArrayList<MyFile>()

        if (adapter is AdapterFiles)
          list = (adapter as AdapterFiles).list as ArrayList<MyFile>

        if (adapter is AdapterVideoPhoto)
          list = (adapter as AdapterVideoPhoto).list as ArrayList<MyFile>

        // Selection is rebuilt in both directions: ticked files are added and unticked ones
        // removed. The key is the file path, so same-named files from two folders stay apart.
        for (f in list) {
          if (f.selected) {
            ActivityListFolders.selection.put(f.file.path, f)
          } else {
            ActivityListFolders.selection.remove(f.file.path)
          }
        }
      }
      // RESULT_OK is what makes the folder screen show its Send button.
      setResult(RESULT_OK)
      finish()
    }

  }

  override fun onBackPressed() {
    setResult(RESULT_CANCELED)
    super.onBackPressed()
  }
}
