/*
 * Shows KolEvent items as tappable cards with the event name and date in a RecyclerView. setItem
 * swaps in a new list and refreshes every row, and getItemCount follows that list. A tap on a card
 * passes the item to the OnClickCardListener, which must be set beforehand through
 * setOnClickCardListener.
 */
package com.renralin.privilegemore.HomeKOL._Adapter

import android.annotation.SuppressLint
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeKOL._Model.KolEvent
import com.renralin.privilegemore.R

class KolRatingListAdapter : RecyclerView.Adapter<KolRatingListViewHolder>() {
    private var list = listOf<KolEvent>()
    private var listener: OnClickCardListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KolRatingListViewHolder {
        return KolRatingListViewHolder(parent)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: KolRatingListViewHolder, index: Int) {
        val view = holder.itemView
        val ctx = view.context as BaseCustomer
        val model = list[index]

        //bind data
        view.findViewById<TextView>(R.id.tvName).text = model.event_name
        view.findViewById<TextView>(R.id.tvDate).text = model.ret_date

        //click listeners
        view.findViewById<CardView>(R.id.btnCardView).setOnClickListener {
            // The item is looked up by the bound position when the card is tapped. The call throws
            // if no listener has been set.
            listener!!.onClickCard(list[index])
        }
    }

    fun setItem(list: List<KolEvent>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    interface OnClickCardListener {
        fun onClickCard(model: KolEvent)
    }

    fun setOnClickCardListener(listener: OnClickCardListener) {
        this.listener = listener
    }

}
