/*
 * Lists files with their name, formatted size and a type icon, plus an open button that passes the
 * file to the listener. getType classifies a file first by an ".apk" suffix and otherwise by the
 * MIME type looked up from its extension. onBindViewHolder uses that type to choose a Glide
 * thumbnail for video and image files or a fixed drawable for the rest.
 */
package com.example.datatransfer.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.datatransfer.R
import com.example.datatransfer.interfaces.MyListener
import com.example.datatransfer.utils.FilesUtility
import com.eldazo.screencaster.other.Utils
import java.io.File

class HistoryAdapter() : RecyclerView.Adapter<HistoryAdapter.Holder>() {

    lateinit var context: Context
    /**
     * This field is overwritten on every bind, so it only holds the type of the row bound most
     * recently.
     */
    lateinit var type: FilesUtility.MEDIA_TYPE
    lateinit var list: ArrayList<File>
    lateinit var inflater: LayoutInflater
    lateinit var listener: MyListener

    constructor(context: Context, list: ArrayList<File>, listener: MyListener) : this() {

        this.context = context
        this.list = list
        this.listener = listener
        inflater = LayoutInflater.from(context)
    }

    class Holder : RecyclerView.ViewHolder {

        val imgv: ImageView
        val tvname: TextView
        val tv_size: TextView
        val openbtn: Button

        constructor(itemView: View) : super(itemView) {
            imgv = itemView.findViewById(R.id.imgv)
            tvname = itemView.findViewById(R.id.tv_name)
            tv_size = itemView.findViewById(R.id.tv_size)
            openbtn = itemView.findViewById(R.id.btn_open)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = inflater.inflate(R.layout.item_history, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val file = list.get(position)
        type = getType(file)

        holder.tvname.text = file.name
        // File.length() returns 0 for a file that no longer exists, so a missing file shows the
        // formatted size of 0.
        holder.tv_size.text = Utils.formatFileSize(file.length())


        holder.openbtn.setOnClickListener {
            listener.onClicked(position, file)
        }

        // VIDEO and IMAGE both load the file path through Glide at 30% size. AUDIO, and any other
        // value, falls to the else branch and gets the mp3 icon.
        when (type) {
            FilesUtility.MEDIA_TYPE.VIDEO -> {
                Glide.with(context).load(file.absolutePath).sizeMultiplier(0.3f).into(holder.imgv)
            }
            FilesUtility.MEDIA_TYPE.IMAGE -> {
                Glide.with(context).load(file.absolutePath).sizeMultiplier(0.3f).into(holder.imgv)
            }
            FilesUtility.MEDIA_TYPE.APPS -> {
                holder.imgv.setImageResource(R.drawable.ic_apk)
            }
            FilesUtility.MEDIA_TYPE.DOCS -> {
                holder.imgv.setImageResource(R.drawable.ic_doc)
            }
            else -> {
                holder.imgv.setImageResource(R.drawable.ic_mp3)
            }

        }

    }

    fun getType(file: File): FilesUtility.MEDIA_TYPE {

        val name = file.name

        // This check is case-sensitive and runs before the MIME lookup, so "app.apk" becomes APPS
        // while "APP.APK" goes on to the MIME path.
        if (name.endsWith(".apk"))
            return FilesUtility.MEDIA_TYPE.APPS

        // The checks ignore case and run in order: "video/mp4" gives VIDEO, "audio/mpeg" gives
        // AUDIO, "image/png" gives IMAGE, and "application/pdf" or the fallback "application"
        // gives DOCS.
        val mimeType = getMIMEType(name)
        if (mimeType.contains("video", true))
            return FilesUtility.MEDIA_TYPE.VIDEO
        else if (mimeType.contains("audio", true))
            return FilesUtility.MEDIA_TYPE.AUDIO
        else if (mimeType.contains("image", true))
            return FilesUtility.MEDIA_TYPE.IMAGE
        else
            return FilesUtility.MEDIA_TYPE.DOCS
    }


    fun getMIMEType(url: String): String {
        // Takes the text after the last ".", so "song.mp3" gives "mp3". A name with no dot yields
        // the whole name, which usually matches no type.
        var type = url.substring(url.lastIndexOf(".") + 1)


        // An unknown extension falls back to "application", which getType then classifies as DOCS.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(type) ?: "application"
    }
}
