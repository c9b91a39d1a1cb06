/*
 * Lists KolEvent records with a name, a date and a status label with an icon, and forwards card
 * taps to one registered listener. setItem swaps in a new list and redraws all rows.
 * onBindViewHolder reads each row's status code to pick a string and a drawable. Both come from
 * the host BaseCustomer through getString and setPicGlide.
 */
package com.renralin.privilegemore.HomeKOL._Adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeKOL._Model.KolEvent
import com.renralin.privilegemore.R
import kotlinx.android.synthetic.main.list_kol_history.view.*

class KolEventHistoryAdapter: RecyclerView.Adapter<KolEventHistoryViewHolder>(){
    private var list = listOf<KolEvent>()
    private var listener: OnClickCardListener? = null
    fun setItem(list: List<KolEvent>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KolEventHistoryViewHolder = KolEventHistoryViewHolder(parent)

    override fun getItemCount(): Int = list.count()

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: KolEventHistoryViewHolder, position: Int) {
        val item = holder.itemView
        // The host context is cast to BaseCustomer, so this adapter works only inside that
        // activity type; any other context throws ClassCastException.
        val activity = item.context as BaseCustomer
        val model = list[position]
        item.tvName.text = model.event_name
        item.tvDate.text = model.ret_date

        // Each status code maps to one text and one icon. For example, "rate" sets
        // event_status_rate and ic_event_rate.
        when (model.event_status_id){
            "join" -> {
                item.tvStatus.text = activity.getString(R.string.event_status_join)
                activity.setPicGlide(activity, R.drawable.ic_event_in_progress, item.ivStatus)
            }
            "success" -> {
                item.tvStatus.text = activity.getString(R.string.event_status_success)
                activity.setPicGlide(activity, R.drawable.ic_event_success, item.ivStatus)
            }
            "rate" -> {
                item.tvStatus.text = activity.getString(R.string.event_status_rate)
                activity.setPicGlide(activity, R.drawable.ic_event_rate, item.ivStatus)
            }
        }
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
