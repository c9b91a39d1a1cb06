/*
 * Shows a list of DialogModel entries as tappable name rows and reports the tapped entry to one
 * registered listener. Callers replace the whole list with setItem, which redraws every row, and
 * must register a listener with setOnClickCardListener before any row is tapped.
 */
package com.renralin.privilegemore.HomeKOL._Adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.renralin.privilegemore.BaseCustomer
import com.renralin.privilegemore.HomeKOL._Model.DialogModel
import kotlinx.android.synthetic.main.rv_select_list.view.*

class DialogListAdapter: RecyclerView.Adapter<DialogListViewHolder>(){
    private var list = listOf<DialogModel>()
    private var listener: OnClickCardListener? = null
    // Replaces the list reference outright and redraws all rows, so passing an empty list clears
    // the view.
    fun setItem(list: List<DialogModel>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogListViewHolder = DialogListViewHolder(parent)

    override fun getItemCount(): Int = list.count()

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: DialogListViewHolder, position: Int) {
        val item = holder.itemView
        val activity = item.context as BaseCustomer
        val model = list[position]
        item.tv_show.text = model.name
        // A tap on the row passes the model that was bound at this position.
        item.ll_show.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                listener!!.onClickCard(model)
            }

        })

    }

    fun setOnClickCardListener(listener: OnClickCardListener) {

        this.listener = listener

    }

    interface OnClickCardListener {
        fun onClickCard(model: DialogModel)
    }
}
