/*
 * Shows photo or video files as thumbnails with a tick overlay that marks the selected ones.
 * Selection is stored on each MyFile object. onBindViewHolder reads that flag to set the tick, and
 * the row click handler flips the flag, reports it to the listener and updates the tick without a
 * rebind. selectAll rewrites every flag and then rebinds all rows.
 */
package com.example.datatransfer.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.datatransfer.R
import com.example.datatransfer.interfaces.MyListener
import com.example.datatransfer.models.MyFile

class AdapterVideoPhoto() : RecyclerView.Adapter<AdapterVideoPhoto.Holder>() {

    lateinit var context: Context
    lateinit var list: List<MyFile>
    lateinit var inflater: LayoutInflater
    lateinit var listener: MyListener

    /**
     * Keeps the caller's list reference rather than a copy, so toggling selection here changes the
     * caller's MyFile objects too. The no-argument constructor leaves these lateinit fields unset,
     * and using them would throw.
     */
    constructor(context: Context, list: List<MyFile>, myListener: MyListener) : this() {
        this.context = context
        this.list = list
        inflater = LayoutInflater.from(context)
        listener = myListener
    }

    class Holder : RecyclerView.ViewHolder {
        val imgv: ImageView
        val imgv_tick: ImageView


        constructor(itemView: View) : super(itemView) {
            imgv = itemView.findViewById(R.id.imgv)
            imgv_tick = itemView.findViewById(R.id.imgv_tick)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {

        val view = inflater.inflate(R.layout.item_photo_video, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {

        val myfile = list.get(position)

        // Both branches are needed because holders are recycled, and a tick left VISIBLE from an
        // earlier row would otherwise remain.
        if (myfile.selected) {
            holder.imgv_tick.visibility = View.VISIBLE
        } else
            holder.imgv_tick.visibility = View.GONE

        // sizeMultiplier(0.4f) loads the image at 40% of the target size, so a 200px-wide view
        // gets about an 80px-wide thumbnail.
        Glide.with(context).load(list.get(position).file).sizeMultiplier(0.4f).into(holder.imgv)


        holder.itemView.setOnClickListener {
            // The flag is flipped before the listener runs, so the listener receives the new
            // state.
            myfile.selected = !myfile.selected
            listener.onClicked(position, myfile)

            if (myfile.selected)
                holder.imgv_tick.visibility = View.VISIBLE
            else
                holder.imgv_tick.visibility = View.GONE
        }

    }

    fun selectAll(select: Boolean) {
        for (myfiles: MyFile in list) {
            myfiles.selected = select
        }

        // Rebinds every row so each tick matches its new flag.
        notifyDataSetChanged()
    }

}
