/*
 * Lists individual files as rows with a type icon, the file name, its formatted length and a
 * checkbox, backed by MyFile objects whose selected flag holds the checked state. A checkbox tap
 * flips that flag and reports the position and file through onClicked. selectAll sets every flag
 * and redraws all rows. getIcon picks the icon from the extension of the name.
 */
package com.example.datatransfer.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.datatransfer.R
import com.example.datatransfer.interfaces.MyListener
import com.example.datatransfer.models.MyFile
import com.eldazo.screencaster.other.Utils

class AdapterFiles(): RecyclerView.Adapter<AdapterFiles.Holder>() {

    lateinit var context: Context
    lateinit var list: List<MyFile>
    lateinit var inflater:LayoutInflater
    lateinit var listener: MyListener

    constructor(
        context: Context,
        list: List<MyFile>,
        myListener: MyListener
    ) : this() {
        this.context = context
        this.list = list
        inflater = LayoutInflater.from(context)
        listener = myListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = inflater.inflate(R.layout.item_other_file,parent,false)
        return Holder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val file = list[position]
        holder.checkBox.isChecked = file.selected
        holder.tv_title.text = file.file.name
        holder.imgv_icon.setImageResource(getIcon(file.file.name))
        // File.length() gives the size in bytes, which Utils.formatFileSize turns into display
        // text.
        holder.tvsize.text = Utils.formatFileSize(file.file.length())

        holder.checkBox.setOnClickListener {
            file.selected = !file.selected
            listener.onClicked(position,file)
        }

    }

    /**
     * Matches the text from the last dot onward, case-sensitively: "song.mp3" gives ".mp3" and
     * ic_mp3, and "a.tar.zip" gives ".zip". "REPORT.PDF" or any unlisted extension falls through
     * to ic_doc.
     */
    fun getIcon(path:String):Int{
        // names without a dot have no extension
        val dot = path.lastIndexOf(".")
        val ext = if (dot >= 0) path.substring(dot) else ""
        if (ext == ""){
            return R.drawable.ic_doc
        }
        when(ext){
            ".pdf"-> return R.drawable.ic_pdf
            ".mp3"-> return R.drawable.ic_mp3
            ".txt"-> return R.drawable.ic_txt
            ".zip"-> return R.drawable.ic_zip
            else -> {
                return R.drawable.ic_doc
            }
        }
    }

    class Holder(itemView: View):RecyclerView.ViewHolder(itemView){

        val checkBox = itemView.findViewById<CheckBox>(R.id.checkbox)
        val imgv_icon = itemView.findViewById<ImageView>(R.id.imgv_icon)
        val tv_title = itemView.findViewById<TextView>(R.id.tv_title)
        val tvsize = itemView.findViewById<TextView>(R.id.tv_size)
    }

    /**
     * Returns the text between the last slash and the last dot. For "/sdcard/Music/song.mp3",
     * start is 14 and end is 18, which gives "song". With no slash, lastIndexOf gives -1, so start
     * becomes 0.
     */
    fun parseName(path:String):String{
        val start = path.lastIndexOf("/")+1
        val end = path.lastIndexOf(".")


        return path.substring(start,end)
    }

    fun selectAll(select: Boolean){

        list.forEach {
            it.selected = select
        }
        notifyDataSetChanged()
    }
}
