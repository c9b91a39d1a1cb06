/*
 * Lists KolEvent rewards in a RecyclerView, showing each event's name, date and event_reward_code.
 * setItem replaces the list and redraws all rows. Tapping a row's LinearLayout passes that event
 * to the OnClickCardListener, which has to be registered with setOnClickCardListener before any
 * tap.
 */
package com.renralin.privilegemore.HomeKOL._Adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeKOL._Model.KolEvent
import com.renralin.privilegemore.R

class KolRewardHistoryAdapter : RecyclerView.Adapter<KolRewardHistoryViewHolder>() {
    private var list = listOf<KolEvent>()
    private var listener: OnClickCardListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KolRewardHistoryViewHolder {
        return KolRewardHistoryViewHolder(parent)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: KolRewardHistoryViewHolder, index: Int) {
        val view = holder.itemView
        val ctx = view.context as BaseCustomer
        val model = list[index]

        //bind data
        view.findViewById<TextView>(R.id.tvName).text = model.event_name
        view.findViewById<TextView>(R.id.tvDate).text = model.ret_date
        // The status label shows the raw reward code from the model, with no mapping to other
        // text.
        view.findViewById<TextView>(R.id.tvStatus).text = model.event_reward_code

        //click listeners
        view.findViewById<LinearLayout>(R.id.btnCardView).setOnClickListener {
            // Throws if no listener has been set, since the listener is dereferenced with !!.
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
