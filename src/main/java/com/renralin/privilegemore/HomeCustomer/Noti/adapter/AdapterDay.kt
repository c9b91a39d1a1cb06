/*
 * Fills the inner list: each Day becomes one view_day row showing its detail and date. AdapterNoti
 * creates one instance per group and passes it the group's dayDetail list.
 */
package com.renralin.privilegemore.HomeCustomer.Noti.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.renralin.privilegemore.HomeCustomer.Noti.model.Day
import com.renralin.privilegemore.R

/**
 * context may be null; onCreateViewHolder then takes it from the parent, but the binding shown
 * never reads it.
 */
class AdapterDay(private var context: Context?, private val list: List<Day>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_day,parent, false)
        if (context == null) {
            context = parent.context
        }
        return ViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The list is never changed here, so positions and getItemCount stay aligned.
        val item = list[position]
        setList(holder as ViewHolder, item, position)
    }

    override fun getItemCount(): Int {
        return list.size
    }
    @SuppressLint("NewApi")
    private fun setList(holder: ViewHolder, item:Day, position: Int) {
        holder.tvDetail.text = item.detail
        holder.tvDate.text = item.date

    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDetail: TextView = itemView.findViewById(com.renralin.toyota.privilegemore.R.id.tv_detail)
        var imagUp: ImageView = itemView.findViewById(R.id.imag_up)
        var tvDate: TextView = itemView.findViewById(R.id.tv_date)
    }

    /**
     * Each position is its own view type, so a row's holder is reused only for that same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
