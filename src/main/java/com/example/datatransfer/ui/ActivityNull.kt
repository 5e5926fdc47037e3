/*
 * A test screen whose button queries the external MediaStore files table for rows whose path
 * matches a pattern. It logs each matching path, or BLANK when nothing matches.
 */
package com.example.datatransfer.ui

import android.os.Bundle
import android.provider.MediaStore
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.example.datatransfer.databinding.ActivityNullBinding

class ActivityNull : AppCompatActivity() {
  lateinit var binding: ActivityNullBinding
  val TAG = "CURSOR"

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = ActivityNullBinding.inflate(layoutInflater)
    setContentView(binding.root)

    binding.toolbar.btnBack.setOnClickListener{onBackPressed()}
    binding.toolbar.tvTitle.text = "Testing"

    binding.btn.setOnClickListener { loadDocs() }
  }

  fun loadVideos(){
    val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    val proj = arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
    val filter = "${MediaStore.Video.Media.DATA} LIKE ?"
    val args = arrayOf("%WhatsApp/Media%")
    // Column 0 is the DATA column because of the order in the projection.
    val cursor = contentResolver.query(uri, proj, filter, args, null)

    // moveToFirst logs the first row, then the loop logs each remaining row, so every match is
    // printed once. A null cursor and a query with zero rows both log BLANK.
    if (cursor != null && cursor.moveToFirst()) {
      Log.e(TAG, "onCreate: ${cursor.getString(0)}")
      while (cursor.moveToNext()){
        Log.e(TAG, "onCreate: ${cursor.getString(0)}")
      }
    } else {
      Log.e(TAG, "loadVideos: BLANK")
    }
    // The ?. call skips close when the query returned null.
    cursor?.close()
  }

  fun loadDocs(){
    val uri = MediaStore.Files.getContentUri("external")
    val proj = arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
    val filter = "${MediaStore.Video.Media.DATA} LIKE ?"
    // The % on both sides lets LIKE match the pattern anywhere within the stored path.
    val args = arrayOf("%WhatsApp/Media/.Statuses%")
    val cursor = contentResolver.query(uri, proj, filter, args, null)

    if (cursor != null && cursor.moveToFirst()) {
      Log.e(TAG, "onCreate: ${cursor.getString(0)}")
      while (cursor.moveToNext()){
        Log.e(TAG, "onCreate: ${cursor.getString(0)}")
      }
    } else {
      Log.e(TAG, "loadVideos: BLANK")
    }
    cursor?.close()
  }

}
