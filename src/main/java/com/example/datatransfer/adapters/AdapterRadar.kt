/*
 * Shows discovered endpoints as a list of names, keeping its own ArrayList copy of the values of
 * the HashMap it is given. update replaces that copy with a new map's values and redraws, so the
 * row order follows the map's iteration order. Tapping a name reports the position and item to the
 * MyListener.
 */
package com.example.datatransfer.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.datatransfer.R
import com.example.datatransfer.interfaces.MyListener
import com.example.datatransfer.models.EndpointItem
import java.util.HashMap

class AdapterRadar():RecyclerView.Adapter<AdapterRadar.Holder>() {

    lateinit var context: Context
    lateinit var inflater: LayoutInflater
    lateinit var listener: MyListener
    var list = arrayListOf<EndpointItem>()

    constructor(
        context: Context,
        list: HashMap<String, EndpointItem>,
        listener: MyListener
    ) : this() {
        this.list.addAll(list.values.toList())
        this.context = context
        this.inflater = LayoutInflater.from(context)
        this.listener = listener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = inflater.inflate(R.layout.device_item,parent,false)
        return Holder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tv_heading.text = list[position].name
        holder.tv_heading.setOnClickListener {
            // Only the name text is clickable. The item is looked up at tap time, using the
            // position captured when the row was bound.
            val item = list[position]
            listener.onClicked(position,item)
        }
    }

    fun update(list2: HashMap<String, EndpointItem>){

        this.list.clear()
        this.list.addAll(list2.values.toList())
        notifyDataSetChanged()
    }

    class Holder(itemView: View):RecyclerView.ViewHolder(itemView){
        val tv_heading = itemView.findViewById<TextView>(R.id.tv_device)
    }


}
