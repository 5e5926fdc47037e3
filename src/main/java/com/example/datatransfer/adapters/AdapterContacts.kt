/*
 * Shows a list of contacts as checkable rows, each with a name, a number and a colored badge
 * holding the name's first character. The checked state lives on each Contact2's selected flag, so
 * rebinding a recycled row restores it. Each user toggle writes that flag and reports the row
 * position and contact to the MyListener. selectAll sets every flag at once, fills or empties the
 * list returned by getListSelection, and redraws all rows.
 */
package com.example.datatransfer.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.datatransfer.R
import com.example.datatransfer.interfaces.MyListener
import com.example.iphonecalldialapp.model.Contact2
import java.util.ArrayList
import java.util.Random

class AdapterContacts():RecyclerView.Adapter<AdapterContacts.Holder>() {

    lateinit var context: Context
    lateinit var list:List<Contact2>
    lateinit var inflater: LayoutInflater
    lateinit var clickedListener: MyListener
    /**
     * Only selectAll writes this list: it holds every contact after selectAll(true) and is empty
     * after selectAll(false).
     */
    private val listSelection = arrayListOf<Contact2>()
    constructor(
        context: Context,
        list: List<Contact2>,
        listener: MyListener
    ) : this() {
        this.context = context
        this.list = list
        this.clickedListener = listener
        inflater = LayoutInflater.from(context)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = inflater.inflate(R.layout.item_contact,parent,false)
        return Holder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val contact = list[holder.adapterPosition]
        // A recycled holder still carries the listener of the contact it showed before, so that
        // listener is cleared first; otherwise setting isChecked here would fire it and change the
        // other contact.
        holder.checkbox.setOnCheckedChangeListener(null)
        holder.checkbox.isChecked = contact.selected
        holder.tv_name.text = contact.name
        holder.tv_number.text = contact.number
        holder.tv_letter.text = contact.name[0].toString()
        // A new random color is picked on every bind, so a row's badge can change color whenever
        // it is scrolled back into view or redrawn.
        holder.tv_letter.backgroundTintList = ColorStateList.valueOf(getRandomColor())
        holder.itemView.setOnClickListener {
            // A tap anywhere on the row clicks the checkbox, which toggles it and runs the change
            // listener set below.
            holder.checkbox.performClick()
        }
        holder.checkbox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                contact.selected = isChecked
                clickedListener.onClicked(holder.adapterPosition,contact)
            }

        })


    }

    fun selectAll(select: Boolean){

        list.forEach {
            it.selected = select
        }
        listSelection.clear()
        if (select) listSelection.addAll(list)
        notifyDataSetChanged()
    }

    fun getRandomColor(): Int {
        val random = Random()
        return Color.rgb(random.nextInt(255),random.nextInt(255),random.nextInt(254))
    }

    fun getListSelection(): ArrayList<Contact2> {
        return listSelection
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val tv_name = itemView.findViewById<TextView>(R.id.tv_name)
        val tv_number = itemView.findViewById<TextView>(R.id.tv_number)
        val tv_letter = itemView.findViewById<TextView>(R.id.tv_letter)
        val checkbox = itemView.findViewById<CheckBox>(R.id.checkbox)
    }
}
