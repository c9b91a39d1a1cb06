/*
 * Fills the outer list: each modelNoti group becomes one view_noti row holding its own
 * RecyclerView. Binding a row gives that nested list a new layout manager and a new AdapterDay
 * over the group's dayDetail.
 */
package com.renralin.privilegemore.HomeCustomer.Noti.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.renralin.privilegemore.R
import com.renralin.privilegemore.model.modelNoti

class AdapterNoti (private var context:Context?, private val list:List<modelNoti>): RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view  = inflater.inflate(R.layout.view_noti, parent, false)
        // setList passes context to LinearLayoutManager and AdapterDay, so a null context is
        // filled from the parent before the first bind.
        if (this.context == null) {
            context = parent.context
        }
        return ViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        setList(holder as ViewHolder, item, position)
    }

    override fun getItemCount(): Int {
        return list.size
    }
    @SuppressLint("NewApi")
    private fun setList(holder: ViewHolder, item:modelNoti, position: Int) {
        // A new layout manager and adapter are made on every bind, so the nested list is rebuilt
        // each time a row is bound.
        val layout = LinearLayoutManager(context)
        holder.reNotiDay.layoutManager = layout
        holder.reNotiDay.itemAnimator = DefaultItemAnimator()

        // dayDetail must not be null; `!!` throws if a group has none.
        val adapterMonday = AdapterDay(context, list[position].dayDetail!!)
        holder.reNotiDay.layoutManager = layout
        holder.reNotiDay.adapter = adapterMonday

    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var reNotiDay: RecyclerView = itemView.findViewById(R.id.re_noti_day)
    }

    /**
     * Each position is its own view type, so rows are never recycled across positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
