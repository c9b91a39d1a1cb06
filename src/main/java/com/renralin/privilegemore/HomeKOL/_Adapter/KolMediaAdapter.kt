/*
 * Shows a list of KolMedia rows in a RecyclerView, each inside a swipe-reveal layout that exposes
 * a delete button. setItem replaces the whole list and redraws every row. onBindViewHolder fills
 * in the name and date, ties the row's swipe state to the item id, and forwards taps on the card
 * or the delete button to the registered OnClickCardListener. The listener must be set through
 * setOnClickCardListener before the user taps a row.
 */
package com.renralin.privilegemore.HomeKOL._Adapter

import android.annotation.SuppressLint
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeKOL._Model.KolMedia
import com.renralin.privilegemore.R
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper

class KolMediaAdapter : RecyclerView.Adapter<KolMediaViewHolder>() {
    private var list = listOf<KolMedia>()
    private var listener: OnClickCardListener? = null
    private val viewBinderHelper = ViewBinderHelper()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KolMediaViewHolder {
        return KolMediaViewHolder(parent)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: KolMediaViewHolder, index: Int) {

        val view = holder.itemView
        val ctx = view.context as BaseCustomer
        val model = list[index]

        // Only one row may be swiped open at a time, so opening another row closes the one that
        // was open.
        viewBinderHelper.setOpenOnlyOne(true)
        viewBinderHelper.bind(view.findViewById(R.id.swipeLayout), model.id)
        // Rows are recycled, so each bind closes the swipe layout for this id and a reused row
        // never shows up already open.
        viewBinderHelper.closeLayout(model.id)

        // swipe-to-delete is only enabled for deletable items
        if (model.isdelete.equals("1")) {
            // Dragging is unlocked only when isdelete equals the string "1". Any other value keeps
            // the row locked, so the delete button cannot be revealed.
            view.findViewById<SwipeRevealLayout>(R.id.swipeLayout).setLockDrag(false)
        } else {
            view.findViewById<SwipeRevealLayout>(R.id.swipeLayout).setLockDrag(true)
        }

        //bind data
        view.findViewById<TextView>(R.id.tvName).text = model.fgf_first_name
        view.findViewById<TextView>(R.id.tvDate).text = model.fgf_date

        //click listeners
        view.findViewById<CardView>(R.id.btnCardView).setOnClickListener {
            // Both click handlers throw if setOnClickCardListener has not been called, because the
            // listener is dereferenced with !!.
            listener!!.onClickCard(model)
        }
        view.findViewById<TextView>(R.id.btnDelete).setOnClickListener {
            listener!!.onClickDelete(model)
        }
    }

    fun setItem(list: List<KolMedia>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    interface OnClickCardListener {
        fun onClickCard(model: KolMedia)
        fun onClickDelete(model: KolMedia)
    }

    fun setOnClickCardListener(listener: OnClickCardListener) {
        this.listener = listener
    }

}
