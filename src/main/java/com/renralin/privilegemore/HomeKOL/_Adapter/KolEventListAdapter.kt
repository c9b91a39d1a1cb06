/*
 * Lists KolEvent entries as cards with an image, a name and a date range, and forwards taps to one
 * registered listener. setItem replaces the list and redraws every row. Binding needs the host
 * context to be a BaseCustomer, because the image goes through its setPicGlide.
 */
package com.renralin.privilegemore.HomeKOL._Adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeKOL._Model.KolEvent
import kotlinx.android.synthetic.main.list_kol_event.view.*

class KolEventListAdapter: RecyclerView.Adapter<KolEventListViewHolder>(){
    private var list = listOf<KolEvent>()
    private var listener: OnClickCardListener? = null
    fun setItem(list: List<KolEvent>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KolEventListViewHolder = KolEventListViewHolder(parent)

    override fun getItemCount(): Int = list.count()

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: KolEventListViewHolder, position: Int) {
        val item = holder.itemView
        val activity = item.context as BaseCustomer
        val model = list[position]
        // Loads event_img into ivPic through the host activity's setPicGlide.
        activity.setPicGlide(activity, model.event_img, item.ivPic)
        item.tvName.text = model.event_name
        // The start and end dates are joined with a spaced dash, so "1 Jan" and "3 Jan" give "1
        // Jan - 3 Jan".
        item.tvDate.text = model.event_start_date+" - "+model.event_end_date
        // A listener must be set before the first tap. The callback receives the item at the
        // position captured when this row was bound.
        item.btnCardView.setOnClickListener {
            listener!!.onClickCard(list[position])
        }

    }

    fun setOnClickCardListener(listener: OnClickCardListener) {

        this.listener = listener

    }

    interface OnClickCardListener {
        fun onClickCard(model: KolEvent)
    }
}
