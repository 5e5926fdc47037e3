/*
 * Lists folders from a map of folder path to files, one row per key. Each row shows the last path
 * segment, the file count and a checkbox. Selection lives in FolderItem objects built once from
 * the map's keys in the constructor, so keys added to the map afterwards get no row. Tapping the
 * checkbox flips that item's flag, and tapping the row passes the folder's file list to the
 * listener.
 */
package com.example.datatransfer.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.datatransfer.R
import com.example.datatransfer.interfaces.MyListener
import com.example.datatransfer.models.FolderItem
import com.example.datatransfer.models.MyFile

class FoldersAdapter() : RecyclerView.Adapter<FoldersAdapter.Holder>() {

    lateinit var context: Context
    lateinit var inflater: LayoutInflater
    var folderNames: ArrayList<FolderItem> = ArrayList()
    lateinit var hashmap: HashMap<String, ArrayList<MyFile>>
    lateinit var listener: MyListener


    constructor(
        context: Context,
        map: HashMap<String, ArrayList<MyFile>>,
        myListener: MyListener
    ) : this() {

        this.context = context
        hashmap = map
        inflater = LayoutInflater.from(context)
        listener = myListener

        // Row order follows HashMap key iteration, which is neither sorted nor insertion order.
        for (key in map.keys) {
            folderNames.add(FolderItem(key))
        }
    }


    class Holder : RecyclerView.ViewHolder {

        val tv_title: TextView
        val tvsize: TextView
        val checkBox: CheckBox


        constructor(itemView: View) : super(itemView) {
            tv_title = itemView.findViewById(R.id.tv_title)
            tvsize = itemView.findViewById(R.id.tv_size)
            checkBox = itemView.findViewById(R.id.checkbox)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = inflater.inflate(R.layout.item_folder, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return folderNames.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = folderNames.get(position)
        // The state is reset from the model on every bind because recycled holders keep the
        // previous row's checked state.
        holder.checkBox.isChecked = item.selected
        holder.tv_title.text = parseName(item.name)
        // For example, a key mapped to 12 files shows "12 Files".
        holder.tvsize.text = "" + hashmap.get(item.name)?.size + " Files"

        holder.checkBox.setOnClickListener {
            // Only the model flag changes here, since the CheckBox already toggles its own checked
            // state when clicked.
            item.selected = !item.selected
        }

        holder.itemView.setOnClickListener {
            // The `!!` throws if the key has been removed from the map after the rows were built.
            listener.onClicked(position, hashmap.get(item.name)!!)
        }
    }

    fun selectAll(select: Boolean) {
        for (item: FolderItem in folderNames) {
            item.selected = select
        }
        notifyDataSetChanged()
    }

    fun parseName(path: String): String {
        // Returns the text after the last "/", so "/sdcard/DCIM/Camera" gives "Camera". With no
        // slash, lastIndexOf returns -1 and the whole string is returned.
        return path.substring(path.lastIndexOf("/") + 1)
    }

}
