/*
 * Shows a list of menu entries, each with an icon and a title taken from its MenuItem, and reports
 * taps to the listener with the row position and the item. Only the secondary constructor sets the
 * lateinit fields. With the no-argument constructor, getItemCount or binding would throw until
 * those fields are assigned.
 */
package com.example.datatransfer.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.datatransfer.R
import com.example.datatransfer.interfaces.MyListener
import com.example.datatransfer.models.MenuItem

class MenuAdapter() : RecyclerView.Adapter<MenuAdapter.Holder>() {

    lateinit var list: List<MenuItem>
    lateinit var context: Context
    lateinit var inflater: LayoutInflater
    lateinit var listener: MyListener

    constructor(context: Context, list: List<MenuItem>, listener: MyListener) : this() {
        this.context = context
        this.list = list
        this.listener = listener
        inflater = LayoutInflater.from(context)
    }

    class Holder : RecyclerView.ViewHolder {
        val imgv: ImageView
        val tv_heading: TextView

        constructor(itemView: View) : super(itemView) {
            imgv = itemView.findViewById(R.id.imgv)
            tv_heading = itemView.findViewById(R.id.tv_name)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = inflater.inflate(R.layout.menu_item, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list.get(position)
        // item.img is passed to setImageResource, so it must be a drawable resource id.
        holder.imgv.setImageResource(item.img)
        holder.tv_heading.text = item.title

        // The listener receives the MenuItem itself as well as its position, so it does not have
        // to look the item up in the list.
        holder.itemView.setOnClickListener {
            listener.onClicked(position, item)
        }
    }
}
