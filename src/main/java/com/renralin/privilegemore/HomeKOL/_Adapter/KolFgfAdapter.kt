/*
 * Lists KolFgf records as swipeable rows showing name, phone, car model, status and date, with a
 * delete action revealed by swiping. A ViewBinderHelper keyed by each record's id tracks swipe
 * state across recycled views. Taps on the card or the delete button go to the two callbacks of
 * one registered listener. setItem replaces the list and redraws all rows.
 */
package com.renralin.privilegemore.HomeKOL._Adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeKOL._Model.KolFgf
import com.chauthai.swipereveallayout.ViewBinderHelper
import kotlinx.android.synthetic.main.list_kol_fgf.view.*

class KolFgfAdapter: RecyclerView.Adapter<BookingViewHolder>() {
    private var list = listOf<KolFgf>()
    private var listener: OnClickCardListener? = null
    private val viewBinderHelper = ViewBinderHelper()
    fun setItem(list: List<KolFgf>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingViewHolder = BookingViewHolder(parent)

    override fun getItemCount(): Int = list.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BookingViewHolder, position: Int) {
        val item = holder.itemView
        val activity = item.context as BaseCustomer
        val model = list[position]
        // Only one row may be swiped open at a time. Each bind then closes this row's layout, so a
        // rebound row always starts closed.
        viewBinderHelper.setOpenOnlyOne(true)
        viewBinderHelper.bind(item.swipeLayout, model.id )
        viewBinderHelper.closeLayout(model.id)

        // Dragging is unlocked only when isdelete is exactly "1"; "0" or any other value keeps the
        // row locked, so its delete button cannot be revealed.
        if(model.isdelete == "1"){
            item.swipeLayout.setLockDrag(false)
        } else {
            item.swipeLayout.setLockDrag(true)
        }
        item.tvName.text = model.fgf_first_name
        item.tvTel.text = model.fgf_phone
        item.tvCarModel.text = model.model_name
        item.tvStatus.text = model.fgf_status
        item.tvDate.text = model.fgf_date

        item.btnCardView.setOnClickListener {
            listener!!.onClickCard(list[position])
        }
        item.btnDelete.setOnClickListener {
            listener!!.onClickDelete(model)
        }
    }

    fun setOnClickCardListener(listener: OnClickCardListener) {
        this.listener = listener
    }

    interface OnClickCardListener {
        fun onClickCard(model: KolFgf)
        fun onClickDelete(model: KolFgf)
    }
}
