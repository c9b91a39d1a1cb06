/*
 * Lists SelectPrivileges rows in a RecyclerView and reports a row tap to an optional
 * OnTypeClickListener. Each row shows its category name on a background chosen by its position.
 * onCreateViewHolder inflates privilege_list and fills in the context when none was passed.
 * onBindViewHolder hands each item to setList, which sets the text, the background and the click
 * handler. The listener is read at tap time, so setOnTypeClick may be called before or after rows
 * are bound.
 */
package com.renralin.privilegemore.MenuIDCode.Adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.renralin.privilegemore.MenuIDCode.Model.SelectPrivileges
import com.renralin.privilegemore.R

class PrivilegeAdapter(context: Context?, private val list: List<SelectPrivileges>): RecyclerView.Adapter<RecyclerView.ViewHolder>()  {
    /**
     * May start null. The first onCreateViewHolder fills it from the parent, and binding always
     * follows holder creation, so setList can dereference it with !! later.
     */
    private var context = context
    private var listener: OnTypeClickListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var item: RelativeLayout = itemView.findViewById(R.id.item)
        /**
         * Holds the bound item's cat_id and is overwritten on every bind.
         */
        var listID: String? = null
    }

    interface OnTypeClickListener {
        fun onType(typ: SelectPrivileges, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.privilege_list,parent,false)
        if (context == null) {
            context = parent.context
        }
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val privileges = list[position]
        setList(holder as ViewHolder,privileges,position)
    }
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for the same
     * position it was created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
    @SuppressLint("NewApi")
    private fun setList(holder: ViewHolder, privilege: SelectPrivileges, position: Int) {
        holder.listID = privilege.cat_id
        holder.title.text = privilege.cat_name

        // Backgrounds cycle box_m, box_orange, box_green every three rows up to position 11.
        // Position 7 gives 7 mod 3 = 1, which is box_orange. Any position from 12 on gets
        // box_green.
        if (position == 0){
            holder.item.background = context!!.resources.getDrawable(R.drawable.box_m)
        }else if (position == 1){
            holder.item.background = context!!.resources.getDrawable(R.drawable.box_orange)
        }else if (position == 2){
            holder.item.background = context!!.resources.getDrawable(R.drawable.box_green)
        }else if (position == 3){
            holder.item.background = context!!.resources.getDrawable(R.drawable.box_m)
        }else if (position == 4){
            holder.item.background = context!!.resources.getDrawable(R.drawable.box_orange)
        }else if (position == 5){
            holder.item.background = context!!.resources.getDrawable(R.drawable.box_green)
        }else if (position == 6){
            holder.item.background = context!!.resources.getDrawable(R.drawable.box_m)
        }else if (position == 7){
            holder.item.background = context!!.resources.getDrawable(R.drawable.box_orange)
        }else if (position == 8){
            holder.item.background = context!!.resources.getDrawable(R.drawable.box_green)
        }else if (position == 9){
            holder.item.background = context!!.resources.getDrawable(R.drawable.box_m)
        }else if (position == 10){
            holder.item.background = context!!.resources.getDrawable(R.drawable.box_orange)
        }else if (position == 11){
            holder.item.background = context!!.resources.getDrawable(R.drawable.box_green)
        }else{
            holder.item.background = context!!.resources.getDrawable(R.drawable.box_green)
        }


        // The handler captures the item and position of this bind, and a later bind of the same
        // holder replaces it.
        holder.item.setOnClickListener {
            if (listener != null) {
                listener!!.onType(privilege, position)
            }
        }
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    fun setOnTypeClick(listener: OnTypeClickListener) {
        this.listener = listener
    }

}
