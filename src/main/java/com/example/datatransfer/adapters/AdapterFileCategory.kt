/*
 * Shows file categories as rows with an icon, a title, a formatted total size and a checkbox,
 * backed by FileCategoryItem objects whose selected flag holds the checked state. A checkbox tap
 * flips that flag and reports the item through onChecked, while a tap elsewhere on the row reports
 * the position and item through onClicked. selectAll and updateCount change the items in place and
 * then redraw every row.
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
import com.example.datatransfer.models.FileCategoryItem
import com.eldazo.screencaster.other.Utils

class AdapterFileCategory() : RecyclerView.Adapter<AdapterFileCategory.Holder>() {

    lateinit var list:List<FileCategoryItem>
    lateinit var inflater:LayoutInflater
    lateinit var context: Context
    var hideCheckbox = false
    lateinit var listener: MyListener
    constructor(
        context: Context,
        list: List<FileCategoryItem>,
        hidecheckbox:Boolean,
        myListener: MyListener
    ) : this() {
        this.context = context
        this.list = list
        inflater = LayoutInflater.from(context)
        listener = myListener
        hideCheckbox = hidecheckbox
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = inflater.inflate(R.layout.file_cat_item,parent,false)
        return Holder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        // Setting isChecked does not fire the click listener set below, so binding a recycled row
        // reports nothing to the listener.
        holder.checkBox.isChecked = item.selected
        holder.imgv.setImageResource(item.img)
        holder.tv_heading.text = item.title
        holder.tv_size.text = Utils.formatFileSize(item.size)
        holder.checkBox.setOnClickListener{
           // The checkbox has already toggled itself by the time this runs, so flipping the flag
           // keeps the model and the view in step.
           item.selected = !item.selected
            listener.onChecked(item)
        }
        holder.itemView.setOnClickListener {
            listener.onClicked(position,item)
        }

    }

    fun selectAll(select:Boolean){
        list.forEach {
            it.selected = select
        }
        notifyDataSetChanged()
    }

    /**
     * Every item whose id equals type gets the count. With no match nothing changes, but all rows
     * are still redrawn.
     */
    fun updateCount(type:String,count:Int){
        list.forEach{
            if (it.id == type){
                it.selected_count = count
            }
        }
        notifyDataSetChanged()
    }

    class Holder(itemView: View):RecyclerView.ViewHolder(itemView){
        val imgv = itemView.findViewById<ImageView>(R.id.imgv_icon)
        val tv_size = itemView.findViewById<TextView>(R.id.tv_size)
        val tv_heading = itemView.findViewById<TextView>(R.id.tv_title)
        val checkBox = itemView.findViewById<CheckBox>(R.id.checkbox)
    }
}
